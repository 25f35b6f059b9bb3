/*
 * Holds one contest winner's name, photo URL and prize money as strings, each defaulting to "" so
 * unset values never read null.
 */
package com.TalviMex.android.BetterThink.model;

/**
 * A winner of the contest (TopWinner): name, photo and prize money.
 */
public class Winner {
    private String name = "";
    private String imageUrl = "";
    private String prizeMoney = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Prize money is kept as text exactly as given, with no number or currency formatting.
     */
    public String getPrizeMoney() {
        return prizeMoney;
    }

    public void setPrizeMoney(String prizeMoney) {
        this.prizeMoney = prizeMoney;
    }

}
