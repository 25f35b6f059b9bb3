/*
 * Holds one topper's name, photo URL and score as strings, each starting as "" so unset values
 * never read null.
 */
package com.TalviMex.android.BetterThink.model;

/**
 * A topper of the dashboard's carousel: name, photo and score.
 */
public class TopScorer {
    private String name = "";
    private String image = "";
    private String score = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * Returning the name means an adapter that shows items through toString, such as ArrayAdapter,
     * displays the topper's name.
     */
    @Override
    public String toString() {
        return name;
    }
}
