package com.TalviMex.android.BetterThink.model;

import java.io.Serializable;

/**
 * A centre of the student's sign-in reply (center_list). Kept in the pref "centres" as Gson JSON
 * and read back by the home screen, so the image is one field under both of its names.
 */
public class CentreItem implements Serializable {
    private String id;
    private String name;
    private String address;
    private String image;
    private String rating;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageUrl() {
        return image;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
