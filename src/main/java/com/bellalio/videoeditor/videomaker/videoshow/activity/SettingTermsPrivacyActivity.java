/*
 * Shows the terms and privacy string in one text view under a toolbar whose up arrow closes the
 * page. The text is a string resource, so it follows the device language through the app's string
 * files.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;

/**
 * The terms and privacy page of the settings: a title and the text.
 */
public class SettingTermsPrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_terms_privacy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_terms_privacy_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView contentText = (TextView) findViewById(R.id.tv_setting_terms_privacy);
        contentText.setText(R.string.setting_terms_privacy_content);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up calls finish rather than starting a parent screen, so the back stack decides where
        // the user lands.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
