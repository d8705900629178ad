package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * Logs a step with the milliseconds since the system booted, to time the screens' lifecycle.
 */
public class PerfLog {

    private static final String TAG = "PerfLog";

    public static void log(String step) {
        Log.i(TAG, step + SystemClock.uptimeMillis());
    }
}
