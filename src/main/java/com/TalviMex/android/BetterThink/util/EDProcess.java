/*
 * Enum singleton exposing three native methods; the "native-lib" library is loaded once, when the
 * enum class is first initialized.
 */
package com.TalviMex.android.BetterThink.util;

public enum EDProcess {
    INSTANCE;
    static {
        System.loadLibrary("native-lib");
    }
    public static native boolean decKey(String token, String userName, String betaId);
    public static native String encKey(String value);
    public static native String encVal(String value);

}
