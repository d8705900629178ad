/*
 * Loads one AdMob native ad for the power placement and keeps it in a shared instance for later
 * display. initAds sends a request that accepts either an app-install or a content ad. A success
 * stores the ad, sets the loaded flag, logs an analytics event and calls the GuideActions
 * listener's onFinish. A failed load clears the flag and calls PowerAdHandle's initAd, and an
 * opened ad calls onNext. Callbacks read whatever listener setListener last stored at the moment
 * they fire.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.PowerAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.listener2.GuideActions;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.xvideostudio.videoeditor.activity.Tools;

public class AdMobForPowerInstallAd {
    private static final String TAG = "AdMobForPower";
    /**
     * Holds the single instance that getInstance creates on its first call and returns on every
     * later one.
     */
    private static AdMobForPowerInstallAd sAdMobForShare;
    public NativeAppInstallAd mNativeAppInstallAd;
    public NativeContentAd mNativeContentAd;
    /**
     * Once this is non-empty it is reused by every later initAds call, so a different placement id
     * passed afterwards has no effect.
     */
    public String mPalcementId = "";
    public int mIsIncentive = 0;
    private Context mContext;
    private String PLACEMENT_ID_NORMAL = "YOUR_ADMOB_AD_UNIT_ID";
    private String PLACEMENT_ID_LITE = "YOUR_ADMOB_AD_UNIT_ID";
    /**
     * Set to true after either ad type loads and to false after a failed load; a later success
     * sets it back to true.
     */
    private boolean isLoaded = false;
    private GuideActions mPowerAdClickImp;

    public static AdMobForPowerInstallAd getInstance() {
        if (sAdMobForShare == null) {
            sAdMobForShare = new AdMobForPowerInstallAd();
        }
        return sAdMobForShare;
    }

    public void setListener(GuideActions power) {
        this.mPowerAdClickImp = power;
    }

    /**
     * Starts an asynchronous load and returns at once; results arrive through the listeners built
     * below. mContext and mIsIncentive are updated on every call, even when the method then
     * returns early.
     */
    public void initAds(Context context, String palcementId, final int isIncentive) {
        mContext = context;
        mIsIncentive = isIncentive;
        // Returns without a new request once an install ad is stored. A stored content ad alone
        // does not stop a fresh request.
        if (mNativeAppInstallAd != null) return;
        String palcement_id_version = "";
        // Picks the fallback id for the build flavour; if neither check is true, the fallback
        // stays empty.
        if (VideoEditorApplication.isNormalVersion()) {
            palcement_id_version = PLACEMENT_ID_NORMAL;
        } else if (VideoEditorApplication.isLiteVersion()) {
            palcement_id_version = PLACEMENT_ID_LITE;
        }
        // Captured before the request so the callbacks can report the elapsed milliseconds in
        // debug mode.
        final long startTime = System.currentTimeMillis();
        // Uses the caller's id when it is non-empty, otherwise the flavour id. For example,
        // palcementId "x" gives "x", while null or "" gives the flavour id. The result is kept for
        // later calls.
        mPalcementId = TextUtils.isEmpty(mPalcementId) ? getAdId(palcementId, palcement_id_version) : mPalcementId;
        LogUtil2.logDebug(TAG, "==========palcement_id_version=" + mPalcementId);
        AdLoader.Builder builder1 = new AdLoader.Builder(mContext, mPalcementId);
        builder1.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                LogUtil2.logDebug(TAG, "=========onAppInstallAdLoaded========");
                MobclickAgent.onEvent(mContext, "ADS_CHARGE_INIT_SUCCESS_ADMOB", "install");
                setIsLoaded(true);
                try {
                    // The debug reporting sits in a try/catch, so an exception there cannot stop
                    // the ad from being stored or onFinish from being called below. In debug mode
                    // the listener gets onSkip before onFinish.
                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        VideoEditorApplication.getInstance().setAdLoadResult("admob下载广告加载成功");
                        VideoEditorApplication.getInstance().setAdLoadTime("" + (System.currentTimeMillis() - startTime));
                        if (mPowerAdClickImp != null) {
                            mPowerAdClickImp.onSkip();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The ad is stored before onFinish, so the listener can already read it through
                // getNativeAppInstallAd.
                mNativeAppInstallAd = nativeAppInstallAd;
                if (mPowerAdClickImp != null) {
                    mPowerAdClickImp.onFinish();
                }
            }
        });
        builder1.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                LogUtil2.logDebug(TAG, "=========onContentAdLoaded========");
                MobclickAgent.onEvent(mContext, "ADS_CHARGE_INIT_SUCCESS_ADMOB", "content");
                setIsLoaded(true);
                try {
                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        VideoEditorApplication.getInstance().setAdLoadResult("admob内容广告加载成功");
                        VideoEditorApplication.getInstance().setAdLoadTime("" + (System.currentTimeMillis() - startTime));
                        if (mPowerAdClickImp != null) {
                            mPowerAdClickImp.onSkip();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only this public field exposes the content ad; this class has no getter for it.
                mNativeContentAd = nativeContentAd;
                if (mPowerAdClickImp != null) {
                    mPowerAdClickImp.onFinish();
                }
            }
        });
        builder1.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // i is the SDK's error code; it is logged and sent as the analytics event label.
                LogUtil2.logDebug(TAG, "=========onAdFailedToLoad=======i=" + i);
                MobclickAgent.onEvent(mContext, "ADS_CHARGE_INIT_FAIL_ADMOB", "" + i);
                setIsLoaded(false);
                try {
                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        VideoEditorApplication.getInstance().setAdLoadResult(i + "，admob加载失败");
                        VideoEditorApplication.getInstance().setAdLoadTime("" + (System.currentTimeMillis() - startTime));
                        if (mPowerAdClickImp != null) {
                            mPowerAdClickImp.onSkip();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After a failure, control goes to PowerAdHandle through initAd. The listener's
                // onFinish is not called on this path, and any previously stored ad is left in
                // place.
                PowerAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LogUtil2.logDebug(TAG, "=========onAdOpened========");
                MobclickAgent.onEvent(mContext, "ADS_CHARGE_ONCLICK_SUCCESS_ADMOB");
                if (mPowerAdClickImp != null) {
                    mPowerAdClickImp.onNext();
                }
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    public NativeAppInstallAd getNativeAppInstallAd() {
        return mNativeAppInstallAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Returns oldADId unless it is null or empty, in which case it returns newADId; for example,
     * ("", "b") gives "b" and ("a", "b") gives "a".
     */
    private String getAdId(String oldADId, String newADId) {
        String AdId = newADId;
        if (oldADId != null && !oldADId.equals("")) {
            AdId = oldADId;
        }
        return AdId;
    }
}
