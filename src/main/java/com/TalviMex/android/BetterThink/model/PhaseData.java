package com.TalviMex.android.BetterThink.model;

import java.io.Serializable;

/**
 * A writing test whose answer sheets are uploaded (TestPhases' `data`). The title is the test
 * name, the icon's title and subtitle its schedule day and month, the status the test status and
 * the product its product id. The test counts as submitted (flag "1") when its status says
 * "Submitted" or "Checked" (a checked test's sheets were submitted too).
 */
public class PhaseData implements Serializable {
    private String testId = "";
    private String testName = "";
    private String productId = "";
    private String ttakenId = "";
    private String testCode = "";
    private String testStatus = "";
    private String scheduleDay = "";
    private String scheduleMonth = "";

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTitle() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getProduct() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTtakenId() {
        return ttakenId;
    }

    public void setTtakenId(String ttakenId) {
        this.ttakenId = ttakenId;
    }

    public void setTestTakenId(String ttakenId) {
        this.ttakenId = ttakenId;
    }

    public String getTestCode() {
        return testCode;
    }

    public void setTestCode(String testCode) {
        this.testCode = testCode;
    }

    public String getStatus() {
        return testStatus;
    }

    public void setTestStatus(String testStatus) {
        this.testStatus = testStatus;
    }

    public String getIconTitle() {
        return scheduleDay;
    }

    public void setScheduleDay(String scheduleDay) {
        this.scheduleDay = scheduleDay;
    }

    public String getIconSubtitle() {
        return scheduleMonth;
    }

    public void setScheduleMonth(String scheduleMonth) {
        this.scheduleMonth = scheduleMonth;
    }

    public String getSubmittedFlag() {
        return "Submitted".equalsIgnoreCase(testStatus) || "Checked".equalsIgnoreCase(testStatus) ? "1" : "0";
    }
}
