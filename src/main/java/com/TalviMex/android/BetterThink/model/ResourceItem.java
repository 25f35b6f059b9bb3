package com.TalviMex.android.BetterThink.model;

/**
 * A row of the resources tab: a file (screen type 1), a web page (2) or another tab (3).
 * Its title and header text are its name.
 */
public class ResourceItem {
    private int status;
    private int screenType;
    private String name = "";
    private String description = "";
    private String link = "";
    private int isHeader;
    private int iconFlag;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getScreenType() {
        return screenType;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getHeaderText() {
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

    public void setLink(String link) {
        this.link = link;
    }

    public int getIsHeader() {
        return isHeader;
    }

    public void setIsHeader(int isHeader) {
        this.isHeader = isHeader;
    }

    /** The tab a tab row switches to: its link names the tab's position. */
    public int getTabPosition() {
        try {
            return Integer.parseInt(link.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getIconFlag() {
        return iconFlag;
    }

}
