/*
 * An immutable value: all six strings are fixed in the constructor and only read afterwards. The
 * coordinates are strings too, so a map caller must parse latitude and longitude into numbers
 * itself.
 */
package com.TalviMex.android.BetterThink.nearest_center.model;

import java.io.Serializable;

/** One centre (branch) to show on MapsActivity: where it is and how to reach it. */
public class CenterLocation implements Serializable {
    private final String branchId, name, address, phone, latitude, longitude;

    public CenterLocation(String branchId, String name, String address, String phone, String latitude, String longitude) {
        this.branchId = branchId;
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getBranchId() {
        return branchId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns the raw text; no parsing or range check is done here.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
