/*
 * Holds the picker's countries as three parallel public arrays of 60 entries each, matched by
 * position only. Inserting or moving a country means changing all three arrays at the same index;
 * otherwise names, codes and short names fall out of step.
 */
package com.TalviMex.android.BetterThink.util;

/**
 * The countries of the dialling-code picker, in alphabetical order: names[i] dials codes[i] and
 * has the ISO short name shortNames[i].
 */
public final class CountryData {
    public static final String[] names = {
            "Afghanistan", "Argentina", "Australia", "Austria", "Bahrain", "Bangladesh", "Belgium", "Bhutan",
            "Brazil", "Canada", "China", "Denmark", "Egypt", "Fiji", "Finland", "France", "Germany", "Ghana",
            "Greece", "Hong Kong", "India", "Indonesia", "Ireland", "Israel", "Italy", "Japan", "Kenya",
            "Kuwait", "Malaysia", "Maldives", "Mauritius", "Mexico", "Nepal", "Netherlands", "New Zealand",
            "Nigeria", "Norway", "Oman", "Pakistan", "Philippines", "Poland", "Portugal", "Qatar", "Russia",
            "Saudi Arabia", "Singapore", "South Africa", "South Korea", "Spain", "Sri Lanka", "Sweden",
            "Switzerland", "Thailand", "Turkey", "Uganda", "Ukraine", "United Arab Emirates",
            "United Kingdom", "United States", "Vietnam"
    };

    /**
     * Codes are not unique: +1 sits at index 9 (Canada) and at index 58 (United States). Looking a
     * country up by its code alone can therefore land on either one.
     */
    public static final String[] codes = {
            "+93", "+54", "+61", "+43", "+973", "+880", "+32", "+975", "+55", "+1", "+86", "+45", "+20",
            "+679", "+358", "+33", "+49", "+233", "+30", "+852", "+91", "+62", "+353", "+972", "+39", "+81",
            "+254", "+965", "+60", "+960", "+230", "+52", "+977", "+31", "+64", "+234", "+47", "+968", "+92",
            "+63", "+48", "+351", "+974", "+7", "+966", "+65", "+27", "+82", "+34", "+94", "+46", "+41",
            "+66", "+90", "+256", "+380", "+971", "+44", "+1", "+84"
    };

    /**
     * An example of the shared index: position 20 is India in names, +91 in codes and IN here.
     */
    public static final String[] shortNames = {
            "AF", "AR", "AU", "AT", "BH", "BD", "BE", "BT", "BR", "CA", "CN", "DK", "EG", "FJ", "FI", "FR",
            "DE", "GH", "GR", "HK", "IN", "ID", "IE", "IL", "IT", "JP", "KE", "KW", "MY", "MV", "MU", "MX",
            "NP", "NL", "NZ", "NG", "NO", "OM", "PK", "PH", "PL", "PT", "QA", "RU", "SA", "SG", "ZA", "KR",
            "ES", "LK", "SE", "CH", "TH", "TR", "UG", "UA", "AE", "GB", "US", "VN"
    };

    /**
     * Private, so the class is used only through its static arrays.
     */
    private CountryData() {
    }
}
