package com.TalviMex.android.BetterThink.model;

import java.io.Serializable;

/**
 * A test pack of the packs tab (TestDetails' `pack`). Its title is its name; its exam level, which
 * TestDetails asks the pack's topics by, is its id.
 */
public class Pack implements Serializable {
    private String id = "";
    private String name = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExamLevelId() {
        return id;
    }
}
