// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): serves no ad.
package com.welriren;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's preference files. */
public class AdUtil {
    public static SharedPreferences getSharedPreferences(String name, Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The file of the SDK's settings (app key, channel, ads number...). */
    public static SharedPreferences getSettingsSharedPreferences(Context context) {
        return getSharedPreferences("sharedpreferences_mnt_settings", context);
    }
}
