/*
 * Writes an error message to Android's log under the given tag.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.util.Log;

public class Logger {

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
