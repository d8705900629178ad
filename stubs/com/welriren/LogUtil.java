// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): serves no ad.
package com.welriren;

import android.content.Context;
import android.util.Log;

/** The SDK's log. */
public class LogUtil {
    public static void out(String tag, String message) {
        Log.d(tag, message);
    }

    /** Logs at the given android.util.Log priority (3 = DEBUG). */
    public static void out(String tag, String message, int priority) {
        Log.println(priority, tag, message);
    }

    /** The SDK's debug notice; logged, not shown. */
    public static void showToast(Context context, String message) {
        Log.i("Mnt", message);
    }
}
