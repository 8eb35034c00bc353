package com.ralvivan.media.militaryflashlight.llc.powersave;

import com.ralvivan.media.militaryflashlight.llc.util.Logger;

public class BatteryEstimator {

    private RemainingTimeListener listener;
    // Usage time assumed for a full battery: 60 hours.
    private long fullDurationMillis = 60L * 3600 * 1000;

    BatteryEstimator(RemainingTimeListener listener) {
        this.listener = listener;
    }

    /**
     * Arguments are the current level, previous level, current time and previous time. With no
     * previous level, 50% gives 30 h. On a drop, 80% after 1% in 6 min gives 8 h. An unchanged
     * level shows nothing, and a rise shows 60 h.
     */
    void estimateRemaining(int battery1, int battery2, long time1, long time2) {
        if (battery2 == 0) {
            Logger.debug("battery2 == 0");
            listener.showRemainingTime((battery1 * fullDurationMillis) / 100);
        } else {
            int speedBattery = battery1 - battery2;
            long speedTime = Math.abs(time1 - time2);
            if (speedBattery < 0) {
                final long duration = (battery1 * speedTime) / Math.abs(speedBattery);
                listener.showRemainingTime(duration);
            } else if (speedBattery == 0) {
                Logger.debug("speedBattery = " + speedBattery
                        + "speedTime= " + speedTime);
                return;
            } else {
                listener.showRemainingTime(fullDurationMillis);
            }
        }
    }
}
