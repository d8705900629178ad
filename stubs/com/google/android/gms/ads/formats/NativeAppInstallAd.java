// Stand-in for the Google Mobile Ads SDK (not served by any registry here): serves no ad.
package com.google.android.gms.ads.formats;

import java.util.List;

/** A native ad for installing an app; none is made, as no ad is served. */
public abstract class NativeAppInstallAd extends NativeAd {
    /** Hears a loaded app-install ad. */
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public abstract CharSequence getHeadline();

    public abstract NativeAd.Image getIcon();

    public abstract CharSequence getCallToAction();

    public abstract List<NativeAd.Image> getImages();
}
