/*
 * Implements the camera's picture callback: each captured JPEG byte array goes to a background
 * task that creates a timestamped file in an app-named folder under the public Pictures directory,
 * decodes the image, rotates it by camera facing and orientation, and writes it back as JPEG. A
 * non-cancelable progress dialog is shown before the work starts. Afterwards, on the UI thread,
 * the preview is restarted, the controller is told the capture is done, the toggle view is cleared
 * and the activity's capturing flag is reset. On success the file is added to the gallery and a
 * copy scaled with 200 by 200 is handed to the result listener. showResult calls toggleView
 * directly, and calls resultListener on success, so setToggleView and setResultListener are
 * expected before a picture completes.
 */
package com.ralvivan.media.militaryflashlight.compass.glass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.AppCompatImageView;

import com.ralvivan.media.militaryflashlight.llc.R;
import com.ralvivan.media.militaryflashlight.llc.dialog.ProgressDialog;
import com.ralvivan.media.militaryflashlight.llc.util.AppUtils;
import com.ralvivan.media.militaryflashlight.llc.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves pictures taken by the camera, rotated as needed, into the public pictures folder.
 * The operation is asynchronously performed to offload
 * it to background thread. A progress view is shown during the saving
 * operation.
 */
public final class PictureSaver implements Camera.PictureCallback {

    /**
     * Used as the context for strings and the progress dialog, to reset the capturing flag, and
     * when adding the saved file to the gallery.
     */
    private GlassActivity activity;
    private Camera camera;
    /**
     * Receives onDone after every save attempt, whether or not a file was written.
     */
    private BitmapCallbacks.CompletionCallback cameraController;
    private AppCompatImageView toggleView;

    private BitmapRotator rotator;
    private BitmapCallbacks.BitmapCallback resultListener;

    /**
     * Any value other than the back camera makes decodeAndSave rotate by 270 degrees, whatever the
     * orientation.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Degrees; for the back camera only 90 and 270 cause a rotation, and every other value leaves
     * the bitmap as decoded.
     */
    private int orientation = 0;

    public PictureSaver(GlassActivity activity, Camera camera,
                        BitmapCallbacks.CompletionCallback cameraController) {
        this.activity = activity;
        this.camera = camera;
        this.cameraController = cameraController;

        rotator = new BitmapRotator();
    }

    /**
     * Returns null when the folder is absent and cannot be created, which makes decodeAndSave stop
     * and return null. Otherwise the name is IMG_ followed by the eight-digit date, an underscore,
     * the six-digit time and .jpg.
     */
    private File createOutputFile() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.folder));
        if (!file.exists() && !file.mkdirs()) {
            Logger.debug("failed to create directory");
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String date = sdf.format(new Date());
        return new File(file.getPath() + File.separator + "IMG_" + date + ".jpg");
    }


    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setToggleView(AppCompatImageView view) {
        toggleView = view;
    }

    public void setResultListener(BitmapCallbacks.BitmapCallback listener) {
        resultListener = listener;
    }

    public void setCameraFacing(int facing) {
        cameraFacing = facing;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        // Starts the asyncTask that saves the image taken and reports the result.
        new SaveImageTask().execute(data);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground off it, so the dialog
     * and view updates stay on the main thread while decoding and writing do not. outputFile is
     * kept on the task so that showResult can add that same path to the gallery.
     */
    private class SaveImageTask extends AsyncTask<byte[], Void, Bitmap> {

        private ProgressDialog progressDialog = null;
        private File outputFile;

        @Override
        protected Bitmap doInBackground(byte[]... data) {
            return decodeAndSave(data);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(activity);
            progressDialog.setAreaColorRes(R.color.darkBlueGrey);
            progressDialog.setIcon(R.drawable.ic_progress);
            progressDialog.setTitle(activity.getString(R.string.msg_loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showResult(result);
        }

        /**
         * Only the first array is used. A null return, from a missing folder or a caught I/O
         * exception, makes showResult skip the gallery and the listener.
         */
        protected Bitmap decodeAndSave(byte[] ... datas) {

            outputFile = createOutputFile();
            if (outputFile == null) {
                return null;
            }

            try {
                FileOutputStream fos = new FileOutputStream(outputFile);

                Bitmap bitmap = BitmapFactory.decodeByteArray(datas[0], 0, datas[0].length);

                // For example, the back camera with orientation 90 rotates by 90, the back camera
                // with orientation 0 is not rotated, and the front camera always rotates by 270.
                if (cameraFacing != Camera.CameraInfo.CAMERA_FACING_BACK) {
                    bitmap = rotator.rotate(bitmap, 270);
                } else if (orientation == 90) {
                    bitmap = rotator.rotate(bitmap, 90);
                } else if (orientation == 270) {
                    bitmap = rotator.rotate(bitmap, 270);
                }

                // Quality 100 is the maximum. The rotated bitmap is written, so the file on disk
                // holds the rotated pixels.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

                // The full-size bitmap is returned; it is scaled only in showResult, for the
                // listener.
                return bitmap;

            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Reached from onPostExecute, so it runs on the UI thread. The preview restart, onDone,
         * toggle reset and capturing flag happen for both success and failure.
         */
        protected void showResult(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Dismisses the progress dialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Exceptions from startPreview are caught so that the capture state below is still
            // reset.
            try {
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            cameraController.onDone();
            toggleView.setSelected(false);
            activity.setCapturing(false);

            if (bitmap != null) {
                rotator.addToGallery(outputFile.getPath(), activity);
                // The gallery gets the full-size file, while the listener gets only the result of
                // AppUtils.scaleBitmap with 200 by 200.
                resultListener.onBitmap(AppUtils.scaleBitmap(bitmap, 200, 200));
            }
        }
    }
}
