/*
 * start builds one ongoing notification on a low-importance channel and posts it under a fixed ID.
 * Calling it again replaces that notification instead of adding another. Its tap opens
 * PowerSaveFlashActivity with the action turn_on_flashlight.
 */
package com.ralvivan.media.militaryflashlight.llc.sound;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralvivan.media.militaryflashlight.llc.R;
import com.ralvivan.media.militaryflashlight.llc.powersave.PowerSaveFlashActivity;

/**
 * Posts the quick controller: an ongoing notification whose tap opens the power saving screen
 * with the light turned on.
 */
public class QuickControllerLauncher {

    /**
     * A fixed ID, so each start replaces the previous notification.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "quick_controller";

    private final Context context;

    public QuickControllerLauncher(Context context) {
        this.context = context;
    }

    public void start() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating one with an existing ID again keeps that
        // channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.quick_controller), NotificationManager.IMPORTANCE_LOW));
        }
        // NEW_TASK lets the activity start from a context that is not an activity.
        Intent intent = new Intent(context, PowerSaveFlashActivity.class)
                .setAction("turn_on_flashlight")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // UPDATE_CURRENT refreshes a matching PendingIntent with request code 0; IMMUTABLE stops
        // the receiver of the PendingIntent from filling in the intent.
        PendingIntent tap = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setOngoing stops the user from swiping the notification away.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.quick_controller_text))
                .setOngoing(true)
                .setContentIntent(tap)
                .build());
    }
}
