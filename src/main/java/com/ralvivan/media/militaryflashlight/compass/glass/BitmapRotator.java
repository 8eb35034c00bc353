/*
 * Two separate helpers for saved pictures: one returns a rotated copy of a bitmap, and the other
 * asks the system media scanner to index a JPEG file so galleries list it.
 */
package com.ralvivan.media.militaryflashlight.compass.glass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;

/**
 * Turns saved pictures upright and makes them known to the gallery.
 */
public class BitmapRotator {

    public Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering is on, so the rotated pixels are smoothed; a turn of 90 or 270 degrees swaps
        // the result's width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public void addToGallery(String path, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpeg"}, null);
    }
}
