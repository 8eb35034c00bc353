// Stand-in for the Facebook Audience Network SDK (stubs/, not the real library): a native ad that
// fills nothing (onError) unless a test sets fill, when it loads one plain ad.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {

    /** Set only by a test's own call: loads then fill a plain ad. */
    public static boolean fill;

    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Posts onAdLoaded when fill is set and a no-fill onError otherwise, with no network request,
     * unlike the SDK.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onAdLoaded(NativeAd.this);
                } else {
                    listener.onError(NativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    public boolean hasCallToAction() {
        return true;
    }

    /**
     * Fixed texts, where the SDK returns the loaded ad's own.
     */
    public String getAdvertiserName() {
        return "Sample ad";
    }

    public String getAdBodyText() {
        return "An ad from the stand-in SDK";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getAdSocialContext() {
        return "Stand-in";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /** Fills the media and icon views and reports clicks on the given views as ad clicks. */
    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView,
                                           List<View> clickableViews) {
        // Plain colours stand in for the ad's media and icon.
        mediaView.setBackgroundColor(Color.LTGRAY);
        iconView.setBackgroundColor(Color.BLUE);
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAd.this);
                    }
                }
            });
        }
    }
}
