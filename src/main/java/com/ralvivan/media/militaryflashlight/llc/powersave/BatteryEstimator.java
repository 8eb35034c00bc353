/*
 * Estimates the remaining usage time from the current and previous battery readings and reports it
 * through the listener. With no previous level it takes level percent of the 60-hour full
 * duration. If the level fell it extrapolates the observed drain rate. If the level rose it
 * reports the full duration, and if it is unchanged it reports nothing.
 */
package com.ralvivan.media.militaryflashlight.llc.powersave;

import com.ralvivan.media.militaryflashlight.llc.util.Logger;

public class BatteryEstimator {

    private RemainingTimeListener listener;
    // Usage time assumed for a full battery: 60 hours.
    private long fullDurationMillis = 60L * 3600 * 1000;

    BatteryEstimator(RemainingTimeListener listener) {
        this.listener = listener;
    }

    void estimateRemaining(int level, int lastLevel, long time, long lastTime) {
        if (lastLevel == 0) {
            Logger.debug("lastLevel == 0");
            // For example, level 50 gives 50 × 60 h / 100 = 30 hours.
            listener.showRemainingTime((level * fullDurationMillis) / 100);
        } else {
            int levelChange = level - lastLevel;
            long elapsed = Math.abs(time - lastTime);
            if (levelChange < 0) {
                // For example, a drop from 42 to 40 over 10 minutes gives 40 × 10 / 2 = 200
                // minutes.
                final long duration = (level * elapsed) / Math.abs(levelChange);
                listener.showRemainingTime(duration);
            } else if (levelChange == 0) {
                Logger.debug("levelChange = " + levelChange
                        + "elapsed= " + elapsed);
                return;
            } else {
                listener.showRemainingTime(fullDurationMillis);
            }
        }
    }
}
