/*
 * Holds the title that CourseListAdapter shows on a category header row.
 */
package com.TalviMex.android.BetterThink.nearest_center.model;

public class CourseTitle {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setHint(String hint) {
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
