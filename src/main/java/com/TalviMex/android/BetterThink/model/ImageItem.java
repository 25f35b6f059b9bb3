/*
 * Mutable holder of one gallery file's path and name; both stay null until their setters run.
 */
package com.TalviMex.android.BetterThink.model;

/** An image file of the device's gallery. */
public class ImageItem {
    private String path;
    private String name;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
