package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.os.Bundle;

/**
 * The preview step of the multi-clip trim. Nothing in the app starts it; the share screen only
 * closes a running instance through instance and isFinished when a "multi_trim" export ends.
 */
public class TrimMultiClipPreviewActivity extends BaseActivity {
    public static TrimMultiClipPreviewActivity instance = null;
    public boolean isFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public void finish() {
        isFinished = true;
        super.finish();
    }
}
