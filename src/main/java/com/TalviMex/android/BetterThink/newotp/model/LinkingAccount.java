/*
 * Serializable holder for one linkable account: a number, a logo URL, two display names and an int
 * position. Two sets of setters write the same four fields, so the last call wins; for example
 * setName("A") then setFirstName("B") leaves firstName "B".
 */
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

    // The names of the forgot-password reply's account fields: the row shows the name over the
    // user name; beta_id is the account changed; a paid account is reset alone (position 1)
    public void setUsername(String username) {
        this.secondName = username;
    }

    public void setName(String name) {
        this.firstName = name;
    }

    public void setLogo(String logo) {
        this.logoUrl = logo;
    }

    public void setBetaId(String betaId) {
        this.accountNumber = betaId;
    }

    public void setPaid(int paid) {
        // The paid value is stored as position, replacing any value from setPosition, and
        // getPosition returns it.
        this.position = paid;
    }
}
