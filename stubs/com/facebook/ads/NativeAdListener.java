// Stand-in for the Facebook Audience Network SDK (stubs/, not the real library).
package com.facebook.ads;

public interface NativeAdListener {
    /** Media downloaded. */
    void a(Ad ad);

    void onError(Ad ad, AdError error);

    /** Loaded. */
    void c(Ad ad);

    /** Clicked. */
    void d(Ad ad);

    /** Impression logged. */
    void e(Ad ad);
}
