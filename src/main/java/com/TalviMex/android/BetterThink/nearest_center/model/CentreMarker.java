/*
 * Serializable holder for map marker data, with an icon URL, a title, a snippet and a latitude and
 * longitude, each read and written through its own getter and setter.
 */
package com.TalviMex.android.BetterThink.nearest_center.model;

import java.io.Serializable;

public class CentreMarker implements Serializable {
    String iconUrl;
    String title;
    String snippet;
    /**
     * Both coordinates default to 0.0 until set.
     */
    double longitude,latitude;

    public void setInfo(String info) {
    }

    public void setLabel(String label) {
    
     }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
