// Stand-in for the DU Ad Platform SDK (not served by any registry here): serves no ad.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A native ad of a placement (pid). d() loads it; the load always ends in the listener's onError with
 * "no fill", posted to the main thread like the network's answer, so the ad's texts and images stay
 * empty (null).
 */
public class e {
    private c_2 listener;

    public e(Context context, int pid, int cacheSize) {
    }

    /** Fills the ad cache ahead; nothing to fill here. */
    public void a() {
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** Loads the ad. */
    public void d() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(e.this, new a_2(1001, "no fill"));
                }
            }
        });
    }

    /** Drops the view binding of an earlier show before the ad is shown again. */
    public void c() {
    }

    /** Binds the ad to the view that takes its clicks. */
    public void a(View view) {
    }

    /** The ad's title. */
    public String e() {
        return null;
    }

    /** The ad's description. */
    public String f() {
        return null;
    }

    /** The address of the ad's icon. */
    public String g() {
        return null;
    }

    /** The address of the ad's large image. */
    public String h() {
        return null;
    }

    /** The ad's call-to-action text. */
    public String i() {
        return null;
    }
}
