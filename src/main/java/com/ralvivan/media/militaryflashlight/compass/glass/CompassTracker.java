/*
 * Turns accelerometer and magnetometer readings into a compass heading and passes it to registered
 * CompassListener objects. start registers this object with the SensorManager. Each
 * onSensorChanged stores the latest vector from one sensor and, once both sensors have reported,
 * derives a heading. stop unregisters and clears all derived state. For each combined reading,
 * listeners receive a degree-and-direction string, the declination-corrected azimuth, and a
 * 10-sample rolling average of that azimuth; both numeric values are sent with their sign flipped.
 * onStarted reaches only listeners already added when start runs.
 */
package com.ralvivan.media.militaryflashlight.compass.glass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CompassTracker implements SensorEventListener {

    public interface CompassListener {
        void onHeadingText(String heading);
        void onAzimuth(float azimuth);
        void onSmoothedAzimuth(float azimuth);
        void onStarted();
        void onStopped();
    }

    private Context context;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    private boolean hasGravity = false;
    private boolean hasGeomagnetic = false;
    private float[] rotationMatrix = new float[9];
    private float[] orientation = new float[3];

    private float azimuth = 0f;
    private float smoothedAzimuth = 0f;
    private int accuracy = 0;
    private float declination = 0f;
    private boolean running = false;

    private RollingAverage smoothingBuffer;

    private List<CompassListener> listeners;

    public CompassTracker(Context context) {
        this(context, null);
    }

    @SuppressLint("WrongConstant")
    public CompassTracker(Context context, Location location) {
        smoothingBuffer = new RollingAverage(10);
        listeners = new ArrayList<CompassListener>();
        this.context = context;
        // Declination is computed once, from the given location and the current time; without a
        // location it stays 0, so azimuths are magnetic rather than true.
        if (location != null) {
            GeomagneticField geomagneticField = new GeomagneticField(
                    (float) location.getLatitude(), (float) location.getLongitude(),
                    (float) location.getAltitude(), (new Date()).getTime());
            this.declination = geomagneticField.getDeclination();
        }
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private void notifyHeading(float heading) {
       String direction = "";
        // heading lies in [0, 360), so h is a 22.5-degree sector index from 0 to 15; for example
        // 100 degrees gives h 4 and "E", and 350 gives h 15 and "N".
        int h = (int) (heading / 22.5f);
        if(h ==15 || h ==  0) direction = "N";
        if (h == 1 || h == 2) direction = "NE";
        if (h == 3 || h == 4) direction = "E";
        if (h == 5 || h == 6) direction = "SE";
        if (h == 7 || h == 8) direction = "S";
        if (h == 9 || h== 10) direction = "SW";
        if (h == 11 || h == 12) direction = "W";
        if (h == 13 || h == 14) direction = "NW";
        for (CompassListener listener : this.listeners) {
            // The text uses the heading truncated to whole degrees, followed by a degree sign and
            // the direction letters.
            listener.onHeadingText(((int) heading) + "\u00B0 "+direction);
        }
    }
    // Shifts the heading by a full turn when it jumps more than 180 degrees from the last azimuth
    private float unwrapAngle(float heading) {
        // Because the stored azimuth is itself unwrapped, successive values keep rising or falling
        // across north; for example, a previous 350 and a new 5 differ by 345, so 5 becomes 365
        // and the rolling average of the two is 357.5 rather than 177.5.
        if (Math.abs(this.azimuth - heading) <= 180f) return heading;
        int turns = (this.azimuth > heading) ? 360 : -360;
        heading += turns;
        return heading;
    }
    private void notifyAzimuth(float azimuth) {
        for (CompassListener listener : this.listeners) {
            // Listeners receive the negated value, not the azimuth itself.
            listener.onAzimuth(-azimuth);
        }
    }
    private void notifySmoothedAzimuth(float azimuth) {
        for (CompassListener listener : this.listeners) {
            listener.onSmoothedAzimuth(-azimuth);
        }
    }
    public void addListener(CompassListener listener) {
        this.listeners.add(listener);
    }

    public boolean isSupported() {
        // The accelerometer is checked through the sensor list, while the magnetometer is checked
        // through the default sensor fetched in the constructor.
        List<Sensor> s = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        return (s.size() > 0) && this.magnetometer != null;
    }

    public void start() {
        // The running flag keeps repeat calls from registering the listener twice or sending
        // onStarted again.
        if (!running) {
            this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_UI);
            this.sensorManager.registerListener(this, this.magnetometer, SensorManager.SENSOR_DELAY_UI);
            for (CompassListener listener : listeners) listener.onStarted();
            running = true;
        }
    }

    public void stop() {
        // stop is not guarded by running, so every call unregisters, resets state and sends
        // onStopped.
        this.sensorManager.unregisterListener(this, this.accelerometer);
        this.sensorManager.unregisterListener(this, this.magnetometer);

        // Clearing the has flags makes the next session wait for fresh readings from both sensors.
        // Resetting azimuth and the buffer stops unwrapping and averaging against old values.
        this.gravity = new float[3];
        this.geomagnetic = new float[3];
        this.hasGravity = false;
        this.hasGeomagnetic = false;

        this.accuracy = 0;
        this.azimuth = 0f;
        this.smoothedAzimuth = 0f;
        this.smoothingBuffer = new RollingAverage(10);

        for (CompassListener listener : listeners) {
            listener.onStopped();
        }
        running = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only the magnetometer's accuracy is kept.
        if (sensor == this.magnetometer) {
            this.accuracy = accuracy;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == this.accelerometer) {
            System.arraycopy(event.values, 0, this.gravity, 0, event.values.length);
            this.hasGravity = true;
        } else if (event.sensor == this.magnetometer) {
            System.arraycopy(event.values, 0, this.geomagnetic, 0, event.values.length);
            this.hasGeomagnetic = true;
        }

        // Nothing is emitted until each sensor has reported at least once; after that, every event
        // from either sensor yields a full update using the other sensor's last vector.
        if (this.hasGravity && this.hasGeomagnetic) {
            SensorManager.getRotationMatrix(this.rotationMatrix, null, this.gravity, this.geomagnetic);
            SensorManager.getOrientation(this.rotationMatrix, this.orientation);

            // orientation[0] is the azimuth in radians in [-pi, pi]; after conversion, for
            // example, -90 degrees becomes 270.
            float heading = (float) Math.toDegrees(this.orientation[0]);
            if (heading < 0f) heading += 360f;
            // The text is sent before declination is added, so it shows the magnetic heading.
            this.notifyHeading(heading);

            heading += this.declination;
            // unwrapAngle must run before azimuth is overwritten, because it compares against the
            // previous value.
            this.azimuth = this.unwrapAngle(heading);
            this.notifyAzimuth(this.azimuth);

            this.smoothedAzimuth = this.smoothingBuffer.smooth(this.azimuth);
            this.notifySmoothedAzimuth(this.smoothedAzimuth);
        }
    }
}
