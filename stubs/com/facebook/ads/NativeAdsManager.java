// Stand-in for the Facebook Audience Network SDK (an outside SDK): serves no ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads a batch of native ads for a placement. A load always ends in the listener's onAdError with
 * "No fill", posted to the main thread like the network's answer; the batch stays empty.
 */
public class NativeAdsManager {
    /** Hears the result of loadAds. */
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(AdError.noFill());
                }
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return 0;
    }

    /** The next ad of the batch, or null once none is left. */
    public NativeAd nextNativeAd() {
        return null;
    }
}
