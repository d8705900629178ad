package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.content.Context;

/**
 * Holds the application context for memory clean-up once the app has started.
 */
public class MemoryCleaner {
    private static MemoryCleaner instance;
    private Context context;

    public static synchronized MemoryCleaner getInstance() {
        if (instance == null) {
            instance = new MemoryCleaner();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
