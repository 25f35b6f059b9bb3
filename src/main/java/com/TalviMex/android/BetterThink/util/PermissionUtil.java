/*
 * Checks which of a set of Android permissions the app holds. REQUIRED_PERMISSIONS lists the
 * camera, storage read and write, and audio recording permissions to check as a group.
 */
package com.TalviMex.android.BetterThink.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    public static String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * True before Android 6.0, the level where runtime permission requests began.
     */
    public static boolean isBelowMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when no permission is missing, which includes an empty array.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        return (getMissingPermissions(context, permissions).size() <= 0);
    }

    /**
     * Keeps the input order; a permission listed twice and not granted appears twice.
     */
    public static List<String> getMissingPermissions(Context context, String[] permissions) {
        List<String> result = new ArrayList<>();

        for (String permission : permissions) {
            if (!hasPermission(context, permission))
                result.add(permission);
        }

        return result;
    }
}
