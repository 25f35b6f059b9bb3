package com.TalviMex.android.BetterThink.model;

/**
 * One topper of a test on the comparison screen: the name and the band of each of the four
 * skills (the list shows them as L, R, W and S).
 */
public class ComparisonItem {
    private String name;
    private String listening;
    private String reading;
    private String speaking;
    private String writing;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setListening(String listening) {
        this.listening = listening;
    }

    public void setReading(String reading) {
        this.reading = reading;
    }

    public void setSpeaking(String speaking) {
        this.speaking = speaking;
    }

    public void setWriting(String writing) {
        this.writing = writing;
    }

    /** The listening band (column L) */
    public String getPrimaryValue() {
        return listening;
    }

    /** The reading band (column R) */
    public String getSecondaryValue() {
        return reading;
    }

    /** The writing band (column W) */
    public String getTertiaryValue() {
        return writing;
    }

    /** The speaking band (column S) */
    public String getQuaternaryValue() {
        return speaking;
    }
}
