/*
 * Holds one dialog row's title, text and mark image resource id; the strings start empty and
 * markRes starts at 0, which DialogRowAdapter draws as a white background with no mark.
 */
package com.TalviMex.android.BetterThink.test_platform;

public class DialogRow {

    private String title = "";
    private String text = "";
    private int markRes = 0;

    public String getText() {
        return text;
    }

    public void setMarkRes(int markRes) {
        this.markRes = markRes;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getMarkRes() {
        return markRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

}
