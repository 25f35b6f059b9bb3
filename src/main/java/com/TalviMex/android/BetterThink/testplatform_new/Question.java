/*
 * Holds one question's display label, status text and three int flags (red, mark, answered) that
 * QuestionGridAdapter reads to pick the style of its number circle. The adapter compares each flag
 * with 1, so any other value counts as off.
 */
package com.TalviMex.android.BetterThink.testplatform_new;

public class Question {

    private String label = "";
    /**
     * Empty by default; the grid treats any status not containing "unattempted" as attempted, and
     * that includes this empty default.
     */
    private String status = "";
    int red;
    int mark;
    int answered;


    public String getStatus() {
        return status;
    }
    public void setDefaultRed(int default_red) {
        // Value is ignored.
    }
    public void setStatus(String status) {
        this.status = status;
    }


    public int getAnswered() {
        return answered;
    }
    public void setDefaultMark(int default_mark) {
        // Value is ignored.
    }


    public void setLabel(String label) {
        this.label = label;
    }

    public int getMark() {
        return mark;
    }

    public void setAnswered(int answered) {
        this.answered = answered;
    }

    public int getRed() {
        return red;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public String getLabel() {
        return label;
    }
    public void setDefaultAnswered(int default_answered) {
        // Value is ignored.
    }

    public void setRed(int red) {
        this.red = red;
    }


}
