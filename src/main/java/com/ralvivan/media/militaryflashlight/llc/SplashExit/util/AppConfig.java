/*
 * Static fields hold the links and app lists for the running process. readString and saveString
 * keep strings in the private "app_config" preferences, so cached list JSON outlasts a restart.
 * isOnline reports whether there is a connected active network.
 */
package com.ralvivan.media.militaryflashlight.llc.SplashExit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvivan.media.militaryflashlight.llc.SplashExit.model.AppItem;

import java.util.ArrayList;

/**
 * State shared by the splash and exit screens: the links and app lists last loaded from the promo
 * server, and the cached JSON of each list for offline use.
 */
public class AppConfig {

    public static String acLink;
    public static String privacyLink;
    /**
     * Start empty rather than null, so screens can read their sizes before any load.
     */
    public static ArrayList<AppItem> appList = new ArrayList<>();
    public static ArrayList<AppItem> exitAppList = new ArrayList<>();

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static AppConfig load(Context context) {
        return new AppConfig();
    }

    /** The cached value, or "" when there is none. */
    public static String readString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        // apply writes to disk asynchronously, but a following readString already sees the new
        // value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }
}
