/*
 * Loads one native ad from the welriren Mnt SDK for the exit dialog and binds it into the dialog's
 * views. getInstance lazily creates one shared instance plus two image-loader option sets, one for
 * the cover and one for the icon. initAds requests a single 320x200 ad without waiting for it. On
 * success it stores the batch and its first ad, calls the inherited one-argument initAds, marks
 * itself loaded and sends analytics events. On an empty batch or an error it marks itself unloaded
 * and asks ExitAdHandle to try another source. fillAds later copies the stored ad into the given
 * views.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welriren.Ad;
import com.welriren.AdError;
import com.welriren.IAdListener;
import com.welriren.MntAdType;
import com.welriren.MntBuild;
import com.welriren.MntLib;
import com.welriren.MntNative;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.ExitAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;

import java.util.List;

/**
 * batmobi库存 退出广告: the first ad of a loaded batch, bound into the exit dialog by fillAds.
 */
public class BatMobiAdExitHome extends BaseExitHomeAds {
    private static final String TAG = "ExitHome";

    public static final String ID_NORMAL = "YOUR_BATMOBI_EXIT_HOME_NORMAL_ID";
    public static final String ID_LITE = "YOUR_BATMOBI_EXIT_HOME_LITE_ID";

    /**
     * Built once in getInstance; the constructor is private, so any instance already has both
     * option sets before fillAds runs.
     */
    private static DisplayImageOptions mOptions;
    private static DisplayImageOptions mIconOptions;

    private static BatMobiAdExitHome sBatMobiAdExitHome;

    private Context mContext;
    private String mBatMobiID = "";
    /**
     * Both hold the batch and first ad of the last successful load. The failure paths never clear
     * them, so they survive a later failed load.
     */
    private MntNative mBatNativeAd;
    private Ad mAd;

    private BatMobiAdExitHome() {
    }

    /**
     * Creates the single instance on the first call. It also builds each option set that is still
     * null, based on the exit_empty_photo and bg_add_emptyicon drawables.
     */
    public static BatMobiAdExitHome getInstance() {
        if (sBatMobiAdExitHome == null) {
            sBatMobiAdExitHome = new BatMobiAdExitHome();
        }
        if (mOptions == null) {
            mOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.exit_empty_photo, true, true, true);
        }
        if (mIconOptions == null) {
            mIconOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.bg_add_emptyicon, true, true, true);
        }
        return sBatMobiAdExitHome;
    }

    /**
     * 初始化并加载物料. The ad id is fixed by the first call that resolves a non-empty value; a null
     * or empty id falls back to the edition default. Any exception is printed and swallowed.
     */
    public void initAds(Context context, String id) {
        try {
            mContext = context;
            // The default comes from the inherited getUnitId, given the normal and lite ids.
            String defaultID = getUnitId(ID_NORMAL, ID_LITE);
            LogUtil2.logInfo("video_show_ad_log", "batMobi退出广告初始化并加载物料");
            // Example: a first call with id "" stores the default id; a later call with id "abc"
            // keeps that default, because mBatMobiID is no longer empty.
            mBatMobiID = mBatMobiID.equals("") ? getAdId(id, defaultID) : mBatMobiID;
            LogUtil2.logDebug(TAG, id + "== batMobiExit init = " + mBatMobiID);

            MntBuild.Builder builder = new MntBuild.Builder(context, mBatMobiID, MntAdType.NATIVE.getType(), new IAdListener() {
                @Override
                public void onAdLoadFinish(Object adObject) {
                    // Counts as success only when the object is an MntNative holding at least one
                    // ad. A null result, another type or an empty list all take the fallback path.
                    if (adObject != null && adObject instanceof MntNative
                            && ((MntNative) adObject).getAds().size() > 0) {
                        LogUtil2.logInfo("video_show_ad_log", "batMobi退出广告加载成功");
                        mBatNativeAd = (MntNative) adObject;
                        mAd = mBatNativeAd.getAds().get(0);
                        // Builds the dialog around the new ad before it counts as loaded.
                        initAds(mContext);
                        setIsLoaded(true);
                        MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_BM_SUCCESS");
                        MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_SUCCESS", "BM");
                        MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT_BATMOBI_SUCCESS", DeviceInfo.getDeviceSummary());
                    } else {
                        LogUtil2.logInfo("video_show_ad_log", "batMobi退出广告获取的物料为零");
                        setIsLoaded(false);
                        MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_BM_FAILED", "zero");
                        MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_FAILED", "BM");
                        //初始化另外广告
                        ExitAdHandle.getInstance().initAd();
                    }
                }

                @Override
                public void onAdError(AdError adError) {
                    LogUtil2.logInfo("video_show_ad_log", "batMobi退出广告加载失败==" + adError.getMsg());
                    setIsLoaded(false);
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_BM_FAILED", adError.getMsg());
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_FAILED", "BM");
                    MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT_BATMOBI_FAILED", adError.getMsg() + "=(" + DeviceInfo.getDeviceSummary() + ")");
                    //初始化另外广告
                    ExitAdHandle.getInstance().initAd();
                }

                @Override
                public void onAdShowed() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdClicked() {
                    LogUtil2.logInfo("video_show_ad_log", "batMobi退出广告点击");
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_BM_CLICK");
                    MobclickAgent.onEvent(mContext, "ADS_EXIT_ONCLICK_BATMOBI_SUCCESS", DeviceInfo.getDeviceSummary());
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_CLICK", "BM");
                }
            }).setAdsNum(1).setCreatives("320x200");
            // The load runs in the background and results arrive only through the listener above.
            // An exception while building or starting it is caught below, so no fallback source is
            // started in that case.
            MntLib.load(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void fillAds(ImageView cover, ImageView icon, TextView description, TextView title,
                           Button action, LinearLayout chooseRl, LinearLayout contentLl) {
        // Does nothing until an ad has loaded.
        if (mAd != null) {
            // The cover is set only when the ad has a 320x200 creative; otherwise the cover view
            // is left as it was.
            List<String> creatives = mAd.getCreatives("320x200");
            if (creatives != null && creatives.size() > 0) {
                VideoEditorApplication.getImageLoader().displayImage(creatives.get(0), cover, mOptions);
            }
            VideoEditorApplication.getImageLoader().displayImage(mAd.getIcon(), icon, mIconOptions);
            // The title goes through AdUtil.showAdNametitle with the source tag "BM" and the
            // current ad id.
            title.setText(AdUtil.showAdNametitle(mContext, mAd.getName(), "BM", mBatMobiID));
            description.setText(mAd.getDescription());
            action.setText(mContext.getResources().getString(R.string.install));
            // mBatNativeAd is set together with mAd on success, so it is non-null whenever this
            // branch runs.
            mBatNativeAd.registerView(contentLl, mAd);
        }
    }

    /**
     * Treats null and empty alike, so either one yields the default.
     */
    private String getAdId(String adId, String defaultAdId) {
        return adId == null || adId.equals("") ? defaultAdId : adId;
    }
}
