// Stand-in for the Facebook Audience Network SDK (stubs/, not the real library): a plain view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    /**
     * Ignores the ad and the expandable flag and draws nothing. The SDK view shows the AdChoices
     * icon.
     */
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
    }
}
