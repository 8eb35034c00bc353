package com.ralvivan.media.militaryflashlight.llc.sound;

/**
 * Callbacks for the three flashlight states: on, off and blinking.
 */
public interface FlashListener {

	void onFlashOn();
	
	void onFlashOff();
	
	void onFlashBlink();

	void showUnsupportedWarning();
	
}
