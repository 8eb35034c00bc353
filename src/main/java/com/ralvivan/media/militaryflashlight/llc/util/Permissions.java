/*
 * Checks whether the app holds the camera or storage permissions. The SDK level is read once in
 * the static block; below Marshmallow every permission counts as granted, since older versions
 * grant them at install time, and from Marshmallow on each one is checked with
 * ContextCompat.checkSelfPermission. hasCameraPermissions and hasStoragePermissions both pass
 * their array through hasAllPermissions, which needs every entry to be granted.
 */
package com.ralvivan.media.militaryflashlight.llc.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class Permissions {

    public static String[] CAMERA_PERMISSIONS =
            new String[] { Manifest.permission.CAMERA };

    public static String[] STORAGE_PERMISSIONS =
            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    public static String[] SETTINGS_PERMISSIONS =
            new String[] { Manifest.permission.WRITE_SETTINGS };

    private static boolean lollipopOrLater;
    private static boolean marshmallowOrLater;

    static {
        int version = getSdkVersion();
        lollipopOrLater = version >= Build.VERSION_CODES.LOLLIPOP;
        marshmallowOrLater = version >= Build.VERSION_CODES.M;
    }

    public static boolean isMarshmallowOrLater() {
        return marshmallowOrLater;
    }

    public static boolean hasCameraPermissions(Context context) {
        return hasAllPermissions(context, CAMERA_PERMISSIONS);
    }

    private static boolean hasPermission(Context context, String permission) {
        // Short-circuits to true below Marshmallow, so no runtime check is made there.
        return !isMarshmallowOrLater() || PackageManager.PERMISSION_GRANTED ==
                android.support.v4.content.ContextCompat.checkSelfPermission(context, permission);
    }

    private static boolean hasAllPermissions(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean hasStoragePermissions(Context context) {
        return hasAllPermissions(context, STORAGE_PERMISSIONS);
    }

}
