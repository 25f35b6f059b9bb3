/*
 * Holds one row of a topic's test list, either a test or a video. The defaults are chosen so an
 * unfilled row still reads sensibly: the counts are "0", and lang, handle and status are 1.
 * getVideoLink is the only getter that changes its value.
 */
package com.TalviMex.android.BetterThink.model;

/**
 * A row of a topic's tests (TestNames): a test, with its questions, the student's score and
 * attempts and whether it is closed ("1"), or a video of the topic (a row with a video link).
 */
public class TestItem {
    /**
     * Most strings start empty, and the question and attempt counts start at "0", so a row never
     * filled in shows zero of each. finishedFlag has no default.
     */
    private String testId = "";
    private String title = "";
    private String questionCount = "0";
    private String score = "";
    private String attemptCount = "0";
    private String finishedFlag;
    private String videoLink = "";
    private int isMock;
    /**
     * lang and handle start at 1 rather than 0 when the reply does not set them.
     */
    private int lang = 1;
    private int handle = 1;
    private String link = "";
    private int isHeader;
    private String categoryId = "";
    private String catName = "";
    private String ttakenId = "";
    /** 2 where the last attempt's score card is the diagnostic sheet (a test taken from the dashboard) */
    private int status = 1;

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The count stays text; it is not parsed or checked here.
     */
    public String getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(String questionCount) {
        this.questionCount = questionCount;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getAttemptCount() {
        return attemptCount;
    }

    public void setAttemptCount(String attemptCount) {
        this.attemptCount = attemptCount;
    }

    /**
     * Returns null until set, so a test written as "1".equals(getFinishedFlag()) avoids a
     * NullPointerException.
     */
    public String getFinishedFlag() {
        return finishedFlag;
    }

    public void setFinishedFlag(String finishedFlag) {
        this.finishedFlag = finishedFlag;
    }

    /**
     * Null becomes "", so callers can check isEmpty() on the result without a null check. The
     * field itself may still hold null.
     */
    public String getVideoLink() {
        return videoLink == null ? "" : videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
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

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getTtakenId() {
        return ttakenId;
    }

    public void setTtakenId(String ttakenId) {
        this.ttakenId = ttakenId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
