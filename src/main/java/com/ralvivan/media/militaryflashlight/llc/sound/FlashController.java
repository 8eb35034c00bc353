/*
 * A lazily created singleton owns one Camera. Screens call open in onResume and release in
 * onPause, and in between turnOn and turnOff switch the torch by rewriting the flash mode. The
 * result goes to the listener, and the flag in FlashlightApplication records it. getInstance has
 * no locking, so all calls are expected on one thread.
 */
package com.ralvivan.media.militaryflashlight.llc.sound;

import android.content.Context;
import android.hardware.Camera;

import com.ralvivan.media.militaryflashlight.llc.FlashlightApplication;
import com.ralvivan.media.militaryflashlight.llc.util.AppUtils;
import com.ralvivan.media.militaryflashlight.llc.util.Logger;

/**
 * The one camera used as a torch by the flashlight screens. The LED state is kept in
 * FlashlightApplication. Listeners are the screens themselves, so each is also the Context that
 * tells whether the device has a flash.
 */
public class FlashController {

    /**
     * Shared by every screen, so a camera opened by one is reused by the next until release.
     */
    private static FlashController instance;

    private Camera camera;

    public static FlashController getInstance() {
        if (instance == null) {
            instance = new FlashController();
        }
        return instance;
    }

    /** Opens the back camera unless it is open already; when it can't be opened it stays null. */
    public void open() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                Logger.logException("camera can't be opened", e);
            }
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public void turnOn(FlashListener listener) {
        // The listener is cast to Context, so it must be one. No camera or no flash hardware gives
        // the warning and leaves the flag and camera unchanged.
        if (camera == null || !AppUtils.hasFlash((Context) listener)) {
            listener.showUnsupportedWarning();
            return;
        }
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        // The mode is set first and the preview started after; if either call throws, the flag and
        // onFlashOn are never reached.
        camera.startPreview();
        FlashlightApplication.setEnabled(true);
        listener.onFlashOn();
    }

    public void turnOff(FlashListener listener) {
        if (camera != null) {
            // With no camera only the flag and callback change, so the screen always ends in the
            // off state.
            setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        FlashlightApplication.setEnabled(false);
        listener.onFlashOff();
    }

    /** Frees the camera for other apps; the LED goes off with it. */
    public void release() {
        // Nulling lets a later open create a new camera; the flag is cleared either way.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        FlashlightApplication.setEnabled(false);
    }

    private void setFlashMode(String mode) {
        // A read-modify-write of the whole parameter set, so the camera's other settings are kept.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }
}
