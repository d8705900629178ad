// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): serves no ad.
package com.welriren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A batch of native ads of a placement. A load always ends in onAdError(NO_MATERIAL); the batch stays empty. */
public class MntNative {
    private final List<Ad> ads = new ArrayList<Ad>();
    private IAdListener adListener;

    public MntNative(Context context, String placementId) {
    }

    public void setAdListener(IAdListener adListener) {
        this.adListener = adListener;
    }

    public void load(MntBuild build) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdError(AdError.NO_MATERIAL);
                }
            }
        });
    }

    public List<Ad> getAds() {
        return ads;
    }

    /** Binds an ad of the batch to the view that takes its clicks. */
    public void registerView(View view, Ad ad) {
    }
}
