/*
 * Immutable course row: the constructor fixes the course name, end date and batch name, and the
 * getters return them unchanged.
 */
package com.TalviMex.android.BetterThink.model;

/** A course on the profile: its name, end date and batch. */
public class Course {
    private String courseName;
    private String endDate;
    private String batchName;

    /**
     * The end date is kept exactly as given; nothing here parses or checks it.
     */
    public Course(String courseName, String endDate, String batchName) {
        this.courseName = courseName;
        this.endDate = endDate;
        this.batchName = batchName;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getBatchName() {
        return batchName;
    }
}
