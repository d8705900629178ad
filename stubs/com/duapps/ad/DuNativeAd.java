// Stand-in for the DU Ad Platform SDK (not served by any registry here): serves no ad.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's public name for its native ad (e). A load always ends in the DuAdListener's onError with
 * "no fill", posted to the main thread like the network's answer.
 */
public class DuNativeAd extends e {
    private DuAdListener duAdListener;

    public DuNativeAd(Context context, int pid, int cacheSize) {
        super(context, pid, cacheSize);
    }

    public void a(DuAdListener listener) {
        this.duAdListener = listener;
    }

    @Override
    public void d() {
        if (duAdListener == null) {
            super.d();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                duAdListener.onError(DuNativeAd.this, new AdError(1001, "no fill"));
            }
        });
    }
}
