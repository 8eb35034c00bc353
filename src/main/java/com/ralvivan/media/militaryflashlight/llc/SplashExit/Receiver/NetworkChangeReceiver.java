/*
 * Hands each received broadcast to the screen it was built with. The concrete class of that screen
 * decides which of its own load methods runs.
 */
package com.ralvivan.media.militaryflashlight.llc.SplashExit.Receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvivan.media.militaryflashlight.llc.SplashExit.activities.ExitActivity;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.activities.FirstSplashActivity;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.activities.SecondSplashActivity;

/**
 * Registered by each splash and exit screen while resumed: on every connectivity change (and the
 * sticky one delivered at registration) the screen (re)loads its app list.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Held for the receiver's whole life, and used only to pick and call a loader.
     */
    private final Activity activity;

    public NetworkChangeReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive runs on the main thread, so each loader starts from there; an activity of any
        // other type matches no branch and the broadcast is ignored.
        if (activity instanceof FirstSplashActivity) {
            ((FirstSplashActivity) activity).loadAppsOrFallback();
        } else if (activity instanceof SecondSplashActivity) {
            ((SecondSplashActivity) activity).loadAds();
        } else if (activity instanceof ExitActivity) {
            ((ExitActivity) activity).loadApps();
        }
    }
}
