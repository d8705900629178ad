package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.content.Context;

import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;

/**
 * Whether this install shows ads at all: the same gate under which AdsInitUtil starts the ads.
 * Screens hide their ad entries and the install receivers grant no ad reward when it is false.
 */
public class AdAvailability {

    public static boolean isAvailable(Context context) {
        return !VideoEditorApplication.adsDisabled && VideoEditorApplication.isAdsSupported();
    }
}
