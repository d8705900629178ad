package com.bellalio.videoeditor.videomaker.videoshow.control;

import android.content.Context;
import android.webkit.WebView;

import com.bellalio.analytics.MobclickAgent;

/**
 * Hears the analytics calls of the community web pages, which load urls starting with "umeng:".
 * The analytics only write to the log, so such a call is logged.
 */
public class UMHybrid {

    private static UMHybrid instance;

    public static synchronized UMHybrid getInstance(Context context) {
        if (instance == null) {
            instance = new UMHybrid();
        }
        return instance;
    }

    public void execute(String url, WebView view) {
        if (url != null && url.startsWith("umeng:")) {
            MobclickAgent.LogD("UMHybrid " + url.substring("umeng:".length()));
        }
    }
}
