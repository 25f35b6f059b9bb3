/*
 * Mutable leave request filled field by field through setters, with a text status and a numeric
 * state code kept side by side for display.
 */
package com.TalviMex.android.BetterThink.model;

/**
 * A leave request. The month badge is written with setMonth and read with getMonthName, the
 * state code (0 pending, 1 approved, 2 rejected) with setStatusVal and getStatusCode.
 */
public class LeaveRecord {
    private String fromDate;
    private String toDate;
    /**
     * The status text and statusVal are set separately, so nothing keeps them in step; a caller
     * that sets one must set the other itself.
     */
    private String status;
    private String reason;
    private String batchName;
    /**
     * An int that starts at 0, so a record never given setStatusVal reads as pending through
     * getStatusCode.
     */
    private int statusVal;
    /**
     * The month badge text, kept as given; getMonthName returns it unchanged.
     */
    private String month;
    /**
     * The day, month and year are stored as three separate strings, with no date parsing or range
     * check.
     */
    private String date;
    private String year;

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public int getStatusCode() {
        return statusVal;
    }

    public void setStatusVal(int statusVal) {
        this.statusVal = statusVal;
    }

    public String getMonthName() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
