// Stand-in for the Umeng push SDK (not served by any registry here): no push channel, so no message arrives.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Reports what the user did with push messages; there is no push service to report to. */
public class UTrack {
    private static UTrack instance;

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgDismissed(UMessage message) {
    }
}
