/*
 * Holds one centre as shown in the nearest-centre list: display strings, coordinates and two
 * integer flags. NearestCentreAdapter treats featured and terminated as on only when they equal 1,
 * and builds its share message from shareText and shareLink. It is Serializable, so an instance
 * can be put into a Bundle or an Intent extra.
 */
package com.TalviMex.android.BetterThink.nearest_center.model;

import java.io.Serializable;

public class CentreInfo implements Serializable  {
    String name;
    String address;
    /**
     * Kept as a string; the adapter shows it as is with "km" appended.
     */
    String distance;
    String imageUrl;
    /**
     * poweredBy must be non-null when the adapter binds it; an empty value hides the "Powered By"
     * text.
     */
    String rating,timing,poweredBy,shareLink,shareText,statusText;
    /**
     * 1 marks a closed centre, drawn faded and disabled; any other value counts as active.
     */
    int terminated;
    int featured;
    /**
     * Plain doubles, unset values default to 0.0.
     */
    double longitude, latitude;

    public String getAddress() {
        return address;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setFeatured(int featured) {
        this.featured = featured;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStatusText () {return statusText;}

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setTerminated(int terminated) {
        this.terminated = terminated;
    }

    public void setStatusText (String statusText){this.statusText = statusText; }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNote(String note) {
    }

    public void setExtra(String extra){
    }

    public String getTiming() {
        return timing;
    }

    public String getDistance() {
        return distance;
    }

    public int getFeatured() {
        return featured;
    }

    public int getTerminated() {
        return terminated;
    }



    public void setTiming(String timing) {
        this.timing = timing;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setPoweredBy(String poweredBy) {
        this.poweredBy = poweredBy;
    }

    public String getName() {
        return name;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getPoweredBy() {
        return poweredBy;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getRating() {
        return rating;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getShareText() {
        return shareText;
    }






}
