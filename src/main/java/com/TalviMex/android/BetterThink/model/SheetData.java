package com.TalviMex.android.BetterThink.model;

import java.io.Serializable;

/**
 * An answer sheet of a written test: its photo and upload state.
 * The paper lot id and the lot id are one value, as are the status and the upload status, and
 * the sheet number and the sheet no. Sheets go to the app's teacher, 610097, as the upload dialog sends.
 */
public class SheetData implements Serializable {
    private String testId;
    private String userId;
    private String lotId;
    private String sheetNo;
    private String uploadStatus;
    private String imagePath;
    private String teacherId = "610097";

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLotId() {
        return lotId;
    }

    public void setLotId(String lotId) {
        this.lotId = lotId;
    }

    public String getPaperLotId() {
        return lotId;
    }

    public void setPaperLotId(String paperLotId) {
        this.lotId = paperLotId;
    }

    public String getSheetNo() {
        return sheetNo;
    }

    public void setSheetNo(String sheetNo) {
        this.sheetNo = sheetNo;
    }

    public void setSheetNumber(String sheetNumber) {
        this.sheetNo = sheetNumber;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getStatus() {
        return uploadStatus;
    }

    public void setStatus(String status) {
        this.uploadStatus = status;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTeacherId() {
        return teacherId;
    }
}
