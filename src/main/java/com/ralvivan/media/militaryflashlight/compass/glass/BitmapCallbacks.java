/*
 * Declares callback shapes for receiving a Bitmap and for signalling that work has finished.
 */
package com.ralvivan.media.militaryflashlight.compass.glass;

import android.graphics.Bitmap;

public interface BitmapCallbacks {

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    public interface CompletionCallback {
        void onDone();
    }
}
