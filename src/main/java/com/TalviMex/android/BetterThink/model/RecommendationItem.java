package com.TalviMex.android.BetterThink.model;

/**
 * A recommended test or zone shown on the dashboard.
 */
public class RecommendationItem {
    private int type;
    private String url;
    private int level;
    private int status;
    private String count;
    private String title;
    private String day;
    private String month;
    private String testId;
    private String language;
    private int category;
    private String description;

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
