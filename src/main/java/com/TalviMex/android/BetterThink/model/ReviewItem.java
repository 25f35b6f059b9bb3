/*
 * Holds one review as five plain strings, filled through setters and read through getters whose
 * names differ from the fields. No field has a default, so any value never set reads back as null.
 */
package com.TalviMex.android.BetterThink.model;

/** A centre review: the reviewer's name is its title, the review text its description. */
public class ReviewItem {
    private String name;
    private String rating;
    private String image;
    private String date;
    private String review;

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * Returns the image string exactly as it was set; nothing here checks that it is a URL.
     */
    public String getImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }
}
