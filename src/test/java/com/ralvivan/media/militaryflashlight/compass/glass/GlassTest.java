/*
 * Robolectric tests for the compass camera screen and its heading logic. A shadow camera answers
 * every picture request with a real 40x20 JPEG. capture() drives the screen's capture button
 * through its loading dialog and decodes whatever file the media scanner was told about. The
 * accelerometer and magnetometer registered in setUp feed either the activity or a CompassTracker,
 * whose three callbacks are recorded in lists. flat() must come before point() matters, because no
 * heading appears until both sensors have reported.
 */
package com.ralvivan.media.militaryflashlight.compass.glass;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.media.militaryflashlight.llc.Host;
import com.ralvivan.media.militaryflashlight.llc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlassTest.JpegCamera.class)
public class GlassTest {

    /** The device's camera: its picture callback gets a real 40x20 JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The Camera this shadow belongs to, handed back to the callback as the camera that took
         * the picture.
         */
        @RealObject
        private Camera camera;

        /**
         * Delivers the JPEG synchronously inside takePicture; the shutter and raw callbacks are
         * never called, so the screen only ever sees the jpeg path.
         */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(jpeg(), camera);
        }
    }

    /**
     * A blank ARGB bitmap 40 wide and 20 high, compressed at quality 90, so rotation checks can
     * tell a width of 40 from 20 after decoding.
     */
    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private ActivityController<GlassActivity> controller;
    private GlassActivity glass;
    private Sensor accelerometer, magnetometer;
    private ShadowSensorManager sensors;
    /**
     * Every heading text, raw azimuth and smoothed azimuth the tracker reports, in order; JUnit
     * builds a new instance per test, so they start empty each time.
     */
    private final List<String> headings = new ArrayList<>();
    private final List<Float> azimuths = new ArrayList<>(), smoothed = new ArrayList<>();

    @Before
    public void setUp() {
        // Both sensors are added to the application's shadow SensorManager before any activity or
        // tracker is built, so lookups by type find them.
        sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
    }

    private void flat() {
        // Gravity of 9.81 on z only: the device lies flat and face up, so the heading depends only
        // on the magnetometer's x and y.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
    }

    /** The device's top points the given degrees east of magnetic north. */
    private void point(double degrees) {
        // Field vector with horizontal strength 30 and vertical -40. For 90 degrees x = -30 and y
        // = 0; for 10.3 degrees x ≈ -5.36 and y ≈ 29.52.
        double r = Math.toRadians(degrees);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer,
                new float[]{(float) (-30 * Math.sin(r)), (float) (30 * Math.cos(r)), -40}).build());
    }

    private CompassTracker track(Location location) {
        // A null location leaves declination out, as the -10 for 10 degrees in the second test
        // shows; a given location adds it, as the third test expects.
        CompassTracker tracker = new CompassTracker(RuntimeEnvironment.getApplication(), location);
        tracker.addListener(new CompassTracker.CompassListener() {
            @Override public void onHeadingText(String heading) { headings.add(heading); }
            @Override public void onAzimuth(float azimuth) { azimuths.add(azimuth); }
            @Override public void onSmoothedAzimuth(float azimuth) { smoothed.add(azimuth); }
            @Override public void onStarted() { }
            @Override public void onStopped() { }
        });
        // start() then flat(), so each later point() completes a pair of readings and yields one
        // callback of each kind, keeping list indexes aligned with point() calls.
        tracker.start();
        flat();
        return tracker;
    }

    /** Opens the compass camera on a camera of the given facing and orientation and takes a picture. */
    private Bitmap capture(int facing, int orientation) throws Exception {
        // Registers camera id 0 with the given facing and sensor orientation before the activity
        // is built, so the screen sees it from its first use.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(0, info);
        controller = Robolectric.buildActivity(GlassActivity.class).setup();
        glass = controller.get();
        // Clears the scanner's record of earlier captures, so a capture that writes nothing leaves
        // an empty set and this method returns null.
        ShadowMediaScannerConnection.reset();
        glass.findViewById(R.id.glass_capture).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(glass.getString(R.string.msg_loading), ((TextView) progress.findViewById(R.id.ld_title)).getText().toString());
        // Waits in 20 ms steps for the dialog to close, that is, for the save to finish or fail;
        // afterwards the button must be unselected and the private capturing flag false.
        Host.waitFor(() -> !progress.isShowing());
        assertFalse(glass.findViewById(R.id.glass_capture).isSelected());
        assertFalse((Boolean) ReflectionHelpers.getField(glass, "capturing"));
        Set<String> saved = ShadowMediaScannerConnection.getSavedPaths();
        // Only one path is expected; decoding the file from disk makes its pixel size show the
        // rotation that was applied.
        return saved.isEmpty() ? null : decode(saved.iterator().next());
    }

    @Test
    public void theCompassCameraSavesAPictureAndShowsThePreviewAndHeading() throws Exception {
        // The back camera at 90 degrees turns the 40x20 picture to 20 wide.
        assertEquals(20, capture(Camera.CameraInfo.CAMERA_FACING_BACK, 90).getWidth());
        ImageView thumbnail = glass.findViewById(R.id.glass_thumbnail);
        assertEquals(200, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().iterator().next().startsWith(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Compass Camera/IMG_"));

        SurfaceView preview = glass.findViewById(R.id.glass_preview);
        // Surface creation is signalled by calling each registered callback directly, which is
        // what starts the preview checked below.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Reads the activity's private camera field to inspect its shadow.
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(glass, "camera"));
        assertTrue(camera.isPreviewing());
        assertEquals(90, camera.getDisplayOrientation());
        assertEquals(preview.getHolder(), camera.getPreviewDisplay());

        // Readings at 100.3 then 10.3: heading and raw azimuth show the latest, 10, while the
        // smoothed value is their mean, (100.3 + 10.3) / 2 = 55.3, shown as 55.
        flat();
        point(100.3);
        point(10.3);
        assertEquals("10\u00B0 N", ((TextView) glass.findViewById(R.id.glass_heading)).getText().toString());
        assertEquals("10", ((TextView) glass.findViewById(R.id.glass_azimuth)).getText().toString());
        assertEquals("55", ((TextView) glass.findViewById(R.id.glass_smoothed_azimuth)).getText().toString());

        // Pausing must unregister every sensor listener and release the camera.
        controller.pause();
        assertTrue(sensors.getListeners().isEmpty());
        assertTrue(camera.isReleased());
    }

    private static Bitmap decode(String path) throws Exception {
        byte[] file = Files.readAllBytes(new File(path).toPath());
        return BitmapFactory.decodeByteArray(file, 0, file.length);
    }

    @Test
    public void azimuthsWaitForBothSensorsUnwrapAndSmoothAndStopResets() {
        // track() has reported only the accelerometer, so there is no heading yet.
        CompassTracker tracker = track(null);
        assertTrue(headings.isEmpty());
        point(10);
        point(350);
        // Azimuths come out negated: 10 degrees gives -10. 350 would give -350, but it is shifted
        // by 360 to 10, the value nearest the previous -10, so the smoothed mean is (-10 + 10) / 2
        // = 0 rather than -180.
        assertEquals(-10f, azimuths.get(0), 0.01f);
        assertEquals(10f, azimuths.get(1), 0.01f);
        assertEquals(0f, smoothed.get(1), 0.01f);

        // After stop and start, a fresh accelerometer reading alone must not yield a heading, so
        // the count stays at 2; stopping drops the stored magnetometer reading.
        tracker.stop();
        tracker.start();
        flat();
        assertEquals(2, headings.size());
    }

    @Test
    public void headingTextsCarryTheDegreeSignAndTheSectorLabelAndOnlyTheAzimuthTheDeclination() {
        Location location = new Location("test");
        location.setLatitude(64);
        location.setLongitude(-20);
        // Declination from the platform's field model at latitude 64, longitude -20, sea level and
        // the current time; the expected azimuth below is built from it.
        float declination = new GeomagneticField(64, -20, 0, System.currentTimeMillis()).getDeclination();
        track(location);
        for (double degrees : new double[]{0.3, 350.3, 100.3, 200.3, 250.3}) {
            point(degrees);
        }
        // Heading texts ignore declination: each is the whole degrees of the magnetic heading plus
        // a sector letter, with 350 labelled N and 250 labelled W.
        assertEquals(Arrays.asList("0\u00B0 N", "350\u00B0 N", "100\u00B0 E", "200\u00B0 S", "250\u00B0 W"), headings);
        // The third reading, 100.3 degrees, is expected as -(100.3 + declination) within 0.1.
        assertEquals(-(100.3f + declination), azimuths.get(2), 0.1f);
    }

    @Test
    public void theRollingAverageKeepsOnlyItsWindow() {
        // Window of 3: an empty average is NaN. After 1, 2 and 3, smoothing 4 drops the oldest and
        // returns (2 + 3 + 4) / 3 = 3, and the size stays at 3.
        RollingAverage average = new RollingAverage(3);
        assertTrue(average.average().isNaN());
        average.add(1f);
        average.push(2f);
        average.push(3f);
        assertEquals(3f, average.smooth(4f), 0f);
        assertEquals(3, average.size());
    }

    @Test
    public void picturesTurnByCameraAndOrientationAndAnUnwritableFolderHandsNothingOn() throws Exception {
        // The back camera at 0 keeps 40 wide and at 270 turns to 20; the front camera at 0 still
        // turns to 20.
        assertEquals(40, capture(Camera.CameraInfo.CAMERA_FACING_BACK, 0).getWidth());
        assertEquals(20, capture(Camera.CameraInfo.CAMERA_FACING_BACK, 270).getWidth());
        assertEquals(20, capture(Camera.CameraInfo.CAMERA_FACING_FRONT, 0).getWidth());

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Compass Camera");
        // Pictures are deleted first because File.delete fails on a non-empty folder; the folder
        // is then replaced by a plain file of the same name, so saving cannot create it.
        for (File picture : folder.listFiles()) {
            picture.delete();
        }
        assertTrue(folder.delete() && folder.createNewFile());
        // With nothing saved, capture returns null and the thumbnail stays empty.
        assertNull(capture(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        assertNull(((ImageView) glass.findViewById(R.id.glass_thumbnail)).getDrawable());
    }
}
