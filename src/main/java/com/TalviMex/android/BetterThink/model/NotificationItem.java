package com.TalviMex.android.BetterThink.model;

/** A sample writing of the list: its name (the row's title), description and page link. */
public class NotificationItem {
    private String name;
    private String description;
    private String link;

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUrl() {
        return link;
    }
}
