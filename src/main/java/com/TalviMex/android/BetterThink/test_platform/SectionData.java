/*
 * Plain holder for a section's name and two display values, which SectionListAdapter shows as the
 * section name and two column values; all three start null.
 */
package com.TalviMex.android.BetterThink.test_platform;

public class SectionData {

    String name, value1, value2;

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getValue1() {
        return value1;
    }

    public void ignoreValue(String value1) {
    }

    public String getName() {
        return name;
    }

    public void setValue1(String value) {
        this.value1 = value;
    }

    public void setName(String name) {
        this.name = name;
    }

}
