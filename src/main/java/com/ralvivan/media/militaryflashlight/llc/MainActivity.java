/*
 * Runs the main flashlight screen. It redirects to the power saving screen when that mode is saved
 * as on. Otherwise it takes the camera from the shared FlashController in onResume and gives it
 * back in onPause. The power button's selected state mirrors the LED, and it is updated only
 * through the FlashListener callbacks. Menu checkboxes read and write the boolean prefs that other
 * screens use.
 */
package com.ralvivan.media.militaryflashlight.llc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.ralvivan.media.militaryflashlight.compass.glass.GlassActivity;
import com.ralvivan.media.militaryflashlight.llc.powersave.PowerSaveFlashActivity;
import com.ralvivan.media.militaryflashlight.llc.sound.FlashController;
import com.ralvivan.media.militaryflashlight.llc.sound.FlashListener;
import com.ralvivan.media.militaryflashlight.llc.sound.FlashNotifier;
import com.ralvivan.media.militaryflashlight.llc.util.AppUtils;
import com.ralvivan.media.militaryflashlight.llc.util.Permissions;
import com.ralvivan.media.militaryflashlight.llc.util.Prefs;

/**
 * The flashlight screen: a power button for the LED and a menu with the ultra power saving mode,
 * the compass camera and the settings the other screens read.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, FlashListener {

    /**
     * The checkable menu items whose check marks are restored from prefs each time the menu is
     * built.
     */
    private static final int[] SETTING_ITEMS = {R.id.menu_keep_screen_on, R.id.menu_automatic_turn_on_led,
            R.id.menu_enable_touch_sound, R.id.menu_enable_quick_controller};

    private FlashController flashController;
    private Button powerButton;
    private Prefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = Prefs.getInstance(this);
        // While the ultra power saving mode is on, that screen stands in for this one.
        if (prefs.getBoolean("key_power_saving_mode")) {
            startActivity(new Intent(this, PowerSaveFlashActivity.class));
            // Calling finish in onCreate goes straight to destruction, so onResume and onPause,
            // which use powerButton and flashController, never run for this instance.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        powerButton = (Button) findViewById(R.id.btn_power);
        powerButton.setOnClickListener(this);
        if (!Permissions.hasCameraPermissions(this)) {
            // The call only asks for permission; onResume does not wait for the answer before
            // opening the camera.
            ActivityCompat.requestPermissions(this, Permissions.CAMERA_PERMISSIONS, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        flashController = FlashController.getInstance();
        // open does nothing when the camera is already held, so resuming twice reuses the same
        // camera.
        flashController.open();
        // Matches the button to the flag FlashController last recorded.
        powerButton.setSelected(FlashlightApplication.getEnabled());
    }

    @Override
    protected void onPause() {
        // Frees the camera for the compass camera and other apps.
        flashController.release();
        // release has cleared the flag without calling onFlashOff, so the button is reset by hand.
        powerButton.setSelected(false);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (prefs.getBoolean("key_enable_touch_sound")) {
            FlashNotifier.playToggleSound();
        }
        // The selected state stands for the LED, so a tap turns a lit LED off and an unlit one on;
        // the button changes only when the controller reports back.
        if (powerButton.isSelected()) {
            flashController.turnOff(this);
        } else {
            flashController.turnOn(this);
        }
    }

    @Override
    public void onFlashOn() {
        powerButton.setSelected(true);
    }

    @Override
    public void onFlashOff() {
        powerButton.setSelected(false);
    }

    @Override
    public void onFlashBlink() {
    }

    @Override
    public void showUnsupportedWarning() {
        AppUtils.showToast(this, getString(R.string.msg_warning_device_not_support_flashlight));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        for (int itemId : SETTING_ITEMS) {
            // An item with no saved value shows unchecked, except the quick controller, which
            // shows checked.
            menu.findItem(itemId).setChecked(isSettingOn(settingKey(itemId)));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_ultra_power_saving_mode:
                // Only key_power_saving_mode is read in this class; once it is true, every later
                // onCreate redirects at once.
                prefs.putBoolean("key_power_saving_mode", true);
                prefs.putBoolean("key_already_enabled_upsm", true);
                startActivity(new Intent(this, PowerSaveFlashActivity.class));
                finish();
                return true;
            case R.id.menu_compass_camera:
                startActivity(new Intent(this, GlassActivity.class));
                return true;
        }
        // Any other item with a setting key is a plain toggle. For example, tapping a checked
        // "keep screen on" unchecks it and stores false.
        String key = settingKey(item.getItemId());
        if (key != null) {
            item.setChecked(!item.isChecked());
            prefs.putBoolean(key, item.isChecked());
            return true;
        }
        // Items with no key, such as unknown ones, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private static String settingKey(int itemId) {
        switch (itemId) {
            case R.id.menu_keep_screen_on:
                return "key_keep_screen_on";
            case R.id.menu_automatic_turn_on_led:
                return "key_automatic_turn_on_led";
            case R.id.menu_enable_touch_sound:
                return "key_enable_touch_sound";
            case R.id.menu_enable_quick_controller:
                return "key_enable_quick_controller";
            default:
                return null;
        }
    }

    /** The boot receiver starts the quick controller unless it was turned off, so it reads as on. */
    private boolean isSettingOn(String key) {
        return "key_enable_quick_controller".equals(key)
                ? prefs.getBoolean(key, true) : prefs.getBoolean(key);
    }

    @Override
    public void onBackPressed() {
        // SecondSplashActivity shows its interstitial when this screen returns OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
