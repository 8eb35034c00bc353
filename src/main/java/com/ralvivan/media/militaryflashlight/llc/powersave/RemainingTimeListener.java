/*
 * Receives an estimated remaining usage time, in milliseconds, for display.
 */
package com.ralvivan.media.militaryflashlight.llc.powersave;

interface RemainingTimeListener {

    void showRemainingTime(long millis);

}
