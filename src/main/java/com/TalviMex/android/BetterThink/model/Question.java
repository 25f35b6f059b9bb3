/*
 * Question id plus a selection flag; the flag starts false and changes only through setSelected.
 */
package com.TalviMex.android.BetterThink.model;

/** A question of a book solution's number grid. */
public class Question {
    private String questionId;
    private boolean selected;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
