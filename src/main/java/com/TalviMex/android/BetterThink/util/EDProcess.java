package com.TalviMex.android.BetterThink.util;

public enum EDProcess {
    INSTANCE;
    static {
        System.loadLibrary("native-lib");
    }
    public static native boolean decKey(String str, String str1, String appBuildNumber);
    public static native String encKey(String str);
    public static native String encVal(String s);

}
