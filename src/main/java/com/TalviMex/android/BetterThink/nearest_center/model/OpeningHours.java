/*
 * Holds one day's label and its opening and closing times, all kept as unparsed strings and read
 * and written through plain accessors.
 */
package com.TalviMex.android.BetterThink.nearest_center.model;

public class OpeningHours {
    String openTime,closeTime,dayLabel;

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public String getDayLabel() {
        return dayLabel;
    }

    public void setDayLabel(String dayLabel) {
        this.dayLabel = dayLabel;
    }
}
