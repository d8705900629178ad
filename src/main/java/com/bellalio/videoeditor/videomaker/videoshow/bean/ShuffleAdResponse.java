/*
 * Gson fills the private fields by reflection, matching each JSON key to a field name spelled
 * exactly as written here, since no annotation renames them; renaming a field silently drops that
 * key from parsing. The getters hand back what was parsed and nothing else, so a key missing from
 * the reply leaves its list or string null and its int 0.
 */
package com.bellalio.videoeditor.videomaker.videoshow.bean;

import android.text.TextUtils;

import com.bellalio.videoeditor.videomaker.videoshow.ads.AdItem;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * The global ad configuration: for each placement the ordered list of ad networks to try, plus
 * the feature switches ("0" on).
 */
public class ShuffleAdResponse {

    /**
     * Each placement list keeps the order the server sent; any of them is null when the reply
     * lacks the key, so a caller must check before iterating.
     */
    private List<AdItem> incentiveAdList;
    private List<AdItem> materialIncentiveStoreAdList;
    private List<AdItem> incentive1080pSuportAdChannels;
    private List<AdItem> exitAdList;
    private List<AdItem> materialStoreAdList;
    private List<AdItem> materialListStoreAdList;
    private List<AdItem> stickerAdList;
    private List<AdItem> studioAdList;
    private List<AdItem> shareAdList;
    private List<AdItem> appFeaturedSuportAdChannelsList;
    private List<AdItem> chargLockAppFeaturedSuportAdChannelsList;
    private List<AdItem> lockAdList;
    private List<AdItem> lockIncentiveAdList;
    /**
     * A switch absent from the reply is null here, which is not equal to "0".
     */
    private String materialpro_status;
    private String app_featured_status;
    private String charglock_app_featured_status;
    /**
     * Missing from the reply reads as 0, the same as an explicit 0 from the server.
     */
    private int exitappChooseStatus;

    /**
     * Parses a reply or a saved copy of one. Returns null for an empty or unreadable text, so the
     * callers fall back to the default configuration.
     */
    public static ShuffleAdResponse parseShuffleInfo(String json) {
        // TextUtils.isEmpty catches both null and "", so Gson never sees an empty text here.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A new Gson per call keeps no state between parses; a type mismatch, such as a string
            // where a list is expected, throws JsonSyntaxException, which is a JsonParseException
            // and lands in the catch below.
            return new Gson().fromJson(json, ShuffleAdResponse.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The getters return the parsed list itself, so a caller that edits the list edits this
     * object's copy.
     */
    public List<AdItem> getIncentiveAdList() {
        return incentiveAdList;
    }

    public List<AdItem> getMaterialIncentiveStoreAdList() {
        return materialIncentiveStoreAdList;
    }

    public List<AdItem> getIncentive1080pSuportAdChannels() {
        return incentive1080pSuportAdChannels;
    }

    public List<AdItem> getExitAdList() {
        return exitAdList;
    }

    public List<AdItem> getMaterialStoreAdList() {
        return materialStoreAdList;
    }

    public List<AdItem> getMaterialListStoreAdList() {
        return materialListStoreAdList;
    }

    public List<AdItem> getStickerAdList() {
        return stickerAdList;
    }

    public List<AdItem> getStudioAdList() {
        return studioAdList;
    }

    public List<AdItem> getShareAdList() {
        return shareAdList;
    }

    public List<AdItem> getAppFeaturedSuportAdChannelsList() {
        return appFeaturedSuportAdChannelsList;
    }

    public List<AdItem> getChargLockAppFeaturedSuportAdChannelsList() {
        return chargLockAppFeaturedSuportAdChannelsList;
    }

    public List<AdItem> getLockAdList() {
        return lockAdList;
    }

    public List<AdItem> getLockIncentiveAdList() {
        return lockIncentiveAdList;
    }

    public String getMaterialpro_status() {
        return materialpro_status;
    }

    public String getApp_featured_status() {
        return app_featured_status;
    }

    public String getCharglock_app_featured_status() {
        return charglock_app_featured_status;
    }

    public int getExitappChooseStatus() {
        return exitappChooseStatus;
    }
}
