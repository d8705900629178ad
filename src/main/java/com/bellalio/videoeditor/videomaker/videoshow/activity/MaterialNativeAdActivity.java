package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.a.b.c_2;
import com.duapps.ad.e;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.welriren.Ad;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdUtil;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiDuAdMaterialDialog;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiAdMaterialDialog;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookAdMaterialDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay that shows one native ad from the first provider that reports a loaded ad. Tapping the
 * background closes it, and so does an "ad_install_material" broadcast.
 */
public class MaterialNativeAdActivity extends BaseActivity {

    private Context mContext;

    private RelativeLayout rootLayout;
    private LinearLayout adContainer, adChoicesContainer;

    private ImageView appIcon;
    private TextView appNameView, appDescriptionView, powerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_ad);
        mContext = this;
        bindViews();
        setListeners();
        loadNativeAd();
    }

    private void bindViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.mback);
        adContainer = (LinearLayout) findViewById(R.id.rl_ad_container);
        adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices);
        powerButton = (TextView) findViewById(R.id.tv_power_btn);
        appIcon = (ImageView) findViewById(R.id.iv_app_icon);
        appNameView = (TextView) findViewById(R.id.tv_app_name);
        appDescriptionView = (TextView) findViewById(R.id.tv_app_description);

        // The button is clickable only while fast charge is off. Once it is switched on here, this
        // screen never switches it back off.
        if (!AppSettings.isFastChargeEnabled(mContext)) {
            powerButton.setEnabled(true);
            powerButton.setText(getString(R.string.material_down_time_fast));
            powerButton.setTextColor(mContext.getResources().getColor(R.color.red_material_btn));
        } else {
            powerButton.setEnabled(false);
            powerButton.setText(getString(R.string.material_down_time_fast_enabled));
            powerButton.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }

    private void setListeners() {
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the setting first, then puts the button in the same disabled state that
                // bindViews uses when the setting is already on.
                MobclickAgent.onEvent(mContext, "FAST_CHARGE_ON", "素材商店激励广告界面");
                AppSettings.setFastChargeEnabled(mContext, true);
                powerButton.setEnabled(false);
                powerButton.setText(getString(R.string.material_down_time_fast_enabled));
                powerButton.setTextColor(mContext.getResources().getColor(R.color.white));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered in onStart but unregistered only in onDestroy. The try/catch there covers the
        // IllegalArgumentException thrown when the receiver is not registered.
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("ad_install_material");
        registerReceiver(installReceiver, filter1);
    }

    private BroadcastReceiver installReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil2.logDebug("test", "Shareactity has reached ");
            if (intent.getAction().equals("ad_install_material")) {
                TimedToast.showText(context.getString(R.string.remove_oro_success));
                finish();
            }

        }
    };

    private void loadNativeAd() {

        // The same display options, with bg_add_emptyicon as the placeholder, are used for the
        // icon from every provider.
        c_2 options = ImageLoaderUtil.buildDisplayOptions(R.drawable.bg_add_emptyicon, true, true, true);

        // Providers are checked in a fixed order: Baidu, Facebook, then BatMobi. The first one
        // that reports loaded is used. If its ad is null, the container is hidden and later
        // providers are not tried.
        if (BaiDuAdMaterialDialog.getInstance().isLoaded()) {
            e baiduNativeAd = BaiDuAdMaterialDialog.getInstance().getNativeAd();
            if (baiduNativeAd != null) {
                MobclickAgent.onEvent(mContext, "ADS_MATERIAL_NATIVE_ACTIVITY_SHOW_BAIDU");
                baiduNativeAd.c();
                appNameView.setText(AdUtil.showAdNametitle(mContext, baiduNativeAd.e(), "baidu", BaiDuAdMaterialDialog.getInstance().mBaiduAdPid + ""));
                VideoEditorApplication.getImageLoader().displayImage(baiduNativeAd.g(), appIcon, options);
                appDescriptionView.setText(baiduNativeAd.f());
                baiduNativeAd.a(adContainer);
            } else {
                adContainer.setVisibility(View.GONE);
            }

        } else if (FaceBookAdMaterialDialog.getInstace().isLoaded()) {
            NativeAd fbNativeAd = FaceBookAdMaterialDialog.getInstace().getNextNativeAd();
            if (fbNativeAd != null) {
                MobclickAgent.onEvent(mContext, "ADS_MATERIAL_NATIVE_ACTIVITY_SHOW_FACEBOOK");
                VideoEditorApplication.getImageLoader().displayImage(fbNativeAd.getAdIcon().getUrl(), appIcon, options);
                appNameView.setText(AdUtil.showAdNametitle(mContext, fbNativeAd.getAdTitle(), "facebook", FaceBookAdMaterialDialog.getInstace().mPalcementId));
                appDescriptionView.setText(fbNativeAd.getAdBody());

                adChoicesContainer.setVisibility(View.VISIBLE);
                adChoicesContainer.removeAllViews();
                AdChoicesView adChoicesView = new AdChoicesView(mContext, fbNativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Both the ad-choices view and the ad container are registered, so taps on either
                // one count as an interaction with this ad.
                List<View> list = new ArrayList<View>();
                list.add(adChoicesContainer);
                list.add(adContainer);
                fbNativeAd.registerViewForInteraction(adContainer, list);
            } else {
                adContainer.setVisibility(View.GONE);
            }

        } else if (BatMobiAdMaterialDialog.getInstance().isLoaded()) {
            Ad batmobiNativeAd = BatMobiAdMaterialDialog.getInstance().getNextNativeAd();
            if (batmobiNativeAd != null) {
                MobclickAgent.onEvent(mContext, "ADS_MATERIAL_NATIVE_ACTIVITY_SHOW_BATMOBI");
                VideoEditorApplication.getImageLoader().displayImage(batmobiNativeAd.getIcon(), appIcon, options);
                appNameView.setText(AdUtil.showAdNametitle(mContext, batmobiNativeAd.getName(), "BM", BatMobiAdMaterialDialog.getInstance().mBatMobiID));
                appDescriptionView.setText(batmobiNativeAd.getDescription());
                // Registration goes through the provider's shared mBatNativeAd, not through the Ad
                // object itself.
                BatMobiAdMaterialDialog.getInstance().mBatNativeAd.registerView(adContainer, batmobiNativeAd);
            } else {
                adContainer.setVisibility(View.GONE);
            }

        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {

        try {
            unregisterReceiver(installReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }
}
