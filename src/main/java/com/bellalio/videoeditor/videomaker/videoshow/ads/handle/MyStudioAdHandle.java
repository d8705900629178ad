package com.bellalio.videoeditor.videomaker.videoshow.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdConfig;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdItem;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdTrafficControl;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdMyDraft;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdMyVideo;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiMyStudio;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookNativeAdForMyStudio;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * Tries one my-studio ad channel per initAd call, moving mAdListIndex on after each try. Each
 * channel's ad class calls initAd again when its load fails, so the channels are tried in turn
 * until one loads or the list ends. It keeps the application context, so the singleton holds no
 * activity.
 */
public class MyStudioAdHandle {
    private static MyStudioAdHandle mMyStudioAdHandle = null;
    private Context mContext = null;
    private List<AdItem> mAdChannel;
    private int mAdListIndex = 0;
    /**
     * Set when the Baidu channel is the one in use, so the studio screen reloads the Baidu ads when
     * it closes.
     */
    public boolean mBaiduAdShow = false;
    /**
     * The studio loads two Baidu ads (videos and drafts). Each one's failure sets its flag, and
     * the second failure moves the handle on to the next channel.
     */
    public boolean mBaiduMyVideoDraft = false;
    public boolean mBaiduMyVideoError = false;

    private MyStudioAdHandle() {
        this.mContext = VideoEditorApplication.applicationContext;
    }

    public static MyStudioAdHandle getInstance() {
        if (mMyStudioAdHandle == null) {
            mMyStudioAdHandle = new MyStudioAdHandle();
        }
        return mMyStudioAdHandle;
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
        // A null, empty or single-entry list gets one entry per AdConfig.MySTUDIO_ADS name, each
        // with an empty id, appended in place.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.MySTUDIO_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.MySTUDIO_ADS[i]);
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
            if (getAdListIndex() >= AdConfig.MySTUDIO_ADS.length) {
                return;
            }
            adName = AdConfig.MySTUDIO_ADS[getAdListIndex()];
        } else {
            adName = getAdChannelName();
        }
        MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT", "初始化广告为 ：" + adName);
        LogUtil2.logInfo("video_show_ad_log", "获取工作室广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adName);
        // The loader runs later on the main thread; the channel id is taken and the index moved
        // here, so two initAd calls before it runs pick consecutive channels.
        final String adId = getAdChannelId();
        setAdListIndex(getAdListIndex() + 1);
        Handler mainHandler = new Handler(mContext.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                if (adName.equals("BAIDU")) {
                    mBaiduAdShow = true;
                    mBaiduMyVideoDraft = false;
                    mBaiduMyVideoError = false;
                    BaiduAdMyVideo.getInstance().initAds(mContext, adId);
                    BaiduAdMyDraft.getInstance().initAds(mContext, adId);
                } else if (adName.equals("FACEBOOK")) {
                    FaceBookNativeAdForMyStudio.getInstace().initNativeAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(), adId);
                } else if (adName.equals("BATMOBI")) {
                    BatMobiMyStudio.getInstance().initAds(mContext, adId);
                } else {
                    // No loader for this name, so move on and try the next channel.
                    initAd();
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
