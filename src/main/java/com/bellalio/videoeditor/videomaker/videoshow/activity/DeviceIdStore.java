package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the device id in the app's preferences, next to the id file on storage.
 */
public class DeviceIdStore {
    private SharedPreferences prefs;

    public DeviceIdStore(Context context) {
        prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
    }

    public String getStoredId() {
        return prefs.getString("device_id", null);
    }

    public void saveId(String id) {
        prefs.edit().putString("device_id", id).apply();
    }
}
