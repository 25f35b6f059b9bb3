/*
 * Holds one subject's id, name and icon as strings, each starting empty so an unset value reads ""
 * rather than null.
 */
package com.TalviMex.android.BetterThink.model;

/**
 * A subject of the history tab's filter: name and icon.
 */
public class Subject {
    private String subjectId = "";
    private String subjectName = "";
    private String subjectIcon = "";

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * The icon is kept as plain text, exactly as set.
     */
    public String getSubjectIcon() {
        return subjectIcon;
    }

    public void setSubjectIcon(String subjectIcon) {
        this.subjectIcon = subjectIcon;
    }

}
