package com.TalviMex.android.BetterThink.model;

/** A fee instalment on the profile: its date, amount and status (Paid, Pending). */
public class Fee {
    private String date;
    private String amount;
    private String status;

    public Fee(String date, String amount, String status) {
        this.date = date;
        this.amount = amount;
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }
}
