/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): a native ad; the stand-in never produces one. */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    /** Headline. */
    public abstract String O000000o();

    /** Body. */
    public abstract String O00000o0();

    /** Call to action. */
    public abstract String O00000oO();

    /** Icon. */
    public abstract NativeAd.Image O00000o();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
