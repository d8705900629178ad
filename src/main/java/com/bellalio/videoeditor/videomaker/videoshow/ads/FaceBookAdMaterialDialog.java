/*
 * Keeps one shared pool of Facebook native ads for the material store incentive placement.
 * initNativeAd stores the context, settles the placement id and asks a NativeAdsManager for up to
 * five ads. onAdsLoaded moves every unique ad into a FIFO deque and preloads each icon, then its
 * cover image, through the application image loader. getNextNativeAd hands ads out one at a time,
 * unregistering the previous one and requesting a new batch once the deque is empty. onAdError
 * clears the loaded state and passes control to MaterialStoreIncentiveAdHandle.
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
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreIncentiveAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.service.AdsService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.xvideostudio.videoeditor.activity.Tools;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * facebook native
 */
public class FaceBookAdMaterialDialog implements NativeAdsManager.Listener {
    private static final String TAG = "MaterialDialog";
    private final String PLACEMENT_ID_LABS = "";
    private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID";
    /**
     * Created lazily by getInstace, so every caller of getInstace shares one deque, one manager
     * and one set of flags.
     */
    private  static FaceBookAdMaterialDialog  mFaceBookNativeAd=null;
    /**
     * Number of ads requested per load; onAdsLoaded reads getUniqueNativeAdCount, so a batch can
     * hold fewer.
     */
    private final int AD_NUMBER = 5;
    private NativeAdsManager listNativeAdsManager = null;
    /**
     * Starts true, so before the first onAdsLoaded or onAdError an empty-deque call to
     * getNextNativeAd starts no load; each load request sets it and both callbacks clear it.
     */
    private boolean isLoading=true;
    /**
     * onAdsLoaded appends at the tail and getNextNativeAd takes from the head.
     */
    private Deque<NativeAd> mNativeAds=new ArrayDeque<NativeAd>();
    /**
     * The ad last handed out; getNextNativeAd unregisters it before replacing it.
     */
    public NativeAd ad;
    private boolean isLoaded = false;
    public Material material;
    private Context mContext;
    private ImageSize mImageSize;
    /**
     * Once non-empty this is kept, so later initNativeAd calls ignore their placement argument.
     */
    public String mPalcementId = "";

    //广告有没有被点击
    public boolean isOnClicked = false;

    public FaceBookAdMaterialDialog(){
    }

    public static FaceBookAdMaterialDialog getInstace(){
        if(mFaceBookNativeAd==null){
            mFaceBookNativeAd=new FaceBookAdMaterialDialog();
        }
        return mFaceBookNativeAd;
    }

    /**
     * Needs a non-null context. The manager is built only on the first call, with the placement id
     * chosen then; later calls reuse it and only re-register this listener and reload. Example: a
     * first call with palcementId null sets mPalcementId to PLACEMENT_ID_NORMAL.
     */
    public void initNativeAd(Context context, int palcement_id_version, String palcementId) {
        LogUtil2.logDebug(TAG, "faceBook.initNativeAd palcement_id_version:" + palcement_id_version);
        mContext = context;
        LogUtil2.logInfo("video_show_ad_log", "facebook素材激励广告初始化并加载物料");
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Half the screen width, so a 1080-pixel-wide screen gives an ImageSize of 1080 by 540.
        int height = width / 2;
        mImageSize = new ImageSize(width, height);
        if(mPalcementId.equals("")) {
            mPalcementId = getAdId(palcementId, PLACEMENT_ID_NORMAL);
        }
        LogUtil2.logDebug(TAG,"faceBook.initNativeAd mPlacementId:"+mPalcementId);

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
     * Returns null when the deque is empty; in that case it starts a load only if none is already
     * pending.
     */
    public NativeAd getNextNativeAd() {
        LogUtil2.logDebug(TAG,"faceBook getNativeAd == "+mNativeAds.size());
        NativeAd nativeAd = null;
        if (getCount()>0){
            // Releases the view registration of the previously served ad before the next one takes
            // its place.
            if(ad != null){
                ad.unregisterView();
                ad = null;
            }
            LogUtil2.logDebug(TAG,"faceBook get next ad sucess");
            ad = mNativeAds.pollFirst();

            // Taking the last queued ad requests a fresh batch at once; setting isLoading stops
            // the empty-deque branch from adding a second request before the callback arrives.
            if (getCount() == 0) {
                if (listNativeAdsManager != null) {
                    LogUtil2.logDebug(TAG,"faceBook get new 2");
                    listNativeAdsManager.setListener(this);
                    listNativeAdsManager.loadAds();
                    isLoading = true;
                }
            }

            // A click sets isOnClicked and the app-wide isIncentiveAdClicked flag, reports to analytics and
            // starts AdsService.
            ad.setAdListener(new AbstractAdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    super.onAdClicked(ad);
                    LogUtil2.logInfo("video_show_ad_log", "facebook素材激励广告点击");
                    isOnClicked = true;
                    VideoEditorApplication.isIncentiveAdClicked = true;
                    // 埋点
                    MobclickAgent.onEvent(mContext,
                            "ADS_PAGE_MATERIAL_FB_CLICK", DeviceInfo.getDeviceSummary());
                    MobclickAgent.onEvent(mContext,
                            "ADS_PAGE_MATERIAL_CLICK", "FB");

                    // Uses the context stored by the latest initNativeAd call.
                    Intent intent = new Intent(mContext, AdsService.class);
                    mContext.startService(intent);
                }
            });

            nativeAd = ad;
        }else{
            // Retries only after a callback has cleared isLoading, so repeated calls on an empty
            // deque issue at most one request.
            if(listNativeAdsManager != null && !isLoading) {
                LogUtil2.logDebug(TAG,"faceBook get another 2");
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
        LogUtil2.logInfo("video_show_ad_log", "facebook素材激励广告加载成功");
        MobclickAgent.onEvent(mContext,
                "ADS_PAGE_MATERIAL_FB_SUCCESS", DeviceInfo.getDeviceSummary());
        MobclickAgent.onEvent(mContext,
                "ADS_PAGE_MATERIAL_SUCCESS", "FB");
        isLoading = false;
        setLoaded(true);
        // The manager's unique count bounds the loop, so nextNativeAd is called exactly that many
        // times.
        int adCount = listNativeAdsManager.getUniqueNativeAdCount();
        LogUtil2.logDebug(TAG, "faceBook.onAdsLoaded ad number:" + adCount);

        //预加载icon
        if(Tools.isDebugMode(VideoEditorApplication.getInstance())) {
            TimedToast.showText("开始预加载购买素材pro,Facebook激励广告的图片");
        }
        for (int i = 0; i < adCount; i++) {
            NativeAd ad = listNativeAdsManager.nextNativeAd();
            mNativeAds.addLast(ad);
            // The cover URL is read before the icon load starts so each icon callback can chain to
            // its cover.
            String ImageUrl = ad.getAdCoverImage().getUrl();
            // Every icon outcome (failure, completion or cancellation) starts the cover load, so
            // the cover is only fetched after its icon's request has ended.
            VideoEditorApplication.getInstance().loadImage(ad.getAdIcon().getUrl(), null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    LogUtil2.logInfo("video_show_ad_log", "facebook素材激励广告icon预加载开始");
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    LogUtil2.logInfo("video_show_ad_log", "facebook素材激励广告icon预加载结束");
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    LogUtil2.logInfo("video_show_ad_log", "facebook素材激励广告icon预加载成功");
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    LogUtil2.logInfo("video_show_ad_log", "facebook素材激励广告icon预加载失败");
                    loadImage(ImageUrl);
                }
            });
        }
    }

    /**
     * Starts a cover image load whose callbacks only log; nothing is stored in this class.
     */
    private void loadImage(String imageUrl){
        VideoEditorApplication.getInstance().loadImage(imageUrl, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                LogUtil2.logInfo("video_show_ad_log", "facebook素材激励广告大图预加载开始");
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                LogUtil2.logInfo("video_show_ad_log", "facebook素材激励广告大图预加载结束");
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                LogUtil2.logInfo("video_show_ad_log", "facebook素材激励广告大图预加载成功");
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                LogUtil2.logInfo("video_show_ad_log", "facebook素材激励广告大图预加载取消");
            }
        });
    }

    @Override
    public void onAdError(AdError error) {
        LogUtil2.logInfo("video_show_ad_log", "facebook素材激励广告加载失败");
        MobclickAgent.onEvent(mContext,
                "ADS_PAGE_MATERIAL_FB_FAILED", error.getErrorMessage()+"="+DeviceInfo.getDeviceSummary());
        MobclickAgent.onEvent(mContext,
                "ADS_PAGE_MATERIAL_FAILED", "FB");

        material = null;
        isLoading=false;
        setLoaded(false);
        LogUtil2.logDebug(TAG,"faceBook.onAdError errorCode:"+error.getErrorCode()+" errorMsg:"+error.getErrorMessage());
        MaterialStoreIncentiveAdHandle.getInstance().initAd();
    }

    /**
     * isLoaded reflects only the outcome of the latest callback, not whether ads remain; after
     * every ad has been taken it can still be true.
     */
    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public boolean isLoaded() {
        return isLoaded;
    }


    /**
     * Falls back to defalutId when palcementId is null or empty; otherwise returns palcementId
     * unchanged.
     */
    private String getAdId(String palcementId,String defalutId){
        return palcementId == null || palcementId.equals("") ? defalutId : palcementId;
    }


}
