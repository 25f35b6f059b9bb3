/*
 * Holds one entry of the course selection list: a code, a name, a checked flag, and an optional
 * detail that turns the entry into a header.
 */
package com.TalviMex.android.BetterThink.nearest_center.model;

public class CourseSelection {
    private String code;

    /**
     * When non-null, CourseListAdapter treats the item as a header and shows this detail's title.
     */
    private CourseTitle detail;

    public CourseTitle getDetail() {
        return detail;
    }

    public void setDetail(CourseTitle detail) {
        this.detail = detail;
    }

    // class variable
    private Boolean checked; // checked true or false
    private String name;

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getChecked() {
        return checked;
    }

    public String getName() {
        return name;
    }
}
