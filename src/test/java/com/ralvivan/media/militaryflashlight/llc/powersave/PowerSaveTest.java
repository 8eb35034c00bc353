/*
 * Robolectric tests of PowerSaveFlashActivity and of BatteryEstimator on its own. setUp keeps the
 * ShadowSoundPool returned by FlashlightTest.freshDevice so a test can see whether the low-battery
 * bip played. open builds the activity with a given intent action, battery sends a battery-changed
 * broadcast, and text reads a TextView. The LED state is read through
 * FlashlightApplication.getEnabled and FlashlightTest.flashMode, and Prefs settings are written
 * before open so the screen starts with them.
 */
package com.ralvivan.media.militaryflashlight.llc.powersave;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralvivan.media.militaryflashlight.llc.FlashlightApplication;
import com.ralvivan.media.militaryflashlight.llc.FlashlightTest;
import com.ralvivan.media.militaryflashlight.llc.MainActivity;
import com.ralvivan.media.militaryflashlight.llc.R;
import com.ralvivan.media.militaryflashlight.llc.sound.FlashController;
import com.ralvivan.media.militaryflashlight.llc.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PowerSaveTest {

    private ShadowSoundPool sounds;
    /**
     * Kept so a test can pause, stop and then restart the same activity instance.
     */
    private ActivityController<PowerSaveFlashActivity> controller;
    private PowerSaveFlashActivity screen;

    @Before
    public void setUp() {
        sounds = FlashlightTest.freshDevice();
    }

    private void open(String action) {
        // setup runs create, start and resume, and a null action opens the screen without the
        // launch action.
        controller = Robolectric.buildActivity(PowerSaveFlashActivity.class, new Intent(action)).setup();
        screen = controller.get();
    }

    private void battery(int level, int scale) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
        // The broadcast is delivered through the main looper, so idling it makes the screen's
        // receiver run before the asserts read the texts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void batteryBroadcastsShowThePercentTheRemainingTimeAndBipWhenLowAndBackReleasesTheCamera() {
        open(null);
        battery(53, 100);
        assertEquals("53%", text(R.id.upsm_txt_battery_percent));
        // Matches 60 hours scaled by 53/100: 31.8 h is 31 h 48 m. formatDuration writes this as
        // 1d, then 7h 48m, with zero seconds left out.
        assertEquals("1d 7h 48m ", text(R.id.upsm_txt_usage_time_percent));
        assertFalse(sounds.wasResourcePlayed(R.raw.double_bip));
        battery(5, 100);
        assertEquals("5%", text(R.id.upsm_txt_battery_percent));
        assertTrue(sounds.wasResourcePlayed(R.raw.double_bip));
        // Clearing the played record shows that the later, lower 1% reading plays no bip of its
        // own.
        sounds.clearPlayed();
        battery(1, 100);
        assertFalse(sounds.wasResourcePlayed(R.raw.double_bip));

        screen.onBackPressed();
        // Back must release FlashController's camera as well as finish.
        assertNull(FlashController.getInstance().getCamera());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void thePowerButtonAndLaunchActionLightTheLedAndLeavingTurnsItOffUnlessAutomatic() {
        // Written before open so the screen reads it when it is created. The keep-screen-on window
        // flag is checked after the LED is switched back on.
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putBoolean("key_keep_screen_on", true);
        open("turn_on_flashlight");
        assertTrue(FlashlightApplication.getEnabled());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, FlashlightTest.flashMode());
        assertTrue(screen.findViewById(R.id.upsm_btn_power).isSelected());
        // Each click toggles the LED: the first turns it off with flash mode off, and the second
        // turns it on again.
        screen.findViewById(R.id.upsm_btn_power).performClick();
        assertFalse(FlashlightApplication.getEnabled());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, FlashlightTest.flashMode());
        screen.findViewById(R.id.upsm_btn_power).performClick();
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Stopping the screen turns the LED off by default. After key_automatic_turn_on_led is
        // set, a restart and a second stop leave it on.
        controller.pause().stop();
        assertFalse(FlashlightApplication.getEnabled());

        Prefs.getInstance(screen).putBoolean("key_automatic_turn_on_led", true);
        controller.start().resume();
        controller.pause().stop();
        assertTrue(FlashlightApplication.getEnabled());
    }

    @Test
    public void disablingTheModeClearsTheFlagsTurnsTheLedOffAndReturnsToTheMainScreen() {
        Prefs prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.putBoolean("key_power_saving_mode", true);
        prefs.putBoolean("key_already_enabled_upsm", true);
        open("turn_on_flashlight");
        // A PopupMenu with no anchor only supplies an empty Menu for the activity to fill.
        Menu menu = new PopupMenu(screen, null).getMenu();
        screen.onCreateOptionsMenu(menu);
        // Disabling must clear both power-save keys, turn the LED off, finish the screen and start
        // MainActivity.
        screen.onOptionsItemSelected(menu.findItem(R.id.disable_mode_menu));
        assertFalse(prefs.getBoolean("key_power_saving_mode"));
        assertFalse(prefs.getBoolean("key_already_enabled_upsm"));
        assertFalse(FlashlightApplication.getEnabled());
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAFlashTheWarningDialogsOkFinishes() {
        // Without a camera flash feature, opening the screen is expected to show the warning
        // dialog. Its yes button both dismisses the dialog and finishes the activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        open("turn_on_flashlight");
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(screen.getString(R.string.warning_title), ((TextView) warning.findViewById(R.id.ld_title)).getText().toString());
        assertEquals(screen.getString(R.string.msg_warning_device_not_support_flashlight),
                ((TextView) warning.findViewById(R.id.ld_message)).getText().toString());
        assertTrue(((ImageView) warning.findViewById(R.id.ld_icon)).getDrawable() != null);
        warning.findViewById(R.id.ld_btn_yes).performClick();
        assertFalse(warning.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theEstimatorUsesTheFullShareTheMeasuredRateOrSixtyHours() {
        List<Long> shown = new ArrayList<>();
        // Each reported estimate is appended through the callback, so a call that reports nothing
        // adds no entry.
        BatteryEstimator estimator = new BatteryEstimator(shown::add);
        // Full share: 60 h × 50/100 = 30 h.
        estimator.estimateRemaining(50, 0, 0, 0);
        // A one-point drop from 81 to 80 over 360,000 ms matches 360,000 ms per point × 80 points
        // = 28,800,000 ms = 8 h.
        estimator.estimateRemaining(80, 81, 360_000, 0);
        // An unchanged level reports nothing, so four calls leave three values.
        estimator.estimateRemaining(80, 80, 360_000, 0);
        // A rising level gives the fixed 60 h.
        estimator.estimateRemaining(81, 80, 360_000, 0);
        long hour = 3600_000L;
        assertEquals(java.util.Arrays.asList(30 * hour, 8 * hour, 60 * hour), shown);
    }
}
