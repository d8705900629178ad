/*
 * Serves Facebook native ads for the material list screens, one at a time, from a small batch held
 * by a shared singleton. initNativeAd sets up a NativeAdsManager and starts the first load. Its
 * callback copies the loaded ads into nativeAds and sets ad_number to how many can still be handed
 * out. getNextNativeAd then serves them in list order and starts a new load once the batch runs
 * out. registerAds attaches the ad last returned by getNextNativeAd to a view and reports which
 * material type showed it.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.view.View;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreListAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class FaceBookNativeAdForMaterialList {

    private static final String TAG = "materialList";

    /**
     * These type codes only choose which analytics event registerAds sends; other values register
     * the view but send no event.
     */
    public static final int TYPE_THEME = 0;
    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_STICKER = 2;
    public static final int TYPE_SOUND_EFFECT = 3;
    public static final int TYPE_FONT = 4;
    public final String PLACEMENT_ID_LABS = "YOUR_FACEBOOK_PLACEMENT_ID";
    public final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID";
    public final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID";
    /**
     * Number of ads asked of each NativeAdsManager per load.
     */
    private final int AD_NUMBER = 2;
    private static FaceBookNativeAdForMaterialList mFaceBookNativeAd;

    /**
     * The ad most recently returned by getNextNativeAd; it is unregistered from its view before
     * being replaced, and registerAds acts on it.
     */
    public NativeAd ad;
    private NativeAdsManager listNativeAdsManager;
    private List<NativeAd> nativeAds;
    /**
     * Count of loaded ads not yet handed out; it counts down from the batch size and drives the
     * index used in getNextNativeAd.
     */
    private int ad_number = 0;
    /**
     * True after a successful load; false after a load error and whenever getNextNativeAd starts a
     * reload.
     */
    private boolean isLoaded = false;

    public String mPalcementId = "";
    private Context mContext;

    /**
     * Created on first call, so all callers share one instance and its batch, counter and current
     * ad.
     */
    public static FaceBookNativeAdForMaterialList getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdForMaterialList();
        }
        return mFaceBookNativeAd;
    }

    public void initNativeAd(final Context context, int listNum, String id) {
        mContext = context;
        LogUtil2.logInfo("video_show_ad_log", "facebook素材列表广告初始化并加载物料");
        // The placement id is fixed on the first call, using id unless it is null or empty, then
        // the default; later calls keep it whatever id they pass.
        mPalcementId = mPalcementId.equals("") ? getAdId(id, PLACEMENT_ID_NORMAL) : mPalcementId;
        // Each call builds a new manager and replaces listNativeAdsManager; the callback reads
        // from this captured manager.
        final NativeAdsManager manager = new NativeAdsManager(context, mPalcementId, AD_NUMBER);
        listNativeAdsManager = manager;
        listNativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                LogUtil2.logInfo("video_show_ad_log", "facebook素材列表广告加载成功");
                LogUtil2.logInfo(TAG, "Native ads manager load success");
                setIsLoaded(true);
                nativeAds = new ArrayList<>();

                // The unique ad count is taken first, then overwritten below by the number
                // actually collected when ads are not disabled.
                ad_number = manager.getUniqueNativeAdCount();
                if (ad_number>0){
                    MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_LOADADS_SUCCESSFUL",""+ad_number);
                }
                int number = ad_number;
                LogUtil2.logInfo(TAG, "ad_number为" + ad_number);
                if (!AppSettings.isAdFree(context)) {
                    MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_LOADADS_SUCCESSFUL_ACTIVITE");
                    // Pulls one ad per counted unique ad; a call that throws is skipped, which is
                    // why ad_number is reset to the list size afterwards.
                    for (; number > 0; number--) {
                        try {
                            NativeAd ad = manager.nextNativeAd();
                            nativeAds.add(ad);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ad_number = nativeAds.size();
                } else {
                    MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_LOADADS_SUCCESSFUL_DEACTIVITE");
                    number = 0;
                }
                // number is zero after either branch, so the fallback handle's initAd runs after
                // every successful load.
                if (number == 0) {
                    MaterialStoreListAdHandle.getInstance().initAd();
                }
            }

            @Override
            public void onAdError(AdError e) {
                LogUtil2.logDebug(TAG, "facebook素材列表广告加载失败" + e.getErrorMessage());
                LogUtil2.logInfo("video_show_ad_log", "facebook素材列表广告加载失败");
                setIsLoaded(false);
                LogUtil2.logInfo(TAG, "Native ads manager failed to load" + e.getErrorMessage());
                MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_LOADADS_FAILED", e.getErrorMessage() + "=" + DeviceInfo.getDeviceSummary());
                MaterialStoreListAdHandle.getInstance().initAd();
            }
        });
        MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_INIT_LOADADS");
        // Loading is asynchronous; results arrive through the listener above.
        listNativeAdsManager.loadAds();
    }

    /**
     * A null view does nothing; otherwise the view is registered on the current ad, so
     * getNextNativeAd must have set ad first.
     */
    public void registerAds(View adsView, int type) {
        if (adsView != null) {
            ad.registerViewForInteraction(adsView);
            switch (type) {
                case TYPE_THEME:
                    MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_REGISTER_VIEW_THEME");
                    break;
                case TYPE_MUSIC:
                    MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_REGISTER_VIEW_MUSIC");
                    break;
                case TYPE_STICKER:
                    MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_REGISTER_VIEW_STICKER");
                    break;
                case TYPE_SOUND_EFFECT:
                    MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_REGISTER_VIEW_SOUND_EFFECT");
                    break;
                case TYPE_FONT:
                    MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_REGISTER_VIEW_FONT");
                    break;
            }
        }
    }

    /**
     * Returns null whenever no ad is available and starts a reload instead; otherwise it releases
     * the previous ad and returns the next one from the batch.
     */
    public NativeAd getNextNativeAd() {
        NativeAd ad = null;
        if (ad_number > 0) {
            ad_number--;
            if (this.ad != null) {
                this.ad.unregisterView();
                this.ad = null;
            }
            int listIndex = -1;
            if (nativeAds != null && nativeAds.size() > 0) {
                // The index walks the list forwards as the counter falls: with 2 ads, the first
                // call lowers ad_number to 1 and gives index 2-1-1=0, and the second lowers it to
                // 0 and gives index 1.
                listIndex = nativeAds.size() - ad_number - 1;
                switch (listIndex) {
                    case 0:
                        MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_INDEX_1");
                        break;
                    case 1:
                        MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_INDEX_2");
                        break;
                    case 2:
                        MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_INDEX_3");
                        break;
                    case 3:
                        MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_INDEX_4");
                        break;
                    case 4:
                        MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_INDEX_5");
                        break;
                    case 5:
                        MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_INDEX_6");
                        break;
                    default:
                        MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_INDEX_6PLUS");
                        break;
                }
                this.ad = nativeAds.get(listIndex);
                // Taking the last ad starts a refill right away, while this ad is still returned
                // to the caller.
                if (ad_number == 0) {
                    listNativeAdsManager.loadAds();
                    setIsLoaded(false);
                }
                // Each served ad gets a listener that reports clicks only.
                this.ad.setAdListener(new AbstractAdListener() {
                    @Override
                    public void onAdClicked(Ad ad) {
                        super.onAdClicked(ad);
                        MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_ONCLICK_FACEBOOK");
                    }
                });
                ad = this.ad;
            } else {
                // Reached when the counter is positive but no ads were collected, as after a load
                // with ads disabled.
                MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_LOWER_0_THEN_LOADADS_1");
                listNativeAdsManager.loadAds();
                setIsLoaded(false);
            }
        } else {
            // Counter exhausted: nothing is returned and a reload is requested.
            MobclickAgent.onEvent(mContext, "FACEBOOK_MATERIAL_ADS_GETNEXT_LOWER_0_THEN_LOADADS_2");
            listNativeAdsManager.loadAds();
            setIsLoaded(false);
        }
        return ad;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Falls back to defautlId when id is null or empty.
     */
    private String getAdId(String id, String defautlId) {
        return id == null || id.equals("") ? defautlId : id;
    }

}
