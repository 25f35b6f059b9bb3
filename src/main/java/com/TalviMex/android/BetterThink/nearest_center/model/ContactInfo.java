/*
 * Holds a centre's contact details as strings. The contact person and centre code are stored
 * crosswise: setContactPerson writes the centreCode field and getContactPerson reads it back, and
 * the centre code pair uses contactPerson in the same way.
 */
package com.TalviMex.android.BetterThink.nearest_center.model;

public class ContactInfo {
    String contactPerson,phone,email,website;
    String centreCode;

    /**
     * Returns the value last passed to setContactPerson.
     */
    public String getContactPerson() {
        return centreCode;
    }

    public void setContactPerson(String contactPerson) {
        this.centreCode = contactPerson;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getCentreCode() {
        return contactPerson;
    }

    public void setCentreCode(String centreCode) {
        this.contactPerson = centreCode;
    }


}
