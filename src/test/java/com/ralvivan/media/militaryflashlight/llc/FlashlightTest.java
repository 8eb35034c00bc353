/*
 * Robolectric tests for the flashlight main screen, its options menu and the boot-time quick
 * controller notification. freshDevice() runs before each test: it clears statics that would
 * otherwise carry over (cached preferences and the shared FlashController camera), declares a
 * flash, and reports the toggle sound as loaded. flashMode() then reads the LED state straight
 * from the camera parameters. Each test drives clicks, menu items or broadcasts, then checks the
 * flash mode, FlashlightApplication's enabled flag, stored preferences and started activities.
 */
package com.ralvivan.media.militaryflashlight.llc;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;

import com.ralvivan.media.militaryflashlight.compass.glass.GlassActivity;
import com.ralvivan.media.militaryflashlight.llc.powersave.PowerSaveFlashActivity;
import com.ralvivan.media.militaryflashlight.llc.sound.FlashController;
import com.ralvivan.media.militaryflashlight.llc.sound.FlashNotifier;
import com.ralvivan.media.militaryflashlight.llc.util.Permissions;
import com.ralvivan.media.militaryflashlight.llc.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

    private Context app;

    /** Per test: the device has a flash, the app's statics start afresh and the sounds are loaded. */
    public static ShadowSoundPool freshDevice() {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the cached preferences means no preferences object from an earlier test is
        // reused.
        Prefs.preferences = null;
        // Releasing the singleton's camera keeps a camera from an earlier test from carrying over.
        FlashController.getInstance().release();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The sound pool is a static field of FlashNotifier, read by reflection; the toggle
        // sound's load is reported complete to the pool's listener before any click.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getStaticField(FlashNotifier.class, "soundPool"));
        sounds.notifyResourceLoaded(R.raw.sound_toggle, true);
        return sounds;
    }

    public static String flashMode() {
        return FlashController.getInstance().getCamera().getParameters().getFlashMode();
    }

    private ShadowSoundPool sounds;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sounds = freshDevice();
        // Camera permissions are granted for every test; the no-flash test denies CAMERA again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.CAMERA_PERMISSIONS);
    }

    @Test
    public void thePowerButtonTurnsTheLedOnAndOffWithTheToggleSound() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_power).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        assertTrue(FlashlightApplication.getEnabled());
        assertTrue(main.findViewById(R.id.btn_power).isSelected());
        assertTrue(sounds.wasResourcePlayed(R.raw.sound_toggle));

        // Turning the touch sound preference off between clicks shows it is read at each click:
        // the second toggle turns the LED off silently.
        Prefs.getInstance(main).putBoolean("key_enable_touch_sound", false);
        sounds.clearPlayed();
        main.findViewById(R.id.btn_power).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertFalse(FlashlightApplication.getEnabled());
        assertFalse(main.findViewById(R.id.btn_power).isSelected());
        assertFalse(sounds.wasResourcePlayed(R.raw.sound_toggle));

        // Back leaves the screen with RESULT_OK.
        main.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutAFlashTheWarningShowsAndMissingCameraPermissionsAreAsked() {
        // With no flash feature and no camera permission, creating the screen asks for CAMERA
        // alone, and a power click only shows the unsupported-device toast.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        main.findViewById(R.id.btn_power).performClick();
        assertEquals(app.getString(R.string.msg_warning_device_not_support_flashlight), ShadowToast.getTextOfLatestToast());
        assertFalse(FlashlightApplication.getEnabled());
    }

    @Test
    public void theMenuOpensTheCompassWritesTheSettingsAndEntersPowerSaving() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A PopupMenu supplies a real Menu to inflate into. Defaults: touch sound and quick
        // controller checked, keep screen on unchecked.
        Menu menu = new PopupMenu(main, null).getMenu();
        main.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_enable_touch_sound).isChecked());
        assertTrue(menu.findItem(R.id.menu_enable_quick_controller).isChecked());
        assertFalse(menu.findItem(R.id.menu_keep_screen_on).isChecked());

        main.onOptionsItemSelected(menu.findItem(R.id.menu_compass_camera));
        assertEquals(GlassActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Prefs prefs = Prefs.getInstance(main);
        // One selection of each item flips its stored boolean: keep screen on and automatic LED
        // end true, touch sound and quick controller end false. The quick controller read passes a
        // default of true, so a false result proves the value was written.
        for (int id : new int[]{R.id.menu_keep_screen_on, R.id.menu_automatic_turn_on_led,
                R.id.menu_enable_touch_sound, R.id.menu_enable_quick_controller}) {
            main.onOptionsItemSelected(menu.findItem(id));
        }
        assertTrue(prefs.getBoolean("key_keep_screen_on"));
        assertTrue(prefs.getBoolean("key_automatic_turn_on_led"));
        assertFalse(prefs.getBoolean("key_enable_touch_sound"));
        assertFalse(prefs.getBoolean("key_enable_quick_controller", true));

        // Ultra power saving stores two flags, switches to PowerSaveFlashActivity and finishes; a
        // later MainActivity that is only created redirects the same way at once.
        main.onOptionsItemSelected(menu.findItem(R.id.menu_ultra_power_saving_mode));
        assertTrue(prefs.getBoolean("key_power_saving_mode"));
        assertTrue(prefs.getBoolean("key_already_enabled_upsm"));
        assertEquals(PowerSaveFlashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(PowerSaveFlashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void bootPostsTheQuickControllerWhoseTapLightsTheLed() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The boot broadcast is delivered when the main looper idles. The first notification must
        // be ongoing, and its content intent carries the turn_on_flashlight action.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("turn_on_flashlight", tap.getAction());

        // Opening PowerSaveFlashActivity with that intent lights the LED in torch mode.
        Robolectric.buildActivity(PowerSaveFlashActivity.class, tap).setup();
        assertTrue(FlashlightApplication.getEnabled());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());

        // Earlier notifications are cancelled, so the empty list after the second boot proves that
        // turning the quick controller off stops the post.
        manager.cancelAll();
        Prefs.getInstance(app).putBoolean("key_enable_quick_controller", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(), shadowOf(manager).getAllNotifications());
    }
}
