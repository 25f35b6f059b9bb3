package com.TalviMex.android.BetterThink.model;

/** One day of a batch's attendance: its date and state (Present, Leave, Absent). */
public class AttendanceRecord {
    private String date;
    private String status;

    public AttendanceRecord(String date, String status) {
        this.date = date;
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}
