package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.os.Handler;

/**
 * Holds the handler of the screen that runs the current export, so that the export engine can
 * report progress and the end to it.
 */
public class ExportManager {

    private static ExportManager instance = null;

    private Handler handler;

    public static synchronized ExportManager getInstance() {
        if (instance == null) {
            instance = new ExportManager();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }
}
