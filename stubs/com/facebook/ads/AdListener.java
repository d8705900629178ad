// Stand-in for the Facebook Audience Network SDK (an outside SDK): serves no ad.
package com.facebook.ads;

/** Hears one native ad's load result, clicks and impressions. */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
