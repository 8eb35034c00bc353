/*
 * A power-saving flashlight screen that shows the battery percentage and an estimated remaining
 * time while the user toggles the flash. Battery broadcasts arrive through a receiver registered
 * in onResume and unregistered in onStop. Each reading goes to BatteryEstimator, which calls back
 * showRemainingTime to update the usage text. The flash controller singleton is fetched and opened
 * on each resume, and the flash is turned on when the application flag is set or the launching
 * intent asks for it. Surface callbacks attach the controller's camera preview to the SurfaceView.
 * The options menu turns the mode off in preferences and returns to MainActivity.
 */
package com.ralvivan.media.militaryflashlight.llc.powersave;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivan.media.militaryflashlight.llc.FlashlightApplication;
import com.ralvivan.media.militaryflashlight.llc.MainActivity;
import com.ralvivan.media.militaryflashlight.llc.R;
import com.ralvivan.media.militaryflashlight.llc.dialog.StandardDialog;
import com.ralvivan.media.militaryflashlight.llc.sound.FlashController;
import com.ralvivan.media.militaryflashlight.llc.sound.FlashListener;
import com.ralvivan.media.militaryflashlight.llc.sound.FlashNotifier;
import com.ralvivan.media.militaryflashlight.llc.util.AppUtils;
import com.ralvivan.media.militaryflashlight.llc.util.Prefs;

import java.io.IOException;

public class PowerSaveFlashActivity extends AppCompatActivity implements
        SurfaceHolder.Callback, View.OnClickListener,
        FlashListener, RemainingTimeListener {
    private TextView batteryPercentView;
    private FlashController flashController;
    private Button powerButton;

    private SurfaceHolder surfaceHolder;
    private BatteryEstimator estimator;
    private TextView usageTimeView;

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras default to -1 when absent. The percentage uses integer division, so
            // level 90 on scale 200 gives 45, and level 45 on scale 100 gives 45.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int percentage = level * 100 / scale;


            batteryPercentView.setText(percentage + "%");


            // The first reading sees lastLevel 0, so the estimator falls back to its full-battery
            // share. They move only when the level changes, so the rate spans the whole step, and
            // they survive stop and resume, so the next rate spans the whole pause.
            batteryLevel = percentage;
            currentTime = System.currentTimeMillis();
            estimator.estimateRemaining(
                    batteryLevel, lastLevel, currentTime, lastTime);
            if (batteryLevel != lastLevel) {
                lastLevel = batteryLevel;
                lastTime = System.currentTimeMillis();
            }
            // The beep plays on every broadcast reported at 2 to 5 percent, so a level that stays
            // in that range can beep more than once.
            if ((percentage == 5) || (percentage == 4) || (percentage == 3)
                    || (percentage == 2)) {
                FlashNotifier.playDoubleBipSound();
            }
        }
    };

    private int batteryLevel = 0;
    private int lastLevel = 0;
    private long currentTime = 0;
    private long lastTime = 0;


    /**
     * Must run after setContentView, because it looks up views in that layout. It registers this
     * activity as both the surface callback and the power button's click listener.
     */
    private void bindViews() {
        surfaceHolder = ((SurfaceView) findViewById(R.id.PREVIEW)).getHolder();
        surfaceHolder.addCallback(this);
        powerButton = (Button) findViewById(R.id.upsm_btn_power);
        batteryPercentView = (TextView) findViewById(R.id.upsm_txt_battery_percent);
        usageTimeView = (TextView) findViewById(R.id.upsm_txt_usage_time_percent);
        powerButton.setOnClickListener(this);
    }

    @Override
    public void showRemainingTime(long millis) {
        usageTimeView.setText(AppUtils.formatDuration(millis));
    }

    @Override
    public void onFlashOn() {

    }

    @Override
    public void onFlashOff() {

    }

    @Override
    public void onFlashBlink() {

    }

    /**
     * The dialog cannot be cancelled, so its OK button, which finishes the activity, is the only
     * way out.
     */
    @Override
    public void showUnsupportedWarning() {
        StandardDialog standardDialog = new StandardDialog(this);
        standardDialog.setAreaColorRes(R.color.darkBlueGrey);
        standardDialog.setIcon(R.drawable.ic_warning);
        standardDialog.setTitle(getString(R.string.warning_title));
        standardDialog.setMessageRes(R.string.msg_warning_device_not_support_flashlight);
        standardDialog.setYesButton(getString(R.string.string_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        standardDialog.setCancelable(false);
        standardDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The controller is released before the default back handling; onStop still runs
        // afterwards as the activity closes.
        if (flashController != null) {
            flashController.release();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upsm_btn_power:
                // The button's selected state mirrors the flash: selected means on, so each click
                // flips both.
                if (powerButton.isSelected()) {
                    powerButton.setSelected(false);
                    flashController.turnOff(this);
                } else {
                    powerButton.setSelected(true);
                    flashController.turnOn(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.power_save_flashlight_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.upsm_toolbar_title));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setSupportActionBar(toolbar);

        bindViews();

        // The estimator is created in onCreate, before onResume registers the receiver, so it
        // exists before the first battery reading.
        estimator = new BatteryEstimator(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ultra_power_saving_mode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.disable_mode_menu:
                // Clears the mode flag, turns the flash off under the same condition onStop uses,
                // and clears the already-enabled flag before switching to MainActivity.
                Prefs.getInstance(this).putBoolean("key_power_saving_mode", false);
                if (FlashlightApplication.getEnabled()
                        && !Prefs.getInstance(this).getBoolean("key_automatic_turn_on_led")) {
                    flashController.turnOff(this);
                }
                Prefs.getInstance(this).putBoolean("key_already_enabled_upsm", false);
                finish();
                startActivity(new Intent(this, MainActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The controller is fetched again and opened on every resume, so it is ready again after
        // onStop or a back press.
        flashController = FlashController.getInstance();
        flashController.open();
        if (FlashlightApplication.getEnabled()
                || "turn_on_flashlight".equals(getIntent().getAction())) {
            flashController.turnOn(this);
            powerButton.setSelected(true);
        }
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state straight away and fills the views without waiting for a change.
        registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The preference is read on every start, so a change made elsewhere takes effect when the
        // screen returns.
        if (Prefs.getInstance(this).getBoolean("key_keep_screen_on")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onStop() {
        unregisterReceiver(batteryReceiver);
        // The flash is left on when the application flag is off or the automatic LED preference is
        // set; otherwise it is turned off and the button deselected.
        if (FlashlightApplication.getEnabled()
                && !Prefs.getInstance(this).getBoolean("key_automatic_turn_on_led")) {
            if (flashController != null) {
                flashController.turnOff(this);
                powerButton.setSelected(false);
            }
        }
        super.onStop();
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The preview is attached only when the controller already holds a camera; a
        // setPreviewDisplay failure is printed and the surface is left unattached.
        surfaceHolder = holder;
        if (flashController != null) {
            if (flashController.getCamera() != null) {
                try {
                    flashController.getCamera().setPreviewDisplay(surfaceHolder);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is stopped and the holder dropped only when a camera exists.
        if (flashController != null) {
            if (flashController.getCamera() != null) {
                flashController.getCamera().stopPreview();
                surfaceHolder = null;
            }
        }
    }
}
