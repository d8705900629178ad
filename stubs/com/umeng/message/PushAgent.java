// Stand-in for the Umeng push SDK (not served by any registry here): no push channel, so no message arrives.
package com.umeng.message;

import android.content.Context;

/** The push client of the app. */
public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Reports an app start to the push service; there is none here. */
    public void onAppStart() {
    }
}
