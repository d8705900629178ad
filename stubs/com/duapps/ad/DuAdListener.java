// Stand-in for the DU Ad Platform SDK (not served by any registry here): serves no ad.
package com.duapps.ad;

/** Hears one DuNativeAd's load result and clicks. */
public interface DuAdListener {
    void onError(DuNativeAd ad, AdError error);

    void onAdLoaded(DuNativeAd ad);

    void onClick(DuNativeAd ad);
}
