// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): the parts its Launcher uses.
package com.welriren.impl;

import android.content.Context;
import android.util.Log;

import com.welriren.AdUtil;

/** Small helpers of the SDK. */
public class SdkHelper {
    /** Logs a step of the SDK. */
    public static void trace(String step) {
        Log.d("Mnt", step);
    }

    /** The app key saved by the last start of the SDK, or null. */
    public static String getSavedAppKey(Context context) {
        return AdUtil.getSettingsSharedPreferences(context).getString("mnt_api_param_appkey", null);
    }
}
