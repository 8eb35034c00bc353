// Stand-in for the Facebook Audience Network SDK (stubs/, not the real library).
package com.facebook.ads;

public interface InterstitialAdListener {
    /** Displayed. */
    void a(Ad ad);

    void onError(Ad ad, AdError error);

    /** Dismissed. */
    void b(Ad ad);

    /** Loaded. */
    void c(Ad ad);

    /** Clicked. */
    void d(Ad ad);

    /** Impression logged. */
    void e(Ad ad);
}
