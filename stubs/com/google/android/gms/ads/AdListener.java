// Stand-in for the Google Mobile Ads SDK (not served by any registry here): serves no ad.
package com.google.android.gms.ads;

/** Hears an ad's load result and what the user does with it; every callback does nothing until overridden. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
