/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): ad event callbacks, all empty. */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
