/*
 * Plays short feedback sounds through one static SoundPool shared by every caller. init must run
 * first: it builds the pool, starts loading three raw sounds and keeps their sample IDs. Each play
 * method does nothing until the load listener sets isLoaded.
 */
package com.ralvivan.media.militaryflashlight.llc.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.ralvivan.media.militaryflashlight.llc.R;

public class FlashNotifier {
	
	private static SoundPool soundPool;
	private static int toggleSoundId;
	private static int doubleBipSoundId;
	private static int adjustSoundId;
	private static boolean isLoaded;

	public static void playToggleSound() {
		if (isLoaded) {
			// Full volume on both channels, priority 1, loop 0 so the sound plays once, and rate 1
			// for normal speed.
			soundPool.play(toggleSoundId, 1, 1, 1, 0, 1);
		}
	}

	public static void init(Context context) {

		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (Build.VERSION.SDK_INT >= 21) {

			if (Build.VERSION.SDK_INT >= 23) {

				// Raises the music stream one step. Flag 0 shows no volume UI.
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, 0);
			}

			AudioAttributes attrs = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

			SoundPool.Builder poolBuilder = new SoundPool.Builder();
			poolBuilder.setAudioAttributes(attrs).setMaxStreams(5);

			soundPool = poolBuilder.build();
		} else {

			// Older APIs use the legacy constructor with the same limit of five streams, on the
			// music stream.
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		}

		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
												@Override
												public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
													// Set by whichever sample finishes loading first.
													isLoaded = true;
													Log.e("music is loaded", "onLoadComplete: " + status);
												}
											});

		toggleSoundId = soundPool.load(context, R.raw.sound_toggle, 1);
		adjustSoundId = soundPool.load(context, R.raw.adjustment_move, 1);
		doubleBipSoundId = soundPool.load(context, R.raw.double_bip, 1);
	}

	public static void playDoubleBipSound() {
		if (isLoaded) {
			soundPool.play(doubleBipSoundId, 1, 1, 1, 0, 1);
		}
	}

}
