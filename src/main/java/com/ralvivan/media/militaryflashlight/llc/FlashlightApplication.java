/*
 * Keeps one process-wide LED flag in a static field. At process start it lets FlashNotifier load
 * its sounds, before any screen runs.
 */
package com.ralvivan.media.militaryflashlight.llc;

import android.app.Application;

import com.ralvivan.media.militaryflashlight.llc.sound.FlashNotifier;

/**
 * Loads the app's sounds at start and holds whether the LED is on, which FlashController keeps.
 */
public class FlashlightApplication extends Application {

    /**
     * False when the process starts; only FlashController writes it in the code here.
     */
    private static boolean enabled;

    @Override
    public void onCreate() {
        super.onCreate();
        FlashNotifier.init(this);
    }

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
