/*
 * Shows a charging screen above the keyguard with a clock, date, battery level, an unlock-progress
 * gauge and one ad or video slot. onCreate picks a layout by screen size, registers a receiver for
 * battery, minute-tick and "power_ad_updata" broadcasts, wires views and clicks, and sends one of
 * two network requests chosen by the locker-video setting. The receiver, the network callbacks and
 * the GuideActions callbacks pass small what-codes to messageHandler, which updates text or calls
 * showAd or showDiscoverAd. showAd tries the ad singletons in a fixed priority order and falls
 * back to a locker-video request when PowerAdHandle reports isOver. The unlock progress lives in
 * AppSettings as a day count plus a last-update timestamp, and it is advanced each time the screen
 * is created. onDestroy unregisters the receiver, clears the ad listeners and drops pending
 * handler messages.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.gson.Gson;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSApiInterFace;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSCommunityRequest;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdConfig;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdMobForPowerInstallAd;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdUtil;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AppPowerWallControl;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AppSntAdPower;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiDuPowerNativeAd;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.PowerAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.bean.MySelfAdsRequestParam;
import com.bellalio.videoeditor.videomaker.videoshow.bean.PowerAdResponse;
import com.bellalio.videoeditor.videomaker.videoshow.bean.ShuffleAdResponse;
import com.bellalio.videoeditor.videomaker.videoshow.bean.ShuffleAdsRequestParam;
import com.bellalio.videoeditor.videomaker.videoshow.listener2.GuideActions;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.AdAvailability;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.RequestIdUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.blur.BlurUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.ProgressView.WaveProgressView;
import com.bellalio.videoeditor.videomaker.videoshow.view.SwipeBackLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The GuideActions callbacks either post a code to messageHandler (onFinish, onSkip) or close the
 * screen (onNext), so callers never touch the views directly.
 */
public class PowerContScreenStatusAdActivity extends BaseActivity implements GuideActions {

    private ImageView settingImage, adIconImage, appWallImage, appWallReadImage, giftImage, adImage;
    private LinearLayout editLayout, batteryLayout, unlockLayout, adTitleLayout, powerAdLayout, bannerSlideLayout;
    private RelativeLayout adInfoLayout, contextTitleLayout;
    private SwipeBackLayout swipeBackLayout;
    private TextView timeText, dateText, batteryText, dayText, adTitleText, adButton,contextTitleText;
    private WaveProgressView waveProgressView;
    /**
     * Set only in the requestLockerVideoAds callback, from the locker-video JSON stored in
     * AppSettings. While it is null, showDiscoverAd hides the ad slot.
     */
    private PowerAdResponse powerAdResponse;

    /**
     * Holds the activity itself and is assigned first in onCreate, because the listeners,
     * callbacks and AppSettings calls below all read it.
     */
    private Context appContext;

    /**
     * Created inside the delayed runnable in startGiftAnimation, so it stays null until the gift
     * is shown for the first time.
     */
    private TranslateAnimation giftAnimation = null;
    private NativeAppInstallAdView admobInstallAdView;
    private NativeContentAdView admobContentAdView;
    /**
     * Set to true when showAd fills one of the two AdMob views and reset at the start of each
     * showAd run. It feeds the visibility rule for adTitleLayout.
     */
    private boolean adMobAdShown = false;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = PowerContScreenStatusAdActivity.this;

        // The compact layout applies when width times height is 384000 pixels or fewer, which is
        // exactly 480 by 800. For example, a 480x800 screen gives 384000 and gets the small
        // layout, while 720x1280 gives 921600 and gets the regular one.
        if((VideoEditorApplication.getScreenWidth(appContext,true) * VideoEditorApplication.screenHeight) <= 384000){
            setContentView(R.layout.activity_pcssa_480x800);
        }else {
            setContentView(R.layout.activity_pcssa);
        }
        MobclickAgent.onEvent(appContext, "FAST_CHARGE_SHOW");
        // Together with FLAG_SHOW_WHEN_LOCKED below, this lets the window appear over the lock
        // screen and dismiss a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        IntentFilter intentFilter = new IntentFilter();

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level reaches the receiver
        // soon after registration without waiting for the level to change.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // ACTION_TIME_TICK is sent once a minute and is delivered only to receivers registered in
        // code, which is why a runtime IntentFilter is used.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);

        intentFilter.addAction("power_ad_updata");

        // The receiver is unregistered in onDestroy. Its handler paths check timeText and
        // batteryText for null before using them.
        registerReceiver(screenStatusReceiver, intentFilter);

        // initViews must run before initClickListeners, initStatusView and the requests, because
        // all of them dereference the view fields that it assigns.
        initViews();
        initClickListeners();

        // With locker video enabled, the slot shows a video card (message 4). Otherwise the
        // shuffle config is fetched to set up the third-party ad channels.
        if (AppSettings.isLockerVideoEnabled(appContext)) {
            requestLockerVideoAds();
        } else {
            requestShuffleAds();
        }
        initStatusView();

        // Registers this activity as the listener on the three ad singletons. onDestroy passes
        // null to the same three setters.
        BaiDuPowerNativeAd.getInstance().setListener(this);
        AppSntAdPower.getInstance().setListener(this);
        AdMobForPowerInstallAd.getInstance().setListener(this);
        LogUtil2.logDebug("PowerContScreenStatusAdActivity", "onCreate");

    }

    /**
     * Tries sources in this order: BaiDuPowerNativeAd, AppSntAdPower, the AdMob install ad, then
     * the AdMob content ad. Each branch that cannot fill the slot calls requestLockerVideoAds when
     * PowerAdHandle.isOver() is true, and otherwise hides powerAdLayout. After the chain, the
     * handle's state is reset.
     */
    private void showAd() {
        powerAdLayout.setVisibility(View.VISIBLE);
        bannerSlideLayout.setVisibility(View.VISIBLE);
        final DisplayImageOptions iconDisplayOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.bg_add_emptyicon, true, true, true);
        final DisplayImageOptions imgDisplayOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.exit_empty_photo, true, true, true);
        // Both AdMob containers are hidden and the flag cleared first, so a view filled by an
        // earlier run does not stay visible under a different source.
        admobInstallAdView.setVisibility(View.GONE);
        admobContentAdView.setVisibility(View.GONE);
        adMobAdShown = false;
        // In locker-video mode the ad chain is skipped entirely. The video card arrives later,
        // when the request callback posts message 4.
        if (AppSettings.isLockerVideoEnabled(appContext)) {
            requestLockerVideoAds();
            adTitleLayout.setVisibility(View.GONE);
        } else {
            if (BaiDuPowerNativeAd.getInstance().isLoaded()) {
                if(BaiDuPowerNativeAd.getInstance().isIncebtiveAd()){
                    MobclickAgent.onEvent(appContext, "ADS_INCENTIVE_RW_CHARGE_SHOW_BAIDU");
                }else {
                    MobclickAgent.onEvent(appContext, "ADS_NOINCENTIVE_CHARGE_SHOW_BAIDU");
                }
                LogUtil2.logDebug("PowerAd", "BaiDuIncentiveAds");
                // Rendering goes ahead only when the native ad is non-null and its e() value is
                // non-empty; otherwise the shared fallback below runs.
                final com.duapps.ad.e mPowerAd = BaiDuPowerNativeAd.getInstance().getNativeAd();
                if (mPowerAd != null && !TextUtils.isEmpty(mPowerAd.e())) {
                    mPowerAd.c();
                    contextTitleLayout.setVisibility(View.GONE);
                    adInfoLayout.setVisibility(View.VISIBLE);
                    // The two image loads use different placeholders: the photo placeholder for
                    // the large image and the icon placeholder for the small one.
                    VideoEditorApplication.getImageLoader().displayImage(mPowerAd.h(), adImage, imgDisplayOptions);
                    VideoEditorApplication.getImageLoader().displayImage(mPowerAd.g(), adIconImage, iconDisplayOptions);
                    adTitleText.setText(AdUtil.showAdNametitle(appContext,mPowerAd.e(),"baidu",""+BaiDuPowerNativeAd.getInstance().mBaiduAdPid));
                    adButton.setText(mPowerAd.i());
                    mPowerAd.a(powerAdLayout);
                } else {
                    // Fallback shared by every branch: if the handle says its ad list is over, the
                    // locker-video content is requested instead; otherwise the empty slot is
                    // hidden.
                    if (PowerAdHandle.getInstance().isOver()) {
                        requestLockerVideoAds();
                    } else {
                        powerAdLayout.setVisibility(View.GONE);
                    }
                }
            } else if (AppSntAdPower.getInstance().isLoaded()) {
                if(AppSntAdPower.getInstance().isIncebtiveAd()){
                    MobclickAgent.onEvent(appContext, "ADS_INCENTIVE_RW_CHARGE_SHOW_APPSNT");
                }else {
                    MobclickAgent.onEvent(appContext, "ADS_NOINCENTIVE_CHARGE_SHOW_APPSNT");
                }
                // A null campaign takes the same fallback as the other branches.
                final com.arrkii.nativesdk.b_2 campaign = AppSntAdPower.getInstance().getCampaign();
                if (campaign != null) {
                    contextTitleLayout.setVisibility(View.GONE);
                    adInfoLayout.setVisibility(View.VISIBLE);
                    VideoEditorApplication.getImageLoader().displayImage(campaign.f(), adImage, imgDisplayOptions);
                    LogUtil2.logDebug("PowerAd","img==="+campaign.f());
                    VideoEditorApplication.getImageLoader().displayImage(campaign.d(), adIconImage, iconDisplayOptions);
                    adTitleText.setText(AdUtil.showAdNametitle(appContext,campaign.e(),"APPSNT",""+AppSntAdPower.getInstance().UNIT_ID));
                    adButton.setText(getResources().getString(R.string.install));
                    // Replaces any click listener set earlier on powerAdLayout, including the one
                    // that opens DiscoverActivity in showDiscoverAd.
                    powerAdLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            com.arrkii.nativesdk.d_2.a(appContext).a(campaign, true, new com.arrkii.nativesdk.c_2() {
                                @Override
                                public void a(final com.arrkii.nativesdk.b_2 campaign, String result, int errorcode) {
                                    LogUtil2.logDebug("PowerAd", "dianji");
                                    if (AppSntAdPower.getInstance().isIncebtiveAd()) {
                                        VideoEditorApplication.isIncentiveAdClicked = true;
                                        AppSettings.saveInstallInfo(appContext,campaign.c(),"appsnt");
                                        MobclickAgent.onEvent(appContext, "ADS_INCENTIVE_RW_CHARGE_ONCLICK_SUCCESS_APPSNT");
                                    } else {
                                        MobclickAgent.onEvent(appContext, "ADS_NOINCENTIVE_CHARGE_ONCLICK_SUCCESS_APPSNT");
                                    }
                                    finish();
                                }

                                // The two-argument callback only logs, so the charging screen
                                // stays open.
                                @Override
                                public void a(com.arrkii.nativesdk.b_2 campaign, String msg) {
                                    LogUtil2.logDebug("PowerAd", "onAdClickFailed = " + msg+"=="+campaign.c());
                                }
                            });
                        }
                    });
                } else {
                    if (PowerAdHandle.getInstance().isOver()) {
                        requestLockerVideoAds();
                    } else {
                        powerAdLayout.setVisibility(View.GONE);
                    }
                }
            } else if (AdMobForPowerInstallAd.getInstance().mNativeAppInstallAd != null) {
                // The field check above picks the branch, and the getter supplies the instance
                // that is actually rendered.
                final NativeAppInstallAd nativeAppInstallAd = AdMobForPowerInstallAd.getInstance().getNativeAppInstallAd();
                if (nativeAppInstallAd != null) {
                    MobclickAgent.onEvent(appContext, "ADS_CHARGE_SHOW_ADMOB","install");
                    admobInstallAdView.setVisibility(View.VISIBLE);
                    contextTitleLayout.setVisibility(View.GONE);
                    // The banner slide is hidden for AdMob, and adMobAdShown keeps adTitleLayout
                    // hidden in the check after the chain.
                    bannerSlideLayout.setVisibility(View.GONE);
                    adMobAdShown = true;
                    // The headline, call-to-action, icon and image views must be registered on the
                    // container before setNativeAd, which binds the ad to those registered views.
                    admobInstallAdView.setHeadlineView(admobInstallAdView.findViewById(R.id.admob_tv_power_ad_title));

                    admobInstallAdView.setCallToActionView(admobInstallAdView.findViewById(R.id.admob_tv_power_ad_btn));

                    admobInstallAdView.setIconView(admobInstallAdView.findViewById(R.id.admob_iv_power_ad_icon));

                    admobInstallAdView.setImageView(admobInstallAdView.findViewById(R.id.admob_iv_power_ad_img));

                    ((TextView) admobInstallAdView.getHeadlineView()).setText(AdUtil.showAdNametitle(appContext,nativeAppInstallAd.getHeadline()+"","admob",""+AdMobForPowerInstallAd.getInstance().mPalcementId));
                    ((ImageView) admobInstallAdView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
                    ((TextView) admobInstallAdView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
                    List<NativeAd.Image> images = nativeAppInstallAd.getImages();
                    // An empty image list shows the photo placeholder instead, so the image view
                    // never keeps a stale picture.
                    if(images.size() > 0){
                        ((ImageView) admobInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }else {
                        ((ImageView) admobInstallAdView.getImageView()).setImageResource(R.drawable.exit_empty_photo);
                    }
                    admobInstallAdView.setNativeAd(nativeAppInstallAd);
                } else {
                    if (PowerAdHandle.getInstance().isOver()) {
                        requestLockerVideoAds();
                    } else {
                        powerAdLayout.setVisibility(View.GONE);
                    }
                }
            } else if (AdMobForPowerInstallAd.getInstance().mNativeContentAd != null) {
                // The content ad is read straight from the field, so the inner null check only
                // repeats the branch condition.
                final NativeContentAd nativeContentAd = AdMobForPowerInstallAd.getInstance().mNativeContentAd;
                if (nativeContentAd != null) {
                    MobclickAgent.onEvent(appContext, "ADS_CHARGE_SHOW_ADMOB","content");
                    admobContentAdView.setVisibility(View.VISIBLE);
                    contextTitleLayout.setVisibility(View.GONE);
                    bannerSlideLayout.setVisibility(View.GONE);
                    adMobAdShown = true;
                    admobContentAdView.setHeadlineView(admobContentAdView.findViewById(R.id.admob_c_tv_power_ad_title));

                    admobContentAdView.setCallToActionView(admobContentAdView.findViewById(R.id.admob_c_tv_power_ad_btn));

                    // Content ads use a logo view rather than an icon view. A null logo shows the
                    // placeholder.
                    admobContentAdView.setLogoView(admobContentAdView.findViewById(R.id.admob_c_iv_power_ad_icon));

                    admobContentAdView.setImageView(admobContentAdView.findViewById(R.id.admob_c_iv_power_ad_img));
                    ((TextView) admobContentAdView.getHeadlineView()).setText(AdUtil.showAdNametitle(appContext,nativeContentAd.getHeadline()+"","admob",""+AdMobForPowerInstallAd.getInstance().mPalcementId));
                    ((TextView) admobContentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
                    NativeAd.Image logoImages = nativeContentAd.getLogo();
                    if(logoImages == null){
                        ((ImageView) admobContentAdView.getLogoView()).setImageResource(R.drawable.exit_empty_photo);
                    }else {
                        ((ImageView) admobContentAdView.getLogoView()).setImageDrawable(logoImages.getDrawable());
                    }
                    List<NativeAd.Image> images = nativeContentAd.getImages();
                    if(images.size() > 0){
                        ((ImageView) admobContentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }else {
                        ((ImageView) admobContentAdView.getImageView()).setImageResource(R.drawable.exit_empty_photo);
                    }
                    admobContentAdView.setNativeAd(nativeContentAd);
                } else {
                    if (PowerAdHandle.getInstance().isOver()) {
                        requestLockerVideoAds();
                    } else {
                        powerAdLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // No source is loaded at all, so only the shared fallback applies.
                if (PowerAdHandle.getInstance().isOver()) {
                    requestLockerVideoAds();
                } else {
                    powerAdLayout.setVisibility(View.GONE);
                }
            }
            // The title row shows only when every condition holds: ads are available, the list is
            // not over, no AdMob ad is shown, and each of the two SDK ads is either not loaded or
            // an incentive ad. For example, a loaded non-incentive BaiDuPowerNativeAd alone hides
            // it.
            if (AdAvailability.isAvailable(appContext) && !PowerAdHandle.getInstance().isOver() && !adMobAdShown && (!BaiDuPowerNativeAd.getInstance().isLoaded() || BaiDuPowerNativeAd.getInstance().isIncebtiveAd()) && (!AppSntAdPower.getInstance().isLoaded() || AppSntAdPower.getInstance().isIncebtiveAd())) {
                adTitleLayout.setVisibility(View.VISIBLE);
            } else {
                adTitleLayout.setVisibility(View.GONE);
            }
            // This reset runs after all the isOver checks above, so those checks see the previous
            // round's value, and the next round starts from index 0.
            PowerAdHandle.getInstance().setOver(false);
            PowerAdHandle.getInstance().setAdListIndex(0);
            PowerAdHandle.getInstance().OnDeCacheData();
        }
    }

    /**
     * Fills the slot with the first entry of powerAdResponse's video list. A click opens
     * DiscoverActivity with that entry's source URL and type 0, then closes this screen. An empty
     * or missing list throws inside the try, and the catch hides the slot.
     */
    private void showDiscoverAd(){
        try {
            final DisplayImageOptions imgDisplayOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.exit_empty_photo, true, true, true);
            if (powerAdResponse == null) {
                powerAdLayout.setVisibility(View.GONE);
            }else {
                MobclickAgent.onEvent(appContext, "FAST_CHARGE_DISCOVER_SHOW");
                powerAdLayout.setVisibility(View.VISIBLE);
                bannerSlideLayout.setVisibility(View.VISIBLE);
                admobInstallAdView.setVisibility(View.GONE);
                admobContentAdView.setVisibility(View.GONE);
                // This is the reverse of the third-party branches: the content title is shown and
                // the ad info row is hidden.
                contextTitleLayout.setVisibility(View.VISIBLE);
                adInfoLayout.setVisibility(View.GONE);
                VideoEditorApplication.getImageLoader().displayImage(powerAdResponse.getVideolist().get(0).getThumbnail_url(), adImage, imgDisplayOptions);
                contextTitleText.setText(powerAdResponse.getVideolist().get(0).getTitle());
                powerAdLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(appContext, "FAST_CHARGE_DISCOVER_CLICK");
                        Intent intent = new Intent();
                        intent.setClass(appContext, DiscoverActivity.class);
                        Bundle bundle = new Bundle();
                        // The URL is read again at click time from the field, so a response
                        // replaced in the meantime supplies the newer first entry.
                        bundle.putString("url", powerAdResponse.getVideolist().get(0).getSource_url());
                        bundle.putInt("type", 0);
                        intent.putExtras(bundle);
                        appContext.startActivity(intent);
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            powerAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The codes mean: 0 refreshes the clock, 1 shows the battery level from arg1, 2 runs showAd, 3
     * opens the debug dialog, and 4 builds the video card. Created as a field, it is tied to the
     * main thread's looper, so work posted from callbacks runs where views may be changed.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (timeText != null) {
                        String mDateFormat = "HH:mm";
                        SimpleDateFormat format = new SimpleDateFormat(mDateFormat);
                        String timeStr = format.format(new Date(System.currentTimeMillis()));
                        timeText.setText(timeStr);
                        // The first tick after midnight reads "00:00" and also rewrites the
                        // weekday and date line. For example, going from 23:59 to 00:00 triggers
                        // updateDate.
                        if (timeStr.equals("00:00")) {
                            updateDate();
                        }
                    }
                    break;
                case 1:
                    int percent = msg.arg1;
                    if (batteryText != null) {
                        // The raw arg1 value gets a percent sign appended; for example, 85 shows
                        // as "85%".
                        batteryText.setText(percent + "%");
                    }
                    break;

                case 2:
                    LogUtil2.logDebug("PowerAd", "广告显示");
                    showAd();
                    break;

                case 3:
                    try {
                        new PowerDebugDialog(appContext,
                                R.style.fade_dialog_style).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    // The ad title row is hidden before the video card is drawn, because that row
                    // belongs only to third-party ads.
                    adTitleLayout.setVisibility(View.GONE);
                    showDiscoverAd();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Runs on the main thread. A missing or malformed extra in any branch is caught by the
     * surrounding try, which only prints the stack trace.
     */
    private BroadcastReceiver screenStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String mAction = intent.getAction();
            try {
                if (mAction.equals(Intent.ACTION_BATTERY_CHANGED)) {
                    Bundle bundle = intent.getExtras();

                    // Reads the "level" extra from the sticky battery intent and passes it as arg1
                    // of a code-1 message.
                    int percent = bundle.getInt("level");

                    LogUtil2.logDebug("PowerCont", percent + "");

                    Message msg = new Message();

                    msg.what = 1;

                    msg.arg1 = percent;

                    // Called directly instead of queued, so the text changes during this onReceive
                    // call.
                    messageHandler.handleMessage(msg);

                } else if (mAction.equals("power_ad_updata")) {
                    LogUtil2.logDebug("ScreenStatisReceiver", "广播接收" );
                    // Acts only while PowerAdHandle is not yet initialized. If its list is over,
                    // it shows the ad through message 2. Otherwise it loads the ad channels from
                    // the shuffle config stored by requestShuffleAds and then calls initAd.
                    if (!PowerAdHandle.getInstance().isAdInit()) {
                        if (PowerAdHandle.getInstance().isOver()) {
                            LogUtil2.logDebug("PowerAd", "onpowerAdShow");
                            messageHandler.sendEmptyMessage(2);
                        } else {
                            LogUtil2.logDebug("PowerAd","Receiver屏保广告初始化" );
                            // Uses the last successful shuffle response. initAd still runs when
                            // nothing is stored or the stored text fails to parse, just without
                            // new channel lists.
                            String localAdsString = AppSettings.getShuffleAdConfig(context);
                            if(!TextUtils.isEmpty(localAdsString)){
                                ShuffleAdResponse adsInfo = ShuffleAdResponse.parseShuffleInfo(localAdsString);
                                if (adsInfo != null) {
                                    LogUtil2.logDebug("PowerAd","Receiver获取充电屏保广告物料=="+adsInfo.getLockAdList().size()+"=="+adsInfo.getLockIncentiveAdList().size());
                                    PowerAdHandle.getInstance().setLockAdChannel(adsInfo.getLockAdList());
                                    PowerAdHandle.getInstance().setLockIncentiveAdChannel(adsInfo.getLockIncentiveAdList());
                                }
                            }
                            PowerAdHandle.getInstance().initAd();
                        }
                    }


                } else if (mAction.equals(Intent.ACTION_TIME_TICK)) {
                    // Queued so the clock text updates in handleMessage case 0.
                    messageHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Finds every view field, then sets the background to a blurred copy of the system wallpaper
     * where possible.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews() {
        swipeBackLayout = (SwipeBackLayout) this.findViewById(R.id.sbl_pcssa);
        swipeBackLayout.setSwipeBackListener(new SwipeBackLayout.DefaultSwipeBackListener(this));


        editLayout = (LinearLayout) this.findViewById(R.id.ll_pcssa_edit);
        batteryLayout = (LinearLayout) this.findViewById(R.id.ll_pcssa_battery);
        unlockLayout = (LinearLayout) this.findViewById(R.id.ll_pcssa_unlock);
        adTitleLayout = (LinearLayout) this.findViewById(R.id.la_ad_title);


        settingImage = (ImageView) this.findViewById(R.id.iv_pcssa_setting);

        waveProgressView = (WaveProgressView) this.findViewById(R.id.view_pcssa_waveprogress);

        timeText = (TextView) this.findViewById(R.id.tv_pcassa_time);

        dateText = (TextView) this.findViewById(R.id.tv_pcssa_date);

        batteryText = (TextView) this.findViewById(R.id.tv_pcsse_battery);

        dayText = (TextView) this.findViewById(R.id.tv_pcassa_day);

        giftImage = (ImageView) this.findViewById(R.id.im_pcsse_gift);

        appWallReadImage = (ImageView) this.findViewById(R.id.iv_pcssa_app_wall_read);

        powerAdLayout = (LinearLayout) this.findViewById(R.id.la_power_ad_la);

        adIconImage = (ImageView) this.findViewById(R.id.iv_power_ad_icon);

        adImage = (ImageView) this.findViewById(R.id.iv_power_ad_img);

        adTitleText = (TextView) this.findViewById(R.id.tv_power_ad_title);

        appWallImage = (ImageView) this.findViewById(R.id.iv_pcssa_app_wall);

        adButton = (TextView) this.findViewById(R.id.tv_power_ad_btn);

        bannerSlideLayout = (LinearLayout) this.findViewById(R.id.rl_banner_slide);

        adInfoLayout = (RelativeLayout) this.findViewById(R.id.rl_ad_title);

        contextTitleLayout = (RelativeLayout) this.findViewById(R.id.rl_context_title);

        contextTitleText = (TextView)this.findViewById(R.id.tv_power_context_title);

        admobInstallAdView = (NativeAppInstallAdView) this.findViewById(R.id.admob_rl_ad_container);

        admobContentAdView = (NativeContentAdView) this.findViewById(R.id.admob_c_rl_ad_container);
        RelativeLayout bgRelat = (RelativeLayout) this.findViewById(R.id.im_pcssa_bg);


        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Bitmap bitmap = null;
        wallpaperManager.getWallpaperInfo();

        Drawable wallpaperDrawable;
        // Any exception, such as a wallpaper drawable that is not a BitmapDrawable, sets the
        // static background and returns. By then every view field is already assigned.
        try {
            wallpaperDrawable = wallpaperManager.getDrawable();
            // Blurring runs only above API 16. Versions 16 and below take the static drawable in
            // the check after this block.
            if (Build.VERSION.SDK_INT > 16) {
                bitmap = BlurUtil.blur(this, ((BitmapDrawable) wallpaperDrawable).getBitmap(),
                        1f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bgRelat.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_material_ad));
            return;
        }
        if (Build.VERSION.SDK_INT <= 16) {
            bgRelat.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_material_ad));
        } else if (wallpaperDrawable != null) {
            try {
                bgRelat.setBackgroundDrawable(new BitmapDrawable(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Settings opens PowerSettingActivity and keeps this screen. Every other target finishes this
     * screen after starting its activity.
     */
    private void initClickListeners() {
        settingImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PowerContScreenStatusAdActivity.this, PowerSettingActivity.class);
                PowerContScreenStatusAdActivity.this.startActivity(intent);
            }
        });

        editLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(appContext, "FAST_CHARGE_EDIT_VIDEO_CLICK");
                // Opens the editor chooser with the same four string extras each time: input type,
                // image/video load type, bottom_show and the editor_video mode.
                Intent intent = new Intent(PowerContScreenStatusAdActivity.this, EditorChooseActivityTab.class);
                Bundle bundle = new Bundle();
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "image/video");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                intent.putExtras(bundle);

                PowerContScreenStatusAdActivity.this.startActivity(intent);
                finish();
            }
        });

        unlockLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A visible gift means updateUnlockProgress found the day count at its maximum, so
                // the material screen opens with type "power". Otherwise PowerUnlockDialog is
                // shown and the screen stays.
                if (giftImage != null && giftImage.getVisibility() == View.VISIBLE) {
                    MobclickAgent.onEvent(appContext, "FAST_CHARGE_UNLOCK_CLICK");
                    Intent intent = new Intent(PowerContScreenStatusAdActivity.this, MaterialActivity.class);
                    intent.putExtra("type", "power");
                    PowerContScreenStatusAdActivity.this.startActivity(intent);
                    finish();
                } else {
                    new PowerUnlockDialog(appContext,
                            R.style.fade_dialog_style).show();
                }
            }
        });

        appWallImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(appContext, "ADS_WALL_CHARGE_CLICK_MOBPOWER");
                // Marks the wall as read before opening it, so the unread dot stays hidden the
                // next time initStatusView runs.
                appWallReadImage.setVisibility(View.GONE);
                AppSettings.setAppWallRead(appContext, true);
                // The wall opens only when the stored channel is "MOBVISTA". The unit id uses the
                // same selection as preloadMobVistaAd and stays empty for builds that are neither
                // China nor Jp versions. The screen finishes in either case.
                if (AppSettings.getAppWallChannel(appContext).equals("MOBVISTA")) {
                    String mAdPid = "";
                    if (VideoEditorApplication.isChinaVersion()){
                        mAdPid = "15205";
                    }else if (VideoEditorApplication.isJpVersion()) {
                        mAdPid = "15203";
                    }
                    AppPowerWallControl.getInstace().onShowMobvista(appContext, mAdPid);
                }
                finish();

            }
        });

    }

    /**
     * Asks the server for the shuffle ad config, sending the supported charge-lock ad channels,
     * the app version, the UMENG_CHANNEL metadata (default "GOOGLEPLAY"), the package name and
     * module "1".
     */
    private void requestShuffleAds() {
        ShuffleAdsRequestParam shuffleAdsRequestParam = new ShuffleAdsRequestParam();
        shuffleAdsRequestParam.setActionId("/shuffleClient/getShuffleInfo.htm");
        StringBuilder adChannels = new StringBuilder();
        // Joins AdConfig.POWER_ADS with commas and no trailing comma. For example, a three-entry
        // array gives its three entries separated by two commas, and an empty array gives an empty
        // string.
        for (int i = 0; i < AdConfig.POWER_ADS.length; i++) {
            adChannels.append(AdConfig.POWER_ADS[i]);
            if (i != AdConfig.POWER_ADS.length - 1) {
                adChannels.append(",");
            }
        }
        shuffleAdsRequestParam.setChargLockSuportAdChannels(adChannels.toString());
        shuffleAdsRequestParam.setIsNeedZonecode(0);
        shuffleAdsRequestParam.setIsNotShuffle(0);
        shuffleAdsRequestParam.setAppVerName(DeviceInfo.getVersionName(VideoEditorApplication.applicationContext));
        shuffleAdsRequestParam.setAppVerCode(DeviceInfo.getVersionCode(VideoEditorApplication.applicationContext));
        String umentChannle = FileUtil.getMetaData(appContext, "UMENG_CHANNEL", "GOOGLEPLAY");
        LogUtil2.logDebug("PowerCont", "umentChannle" + umentChannle);
        shuffleAdsRequestParam.setUmengChannel(umentChannle);
        String packageName = DeviceInfo.getAppPackageName(appContext);
        LogUtil2.logDebug("PowerCont", "packageName" + packageName);
        shuffleAdsRequestParam.setPkgName(packageName);
        shuffleAdsRequestParam.setModule("1");
        VSCommunityRequest vsCommunityRequest = VSCommunityRequest.getInstance();
        // The callback is attached with putParam before sendRequest fires the same action id.
        vsCommunityRequest.putParam(shuffleAdsRequestParam, appContext, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String actionID, int code, String msg) {
                // Code 1 means success. The raw text is saved first, so the receiver can rebuild
                // the channel lists later without a new request. On failure only a log line is
                // written, and the previously saved config stays in place.
                if (code == 1) {
                    LogUtil2.logDebug("PowerAd","Receiver获取全局广告配置成功" );
                    LogUtil2.logDebug("PowerCont", String.format("actionID=%s,code =%d,msg = %s", actionID, code, msg));
                    AppSettings.saveShuffleAdConfig(appContext,msg);
                    ShuffleAdResponse adsInfo = ShuffleAdResponse.parseShuffleInfo(msg);
                    if (adsInfo != null) {
                        LogUtil2.logDebug("PowerAd","Receiver获取充电屏保广告物料=="+AppSettings.getShuffleAdConfig(appContext));
                        PowerAdHandle.getInstance().setLockAdChannel(adsInfo.getLockAdList());
                        PowerAdHandle.getInstance().setLockIncentiveAdChannel(adsInfo.getLockIncentiveAdList());

                        // initAd runs only if the handle is not yet initialized, so a second
                        // successful response updates the channel lists without initializing
                        // again.
                        if(!PowerAdHandle.getInstance().isAdInit()){
                            LogUtil2.logDebug("PowerAd","Receiver屏保广告初始化" );
                            PowerAdHandle.getInstance().initAd();
                        }

                        AppSettings.setAppFeaturedStatus(appContext,adsInfo.getCharglock_app_featured_status());
                    }
                }else {
                    LogUtil2.logDebug("PowerAd","Receiver获取全局广告配置失败" );
                }
            }
        });
        vsCommunityRequest.sendRequest("/shuffleClient/getShuffleInfo.htm");
    }


    /**
     * Requests locker-video content. The callback always ends by posting message 4, so the slot is
     * redrawn whether the request succeeds or fails.
     */
    private void requestLockerVideoAds(){
        MySelfAdsRequestParam shuffleAdsRequestParam = new MySelfAdsRequestParam();
        shuffleAdsRequestParam.setActionId("/content/locker/video.htm");
        shuffleAdsRequestParam.setPkgName(DeviceInfo.getAppPackageName(appContext));
        shuffleAdsRequestParam.setUmengChannel(FileUtil.getMetaData(appContext, "UMENG_CHANNEL", "GOOGLEPLAY"));
        shuffleAdsRequestParam.setOsType("1");
        shuffleAdsRequestParam.setAppVerName(DeviceInfo.getVersionName(VideoEditorApplication.applicationContext));
        shuffleAdsRequestParam.setAppVerCode(DeviceInfo.getVersionCode(VideoEditorApplication.applicationContext));
        shuffleAdsRequestParam.setLang(VideoEditorApplication.currentLangCountry);
        shuffleAdsRequestParam.setRequesId(RequestIdUtil.createRequestId());
        VSCommunityRequest vsCommunityRequest = VSCommunityRequest.getInstance();

        vsCommunityRequest.putParam(shuffleAdsRequestParam, appContext, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String actionID, int code, String msg) {
                LogUtil2.logInfo("PowerCont", code + "=====" + msg);
                if (code == 1) {
                    LogUtil2.logDebug("PowerCont", msg);

                    Gson gson = new Gson();
                    PowerAdResponse adsInfo = gson.fromJson(msg.toString(), PowerAdResponse.class);

                    // The stored copy is what loadUnlockConfig later reads for the unlock
                    // interval.
                    AppSettings.setLockerVideoInfo(appContext, msg);// 获取配置后本地存储

                }else {
                    // A failed request stores an empty string, which clears old content and makes
                    // loadUnlockConfig skip the interval update.
                    AppSettings.setLockerVideoInfo(appContext, "");
                }

                String localPowerString = AppSettings.getLockerVideoInfo(appContext);
                // With an empty stored value, powerAdResponse keeps whatever it held before, so a
                // failure leaves an earlier response in place for showDiscoverAd.
                if(!TextUtils.isEmpty(localPowerString)){
                    Gson gson = new Gson();
                    powerAdResponse = gson.fromJson(localPowerString.toString(), PowerAdResponse.class);
                }

                // Posted instead of calling showDiscoverAd directly, so the view changes run in
                // handleMessage on the main thread.
                messageHandler.sendEmptyMessage(4);
            }
        });
        vsCommunityRequest.sendRequest("/content/locker/video.htm");
    }

    /**
     * Fills the clock and date, normalizes the stored unlock day count, sets the app-wall icons,
     * and then loads the unlock config.
     */
    private void initStatusView() {
        getIntent();

        String mDateFormat = "HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(mDateFormat);

        String timeStr = format.format(new Date(System.currentTimeMillis()));
        timeText.setText(timeStr);

        updateDate();


        // A stored count of 0, or one above the effective interval, restarts at day 1. For
        // example, with a 5-day interval and a stored count of 7, the count becomes 1. The
        // timestamp is set only when none is stored, so an existing day boundary is kept.
        if (AppSettings.getUnlockDays(appContext) == 0 || AppSettings.getUnlockDays(appContext) > getEffectiveUnlockIntervalDays()) {
            AppSettings.setUnlockDays(appContext, 1);
            if (AppSettings.getUnlockLastTime(appContext) <= 0) {
                AppSettings.setUnlockLastTime(appContext, System.currentTimeMillis());
            }
        }

        // The app-wall icon appears only when the wall is enabled and locker video is off. The
        // unread dot follows the read flag that the wall's click handler sets.
        if (AppSettings.isAppWallEnabled(appContext) && !AppSettings.isLockerVideoEnabled(appContext)) {
            appWallImage.setVisibility(View.VISIBLE);
            preloadMobVistaAd();
            if (!AppSettings.isAppWallRead(appContext)) {
                appWallReadImage.setVisibility(View.VISIBLE);
            } else {
                appWallReadImage.setVisibility(View.GONE);
            }
        } else {
            appWallImage.setVisibility(View.GONE);
            appWallReadImage.setVisibility(View.GONE);
        }
        // Runs last because it reads the day count normalized above.
        loadUnlockConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtil2.logDebug("PowerContScreenStatusAdActivity", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Cleanup runs before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered, so the try keeps the
            // rest of the cleanup running.
            unregisterReceiver(screenStatusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaiDuPowerNativeAd.getInstance().setListener(null);
        AppSntAdPower.getInstance().setListener(null);
        AdMobForPowerInstallAd.getInstance().setListener(null);
        // Drops any queued clock, showAd or discover messages, so none of them runs against a
        // destroyed screen.
        messageHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
        MobclickAgent.onEvent(appContext, "FAST_CHARGE_OUT");

        LogUtil2.logDebug("PowerContScreenStatusAdActivity", "onDestroy");

    }

    /**
     * Builds the weekday name, a comma, then the full month name and a two-digit day, all in the
     * default locale.
     */
    private void updateDate() {
        String mDateFormat = "MMMM dd";
        String mWeekFormat = "EEEE";
        Date currentTime = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(mDateFormat);
        String monthDay = dateFormat.format(currentTime);

        SimpleDateFormat weekFormat = new SimpleDateFormat(mWeekFormat);
        String week = weekFormat.format(currentTime);

        dateText.setText(week + ", " + monthDay);
    }

    /**
     * A first run only records the current time. After that, the count goes up by exactly one when
     * more than 24 hours (86,400,000 ms) have passed and the count is below the effective
     * interval. For example, a count of 2, a last update 30 hours ago and an interval of 5 give a
     * count of 3 and a new timestamp.
     */
    private void updateUnlockCount() {
        long lastTime = AppSettings.getUnlockLastTime(this);
        if (lastTime == 0) {
            AppSettings.setUnlockLastTime(this, System.currentTimeMillis());
        } else {
            int curCount = AppSettings.getUnlockDays(this);
            if ((System.currentTimeMillis() - lastTime) > 24 * 60 * 60 * 1000
                    && AppSettings.getUnlockDays(appContext) < getEffectiveUnlockIntervalDays()) {
                curCount++;
                LogUtil2.logInfo("ScreenStatisReceiver", curCount + "");
                AppSettings.setUnlockDays(this, curCount);
                AppSettings.setUnlockLastTime(this, System.currentTimeMillis());
            } else {
                AppSettings.setUnlockDays(this, curCount);
            }
        }
    }

    /**
     * Returns the stored interval, or 5 days when none is stored, matching the progress display.
     */
    private int getEffectiveUnlockIntervalDays() {
        int days = AppSettings.getUnlockIntervalDays(appContext);
        return days == 0 ? 5 : days;
    }

    /**
     * The interval from the stored locker-video JSON overwrites the saved setting. Then the count
     * is advanced, and the gauge is drawn with the raw stored interval; updateUnlockProgress maps
     * 0 to 5 itself.
     */
    private void loadUnlockConfig() {
        String localPowerString = AppSettings.getLockerVideoInfo(this);
        if(!TextUtils.isEmpty(localPowerString)){
            Gson gson = new Gson();
            PowerAdResponse adsInfo = gson.fromJson(localPowerString.toString(), PowerAdResponse.class);
            AppSettings.setUnlockIntervalDays(appContext, adsInfo.getUnlock_interval_day());
        }
        updateUnlockCount();
        updateUnlockProgress(AppSettings.getUnlockIntervalDays(appContext));
    }

    /**
     * A max of 0 becomes 5. A progress above max is shown as 1 without being stored. When unlock
     * is disabled, both stored values are cleared and progress is forced to max, so the gift state
     * is shown.
     */
    private void updateUnlockProgress(int max) {
        if (max == 0) {
            max = 5;
        }

        int progress = AppSettings.getUnlockDays(appContext);
        if (progress > max) {
            progress = 1;
        }

        if (!AppSettings.isUnlockEnabled(appContext)) {
            AppSettings.setUnlockDays(appContext, 0);
            AppSettings.setUnlockIntervalDays(appContext, 0);
            progress = max;
        }

        // Reaching max shows the animated gift instead of the day text and logs the unlock-success
        // event. Otherwise the text shows the fraction; for example, 3 of 5 shows "3/5".
        if (progress == max) {
            waveProgressView.setCurrent(2, "");
            waveProgressView.setMaxProgress(1);
            dayText.setVisibility(View.GONE);
            giftImage.setVisibility(View.VISIBLE);
            startGiftAnimation();
            MobclickAgent.onEvent(appContext, "FAST_CHARGE_UNLOCK_SUCCESS");
        } else {
            giftImage.setVisibility(View.GONE);
            dayText.setVisibility(View.VISIBLE);
            waveProgressView.setCurrent(progress, "");
            waveProgressView.setMaxProgress(max);
            dayText.setText(progress + "/" + max);
        }
        // The style, color, wave size and speed are applied on both paths, after current and max
        // have been set.
        waveProgressView.setTextStyle("#000000", 0x2A);
        waveProgressView.setWaveColor("#ff74b0");
        waveProgressView.setWave(20f, 120f);
        waveProgressView.setWaveSpeed(100);//设置波纹的移动速度
    }

    /**
     * After a 300 ms delay, moves the gift up by 8% of its parent's height and back, 600 ms each
     * way, repeating until the view is gone.
     */
    public void startGiftAnimation() {
        if (giftImage != null) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    giftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, -0.08f);

                    giftAnimation.setDuration(600L);
                    giftAnimation.setStartTime(0L);
                    giftAnimation.setRepeatCount(Animation.INFINITE);
                    giftAnimation.setRepeatMode(Animation.REVERSE);
                    giftImage.startAnimation(giftAnimation);
                }
            }, 300L);
        }
    }

    @Override
    public void onFinish() {
        LogUtil2.logDebug("PowerAd", "onpowerAdShow");
        // Queued as message 2, so showAd runs on the main thread even when the ad singleton calls
        // from elsewhere.
        messageHandler.sendEmptyMessage(2);
    }

    @Override
    public void onNext() {
        // The isFinishing check avoids calling finish again on a screen that is already closing.
        if (!isFinishing()){
            finish();
        }
    }

    @Override
    public void onSkip() {
        LogUtil2.logDebug("PowerAd", "onpowerDebugTest");
        // Queued as message 3. The debug dialog's constructor and show are wrapped in a try inside
        // handleMessage.
        messageHandler.sendEmptyMessage(3);
    }

    /**
     * Preloads the wall unit with layout_type 3 and the same build-dependent unit id as the
     * app-wall click, and an empty id for other builds. It is called only when the app-wall icon
     * is shown.
     */
    private void preloadMobVistaAd() {
        String mAdPid = "";
        if (VideoEditorApplication.isChinaVersion()){
            mAdPid = "15205";
        }else if (VideoEditorApplication.isJpVersion()) {
            mAdPid = "15203";
        }
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preloadMap = new HashMap<String, Object>();
        preloadMap.put("layout_type", 3);
        preloadMap.put("unit_id", mAdPid);
        sdk.preload(preloadMap);
    }
}
