/*
 * Pools Facebook native ads for the export incentive placement, the one reported to analytics
 * under the 1080P events. initNativeAd records the context, fixes the placement id and starts a
 * NativeAdsManager load of up to five ads. onAdsLoaded queues each unique ad in FIFO order and
 * chains an icon preload into a cover preload for each. getNextNativeAd serves one ad per call,
 * releases the one served before and reloads when the queue runs out. onAdError resets the loaded
 * state and hands off to ExportAdHandle.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.ExportAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.service.AdsService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.xvideostudio.videoeditor.activity.Tools;

import java.util.ArrayDeque;
import java.util.Deque;

public class FaceBookNativeAdExport implements NativeAdsManager.Listener {
    private static final String TAG = "exportAd";
    private final String PLACEMENT_ID_LABS = "YOUR_FACEBOOK_PLACEMENT_ID" ;
    private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID" ;
    private final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID" ;
    /**
     * Built on the first getInstace call; all users of getInstace share its queue, manager and
     * flags.
     */
    private  static FaceBookNativeAdExport  mFaceBookNativeAd=null;
    /**
     * Requested ad count; a batch may deliver fewer, since onAdsLoaded uses
     * getUniqueNativeAdCount.
     */
    private final int AD_NUMBER = 5;
    private NativeAdsManager listNativeAdsManager = null;
    /**
     * True until the first callback, so an empty-queue getNextNativeAd before then requests
     * nothing; load requests set it, and onAdsLoaded and onAdError clear it.
     */
    private boolean isLoading=true;
    /**
     * Filled at the tail by onAdsLoaded, drained from the head by getNextNativeAd.
     */
    private Deque<NativeAd> mNativeAds=new ArrayDeque<NativeAd>();
    /**
     * The most recently served ad, unregistered when the next one is taken.
     */
    public NativeAd ad;
    private boolean isLoaded = false;
    public Material material;
    private Context mContext;
    private ImageSize mImageSize;
    /**
     * Fixed by the first initNativeAd call; later placement arguments have no effect.
     */
    public String mPalcementId = "";

    //广告有没有被点击
    public boolean isOnClicked = false;

    public FaceBookNativeAdExport(){
    }

    public static FaceBookNativeAdExport getInstace(){
        if(mFaceBookNativeAd==null){
            mFaceBookNativeAd=new FaceBookNativeAdExport();
        }
        return mFaceBookNativeAd;
    }

    /**
     * Context must be non-null. Only the first call constructs the manager with the then-current
     * placement; each call re-registers this listener and triggers a load. Example: an empty
     * palcementId on the first call yields PLACEMENT_ID_NORMAL.
     */
    public void initNativeAd(Context context, int palcement_id_version, String palcementId) {
        mContext = context;
        LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告初始化并加载物料");
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Height is width divided by two, so a 720-pixel-wide screen gives 720 by 360.
        int height = width / 2;
        mImageSize = new ImageSize(width, height);

        if(mPalcementId.equals("")) {
            mPalcementId = getAdId(palcementId, PLACEMENT_ID_NORMAL);
        }

        LogUtil2.logDebug(TAG,"FaceBookNativeAdExport.initNativeAd mPlacementId:"+mPalcementId);

        if (listNativeAdsManager==null){
            listNativeAdsManager  = new NativeAdsManager(context, mPalcementId, AD_NUMBER);
        }
        listNativeAdsManager.setListener(this);
        listNativeAdsManager.loadAds();
    }

    public int getCount(){
        return mNativeAds.size();
    }

    /**
     * Null comes back whenever the queue is empty; that path requests a load only when none is
     * pending.
     */
    public NativeAd getNextNativeAd() {
        LogUtil2.logDebug(TAG,"faceBook getNativeAd == "+mNativeAds.size());
        NativeAd nativeAd = null;
        if (getCount()>0){
            // Detaches the earlier served ad from its registered view before it is replaced.
            if(ad != null){
                ad.unregisterView();
                ad = null;
            }
            LogUtil2.logDebug(TAG,"FaceBookNativeAdExport get next ad sucess");
            ad = mNativeAds.pollFirst();

            // Emptying the queue here triggers an immediate refill, and marking isLoading keeps
            // the empty-queue branch from requesting again before the callback.
            if (getCount() == 0) {
                if (listNativeAdsManager != null) {
                    LogUtil2.logDebug(TAG,"face book get new 2");
                    listNativeAdsManager.setListener(this);
                    listNativeAdsManager.loadAds();
                    isLoading = true;
                }
            }

            // A click reports to analytics, sets isOnClicked and the app-wide isIncentiveAdClicked flag, and
            // starts AdsService.
            ad.setAdListener(new AbstractAdListener() {
                // Unlike the material store pool, analytics events are sent before the super call
                // and the click flags.
                @Override
                public void onAdClicked(Ad ad) {
                    // 埋点
                    MobclickAgent.onEvent(mContext,
                            "ADS_PAGE_1080P_FB_CLICK", DeviceInfo.getDeviceSummary());
                    MobclickAgent.onEvent(mContext,
                            "ADS_PAGE_1080P_CLICK", "FB");

                    super.onAdClicked(ad);
                    LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告点击");

                    isOnClicked = true;
                    VideoEditorApplication.isIncentiveAdClicked = true;
                    // Starts the service with the context kept by the latest initNativeAd.
                    Intent intent = new Intent(mContext, AdsService.class);
                    mContext.startService(intent);
                }
            });

            nativeAd = ad;
        }else{
            // At most one outstanding request: the empty-queue path waits for a callback to clear
            // isLoading.
            if(listNativeAdsManager != null && !isLoading) {
                LogUtil2.logDebug(TAG,"face book get another 2");
                listNativeAdsManager.setListener(this);
                listNativeAdsManager.loadAds();
                isLoading = true;
            }
        }
        return nativeAd;
    }

    @Override
    public void onAdsLoaded() {
        // 加载成功
        LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告加载成功");
        MobclickAgent.onEvent(mContext,
                "ADS_PAGE_1080P_FB_SUCCESS", DeviceInfo.getDeviceSummary());
        MobclickAgent.onEvent(mContext,
                "ADS_PAGE_1080P_SUCCESS", "FB");

        isLoading = false;
        setLoaded(true);
        // Bounds the loop so nextNativeAd is called once per unique ad.
        int adCount = listNativeAdsManager.getUniqueNativeAdCount();

        //预加载icon
        if(Tools.isDebugMode(VideoEditorApplication.getInstance())) {
            TimedToast.showText("开始预加载去水印facebook激励广告的图片");
        }
        for (int i = 0; i < adCount; i++) {
            NativeAd ad = listNativeAdsManager.nextNativeAd();
            mNativeAds.addLast(ad);
            // Captured up front so the icon callback can start the matching cover load.
            String ImageUrl = ad.getAdCoverImage().getUrl();
            // Failure, completion and cancellation of the icon load all start the cover load, so
            // each cover follows its icon.
            VideoEditorApplication.getInstance().loadImage(ad.getAdIcon().getUrl(), null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告icon预加载开始");
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告icon预加载结束");
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告icon预加载成功");
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告icon预加载取消");
                    loadImage(ImageUrl);
                }
            });
        }
    }

    /**
     * Requests a cover image and only logs the outcome; this class keeps no reference to the
     * result.
     */
    private void loadImage(String imageUrl){
        VideoEditorApplication.getInstance().loadImage(imageUrl, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告大图预加载开始");
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告大图预加载结束");
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告大图预加载成功");
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告大图预加载取消");
            }
        });
    }

    @Override
    public void onAdError(AdError error) {
        LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告加载失败");
        MobclickAgent.onEvent(mContext,
                "ADS_PAGE_1080P_FB_FAILED", error.getErrorMessage()+"="+DeviceInfo.getDeviceSummary());
        MobclickAgent.onEvent(mContext,
                "ADS_PAGE_1080P_FAILED", "FB");

        material = null;
        isLoading=false;
        setLoaded(false);
        LogUtil2.logDebug(TAG,"FaceBookNativeAdExport.onAdError errorCode:"+error.getErrorCode()+" errorMsg:"+error.getErrorMessage());
        ExportAdHandle.getInstance().initAd();
    }

    /**
     * Tracks only the last callback's outcome, so it can stay true after the queue is drained.
     */
    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public boolean isLoaded() {
        return isLoaded;
    }


    /**
     * Returns defalutId for a null or empty palcementId, else palcementId itself.
     */
    private String getAdId(String palcementId,String defalutId){
        return palcementId == null || palcementId.equals("") ? defalutId : palcementId;
    }


}
