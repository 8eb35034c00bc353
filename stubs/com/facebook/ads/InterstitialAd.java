// Stand-in for the Facebook Audience Network SDK (stubs/, not the real library): an interstitial
// that never fills, so every load reports onError on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always posts a no-fill onError to the main looper and never loads an ad, unlike the SDK,
     * which requests one for the placement.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    /** Whether an ad is loaded: never, here. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the loaded ad; with none loaded nothing shows. */
    public boolean show() {
        return false;
    }
}
