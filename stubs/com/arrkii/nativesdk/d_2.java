// Stand-in for the AppSnt native ad SDK (com.arrkii.nativesdk, not served by any registry here): serves no ad.
package com.arrkii.nativesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's entry point. A load always ends in the listener's onLoadFailed and a click in the click
 * listener's failure callback, each posted to the main thread like the network's answer.
 */
public class d_2 {
    private static d_2 instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private d_2() {
    }

    /** Starts the SDK for an app id and ad unit. */
    public static void a(Context context, String appId, String unitId, Object options) {
    }

    public static synchronized d_2 a(Context context) {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    /** Loads the unit's ads. */
    public void a(String appId, String unitId, Object options, final a_2 listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadFailed("no fill");
                }
            }
        });
    }

    /** Handles a click on an ad. */
    public void a(final b_2 ad, boolean preload, final c_2 listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(ad, "no ad is served");
                }
            }
        });
    }
}
