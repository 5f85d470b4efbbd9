// Stand-in for the Google Mobile Ads banner size, which is not served here: only the BANNER
// constant that Main uses.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Holds no width or height, unlike the real 320x50 BANNER.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
