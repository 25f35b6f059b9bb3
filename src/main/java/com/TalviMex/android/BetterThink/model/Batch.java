/*
 * Immutable pair of a batch id and name, fixed once by the constructor and only read afterwards.
 */
package com.TalviMex.android.BetterThink.model;

/** A batch the student belongs to. */
public class Batch {
    private String id;
    private String name;

    public Batch(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
