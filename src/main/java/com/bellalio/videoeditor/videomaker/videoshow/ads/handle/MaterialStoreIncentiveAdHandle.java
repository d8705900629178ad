package com.bellalio.videoeditor.videomaker.videoshow.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdConfig;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdItem;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdTrafficControl;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiDuAdMaterialDialog;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiAdMaterialDialog;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookAdMaterialDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * Tries one pro-material incentive ad channel per initAd call, moving mAdListIndex on after each try. Each
 * channel's ad class calls initAd again when its load fails, so the channels are tried in turn
 * until one loads or the list ends. It keeps the application context, so the singleton holds no
 * activity.
 */
public class MaterialStoreIncentiveAdHandle {
    private static MaterialStoreIncentiveAdHandle mMaterialStoreIncentiveAdHandle = null;
    private Context mContext = null;
    private List<AdItem> mAdChannel;
    private int mAdListIndex = 0;

    private MaterialStoreIncentiveAdHandle() {
        this.mContext = VideoEditorApplication.applicationContext;
    }

    public static MaterialStoreIncentiveAdHandle getInstance() {
        if (mMaterialStoreIncentiveAdHandle == null) {
            mMaterialStoreIncentiveAdHandle = new MaterialStoreIncentiveAdHandle();
        }
        return mMaterialStoreIncentiveAdHandle;
    }

    /**
     * True once any of the pro-material incentive channels holds a loaded ad, so the material
     * screens can offer the unlock-by-ad entry.
     */
    public boolean isAdSuccess() {
        return BaiDuAdMaterialDialog.getInstance().isLoaded()
                || FaceBookAdMaterialDialog.getInstace().isLoaded()
                || BatMobiAdMaterialDialog.getInstance().isLoaded();
    }

    /**
     * Throws if the index has run past the list; initAd checks the bound first.
     */
    private String getAdChannelName() {
        return getAdChannel().get(getAdListIndex()).getName();
    }

    /**
     * Once the index has run past the list, the first entry's id is used.
     */
    private String getAdChannelId() {
        int index;
        if (getAdListIndex() >= getAdChannel().size()) {
            index = 0;
        } else {
            index = getAdListIndex();
        }

        return getAdChannel().get(index).getAd_id();
    }

    public int getAdListIndex() {
        return mAdListIndex;
    }

    public void setAdListIndex(int mAdListIndex) {
        this.mAdListIndex = mAdListIndex;
    }

    public void setAdChannel(List<AdItem> adChannel) {
        mAdChannel = upData(adChannel);
    }

    public List<AdItem> getAdChannel() {
        // A null, empty or single-entry list gets one entry per AdConfig.INCENTIVE_MATERIAL_ADS name, each
        // with an empty id, appended in place.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.INCENTIVE_MATERIAL_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.INCENTIVE_MATERIAL_ADS[i]);
                adItem.setAd_id("");
                mAdChannel.add(adItem);
            }
        }
        return mAdChannel;
    }

    public void initAd() {
        // Stops after every channel has been tried. With no list set, the default array gives the
        // bound.
        if (mAdChannel != null && getAdListIndex() >= mAdChannel.size()) {
            return;
        }
        final String adName;
        if (mAdChannel == null) {
            if (getAdListIndex() >= AdConfig.INCENTIVE_MATERIAL_ADS.length) {
                return;
            }
            adName = AdConfig.INCENTIVE_MATERIAL_ADS[getAdListIndex()];
        } else {
            adName = getAdChannelName();
        }
        MobclickAgent.onEvent(mContext, "ADS_MATERIAL_INCENTIVE_INIT", "初始化广告为 ：" + adName);
        LogUtil2.logInfo("video_show_ad_log", "获取pro素材激励广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adName);
        // The loader runs later on the main thread; the channel id is taken and the index moved
        // here, so two initAd calls before it runs pick consecutive channels.
        final String adId = getAdChannelId();
        // Moves on even when no name matched, so an unknown channel is passed over.
        setAdListIndex(getAdListIndex() + 1);
        Handler mainHandler = new Handler(mContext.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                if (adName.equals("BAIDU")) {
                    BaiDuAdMaterialDialog.getInstance().initAds(mContext, adId);
                } else if (adName.equals("FACEBOOK")) {
                    FaceBookAdMaterialDialog.getInstace().initNativeAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), adId);
                } else if (adName.equals("BATMOBI")) {
                    BatMobiAdMaterialDialog.getInstance().initAds(mContext, adId);
                }
            }
        });
    }

    /**
     * Null or empty input gives null, so getAdChannel later fills a fresh default list. If the
     * first two entries share a name, the second is removed and the first is appended again:
     * [A(id1), A(id2), B] becomes [A(id1), B, A(id1)]. The input list is changed in place.
     */
    private List<AdItem> upData(List<AdItem> adItem) {
        List<AdItem> mAdItemTemps = null;
        AdItem temp = null;
        if (adItem != null && adItem.size() != 0) {
            for (int i = 0; i < adItem.size(); i++) {
                if (i == 0) {
                    temp = adItem.get(0);
                } else if (i == 1) {
                    if (adItem.get(1).getName().equals(temp.getName())) {
                        adItem.remove(1);
                        adItem.add(temp);
                    }
                }
            }
            mAdItemTemps = new ArrayList<>();
            mAdItemTemps.addAll(adItem);
        }
        return mAdItemTemps;
    }

}
