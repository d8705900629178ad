/*
 * Chooses which app-wall channel name to save in AppSettings for the charge-lock screen.
 * setAdChannel keeps the server list as given, getAdChannel fills defaults from
 * AdConfig.POWER_APP_WALL when that list is null or empty, and initAd reads the name at the
 * current index and writes it. Callers pick a different channel only by calling setAdListIndex
 * before initAd.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads.handle;

import android.content.Context;

import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdConfig;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdItem;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the app-wall channel of the charge-lock screen by mAdListIndex and saves it, where the
 * charge-lock screen reads it (AppSettings.getAppWallChannel). Like HomeWallAdHandle, it never
 * moves the index forward.
 */
public class PowerWallAdHandle {
    private static PowerWallAdHandle mPowerWallAdHandle = null;
    private Context mContext = null;
    private List<AdItem> mAdChannel;
    private int mAdListIndex = 0;

    private PowerWallAdHandle() {
        // Takes the application context, so the singleton holds no activity.
        this.mContext = VideoEditorApplication.applicationContext;
    }

    public static PowerWallAdHandle getInstance() {
        if (mPowerWallAdHandle == null) {
            mPowerWallAdHandle = new PowerWallAdHandle();
        }
        return mPowerWallAdHandle;
    }

    /**
     * Throws if the index is past the list; initAd checks the bound before calling it.
     */
    private String getAdChannelName() {
        return getAdChannel().get(getAdListIndex()).getName();
    }

    public int getAdListIndex() {
        return mAdListIndex;
    }

    public void setAdListIndex(int mAdListIndex) {
        this.mAdListIndex = mAdListIndex;
    }

    public void setAdChannel(List<AdItem> adChannel) {
        // Kept as given, with no removal of repeated names; an empty list is filled in place later
        // by getAdChannel.
        mAdChannel = adChannel;
    }

    public List<AdItem> getAdChannel() {
        // Only a null or empty list gets the AdConfig.POWER_APP_WALL defaults.
        if (mAdChannel == null || mAdChannel.size() == 0) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.POWER_APP_WALL.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.POWER_APP_WALL[i]);
                adItem.setAd_id("");
                mAdChannel.add(adItem);
            }
        }
        return mAdChannel;
    }

    public void initAd() {
        String adName;
        // An index past the list returns without saving anything.
        if (mAdChannel == null) {
            // With no list set, both the bound and the name come from the defaults array, and
            // mAdChannel stays null.
            if (getAdListIndex() >= AdConfig.POWER_APP_WALL.length) {
                return;
            }
            adName = AdConfig.POWER_APP_WALL[getAdListIndex()];
        } else {
            // getAdChannel may first fill an empty list with the defaults, so an empty list set by
            // a caller acts like the defaults.
            if (getAdListIndex() >= getAdChannel().size()) {
                return;
            }
            adName = getAdChannelName();
        }
        LogUtil2.logDebug("wall", "充电锁屏应用墙配比：" + adName);
        // Each call that passes the bound check overwrites the name saved before.
        AppSettings.setAppWallChannel(mContext, adName);
    }

}
