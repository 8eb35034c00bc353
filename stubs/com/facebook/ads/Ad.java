// Stand-in for the Facebook Audience Network SDK (stubs/, not the real library): any ad.
package com.facebook.ads;

/**
 * Declares no methods here, unlike the SDK's Ad, which declares loadAd and destroy.
 */
public interface Ad {
}
