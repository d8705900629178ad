/*
 * Keeps a list of app-wall channel names, taken as given from setAdChannel or filled from
 * AdConfig.HOME_APP_WALL when the list is null or empty. initAd reads the name at mAdListIndex and
 * only logs it. It then stores a fixed channel string through AppSettings whatever that name is,
 * and it never advances the index.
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

public class HomeWallAdHandle {
    private static HomeWallAdHandle mExitAdHandle = null;
    private Context mContext = null;
    private List<AdItem> mAdChannel;
    private int mAdListIndex = 0;

    private HomeWallAdHandle() {
        this.mContext = VideoEditorApplication.applicationContext;
    }

    public static HomeWallAdHandle getInstance() {
        if (mExitAdHandle == null) {
            mExitAdHandle = new HomeWallAdHandle();
        }
        return mExitAdHandle;
    }

    private String getAdChannelName() {
        return getAdChannel().get(getAdListIndex()).getName();
    }

    private String getAdChannelId() {
        int index;
        // An index past the end falls back to the first entry's id.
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
        // The list is stored without reordering or copying, so later changes to the caller's list
        // show here too.
        mAdChannel =adChannel;
    }

    public List<AdItem> getAdChannel() {
        // A one-entry list is kept as it is, and only a null or empty list gets the config names.
        if (mAdChannel == null || mAdChannel.size() == 0) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.HOME_APP_WALL.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.HOME_APP_WALL[i]);
                adItem.setAd_id("");
                mAdChannel.add(adItem);
            }
        }
        return mAdChannel;
    }

    public void initAd() {
        String adName;
        // With no list, an index at or past HOME_APP_WALL's length returns before anything is
        // written to settings.
        if (mAdChannel == null) {
            if (getAdListIndex() >= AdConfig.HOME_APP_WALL.length) {
                return;
            }
            adName = AdConfig.HOME_APP_WALL[getAdListIndex()];
        } else {
            // The index must be below the list size here, since getAdChannelName does no bounds
            // check.
            adName = getAdChannelName();
        }
        LogUtil2.logDebug("wall","首页应用墙配比：" + adName);
        // This is written on every call that reaches this point, whatever adName holds.
        AppSettings.setAppWallChannel(mContext,"MOBVISTA");

    }

}
