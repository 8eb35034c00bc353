// Stand-in for the AdMob SDK (stubs/, not the real library): the one plain ad AdLoader fills
// when a test asks it to, with solid-colour images and no video.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public static class Image {
        private final Drawable drawable;

        Image(int color) {
            drawable = new ColorDrawable(color);
        }

        public Drawable a() {
            return drawable;
        }
    }

    private final VideoController videoController = new VideoController();

    /** Headline. */
    public String a() {
        return "Sample ad";
    }

    /** Images. */
    public List<Image> b() {
        return Collections.singletonList(new Image(Color.LTGRAY));
    }

    /** Body. */
    public String c() {
        return "An ad from the stand-in SDK";
    }

    /** Icon. */
    public Image d() {
        return new Image(Color.BLUE);
    }

    /** Call to action. */
    public String e() {
        return "Open";
    }

    /** Advertiser. */
    public String f() {
        return null;
    }

    /** Star rating. */
    public Double g() {
        return 4.5;
    }

    /** Store. */
    public String h() {
        return null;
    }

    /** Price. */
    public String i() {
        return null;
    }

    public VideoController j() {
        return videoController;
    }
}
