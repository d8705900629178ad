// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): the parts its Launcher uses.
package com.welriren.impl.core;

import android.content.Context;

/** Small helpers of the SDK. */
public class SdkUtils {
    /** Decodes a built-in key; this stand-in keeps its keys in plain text, so the text comes back as it is. */
    public static String decode(String text) {
        return text;
    }

    /** Whether the app declares what the SDK needs (receivers, services); no SDK is integrated here. */
    public static boolean checkIntegration(Context context) {
        return false;
    }
}
