// Stand-in for the Google Mobile Ads SDK (not served by any registry here): serves no ad.
package com.google.android.gms.ads;

/** The size of a banner ad. */
public final class AdSize {
    /** 300 x 250 dp. */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    /** Takes the width it is given; the height follows the ad's content. */
    public static final AdSize FLUID = new AdSize();

    private AdSize() {
    }
}
