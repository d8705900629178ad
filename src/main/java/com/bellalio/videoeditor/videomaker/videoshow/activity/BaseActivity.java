/*
 * Base class for the app's screens: each subclass registers itself with ActivityRegistry on
 * create, unregisters on destroy, and reports page entry, resume and pause to the analytics
 * agents. The static ct field tracks the newest created instance, so ShowNativeAdFBStatic can
 * start a native ad load on its UI thread without a reference. ShowNativeAdFB requests a native ad
 * and, once it loads, inflates its layout into nativeAdContainer, fills it and registers the title
 * and call-to-action views for clicks. onResume also clears the app badge when the stored settings
 * flag says one is shown.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ActivityRegistry;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.util.BadgeManager;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.getInstance().register(this);
        // The event name depends on the screen and is built from the subclass name, for example
        // "INTO_PAGE_AudioPickerActivity".
        MobclickAgent.onEvent(this, "INTO_PAGE_" + this.getClass().getSimpleName());
        // Feature 1 is Window.FEATURE_NO_TITLE; window features must be requested before content
        // is set, which holds because subclasses call setContentView after super.onCreate.
        supportRequestWindowFeature(1);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // ct holds the most recently created BaseActivity. It is replaced on each onCreate and is
        // cleared when that activity is destroyed.
        ct = this;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() and cleared in onResume, so it records a finish call, not
        // actual destruction.
        finished = true;
    }

    // guards the badge handling below against re-entry
    private boolean resuming = false;

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.resume();
        MobclickAgent.onResume(this);
        finished = false;
        AppEventsLogger.activateApp(this);
        if (VideoEditorApplication.appStateListener != null) {
            // Each resume of any screen notifies the application-wide listener, when one is
            // registered.
            VideoEditorApplication.appStateListener.onAppResumed(null, true);
        }
        // The settings flag is cleared before the badge is removed, so the badge event is logged
        // once for each badge shown.
        if (AppSettings.isBadgeShown(this) && !resuming) {
            resuming = true;
            AppSettings.setBadgeShown(this, false);
            MobclickAgent.onEvent(this, "BGS_BADGED_ONCLICK_APP");
            BadgeManager.clearBadge(this);
            resuming = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityRegistry.getInstance().unregister(this);
        // Only the instance held in ct clears it, so destroying an older screen does not drop a
        // newer one.
        if (ct == this) {
            ct = null;
        }
        // Destroys the ad together with its activity.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    private FirebaseAnalytics mFirebaseAnalytics;
    public boolean finished;
    static Context ct;

    public NativeAd nativeAd;

    /**
     * Does nothing when no screen is held; otherwise it moves onto the held activity's UI thread,
     * where the ad views must be built. The casts hold because ct is assigned only in
     * BaseActivity.onCreate.
     */
    public static void ShowNativeAdFBStatic() {
        if (ct != null) {
            ((Activity)ct).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity)ct).ShowNativeAdFB();
                }
            });
        }
    }

    /**
     * A subclass must set this before an ad loads, because onAdLoaded uses it as the inflation
     * parent and adds the ad view to it.
     */
    public LinearLayout nativeAdContainer;
    public LinearLayout FbAdView;

    /**
     * Each call destroys the previous ad and requests a new one. Loading is asynchronous, so the
     * views are built only in onAdLoaded, and a load error leaves the screen unchanged.
     */
    public void ShowNativeAdFB() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Detaches the ad from any views registered earlier before the new layout is
                // registered.
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }
                LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
                FbAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_unit, nativeAdContainer, false);
                nativeAdContainer.addView(FbAdView);

                // 广告图片
                ImageView nativeAdIcon = (ImageView) FbAdView.findViewById(R.id.native_ad_icon);
                // 广告标题
                TextView nativeAdTitle = (TextView) FbAdView.findViewById(com.bellalio.videoeditor.videomaker.videoshow.R.id.native_ad_title);
                // 广告封面图
                MediaView nativeAdMedia = (MediaView) FbAdView.findViewById(R.id.native_ad_media);
                // 广告社交描述
                TextView nativeAdSocialContext = (TextView) FbAdView.findViewById(R.id.native_ad_social_context);
                // 广告内容
                TextView nativeAdBody = (TextView) FbAdView.findViewById(R.id.native_ad_body);
                // 广告行动按钮
                Button nativeAdCallToAction = (Button) FbAdView.findViewById(R.id.native_ad_call_to_action);

                // 设置广告文本
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // 下载并且显示图片
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // 下载并且显示封面图
                nativeAdMedia.setNativeAd(nativeAd);

                // Looked up in the activity's own view tree, not in FbAdView, so the activity
                // layout must contain ad_choices_container.
                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView =
                        new AdChoicesView(BaseActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Only the title and the call-to-action button are registered as clickable.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeAd.registerViewForInteraction(
                        nativeAdContainer,
                        clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }
}
