/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): holder of the native ad image type. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
