// Stand-in for the AdMob SDK (stubs/, not the real library): the ad events the screens override.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad was closed. */
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** The user left the app from the ad. */
    public void b() {
    }

    /** The ad opened. */
    public void c() {
    }

    /** The ad loaded. */
    public void d() {
    }
}
