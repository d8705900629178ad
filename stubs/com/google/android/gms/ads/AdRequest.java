// Stand-in for the Google Mobile Ads SDK (not served by any registry here): serves no ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** One ad request. */
public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Posts the listener's onAdFailedToLoad (no fill) to the main thread, as the SDK answers a load. */
    static void answerNoFill(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(3); // the SDK's code for "no fill"
                }
            }
        });
    }
}
