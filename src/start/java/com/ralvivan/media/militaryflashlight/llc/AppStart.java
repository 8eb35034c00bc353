/*
 * A single JUnit method under RobolectricTestRunner. It starts a promo server on a data folder,
 * launches the first activity through Host and lets queued work run. It then measures, lays out
 * and draws the window into a bitmap and saves it as a PNG. The try/finally stops the server even
 * when launching or drawing fails.
 */
package com.ralvivan.media.militaryflashlight.llc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import promo.PromoServer;

/**
 * The start, not a test: runs the app under Robolectric (the Android host here) from the
 * manifest's LAUNCHER entry while the promo stand-in serves stubs/promo/data, and saves a PNG of
 * what the first screen shows as target/screens/first_screen.png.
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        PromoServer promo = Host.promo(new File("stubs/promo/data"));
        try {
            Activity activity = Host.launch();
            Host.run(100);
            // The decor view is the whole window, so the picture includes everything the window
            // draws.
            View screen = activity.getWindow().getDecorView();
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // EXACTLY specs of the display size, followed by layout at 0,0, give the view tree
            // real sizes, which an off-screen draw needs.
            screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
            // ARGB_8888 keeps full colour and alpha for the PNG.
            Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/screens/first_screen.png");
            // Creates target/screens if it is missing; each run overwrites the file.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("first screen: " + file.getAbsolutePath());
        } finally {
            // Stops the server whether or not the capture succeeded.
            promo.stop();
        }
    }
}
