package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;

/**
 * Offers the pro version, which exporting in 1080p needs; opened from the 1080p choice of the
 * share page's export mode dialog.
 * The buy button opens the purchase in the store; nothing is unlocked here.
 */
public class ExportPlayOrAdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_play_or_ad);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.app_pro_version));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        TextView tipText = (TextView) findViewById(R.id.tv_pro_tip);
        tipText.setText(R.string.export_1080p_pro_tip);
        Button buyButton = (Button) findViewById(R.id.bt_pro_buy);
        buyButton.setText(R.string.setting_purchase);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoEditorApplication.openProPurchase(ExportPlayOrAdActivity.this, "utm_source%3Dexport1080p%26utm_medium%3Dsharepage");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
