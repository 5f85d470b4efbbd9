// Stand-in for the Google Mobile Ads request, which is not served here and whose ad service
// is not rebuilt: a request built by the Builder that Main calls, which holds nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        /**
         * Ignores the id; the real Builder records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
