// Stand-in for the AdMob SDK (stubs/, not the real library): options that change nothing here.
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
