/*
 * Holds one topic as strings, with both counts defaulting to "0". The two count getters read that
 * text in different ways: one parses it to an int, the other returns trimmed text.
 */
package com.TalviMex.android.BetterThink.model;

import java.io.Serializable;

/** A topic of a pack's section (TestNames' `topic`): its name and how many tests and videos it holds. */
public class Topic implements Serializable {
    private String topicId = "";
    private String topicName = "";
    private String tests = "0";
    private String examLevelId = "";
    private String videos = "0";

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    /**
     * Parses the trimmed text, so " 12 " gives 12, while "" or "abc" give 0 through the caught
     * NumberFormatException.
     */
    public int getTestCount() {
        try {
            return Integer.parseInt(tests.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setTests(String tests) {
        this.tests = tests;
    }

    public String getExamLevelId() {
        return examLevelId;
    }

    public void setExamLevelId(String examLevelId) {
        this.examLevelId = examLevelId;
    }

    /**
     * Unlike getTestCount, the result stays a string. Null or blank gives "0", otherwise the
     * trimmed text, so " 3 " gives "3"; non-numeric text passes through as is.
     */
    public String getVideoCount() {
        return videos == null || videos.trim().isEmpty() ? "0" : videos.trim();
    }

    public void setVideos(String videos) {
        this.videos = videos;
    }
}
