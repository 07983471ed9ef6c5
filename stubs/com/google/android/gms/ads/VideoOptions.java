/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): video options, ignored. */
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {

        /** Ignored. */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
