/*
 * Shows a camera preview with compass readouts. onResume opens the camera, hands the camera and
 * its facing and orientation to PictureSaver, and starts the compass. CompassTracker then pushes
 * heading and azimuth values through the listener methods into three text views. The preview needs
 * two separate events, an open camera and a created surface, and it starts when the later of the
 * two arrives. A tap takes one picture at a time with PictureSaver as the JPEG callback. onPause
 * stops the tracker and releases the camera so other screens can open it.
 */
package com.ralvivan.media.militaryflashlight.compass.glass;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.media.militaryflashlight.llc.R;
import com.ralvivan.media.militaryflashlight.llc.util.Logger;

import java.io.IOException;

/**
 * The compass camera: the back camera's preview with the compass heading over it, and a capture
 * control whose pictures PictureSaver stores while their thumbnail shows here.
 */
public class GlassActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        CompassTracker.CompassListener, BitmapCallbacks.BitmapCallback,
        BitmapCallbacks.CompletionCallback, View.OnClickListener {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private CompassTracker compassTracker;
    private PictureSaver pictureSaver;
    private TextView headingView, azimuthView, smoothedAzimuthView;
    private ImageView thumbnailView;
    /**
     * True from a tap until setCapturing(false) is called; while it is true, onClick ignores taps
     * so takePicture is never called twice.
     */
    private boolean capturing;
    /**
     * Kept by the surface callbacks, because the camera can only be given a display once the
     * surface exists.
     */
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glass);
        surfaceHolder = ((SurfaceView) findViewById(R.id.glass_preview)).getHolder();
        surfaceHolder.addCallback(this);
        headingView = (TextView) findViewById(R.id.glass_heading);
        azimuthView = (TextView) findViewById(R.id.glass_azimuth);
        smoothedAzimuthView = (TextView) findViewById(R.id.glass_smoothed_azimuth);
        thumbnailView = (ImageView) findViewById(R.id.glass_thumbnail);
        AppCompatImageView captureView = (AppCompatImageView) findViewById(R.id.glass_capture);
        captureView.setOnClickListener(this);

        compassTracker = new CompassTracker(this);
        compassTracker.addListener(this);
        // The activity is registered with PictureSaver both at construction and as its result
        // listener; onBitmap puts whatever bitmap arrives into the thumbnail.
        pictureSaver = new PictureSaver(this, null, this);
        pictureSaver.setToggleView(captureView);
        pictureSaver.setResultListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            pictureSaver.setCamera(camera);
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Info is read for camera id 0, and its facing and orientation drive both PictureSaver
            // and the preview rotation.
            Camera.getCameraInfo(0, info);
            pictureSaver.setCameraFacing(info.facing);
            pictureSaver.setOrientation(info.orientation);
            // Turns the preview by the sensor's mounting angle, such as 90, so the image shows
            // upright on a screen in its natural orientation.
            camera.setDisplayOrientation(info.orientation);
            startPreview();
        } catch (RuntimeException e) {
            // Camera.open throws when the camera is busy or missing; the field stays null because
            // onPause cleared it, so onClick then does nothing.
            Logger.logException("camera can't be opened", e);
        }
        // The compass starts even when the camera failed, so the readouts work without a preview.
        compassTracker.start();
    }

    @Override
    protected void onPause() {
        compassTracker.stop();
        // Nulling after release lets onClick and startPreview see the camera as gone until the
        // next onResume.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        // Called from both onResume and surfaceCreated, and only the later of the two passes this
        // check.
        if (camera != null && hasSurface) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                Logger.logException("preview failed", e);
            }
        }
    }

    public void setCapturing(boolean capturing) {
        this.capturing = capturing;
    }

    @Override
    public void onClick(View v) {
        if (capturing || camera == null) {
            return;
        }
        setCapturing(true);
        v.setSelected(true);
        // Shutter and raw callbacks are null, so only the JPEG data reaches pictureSaver.
        camera.takePicture(null, null, pictureSaver);
    }

    @Override
    public void onDone() {
        // PictureSaver has restarted the preview and resets the capture control itself.
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        thumbnailView.setImageBitmap(bitmap);
    }

    @Override
    public void onHeadingText(String heading) {
        headingView.setText(heading);
    }

    @Override
    public void onAzimuth(float azimuth) {
        azimuthView.setText(bearing(azimuth));
    }

    @Override
    public void onSmoothedAzimuth(float azimuth) {
        smoothedAzimuthView.setText(bearing(azimuth));
    }

    /** The tracker hands over negated, unwrapped angles; shown as a bearing of 0 to 359. */
    private static String bearing(float azimuth) {
        // Example: -370.4 is negated and rounded to 370, and 370 % 360 gives 10; 370.4 becomes
        // -370, then -10, then -10 + 360 = 350. The extra +360 and % 360 keep negative remainders
        // in range.
        return String.valueOf((Math.round(-azimuth) % 360 + 360) % 360);
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A camera opened earlier in onResume may be waiting for this surface, so the preview is
        // tried again here.
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is not restarted until the next surfaceCreated.
        hasSurface = false;
    }
}
