package com.TalviMex.android.BetterThink.model;

/**
 * An audio section of a test code: its title and text, its audio or video link or its parts
 * (main_arr), its transcript, and whether it is a local track and has been played.
 * The row's name is the title, its barcode the transcript and its total the local-track flag;
 * a section is done when its transcript may be shown (the loading flag).
 */
public class AudioItem {
    private String id = "";
    private String questionTitle = "";
    private String text = "";
    private String audioLink = "";
    private String videoLink = "";
    private String transcript = "";
    private String mainArray = "";
    private boolean loading;
    private int played;
    private int localTrack;

    public void setId(String id) {
        this.id = id;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getName() {
        return questionTitle;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAudioLink() {
        return audioLink;
    }

    public void setAudioLink(String audioLink) {
        this.audioLink = audioLink;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public String getTranscript() {
        return transcript;
    }

    public String getBarcode() {
        return transcript;
    }

    public void setTranscript(String transcript) {
        this.transcript = transcript;
    }

    public String getMainArray() {
        return mainArray;
    }

    public void setMainArray(String mainArray) {
        this.mainArray = mainArray;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isDone() {
        return loading;
    }

    public void setDone(boolean done) {
        this.loading = done;
    }

    public int getPlayed() {
        return played;
    }

    public void setPlayed(int played) {
        this.played = played;
    }

    public int getLocalTrack() {
        return localTrack;
    }

    public int getTotal() {
        return localTrack;
    }

    public void setLocalTrack(int localTrack) {
        this.localTrack = localTrack;
    }
}
