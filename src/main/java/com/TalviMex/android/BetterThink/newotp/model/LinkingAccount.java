package com.TalviMex.android.BetterThink.newotp.model;

import java.io.Serializable;

public class LinkingAccount implements Serializable {

    String accountNumber;
    String logoUrl;
    String firstName;
    String secondName;
    int position;



    public String getAccountNumber() {
        return accountNumber;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public int getPosition() {
        return position;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getSecondName() {
        return secondName;
    }
}
