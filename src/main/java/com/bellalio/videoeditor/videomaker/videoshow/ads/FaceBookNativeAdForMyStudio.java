/*
 * Keeps one shared instance that loads a batch of up to four Facebook native ads for the studio
 * list and hands them out one at a time. initNativeAd fixes the placement id, creates the
 * NativeAdsManager and starts a load. Its listener either fills nativeAds, sets the loaded flag
 * and builds material, or clears material and calls MyStudioAdHandle.initAd. getNextNativeAd walks
 * the stored batch from front to back, using ad_number as a countdown, and asks the manager for a
 * new batch once the batch is used up or nothing can be returned. initNativeAd must run before
 * getNextNativeAd, because getNextNativeAd calls loadAds on the manager that initNativeAd creates.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MyStudioAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class FaceBookNativeAdForMyStudio {

    private final String  PLACEMENT_ID_LABS   = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final String  PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final String  PLACEMENT_ID_LITE   = "YOUR_FACEBOOK_PLACEMENT_ID";

    private static final String TAG = "MyStudioAd";
    private       NativeAdsManager listNativeAdsManager;
    /**
     * Number of ads requested per load. The batch actually received can be smaller; its size comes
     * from getUniqueNativeAdCount.
     */
    private final int              AD_NUMBER = 4;
    public Material material;
    /**
     * Countdown of ads not yet handed out from the current batch. getNextNativeAd reads index
     * nativeAds.size() - ad_number, so it counts down from the batch size to 0.
     */
    private int                   ad_number = 0;
    private List<NativeAd> nativeAds;
    private Context        mContext;
    public String mPalcementId;
    private static FaceBookNativeAdForMyStudio   mFaceBookNativeAd = null;
    /**
     * Starts true. It only decides which analytics event name a click reports, and callers change
     * it through setFirstShowAd.
     */
    private        Boolean isFirstShowAd        = true;
    private        boolean isLoaded = false;

    public FaceBookNativeAdForMyStudio() {
        mPalcementId = "";
    }

    public static FaceBookNativeAdForMyStudio getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdForMyStudio();
        }
        return mFaceBookNativeAd;
    }

    public void initNativeAd(Context context,int palcement_id_version,String facebookplacementid) {
        LogUtil2.logDebug(TAG, "facebook Native ads manager init");
        mContext = context;

        LogUtil2.logInfo("video_show_ad_log","facebook工作室列表广告初始化并加载物料");

        // The placement id is chosen only while mPalcementId is still empty, so later calls keep
        // the first id and ignore their argument. A null or empty argument falls back to
        // PLACEMENT_ID_NORMAL through getAdId.
        mPalcementId = mPalcementId.equals("")?getAdId(facebookplacementid,PLACEMENT_ID_NORMAL):mPalcementId;

        final NativeAdsManager manager = new NativeAdsManager(context, mPalcementId, AD_NUMBER);
        listNativeAdsManager = manager;
        listNativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                LogUtil2.logInfo("video_show_ad_log","facebook工作室列表广告加载成功");
                LogUtil2.logDebug(TAG, "facebook Native ads manager load success");
                if (nativeAds == null) {
                    nativeAds = new ArrayList<NativeAd>();
                }
                // Each successful load replaces the previous batch, and ad_number restarts at the
                // unique count, or at the number actually stored when ads are pulled.
                nativeAds.clear();
                ad_number = manager.getUniqueNativeAdCount();
                int i = ad_number;
                LogUtil2.logDebug(TAG, "facebook ad_number为" + ad_number);
                setIsLoaded(true);
                MobclickAgent.onEvent(mContext, "ADS_MYVIDEO_INIT_FACEBOOK_SUCCESS", DeviceInfo.getDeviceSummary());

                // In ad-free mode no ads are pulled, so nativeAds stays empty. getNextNativeAd
                // then returns null and requests another load, even though ad_number still holds
                // the unique count.
                if(!AppSettings.isAdFree(context)) {
                    while (i > 0) {
                        // A failing nextNativeAd call is skipped rather than aborting the loop.
                        // The list can therefore end up shorter than the unique count, which is
                        // why ad_number is reset from the list size afterwards.
                        try {
                            nativeAds.add(manager.nextNativeAd());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        i--;
                    }
                    ad_number = nativeAds.size();
                    // material is built only after a successful load outside ad-free mode.
                    // onAdError sets it back to null, so callers can use it as a sign that ads are
                    // ready.
                    material = new Material();
                    material.setAdType(1);
                }
            }

            @Override
            public void onAdError(AdError adError) {
                LogUtil2.logInfo("video_show_ad_log","facebook工作室列表广告加载失败");
                material = null;
                LogUtil2.logDebug(TAG, "facebook Native ads manager failed to load" + adError.getErrorMessage());
                setIsLoaded(false);
                MobclickAgent.onEvent(mContext, "ADS_MYVIDEO_INIT_FACEBOOK_FAILED", adError.getErrorMessage() + "=" + DeviceInfo.getDeviceSummary());
                // After a failed load, control goes back to MyStudioAdHandle.initAd.
                MyStudioAdHandle.getInstance().initAd();
            }
        });
        listNativeAdsManager.loadAds();
    }

    /**
     * Returns ads in list order and refills when the batch runs out. Example with four stored ads:
     * ad_number 4 gives index 0, then 3 gives index 1, 2 gives index 2 and 1 gives index 3, which
     * drops ad_number to 0 and calls loadAds. Any call that finds no ad also calls loadAds and
     * returns null.
     */
    public NativeAd getNextNativeAd() {
        NativeAd ad = null;
        if (ad_number > 0 && nativeAds.size() > 0) {
            ad = nativeAds.get(nativeAds.size() - ad_number);
            ad_number--;
            if (ad_number == 0) {
                listNativeAdsManager.loadAds();
            }
        }

        if (ad == null) {
            ad = null;
            listNativeAdsManager.loadAds();
        } else {
            // The listener only logs events. On a click it sends one of two analytics events,
            // chosen by isFirstShowAd at the moment of the click.
            ad.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    LogUtil2.logDebug(TAG, "facebook Ad failed to load");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    LogUtil2.logDebug(TAG, "facebook Ad onAdLoaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    LogUtil2.logInfo("video_show_ad_log","facebook工作室列表广告点击");
                    LogUtil2.logDebug(TAG, "facebook Ad Clicked");
                    if (isFirstShowAd) {
                        MobclickAgent.onEvent(mContext, "CLICK_FACEBOOK_NATIVEAD_IN_MYVIDEO", DeviceInfo.getDeviceSummary());
                    } else {
                        MobclickAgent.onEvent(mContext, "CLICK_FACEBOOK_NATIVEAD_IN_MYVIDEO_BACK_FORM_AD", DeviceInfo.getDeviceSummary());
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        }
        return ad;
    }

    public Boolean setFirstShowAd(Boolean isFirstShowAd) {
        this.isFirstShowAd = isFirstShowAd;
        return this.isFirstShowAd;
    }

    public Boolean getFirstShowAd() {
        return this.isFirstShowAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    private String getAdId(String adId, String defaultId){
        if(adId == null || adId.equals("")){
            return defaultId;
        }else{
            return adId;
        }
    }
}
