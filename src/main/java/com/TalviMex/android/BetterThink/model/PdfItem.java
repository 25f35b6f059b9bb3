/*
 * Serializable holder of one sample writing PDF: an int id that starts at 0 plus a name,
 * description and link that each start as an empty string.
 */
package com.TalviMex.android.BetterThink.model;

import java.io.Serializable;

/**
 * A sample writing (SampleWriting): a PDF with its name and description. Its URL is its link.
 */
public class PdfItem implements Serializable {
    private int id;
    private String name = "";
    private String description = "";
    private String link = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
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

    /**
     * Returns the same field as getLink, so one setLink call feeds both.
     */
    public String getUrl() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

}
