package com.TalviMex.android.BetterThink.model;

/** A country of the dialling-code picker: its name, code ("+91") and short name ("IN"). */
public class CountryItem {
    private String name;
    private String code;
    private String shortName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
