/*
 * Pairs a category name with the JSON array of its courses; NearestCourseAdapter shows the
 * category on each tile.
 */
package com.TalviMex.android.BetterThink.nearest_center.model;

import org.json.JSONArray;

public class CourseGroup {
    String category;
    JSONArray courses;

    public JSONArray getCourses() {
        return courses;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCourses(JSONArray courses) {
        this.courses = courses;
    }

    public String getCategory() {
        return category;
    }
}
