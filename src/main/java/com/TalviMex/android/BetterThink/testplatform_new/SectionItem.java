/*
 * Plain holder for a section's name and three display values that SectionAdapter shows in its
 * columns; all four start null.
 */
package com.TalviMex.android.BetterThink.testplatform_new;

public class SectionItem {

    String name;
    /**
     * SectionAdapter calls equalsIgnoreCase on value3, so it must be set before the item is bound.
     */
    String value1, value2, value3;

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getValue3() {
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getName() {
        return name;
    }

    public void setNameHint(String nameHint) {
        // Value is ignored.
    }

    public void setName(String name) {
        this.name = name;
    }
}
