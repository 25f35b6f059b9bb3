/*
 * Carries one test's row data between the list screens as a Serializable bean. Strings default to
 * "" and ints and flags to 0 or false, except testAvailable, which starts true. Several setter
 * pairs write the same field, so whichever of a pair is called last wins. getLink is the only
 * getter with logic; every other getter returns its field unchanged.
 */
package com.TalviMex.android.BetterThink.model;

import java.io.Serializable;

/**
 * A test of the student's lists (upcoming, missed, history). The lists set some values under two
 * names (totCorrect/totalCorrect, totQues/totalQuestions, totAttempt/totalAttempted,
 * ttakenId/takenId, catName/categoryName) and read them under others (title and testName, date
 * and addedDate, type and testType, questionCount and totQues, mainCat* and category*): each
 * pair is one field. The link is the row's link, else its analysis link.
 */
public class TestHistoryItem implements Serializable {
    /**
     * Starting every string at "" means a getter returns an empty string, not null, until it is
     * set; a setter given null still stores null.
     */
    private String testName = "";
    private String maxScore = "";
    private String testId = "";
    private String totalTime = "";
    private String score = "";
    private String totCorrect = "";
    private String totQues = "";
    private String totAttempt = "";
    private String ttakenId = "";
    private String addedDate = "";
    private String link = "";
    private String analysisLink = "";
    private String categoryId = "";
    private String catName = "";
    private String testType = "";
    /**
     * The int fields hold the raw values copied in by the lists and read 0 until set; nothing here
     * limits their range.
     */
    private int status;
    private int handle;
    private int isHeader;
    private int enableBackButton;
    private int attemptState;
    private int isMock;
    private int progress;
    private boolean resumable;
    private boolean analysisAvailable;
    private boolean locked;
    private boolean inProgress;
    /** The upcoming list offers the download of a test not saved on the device yet. */
    private boolean downloadVisible;
    /** The row's button (Take Test, Resume, Upload, Analysis or Locked) shows except while the test downloads. */
    private boolean testAvailable = true;

    public String getTestName() {
        return testName;
    }

    public String getTitle() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(String maxScore) {
        this.maxScore = maxScore;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * Writes the same field as setTotalCorrect, so calling both keeps only the second value.
     */
    public void setTotCorrect(String totCorrect) {
        this.totCorrect = totCorrect;
    }

    public void setTotalCorrect(String totCorrect) {
        this.totCorrect = totCorrect;
    }

    public String getQuestionCount() {
        return totQues;
    }

    public String getTotalQuestions() {
        return totQues;
    }

    /**
     * Writes the same field as setTotalQuestions; getQuestionCount and getTotalQuestions then both
     * return it.
     */
    public void setTotQues(String totQues) {
        this.totQues = totQues;
    }

    public void setTotalQuestions(String totQues) {
        this.totQues = totQues;
    }

    public void setTotAttempt(String totAttempt) {
        this.totAttempt = totAttempt;
    }

    public void setTotalAttempted(String totAttempt) {
        this.totAttempt = totAttempt;
    }

    public String getTtakenId() {
        return ttakenId;
    }

    /**
     * Writes the same field as setTakenId, which getTtakenId reads.
     */
    public void setTtakenId(String ttakenId) {
        this.ttakenId = ttakenId;
    }

    public void setTakenId(String ttakenId) {
        this.ttakenId = ttakenId;
    }

    /**
     * Returns addedDate as stored; no date parsing or formatting happens here.
     */
    public String getDate() {
        return addedDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setAnalysisLink(String analysisLink) {
        this.analysisLink = analysisLink;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getMainCatId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCatName() {
        return catName;
    }

    public String getMainCatName() {
        return catName;
    }

    /**
     * Writes the same field as setCategoryName; getCatName and getMainCatName both read it.
     */
    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setCategoryName(String catName) {
        this.catName = catName;
    }

    public String getTestType() {
        return testType;
    }

    public String getType() {
        return testType;
    }

    /**
     * getTestType and getType both return this value.
     */
    public void setTestType(String testType) {
        this.testType = testType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public int getIsHeader() {
        return isHeader;
    }

    public void setIsHeader(int isHeader) {
        this.isHeader = isHeader;
    }

    public void setEnableBackButton(int enableBackButton) {
        this.enableBackButton = enableBackButton;
    }

    public void setAttemptState(int attemptState) {
        this.attemptState = attemptState;
    }

    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    /**
     * Stored as given, with no clamping to a percent or any other range.
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Stored as given; this class has no getter for it.
     */
    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public boolean isAnalysisAvailable() {
        return analysisAvailable;
    }

    public void setAnalysisAvailable(boolean analysisAvailable) {
        this.analysisAvailable = analysisAvailable;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public boolean isDownloadVisible() {
        return downloadVisible;
    }

    public void setDownloadVisible(boolean downloadVisible) {
        this.downloadVisible = downloadVisible;
    }

    public boolean isTestAvailable() {
        return testAvailable;
    }

    /**
     * Pair it with downloadVisible: the row hides its button while this is false.
     */
    public void setTestAvailable(boolean testAvailable) {
        this.testAvailable = testAvailable;
    }

    /**
     * Falls back only when link is null or empty. For example, link "" with analysisLink "a"
     * returns "a", and link "x" returns "x" whatever analysisLink holds. When both are empty, the
     * result is analysisLink: "", or null if analysisLink was set to null.
     */
    public String getLink() {
        return link != null && !link.isEmpty() ? link : analysisLink;
    }
}
