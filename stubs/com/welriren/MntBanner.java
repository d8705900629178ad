// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): serves no ad.
package com.welriren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A banner ad of a placement. A load always ends in onAdError(NO_MATERIAL). */
public class MntBanner {
    private IAdListener adListener;

    public MntBanner(Context context, MntBuild build) {
    }

    public void setAdListener(IAdListener adListener) {
        this.adListener = adListener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdError(AdError.NO_MATERIAL);
                }
            }
        });
    }
}
