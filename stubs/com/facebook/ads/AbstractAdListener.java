// Stand-in for the Facebook Audience Network SDK (an outside SDK): serves no ad.
package com.facebook.ads;

/** An AdListener whose callbacks do nothing, for listeners that override only some of them. */
public abstract class AbstractAdListener implements AdListener {
    @Override
    public void onError(Ad ad, AdError error) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
