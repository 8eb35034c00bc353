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

        public Drawable getDrawable() {
            return drawable;
        }
    }

    private final VideoController videoController = new VideoController();

    /**
     * Fixed content, unlike a served ad. getIcon builds a new Image on each call, and advertiser,
     * store and price are always null.
     */
    public String getHeadline() {
        return "Sample ad";
    }

    public List<Image> getImages() {
        return Collections.singletonList(new Image(Color.LTGRAY));
    }

    public String getBody() {
        return "An ad from the stand-in SDK";
    }

    public Image getIcon() {
        return new Image(Color.BLUE);
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return null;
    }

    public Double getStarRating() {
        return 4.5;
    }

    public String getStore() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
