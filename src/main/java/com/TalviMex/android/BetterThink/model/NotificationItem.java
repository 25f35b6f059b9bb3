/*
 * Holds a sample writing's name, description and link; each starts as an empty string, so the
 * getters return "" rather than null until a setter runs.
 */
package com.TalviMex.android.BetterThink.model;

/**
 * A sample writing of SampleWritingNew: its title is its name, its URL its link.
 */
public class NotificationItem {
    private String name = "";
    private String description = "";
    private String link = "";

    public String getName() {
        return name;
    }

    /**
     * Same field as getName, so setName changes both, just as getUrl and getLink share the link.
     */
    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public String getUrl() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

}
