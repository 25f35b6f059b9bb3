/*
 * Holds one part's row as plain mutable fields with no constructor logic: callers fill it through
 * setters, then read back its id, type, instructions, links, question number and play state.
 * Nothing here checks or converts the values.
 */
package com.TalviMex.android.BetterThink.model;

/**
 * A part of an audio section of a test, as kept in the audio_table. Its status is whether it
 * has been played.
 */
public class AudioRecord {
    private int id;
    private int type;
    private String testId;
    private String userId;
    private int sectionNo;
    private String instructions;
    private String videoLink;
    private String audioLink;
    private String questionId;
    private int quesNo;
    private int partNo;
    /**
     * One int backs both getPlayed/setPlayed and getStatus/setStatus, so setStatus(1) also makes
     * getPlayed return 1; it starts at 0.
     */
    private int played;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSectionNo(int sectionNo) {
        this.sectionNo = sectionNo;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public void setAudioLink(String audioLink) {
        this.audioLink = audioLink;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setQuesNo(int quesNo) {
        this.quesNo = quesNo;
    }

    public void setPartNo(int partNo) {
        this.partNo = partNo;
    }

    public void setPlayed(int played) {
        this.played = played;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public String getAudioLink() {
        return audioLink;
    }

    /**
     * Returns quesNo under the getter name callers use.
     */
    public int getQuestionNo() {
        return quesNo;
    }

    public int getPlayed() {
        return played;
    }

    /**
     * Reads the same field as getPlayed, so a write through either setter is seen by both getters.
     */
    public int getStatus() {
        return played;
    }

    public void setStatus(int status) {
        this.played = status;
    }
}
