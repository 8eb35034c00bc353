package com.ralvivan.media.militaryflashlight.llc.sound;

/**
 * Callbacks for the three flashlight states (on, off and blinking) and for a device without a flash.
 */
public interface FlashListener {

	void onFlashOn();
	
	void onFlashOff();
	
	void onFlashBlink();

	void showUnsupportedWarning();
	
}
