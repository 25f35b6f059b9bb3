/*
 * Mutable holder for a city search hit, with alias accessors so callers that use different names
 * share one value each for the id and for the coordinates.
 */
package com.TalviMex.android.BetterThink.model;

/**
 * A city the server's city search found. The screens name its id cid or placeId, and its
 * coordinates lat/long or latitude/longitude: one field each serves both names.
 */
public class CityItem {
    /**
     * Every field is text and starts null; city, countryId and stateId can be written here but
     * have no getter.
     */
    private String name, id, city, countryId, stateId, latitude, longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * setId, setCid and setPlaceId all write the same field, so the last call wins: setCid("12")
     * then setPlaceId("34") leaves getId, getCid and getPlaceId all at "34".
     */
    public String getCid() {
        return id;
    }

    public void setCid(String cid) {
        this.id = cid;
    }

    public String getPlaceId() {
        return id;
    }

    public void setPlaceId(String placeId) {
        this.id = placeId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Alias of setLatitude; the coordinate stays as text and is never parsed.
     */
    public void setLat(String lat) {
        this.latitude = lat;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Alias of setLongitude, writing the same field.
     */
    public void setLong(String longitude) {
        this.longitude = longitude;
    }
}
