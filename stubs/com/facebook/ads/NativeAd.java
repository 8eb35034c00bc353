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

    /** Loads an ad. */
    public void i() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.c(NativeAd.this);
                } else {
                    listener.onError(NativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    /** Whether the ad has a call to action. */
    public boolean k() {
        return true;
    }

    /** Title. */
    public String m() {
        return "Sample ad";
    }

    /** Body. */
    public String n() {
        return "An ad from the stand-in SDK";
    }

    /** Call to action. */
    public String o() {
        return "Open";
    }

    /** Social context. */
    public String p() {
        return "Stand-in";
    }

    /** Sponsored label. */
    public String q() {
        return "Sponsored";
    }

    /** Fills the media and icon views and reports clicks on the given views as ad clicks. */
    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView,
                                           List<View> clickableViews) {
        mediaView.setBackgroundColor(Color.LTGRAY);
        iconView.setBackgroundColor(Color.BLUE);
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.d(NativeAd.this);
                    }
                }
            });
        }
    }
}
