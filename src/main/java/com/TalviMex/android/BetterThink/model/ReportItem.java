/*
 * Mutable report row filled by setters; every text field starts as "" and the two ints start at 0,
 * so a getter returns "" or 0 rather than null until set. getTitle and getHeaderText are aliases
 * of getTestName. getLink is the one derived value, choosing between the PDF and the sheet page.
 */
package com.TalviMex.android.BetterThink.model;

/**
 * A report of an IELTS writing test (the reports tab). Its title and header text are the
 * test's name; its link is the report's PDF, else the page of its sheets.
 */
public class ReportItem {
    private String testId = "";
    private String testName = "";
    private String testLock = "";
    private String lotId = "";
    private String uploadStatus = "";
    private String ttakenId = "";
    private String productId = "";
    private String testStatus = "";
    private String testCode = "";
    /**
     * Score, maxScore, totalQuestions and totalTime are kept as text and never parsed here, so a
     * caller that does arithmetic must convert them and handle "" first.
     */
    private String score = "";
    private String maxScore = "";
    private String totalQuestions = "";
    private String totalTime = "";
    private String pdfLink = "";
    private String sheetHtml = "";
    /**
     * Both ints start at 0 until setHandle or setIsHeader runs; nothing here checks their values.
     */
    private int handle;
    private int isHeader;

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestName() {
        return testName;
    }

    /**
     * Same field as getTestName and getHeaderText, so setTestName changes all three readings.
     */
    public String getTitle() {
        return testName;
    }

    public String getHeaderText() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setTestLock(String testLock) {
        this.testLock = testLock;
    }

    public String getLotId() {
        return lotId;
    }

    public void setLotId(String lotId) {
        this.lotId = lotId;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getTtakenId() {
        return ttakenId;
    }

    public void setTtakenId(String ttakenId) {
        this.ttakenId = ttakenId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTestStatus(String testStatus) {
        this.testStatus = testStatus;
    }

    public String getTestCode() {
        return testCode;
    }

    public void setTestCode(String testCode) {
        this.testCode = testCode;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(String maxScore) {
        this.maxScore = maxScore;
    }

    public String getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(String totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public void setPdfLink(String pdfLink) {
        this.pdfLink = pdfLink;
    }

    public void setSheetHtml(String sheetHtml) {
        this.sheetHtml = sheetHtml;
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

    /**
     * Uses pdfLink unless it is null or empty: pdfLink "" with sheetHtml "s.html" gives "s.html",
     * and with both left at their "" start it returns "". A null sheetHtml set through its setter
     * can come back as null.
     */
    public String getLink() {
        return pdfLink != null && !pdfLink.isEmpty() ? pdfLink : sheetHtml;
    }
}
