/*
 * Static helpers for bitmap scaling, duration text, device features, toasts, thread sleeps, blink
 * periods, version name, dp conversion and vibration. The only shared state is a cached Toast that
 * showToast reuses, so a new message replaces the text of the current toast instead of stacking
 * another one.
 */
package com.ralvivan.media.militaryflashlight.llc.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.widget.Toast;

public class AppUtils {

    private static Toast toast;

    public static Bitmap scaleBitmap(Bitmap sourceBitmap, int desiredWidth, int desiredHeight) {
        // The last argument turns on filtering, which smooths the result when scaling.
        return Bitmap.createScaledBitmap(sourceBitmap, desiredWidth, desiredHeight, true);
    }

    /**
     * Splits milliseconds into day, hour, minute and second parts, skipping zero parts; e.g.
     * 90061000 gives 1d (86400000), leaving 3661000 → 1h, leaving 61000 → 1m, leaving 1000 → no
     * seconds, so "1d 1h 1m ".
     */
    public static String formatDuration(long duration) {
        long remainder = duration;
        StringBuffer buffer = new StringBuffer("");
        if (remainder > 1000 * 60 * 60 * 24) {
            buffer.append(remainder / (1000 * 60 * 60 * 24)).append("d ");
            remainder = remainder % (1000 * 60 * 60 * 24);
        }
        if (remainder > 1000 * 60 * 60) {
            buffer.append(remainder / (1000 * 60 * 60)).append("h ");
            remainder = remainder % (1000 * 60 * 60);
        }
        if (remainder > 1000 * 60) {
            buffer.append(remainder / (1000 * 60)).append("m ");
            remainder = remainder % (1000 * 60);
        }
        // Uses a strict comparison and drops leftover milliseconds, so any value up to 1000 ms
        // gives an empty string.
        if (remainder > 1000) {
            buffer.append(remainder / 1000).append("s ");
        }
        return buffer.toString();
    }

    public static boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static void showToast(Context context, String message) {
        // The first caller's context builds the toast and it is kept in a static field; later
        // calls only change its text and show it again.
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        }
        else {
            toast.setText(message);
        }
        toast.show();
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt is only printed, and the method returns early without rethrowing.
            e.printStackTrace();
        }
    }

    public static int getPeriodMillis(int frequency) {
        // Integer division runs before Math.round, so the result is truncated: frequency 3 gives
        // 1000 / 3 = 333 ms; frequency 0 gives 0 instead of dividing by zero.
        return frequency != 0 ? Math.round(1000 / frequency) : 0;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reached only when the app's own package can't be found.
        return "1.0";
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and adds 0.5 to round to the nearest pixel: 3 dp at
        // density 1.5 is 4.5 + 0.5 → 5 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    @SuppressLint("WrongConstant")
    public static void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
    }
}
