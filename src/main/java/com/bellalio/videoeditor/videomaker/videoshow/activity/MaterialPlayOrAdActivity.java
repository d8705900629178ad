package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdConfig;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreIncentiveAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;

/**
 * The subscription page a pro material opens when it may also be unlocked by an ad. There is no
 * billing service, so a subscription never completes: the button says so and pro materials stay
 * locked. While a rewarded ad is loaded, the ad button opens the rewarded-ad page, as the store
 * lists' ad row does.
 */
public class MaterialPlayOrAdActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_play_or_ad);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.buy_vip_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Button subscribeButton = (Button) findViewById(R.id.bt_subscribe);
        subscribeButton.setOnClickListener(this);
        Button adButton = (Button) findViewById(R.id.bt_watch_ad);
        adButton.setOnClickListener(this);
        adButton.setVisibility(MaterialStoreIncentiveAdHandle.getInstance().isAdSuccess() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_subscribe:
                TimedToast.showResourceText(R.string.buy_vip_unavailable);
                break;
            case R.id.bt_watch_ad:
                AdConfig.incentiveADType = "download_pro_material";
                VideoEditorApplication.incentiveAdRewarded = false;
                startActivity(new Intent(this, MaterialNativeAdActivity.class));
                finish();
                break;
            default:
                break;
        }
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
