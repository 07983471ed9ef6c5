/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): an empty ad request. */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Ignored. */
        public Builder addTestDevice(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
