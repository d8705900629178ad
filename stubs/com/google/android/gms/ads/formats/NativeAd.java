// Stand-in for the Google Mobile Ads SDK (not served by any registry here): serves no ad.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** A native ad; none is made, as no ad is served. */
public abstract class NativeAd {
    /** An image of a native ad. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
