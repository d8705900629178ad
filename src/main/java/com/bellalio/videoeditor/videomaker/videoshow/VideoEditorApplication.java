package com.bellalio.videoeditor.videomaker.videoshow;

import android.app.Application;

/**
 * The application: holds the app-wide state that the screens share.
 */
public class VideoEditorApplication extends Application {

    private static VideoEditorApplication instance;

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
