/*
 * Shows a remove-watermark screen with a back-arrow toolbar and one button. The button checks the
 * pro purchase flag through AppSettings. When it is set, the button records the removal, clears
 * the static FxConfig.showWatermark flag, shows a success toast and closes the page. Otherwise it
 * opens BuyVipActivity and leaves this page open, so pressing the button again after a purchase
 * completes the removal.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;

import hl.productor.fxlib.FxConfig;

/**
 * The watermark page of the editor. A VIP removes the watermark of the exported videos here; any
 * other user is sent to the purchase page (BuyVipActivity), and the watermark stays until the
 * purchase is confirmed.
 */
public class WatermarkPlayOrAdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermark_play_or_ad);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.remove_watermark));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        Button removeButton = (Button) findViewById(R.id.bt_remove_watermark);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppSettings.isProPurchased(WatermarkPlayOrAdActivity.this)) {
                    AppSettings.setWatermarkRemoved(WatermarkPlayOrAdActivity.this);
                    // Both the stored setting and the static FxConfig field are updated; the
                    // static field is process-wide state read by other code, not per-screen state.
                    FxConfig.showWatermark = false;
                    Toast.makeText(WatermarkPlayOrAdActivity.this, R.string.remove_watermark_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // finish() is not called on this path, so this page stays on the back stack
                    // and returning from the purchase page lands here again. Nothing rechecks the
                    // purchase on return; the user must press the button again.
                    startActivity(new Intent(WatermarkPlayOrAdActivity.this, BuyVipActivity.class));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home because setDisplayHomeAsUpEnabled
        // was called in onCreate; it just closes the page.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
