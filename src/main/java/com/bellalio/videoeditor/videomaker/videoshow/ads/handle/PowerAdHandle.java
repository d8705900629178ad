package com.bellalio.videoeditor.videomaker.videoshow.ads.handle;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdConfig;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdItem;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdMobForPowerInstallAd;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AppSntAdPower;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiDuPowerNativeAd;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * Tries one charge-lock ad channel per initAd call, moving mAdListIndex on after each try: first
 * the incentive channels (loaded as incentive ads), then the plain lock channels. Each channel's ad
 * class calls initAd again when its load fails. When every channel has failed the round is over:
 * isOver() turns true and "power_ad_updata" is broadcast, so an open charge-lock screen shows its
 * discover content instead. It keeps the application context, so the singleton holds no activity.
 */
public class PowerAdHandle {
    private static PowerAdHandle mPowerAdHandle = null;
    private Context mContext = null;
    private List<AdItem> mLockAdChannel;
    private List<AdItem> mLockIncentiveAdChannel;
    private int mAdListIndex = 0;
    /**
     * True from the first initAd of a round until the round is over or OnDeCacheData drops it.
     */
    private boolean isAdInit = false;
    private boolean isOver = false;

    private PowerAdHandle() {
        this.mContext = VideoEditorApplication.applicationContext;
    }

    public static PowerAdHandle getInstance() {
        if (mPowerAdHandle == null) {
            mPowerAdHandle = new PowerAdHandle();
        }
        return mPowerAdHandle;
    }

    public int getAdListIndex() {
        return mAdListIndex;
    }

    public void setAdListIndex(int mAdListIndex) {
        this.mAdListIndex = mAdListIndex;
    }

    public boolean isOver() {
        return isOver;
    }

    public void setOver(boolean over) {
        this.isOver = over;
    }

    public boolean isAdInit() {
        return isAdInit;
    }

    public void setLockAdChannel(List<AdItem> adChannel) {
        mLockAdChannel = adChannel;
    }

    public void setLockIncentiveAdChannel(List<AdItem> adChannel) {
        mLockIncentiveAdChannel = adChannel;
    }

    /**
     * A null or empty list gets one entry per AdConfig.POWER_ADS name, each with an empty id.
     */
    private List<AdItem> getLockAdChannel() {
        if (mLockAdChannel == null || mLockAdChannel.size() == 0) {
            mLockAdChannel = new ArrayList<>();
            for (int i = 0; i < AdConfig.POWER_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.POWER_ADS[i]);
                adItem.setAd_id("");
                mLockAdChannel.add(adItem);
            }
        }
        return mLockAdChannel;
    }

    /**
     * Without a list from the server there is no incentive channel.
     */
    private List<AdItem> getLockIncentiveAdChannel() {
        if (mLockIncentiveAdChannel == null) {
            mLockIncentiveAdChannel = new ArrayList<>();
        }
        return mLockIncentiveAdChannel;
    }

    public void initAd() {
        isAdInit = true;
        final int incentiveCount = getLockIncentiveAdChannel().size();
        if (getAdListIndex() >= incentiveCount + getLockAdChannel().size()) {
            // Every channel has been tried and none loaded.
            isAdInit = false;
            isOver = true;
            LogUtil2.logInfo("video_show_ad_log", "充电锁屏广告渠道已全部尝试");
            mContext.sendBroadcast(new Intent("power_ad_updata"));
            return;
        }
        final boolean isIncentive = getAdListIndex() < incentiveCount;
        final AdItem adItem = isIncentive ? getLockIncentiveAdChannel().get(getAdListIndex())
                : getLockAdChannel().get(getAdListIndex() - incentiveCount);
        final String adName = adItem.getName();
        MobclickAgent.onEvent(mContext, "ADS_CHARGE_INIT", "初始化广告为 ：" + adName);
        LogUtil2.logInfo("video_show_ad_log", "获取充电锁屏广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adName + "激励=" + isIncentive);
        // The loader runs later on the main thread; the index is moved here, so two initAd calls
        // before it runs pick consecutive channels.
        setAdListIndex(getAdListIndex() + 1);
        Handler mainHandler = new Handler(mContext.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                int incentive = isIncentive ? 1 : 0;
                if (adName.equals("BAIDU")) {
                    BaiDuPowerNativeAd.getInstance().initAds(mContext, adItem.getAd_id(), incentive);
                } else if (adName.equals("APPSNT")) {
                    AppSntAdPower.getInstance().initAds(mContext, adItem.getAd_id(), incentive);
                } else if (adName.equals("ADMOB")) {
                    AdMobForPowerInstallAd.getInstance().initAds(mContext, adItem.getAd_id(), incentive);
                } else {
                    initAd();
                }
            }
        });
    }

    /**
     * Drops the state of the round just shown, so the next initAd starts a new round.
     */
    public void OnDeCacheData() {
        isAdInit = false;
        mAdListIndex = 0;
        isOver = false;
    }
}
