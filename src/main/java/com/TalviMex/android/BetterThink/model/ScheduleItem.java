package com.TalviMex.android.BetterThink.model;

/**
 * A schedule row, kept in generic fields: title is the topic, rating the state (1 to rate,
 * 0 rated, else upcoming), keyword the test names, summary the session date (the date shown), date the faculty
 * id, body the topic id, category the batch id, note the batch name, tag the faculty name and
 * source the date sent back with a rating.
 */
public class ScheduleItem {
    private String title;
    private String summary;
    private int rating;
    private String category;
    private String note;
    private String date;
    private String tag;
    private String source;
    private String body;
    private String keyword = "";
    private boolean showDate;

    public String getTopic() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getStatus() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTestName() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean shouldShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }
}
