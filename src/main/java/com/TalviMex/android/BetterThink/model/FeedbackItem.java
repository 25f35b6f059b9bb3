/*
 * Plain holder of one feedback photo entry: setters fill the title, message, sender id and image
 * path, and getters return them as given.
 */
package com.TalviMex.android.BetterThink.model;

import java.io.Serializable;

/** One photo of a centre feedback, with the feedback's title, message and sender. */
public class FeedbackItem implements Serializable {
    private String title;
    private String message;
    private String userId;
    /**
     * Each photo is its own item, so the title, message and sender repeat across the items of one
     * feedback; being Serializable, all four text fields go through default Java serialization.
     */
    private String imagePath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
