// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): serves no ad.
package com.welriren;

/** Hears an ad's load result (the loaded ad object, e.g. an MntNative) and what the user does with it. */
public interface IAdListener {
    void onAdLoadFinish(Object ad);

    void onAdError(AdError error);

    void onAdShowed();

    void onAdClosed();

    void onAdClicked();
}
