// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): the parts its Launcher uses.
package com.welriren.impl.launch;

import com.welriren.AdError;
import com.welriren.IAdListener;
import com.welriren.MntBanner;

/** Passes a banner's events on to the app's listener; a finished load hands over the MntBanner itself. */
final class BannerAdListener implements IAdListener {
    private final IAdListener listener;
    private final MntBanner ad;

    BannerAdListener(IAdListener listener, MntBanner ad) {
        this.listener = listener;
        this.ad = ad;
    }

    @Override
    public void onAdLoadFinish(Object loaded) {
        if (listener != null) {
            listener.onAdLoadFinish(ad);
        }
    }

    @Override
    public void onAdError(AdError error) {
        if (listener != null) {
            listener.onAdError(error);
        }
    }

    @Override
    public void onAdShowed() {
        if (listener != null) {
            listener.onAdShowed();
        }
    }

    @Override
    public void onAdClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }
}
