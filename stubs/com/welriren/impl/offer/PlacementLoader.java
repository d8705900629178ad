// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): the parts its Launcher uses.
package com.welriren.impl.offer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads a placement's settings from the ad server before its ad is loaded. No ad server is reached
 * here, so load() always ends in the callback's onFailed, posted to the main thread.
 */
public class PlacementLoader {
    /** Hears whether the placement loaded. */
    public interface Callback {
        void onLoaded();

        void onFailed();
    }

    private final Callback callback;

    public PlacementLoader(Context context, String placementId, Callback callback) {
        this.callback = callback;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed();
            }
        });
    }
}
