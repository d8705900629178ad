/*
 * Hands out exit-screen ad channels one at a time from a process-wide list. Each initAd call reads
 * the channel at mAdListIndex, reports an analytics event and advances the index. It then posts
 * the matching ad loader to the main thread with that channel's id. The list comes from
 * setAdChannel after upData reorders it, or it is filled from AdConfig.EXITAPP_ADS with empty ids
 * when it is unset or holds fewer than two entries. Once the index passes the end, initAd does
 * nothing until setAdListIndex moves it back.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdConfig;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdItem;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdExitHome;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiAdExitHome;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FacebookAdExitHome;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class ExitAdHandle {
    private static ExitAdHandle mExitAdHandle = null;
    private Context mContext = null;
    private List<AdItem> mAdChannel;
    private int mAdListIndex = 0;

    private ExitAdHandle() {
        this.mContext = VideoEditorApplication.applicationContext;
    }

    public static ExitAdHandle getInstance() {
        if (mExitAdHandle == null) {
            mExitAdHandle = new ExitAdHandle();
        }
        return mExitAdHandle;
    }

    /**
     * There is no bounds check here, so callers must keep the index below the list size, as initAd
     * does.
     */
    private String getAdChannelName() {
        return getAdChannel().get(getAdListIndex()).getName();
    }

    private String getAdChannelId() {
        int index;
        // Past the end of the list, the first entry's id is used instead.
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
        // A null, empty or one-entry list gets every name from EXITAPP_ADS appended, with the
        // single entry kept first; for example [X] becomes [X, c0, c1, ...].
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.EXITAPP_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.EXITAPP_ADS[i]);
                adItem.setAd_id("");
                mAdChannel.add(adItem);
            }
        }
        return mAdChannel;
    }

    public void initAd() {
        // getAdChannel() fills a short list before its size is read, so a one-entry list is
        // measured after the config names are added.
        if (mAdChannel != null && getAdListIndex() >= getAdChannel().size()) {
            return;
        }
        String adName;
        // With no list yet, the name comes straight from the config array. getAdChannelId below
        // then builds the list, so later calls take the else branch.
        if (mAdChannel == null) {
            if (getAdListIndex() >= AdConfig.EXITAPP_ADS.length) {
                return;
            }
            adName = AdConfig.EXITAPP_ADS[getAdListIndex()];
        } else {
            adName = getAdChannelName();
        }

        MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT_HOME", "初始化广告为 ：" + adName);
        LogUtil2.logInfo("video_show_ad_log", "获取退出广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adName);
        // The loader runs later on the main thread; the channel id is taken and the index moved
        // here, so two initAd calls before it runs pick consecutive channels.
        final String adId = getAdChannelId();
        setAdListIndex(getAdListIndex() + 1);
        Handler mainHandler = new Handler(mContext.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                // A name matching none of the three strings loads nothing, though the index has
                // already moved on.
                if (adName.equals("BAIDU")) {
                    BaiduAdExitHome.getInstance().initAds(mContext, adId);
                } else if (adName.equals("FACEBOOK")) {
                    FacebookAdExitHome.getInstance().initNativeAd(mContext, adId);
                } else if (adName.equals("BATMOBI")) {
                    BatMobiAdExitHome.getInstance().initAds(mContext, adId);
                }
            }
        });
    }

    /**
     * The list must be non-null; it is changed in place and a copy is returned. When the first two
     * entries share a name, the second is dropped and the first is appended again, so [A1, A2, B]
     * becomes [A1, B, A1].
     */
    private List<AdItem> upData(List<AdItem> adItem) {
        AdItem temp = null;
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
        List<AdItem> mAdItemTemps = new ArrayList<>();
        mAdItemTemps.addAll(adItem);
        return mAdItemTemps;
    }

}
