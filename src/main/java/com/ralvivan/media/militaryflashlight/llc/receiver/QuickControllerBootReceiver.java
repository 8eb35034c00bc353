/*
 * After the device finishes booting, starts the quick controller launcher unless the user disabled
 * it. Its preference defaults to true, so the launcher starts when the setting was never stored.
 */
package com.ralvivan.media.militaryflashlight.llc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvivan.media.militaryflashlight.llc.sound.QuickControllerLauncher;
import com.ralvivan.media.militaryflashlight.llc.util.Logger;
import com.ralvivan.media.militaryflashlight.llc.util.Prefs;

public class QuickControllerBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logError("QuickControllerBootReceiver");
        // The log line is written for every broadcast received, but any action other than boot
        // completed does nothing further.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (Prefs.getInstance(context).getBoolean("key_enable_quick_controller", true)) {
                new QuickControllerLauncher(context).start();
            }
        }
    }
}
