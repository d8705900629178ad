package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: hands over to the splash ad screen, which opens the home screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SplashAdActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }
}
