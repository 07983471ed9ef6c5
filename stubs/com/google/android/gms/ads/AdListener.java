/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): ad event callbacks, all empty. */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    /** Loaded. */
    public void O000000o() {
    }

    public void O00000Oo() {
    }

    /** Closed. */
    public void O00000o0() {
    }

    /** Clicked. */
    public void O00000oO() {
    }
}
