/*
 * Holds one facility's name and its availability flag as a string; FacilitiesAdapter shows the
 * facility as available only when the flag equals "1".
 */
package com.TalviMex.android.BetterThink.nearest_center.model;

public class FacilityItem {
    String available;
    String name;
    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getName() {
        return name;
    }

    public void setLabel(String label) {
    }

    public void setIconName(String iconName) {
    }

    public void setName(String name) {
        this.name = name;
    }
}
