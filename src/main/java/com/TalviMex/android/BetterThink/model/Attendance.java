package com.TalviMex.android.BetterThink.model;

/** A batch's attendance on the profile: its name, id and percentage. */
public class Attendance {
    private String batchName;
    private String batchPos;
    private String percentage;

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    /** The batch id, passed on as text to the attendance detail screen. */
    public String getBatchPos() {
        return batchPos;
    }

    public void setBatchPos(String batchPos) {
        this.batchPos = batchPos;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
