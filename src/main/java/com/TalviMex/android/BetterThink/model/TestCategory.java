package com.TalviMex.android.BetterThink.model;

import java.util.ArrayList;
import java.util.List;

/** A section of a pack (one tab of TestDetails) with its topics. */
public class TestCategory {
    private String name = "";
    private ArrayList<Topic> topics = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** An ArrayList, so that it can be put in a Bundle as a Serializable. */
    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = new ArrayList<>(topics);
    }
}
