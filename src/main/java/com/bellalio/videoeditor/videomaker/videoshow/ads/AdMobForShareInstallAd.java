/*
 * Loads one AdMob native ad for the share scene and keeps it in a shared instance. initAds sends a
 * request that accepts either an app-install or a content ad. A success stores the ad in the
 * matching field, sets the loaded flag and logs an analytics event. No listener is notified, so
 * callers check isLoaded and the getters. A failed load clears the flag and calls ShareAdHandle's
 * initAd.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.ShareAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

public class AdMobForShareInstallAd {
    private static final String TAG = "AdMobForShare";
    private static AdMobForShareInstallAd sAdMobForShare;
    public NativeAppInstallAd mNativeAppInstallAd;
    public NativeContentAd mNativeContentAd;
    /**
     * Fixed by the first initAds call that produces a non-empty id; ids passed in later are
     * ignored.
     */
    public String mPalcementId = "";
    private Context mContext;
    private String PLACEMENT_ID_NORMAL = "YOUR_ADMOB_AD_UNIT_ID";
    private String PLACEMENT_ID_LITE = "YOUR_ADMOB_AD_UNIT_ID";
    private boolean isLoaded = false;

    public static AdMobForShareInstallAd getInstance() {
        if (sAdMobForShare == null) {
            sAdMobForShare = new AdMobForShareInstallAd();
        }
        return sAdMobForShare;
    }

    /**
     * Asynchronous, so it returns before any ad arrives. mContext is replaced on every call, and
     * the analytics callbacks use the latest value.
     */
    public void initAds(Context context, String palcementId) {
        LogUtil2.logDebug(TAG, "==========palcement_id_version=");
        mContext = context;
        // Skips loading once an install ad is stored. A stored content ad does not block another
        // request.
        if (mNativeAppInstallAd != null) return;
        String palcement_id_version = "";
        if (VideoEditorApplication.isNormalVersion()) {
            palcement_id_version = PLACEMENT_ID_NORMAL;
        } else if (VideoEditorApplication.isLiteVersion()) {
            palcement_id_version = PLACEMENT_ID_LITE;
        }

        // For example, with mPalcementId empty and palcementId "a", the id becomes "a"; with
        // palcementId null, it becomes the flavour id, which is empty if neither flavour check
        // matched.
        mPalcementId = mPalcementId.equals("") ? getAdId(palcementId, palcement_id_version) : mPalcementId;
        AdLoader.Builder builder1 = new AdLoader.Builder(context, mPalcementId);
        builder1.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                LogUtil2.logDebug(TAG, "=========onAppInstallAdLoaded========");
                MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_SUCCESS_ADMOB", "install");
                // Both ad types set the same flag, so isLoaded alone does not tell which getter
                // will return a non-null ad.
                setIsLoaded(true);
                mNativeAppInstallAd = nativeAppInstallAd;
            }
        });
        builder1.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                LogUtil2.logDebug(TAG, "=========onContentAdLoaded========");
                MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_SUCCESS_ADMOB", "content");
                setIsLoaded(true);
                mNativeContentAd = nativeContentAd;
            }
        });
        builder1.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                LogUtil2.logDebug(TAG, "=========onAdFailedToLoad=======i=" + i);
                MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_FAIL_ADMOB", "" + i);
                // Only the flag is cleared; any ad stored earlier stays in its field before
                // control passes to ShareAdHandle.
                setIsLoaded(false);
                ShareAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LogUtil2.logDebug(TAG, "=========onAdOpened========");
                // Counts the open as a click event; nothing else happens on this path.
                MobclickAgent.onEvent(mContext, "ADS_SHARE_ONCLICK_SUCCESS_ADMOB");
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    public NativeAppInstallAd getNativeAppInstallAd() {
        return mNativeAppInstallAd;
    }

    public NativeContentAd getNativeContentAd() {
        return mNativeContentAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Same rule as in the power loader: a non-empty oldADId wins, otherwise newADId is returned.
     */
    private String getAdId(String oldADId, String newADId) {
        String AdId = newADId;
        if (oldADId != null && !oldADId.equals("")) {
            AdId = oldADId;
        }
        return AdId;
    }
}
