/*
 * Wraps one private SharedPreferences file named "login" with typed static getters and setters.
 * Writes skip null keys and commit synchronously. Reads return false, 0 or "" when the context is
 * null, when the key is absent or when the stored type differs. logout clears the file but carries
 * fcm_token and selected_font across the wipe, and it marks login_first_tym as true.
 */
package com.TalviMex.android.BetterThink.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.util2.ResultCallback;

public class PreferenceHelper implements ResultCallback {
    public static SharedPreferences getPrefs(Context cont) {
        // Every helper goes through this method, so all of them read and write the same file.
        return cont.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        if (key != null) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor_id = prefs.edit();
            editor_id.putInt(key, value);
            // commit writes to disk before returning, so a read made straight afterwards sees the
            // value.
            editor_id.commit();
        }

    }

    public static void putString(Context context, String key, String value) {
        if (key != null) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor_id = prefs.edit();
            editor_id.putString(key, value);
            editor_id.commit();
        }

    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (key != null) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor_id = prefs.edit();
            editor_id.putBoolean(key, value);
            editor_id.commit();
        }

    }

    public static boolean getBoolean(Context context, String key) {
        if (context == null) {
            return false;
        }
        SharedPreferences pref = getPrefs(context);
        boolean value = false;
        try {
            // A key stored with another type makes the typed getter throw. The catch then leaves
            // the default in place.
            if (pref.contains(key)) {
                value = pref.getBoolean(key, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getInt(Context context, String key) {
        if (context == null) {
            return 0;
        }
        SharedPreferences pref = getPrefs(context);
        int value = 0;
        try {
            if (pref.contains(key)) {
                value = pref.getInt(key, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void logout(Context context) {
        BetterThink.sessionToken="";
        // Both values are read before clear, because afterwards they would be gone. A key that was
        // absent comes back as "" and is then stored as "".
        String fcm = PreferenceHelper.getString(context, "fcm_token");
        String selectedFont = PreferenceHelper.getString(context, "selected_font");
        SharedPreferences settings = PreferenceHelper.getPrefs(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
        // Written after the clear so that the clear does not remove it.
        putBoolean(context, "login_first_tym", true);

        //these values will not be cleared
        PreferenceHelper.putString(context, "fcm_token", fcm);
        PreferenceHelper.putString(context, "selected_font", selectedFont);
        CommonUtil.cancelNotifications(context);


    }

    /**
     * Unlike the put methods, the getters do not check for a null key before calling contains.
     */
    public static String getString(Context context, String key) {
        if (context == null) {
            return "";
        }
        SharedPreferences pref = getPrefs(context);
        String value = "";
        try {
            if (pref.contains(key)) {
                value = pref.getString(key, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
