/*
 * loadAppLinks appends a path to the promo_server string and reads the whole response on a
 * background AsyncTask. It then hands the text to onPostExecute on the main thread. There readList
 * checks the status, parses the items, and only then caches the JSON and updates the AppConfig
 * links, before the listener gets the list. The one context argument is both the resource source
 * and the listener.
 */
package com.ralvivan.media.militaryflashlight.llc.SplashExit.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralvivan.media.militaryflashlight.llc.R;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.model.AppItem;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.util.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches an app list from the promo server ({"status", "ac_link", "privacy_link", "data"}),
 * caches its JSON as "splash_json" or "exit_json" and hands the apps to the listener on the main
 * thread; a failed fetch, a false "status" or bad JSON hands over null.
 */
public class AppLinkLoader {

    public interface AppLinkListener {
        void onAppsLoaded(ArrayList<AppItem> appItems, boolean isExit);
    }

    /**
     * T must be a Context that also implements AppLinkListener, so one argument serves for
     * getString, for saving prefs and for the callback.
     */
    public <T extends Context & AppLinkListener> void loadAppLinks(final T context, String path, final boolean isExit) {
        final String url = context.getString(R.string.promo_server) + path;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try (InputStream in = new URL(url).openStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Copies in 4096-byte chunks until read returns -1 at end of stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    return out.toString("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String json) {
                // Runs on the main thread; isExit goes back unchanged, so one listener can tell
                // the two lists apart.
                context.onAppsLoaded(json == null ? null : readList(context, json, isExit), isExit);
            }
        }.execute();
    }

    private ArrayList<AppItem> readList(Context context, String json, boolean isExit) {
        try {
            JSONObject object = new JSONObject(json);
            // getBoolean throws when status is missing or not boolean-like, and that also ends in
            // null.
            if (!object.getBoolean("status")) {
                return null;
            }
            // Items are parsed before anything is saved, so a missing data array or a non-object
            // entry means nothing is cached and no link changes.
            ArrayList<AppItem> appItems = parseAppItems(object.getJSONArray("data"));
            AppConfig.saveString(context, isExit ? "exit_json" : "splash_json", json);
            // optString returns an empty string for a missing key, so an absent or empty link
            // keeps the previous static value.
            if (!TextUtils.isEmpty(object.optString("ac_link"))) {
                AppConfig.acLink = object.optString("ac_link");
            }
            if (!TextUtils.isEmpty(object.optString("privacy_link"))) {
                AppConfig.privacyLink = object.optString("privacy_link");
            }
            return appItems;
        } catch (JSONException e) {
            return null;
        }
    }

    public ArrayList<AppItem> parseAppItems(JSONArray array) throws JSONException {
        ArrayList<AppItem> appItems = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject app = array.getJSONObject(i);
            // Missing fields become empty strings, so an entry is never dropped for lacking a
            // name, icon or link.
            appItems.add(new AppItem(app.optString("app_name"), app.optString("app_icon"), app.optString("app_link")));
        }
        return appItems;
    }
}
