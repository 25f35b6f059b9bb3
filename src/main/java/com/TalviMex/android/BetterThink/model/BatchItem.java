package com.TalviMex.android.BetterThink.model;

/** A batch with its attendance days, kept as the JSON array text of the reply. */
public class BatchItem {
    private String id;
    private String name;
    private String attendanceJson;

    public BatchItem(String id, String name, String attendanceJson) {
        this.id = id;
        this.name = name;
        this.attendanceJson = attendanceJson;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAttendanceJson() {
        return attendanceJson;
    }
}
