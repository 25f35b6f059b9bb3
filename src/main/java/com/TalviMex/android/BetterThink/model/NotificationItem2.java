package com.TalviMex.android.BetterThink.model;

/**
 * A received notification of the Notifications list: its type, title, message, link, and
 * the test and score-card time it concerns.
 */
public class NotificationItem2 {
    private int type;
    private String title = "";
    private String message = "";
    private String url = "";
    private String testName = "";
    private String scoreCardTime = "";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getScoreCardTime() {
        return scoreCardTime;
    }

    /** A long press on the row: nothing more than the list's own handling. */
    public void onLongClick() {
    }
}
