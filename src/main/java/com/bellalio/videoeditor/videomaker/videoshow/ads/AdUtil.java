/*
 * Builds the title shown on an ad: the original title when ad names are hidden outside debug mode,
 * otherwise a label made from the ad network and the tail of its placement id.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;

import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.xvideostudio.videoeditor.activity.Tools;

public class AdUtil {
    private static final boolean isShowAdName = false;

    /**
     * 根据渠道设置标题
     *
     * @param context context
     * @param adstitle ads_title 原来标题
     * @param ads_type 渠道
     * @param positionid 广告位id
     * @return 处理后的标题
     */
    public static String showAdNametitle(Context context, String adstitle, String ads_type, String positionid) {
        // Names stay hidden only when not in debug mode and the setting hides them; a null or
        // empty title becomes "". Otherwise, facebook with id "12_34" gives "facebook==34" and
        // admob with "x/y/56" gives "admob==56". An id without the separator is kept whole,
        // because lastIndexOf returns -1 and substring then starts at 0.
        if (!Tools.isDebugMode(context) && AppSettings.isAdNameHidden(context)) {
            if (adstitle == null || adstitle.equals("")) {
                adstitle = "";
            }

        } else {
            if (ads_type.equals("facebook")) {
                int index = positionid.lastIndexOf("_");
                positionid = positionid.substring(index + 1, positionid.length());
            }
            if (ads_type.equals("admob")) {
                int index = positionid.lastIndexOf("/");
                positionid = positionid.substring(index + 1, positionid.length());
            }
            adstitle = ads_type + "==" + positionid;
        }
        return adstitle;
    }
}
