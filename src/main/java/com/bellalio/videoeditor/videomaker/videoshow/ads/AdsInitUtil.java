/*
 * Entry point for ad startup. initAllAds does nothing when ads are disabled or unsupported. For
 * any locale other than zh-CN it starts the AdTrafficControl config fetch and then runs
 * initFacebookAd, which records the placement-id version and registers Facebook test devices. For
 * zh-CN it only sets materialProStatus to 0.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.AdSettings;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Collection;

public class AdsInitUtil {
    /**
     * Set by initFacebookAd from the build flavor; it keeps its previous value, initially 1, when
     * no flavor check matches.
     */
    public static int placement_id_version = 1;
    public static final int PLACEMENT_ID_VERSION_NORMAL = 1;
    public static final int PLACEMENT_ID_VERSION_LABS = 2;
    public static final int PLACEMENT_ID_VERSION_LITE = 3;
    public static Boolean is_ads_init = false;


    /**
     * 初始化所有广告
     *
     * @param context 上下文
     */
    public static void initAllAds(Context context, Handler handler) {

        if (!VideoEditorApplication.adsDisabled) {
            if (VideoEditorApplication.isAdsSupported()) {
                String language = DeviceInfo.getLanguageCountry(context);
                // Locale string from DeviceInfo, compared exactly. The two checks exclude each
                // other, so each call takes exactly one path.
                if (!language.equals("zh-CN")) {
                    // The config fetch is started before the Facebook setup, on the same call.
                    AdTrafficControl.getInstace().getShuffleAdType(context, handler);
                    initFacebookAd(context, handler);
                }
                if (language.equals("zh-CN")) {
                    VideoEditorApplication.materialProStatus = 0;
                }
            }
        }
    }

    /*
    * Facebook初始化
    * context
    * */
    private static void initFacebookAd(Context context, Handler handler) {
        // Flavor checks run in order: normal, then beta, then lite. The first match sets the
        // version.
        if (VideoEditorApplication.isNormalVersion()) {
            placement_id_version = PLACEMENT_ID_VERSION_NORMAL;
        } else if (VideoEditorApplication.isBetaVersion()) {
            placement_id_version = PLACEMENT_ID_VERSION_LABS;
        } else if (VideoEditorApplication.isLiteVersion()) {
            placement_id_version = PLACEMENT_ID_VERSION_LITE;
        }

        // Device ids registered with the Facebook SDK through AdSettings.addTestDevices, so those
        // devices receive test ads.
        Collection<String> testDevices = new ArrayList<String>();
        testDevices.add("6b9f6beac96763fc0ce3165a85dafb10");
        testDevices.add("a4fb379a3515d2e5768e8fb071f7622f");
        testDevices.add("674046a59cdb8460272f8402e379db4a");
        testDevices.add("ba8234bd97f8a1cf17bad219f24601ff");
        testDevices.add("bf3eb0e3077a8fe9d1e65f2081af7b4f");
        testDevices.add("d3c7c583e3a0f61d7fe128798b7180e2");
        testDevices.add("a5bd8284134338bac5efa3eb8a917935");

        AdSettings.addTestDevices(testDevices);

    }
}
