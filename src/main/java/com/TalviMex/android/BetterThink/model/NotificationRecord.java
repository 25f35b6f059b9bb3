/*
 * Mutable inbox row filled by setters; every text field starts null and the int type starts at 0.
 * Some getters read a field under the name the list uses.
 */
package com.TalviMex.android.BetterThink.model;

/** A row of the notification inbox; its date is shown as the date indicator, its message as the description. */
public class NotificationRecord {
    private String id;
    private String title;
    private String summary;
    private String message;
    private String date;
    private String receivedId;
    private String data;
    /**
     * An int that starts at 0 until setType runs; nothing here checks its range.
     */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the message field, so setMessage changes both getMessage and getDescription.
     */
    public String getDescription() {
        return message;
    }

    /**
     * Returns the date string set by setDate as is; nothing here formats it.
     */
    public String getDateIndicator() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setReceivedId(String receivedId) {
        this.receivedId = receivedId;
    }

    /**
     * The raw data text, stored and returned unchanged with no parsing.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
