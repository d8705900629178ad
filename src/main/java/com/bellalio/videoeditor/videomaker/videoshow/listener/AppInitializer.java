package com.bellalio.videoeditor.videomaker.videoshow.listener;

import android.content.Context;

/**
 * Holds the application context from the home screen's start until it is destroyed.
 */
public class AppInitializer {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void release() {
        appContext = null;
    }
}
