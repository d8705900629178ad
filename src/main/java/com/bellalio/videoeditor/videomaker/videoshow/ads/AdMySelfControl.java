/*
 * Requests the app's own ad list from the server, keeps only the apps not already installed on the
 * device, and adds them to the application's shared home and share lists. getRequestData builds
 * the request parameters and hands them, with a callback, to the shared VSCommunityRequest through
 * putParam, then calls sendRequest. When a result arrives, the callback posts a toast through the
 * caller's Handler, parses the JSON, and may preload icons through onPreloadImage. It then
 * broadcasts an intent and starts AdPowerControl's request. The singleton also stores the package
 * names clicked on the home and share placements, which callers set and read.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSApiInterFace;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSCommunityRequest;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.bean.MySelfAdResponse;
import com.bellalio.videoeditor.videomaker.videoshow.bean.MySelfAdsRequestParam;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.RequestIdUtil;
import com.xvideostudio.videoeditor.activity.Tools;

public class AdMySelfControl {
    private static final String TAG = "AdMySelfControl";
    /**
     * Created on the first getInstace call and shared by every caller after that.
     */
    private static AdMySelfControl sAdMySelfControl;
    /**
     * Starts false. The request callback sets it to true once it has handled a response, whether
     * ret was 1 or not.
     */
    public boolean mIsRequestFailed = false;
    /**
     * Both click package names stay empty strings until a setter is called.
     */
    private String mShareClickPackageName = "";
    private String mHoemClickPackageName = "";

    public static AdMySelfControl getInstace() {
        if (sAdMySelfControl == null) {
            sAdMySelfControl = new AdMySelfControl();
        }
        return sAdMySelfControl;
    }

    /**
     * parammyHandler is used only to post toasts onto its thread from the request callback.
     * mContext is used for analytics events, manifest metadata and the final broadcast. Parsed
     * entries are appended to the application's lists without clearing them here, so each call
     * adds to whatever earlier calls stored.
     */
    public void getRequestData(final Context mContext, final Handler parammyHandler) {
        MobclickAgent.onEvent(mContext, "ADS_MY_SELF_REQUEST_DATA");
        MySelfAdsRequestParam param = new MySelfAdsRequestParam();//写参数
        param.setActionId("/shuffleClient/getAppInfo.htm");
        param.setPkgName(DeviceInfo.getAppPackageName(mContext));
        // Falls back to "GOOGLEPLAY" when the manifest has no UMENG_CHANNEL metadata.
        param.setUmengChannel(FileUtil.getMetaData(mContext, "UMENG_CHANNEL", "GOOGLEPLAY"));
        param.setOsType("1");
        param.setAppVerName(DeviceInfo.getVersionName(VideoEditorApplication.applicationContext));
        param.setAppVerCode(DeviceInfo.getVersionCode(VideoEditorApplication.applicationContext));
        param.setLang(VideoEditorApplication.currentLangCountry);
        // Each call gets a fresh request id, so repeated calls are separate requests.
        param.setRequesId(RequestIdUtil.createRequestId());

        VSCommunityRequest vsAdRequest = VSCommunityRequest.getInstance();
        vsAdRequest.putParam(param, mContext, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String actionID, int ret, String msg) {
                // Only ret == 1 takes the parse-and-store path. Any other code logs the failure
                // and skips parsing.
                if (ret == 1) {
                    LogUtil2.logDebug(TAG, String.format("actionID=%s,code =%d,msg = %s", actionID, ret, msg));
                    LogUtil2.logInfo("video_show_ad_log", "获取自己广告加载成功");
                    MobclickAgent.onEvent(mContext, "ADS_MY_SELF_REQUEST_DATA_SUCCESS");
                    // The toast is shown only while the network is reported available. It is
                    // posted to the caller's Handler so it runs on that handler's thread rather
                    // than the callback's thread.
                    if (Tools.isNetworkAvailable(VideoEditorApplication.getInstance())) {
                        //网络状态是否可用
                        parammyHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                TimedToast.showText("自己广告加载成功");
                            }
                        });
                    }
                    Gson gson = new Gson();
                    // msg is the raw JSON body. Its home and share lists are read through separate
                    // getters below.
                    MySelfAdResponse response = gson.fromJson(msg.toString(), MySelfAdResponse.class);
                    // The null check guards against a response with no home list.
                    if (response.getHomeAppList() != null && response.getHomeAppList().size() >= 0) {
                        LogUtil2.logInfo("video_show_ad_log", "首页自己广告过滤是否以安装开始 = " + response.getHomeAppList().size());
                        for (int i = 0; i < response.getHomeAppList().size(); i++) {
                            // Apps already installed are skipped. For example, with three home
                            // entries of which one is installed, two are appended.
                            if (!VideoEditorApplication.isInstalled(response.getHomeAppList().get(i).getPackage_name())) {
                                VideoEditorApplication.getInstance().homeAppList.add(response.getHomeAppList().get(i));
                                // Only entries flagged with is_preload == 1 get their icon fetched
                                // ahead of time, tagged "home" for logging.
                                if (response.getHomeAppList().get(i).getIs_preload() == 1) {
                                    LogUtil2.logInfo("video_show_ad_log", "首页自己广告图片预加载package_name =" + response.getHomeAppList().get(i).getPackage_name());
                                    onPreloadImage("home", response.getHomeAppList().get(i).getIcon_url());
                                }
                            }
                        }
                        VideoEditorApplication.getInstance();
                        // homeAppList is static, so the add through getInstance() above and this
                        // static read reach the same list.
                        LogUtil2.logInfo("video_show_ad_log", "首页自己广告过滤是否以安装结束 = " + VideoEditorApplication.homeAppList.size());
                    }
                    // Same filtering as the home list, applied to the share list and tagged
                    // "share" for preload logging.
                    if (response.getShareAppList() != null && response.getShareAppList().size() >= 0) {
                        LogUtil2.logInfo("video_show_ad_log", "结果页自己广告过滤是否以安装开始 = " + response.getShareAppList().size());
                        for (int i = 0; i < response.getShareAppList().size(); i++) {
                            if (!VideoEditorApplication.isInstalled(response.getShareAppList().get(i).getPackage_name())) {
                                VideoEditorApplication.getInstance().shareAppList.add(response.getShareAppList().get(i));
                                if (response.getShareAppList().get(i).getIs_preload() == 1) {
                                    LogUtil2.logInfo("video_show_ad_log", "结果页自己广告图片预加载package_name =" + response.getShareAppList().get(i).getPackage_name());
                                    onPreloadImage("share", response.getShareAppList().get(i).getIcon_url());
                                }
                            }
                        }
                        VideoEditorApplication.getInstance();
                        LogUtil2.logInfo("video_show_ad_log", "结果页自己广告过滤是否以安装结束 = " + VideoEditorApplication.shareAppList.size());
                    }
                } else {
                    LogUtil2.logInfo("video_show_ad_log", "获取自己广告加载失败");
                    MobclickAgent.onEvent(mContext, "ADS_MY_SELF_REQUEST_DATA_FAILD");
                    if (Tools.isNetworkAvailable(VideoEditorApplication.getInstance())) {
                        //网络状态是否可用
                        parammyHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                TimedToast.showText("自己广告加载失败");
                            }
                        });
                    }
                }
                // The broadcast goes out after both the success and failure branches, so receivers
                // learn the request finished either way.
                Intent intent = new Intent("com.bellalio.videoeditor.videomaker.videoshow.intent_broadcast_ad");
                mContext.sendBroadcast(intent);
                mIsRequestFailed = true;
                // The power-ad request starts only after this callback has run, so the two
                // requests never start together from here.
                AdPowerControl.getInstace().getRequestData(mContext);
            }
        });

        // The action path matches the one set on param in this method.
        vsAdRequest.sendRequest("/shuffleClient/getAppInfo.htm");
    }

    /**
     * The second argument receives an icon URL, despite its name, and is loaded with a null second
     * argument to loadImage. The listener only logs. tyge chooses the home log text when it equals
     * "home", and any other value gets the share text.
     */
    private void onPreloadImage(final String tyge, String package_name) {
        VideoEditorApplication.getInstance().loadImage(package_name, null, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (tyge.equals("home")) {
                    LogUtil2.logInfo("video_show_ad_log", "获取首页自己广告图片预加载开始");
                } else {
                    LogUtil2.logInfo("video_show_ad_log", "获取结果页自己广告图片预加载开始");
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (tyge.equals("home")) {
                    LogUtil2.logInfo("video_show_ad_log", "获取首页自己广告图片预加载结束");
                } else {
                    LogUtil2.logInfo("video_show_ad_log", "获取结果页自己广告图片预加载结束");
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (tyge.equals("home")) {
                    LogUtil2.logInfo("video_show_ad_log", "获取首页自己广告图片预加载成功");
                } else {
                    LogUtil2.logInfo("video_show_ad_log", "获取结果页自己广告图片预加载成功");
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (tyge.equals("home")) {
                    LogUtil2.logInfo("video_show_ad_log", "获取首页自己广告图片预加载取消");
                } else {
                    LogUtil2.logInfo("video_show_ad_log", "获取结果页自己广告图片预加载取消");
                }
            }

        });
    }

    public String getShareClickPackageName() {
        return mShareClickPackageName;
    }

    /**
     * Stores whichever package name the caller passes, including null, with no checks.
     */
    public void setShareClickPackageName(String mShareClickPackageName) {
        this.mShareClickPackageName = mShareClickPackageName;
    }

    public String getHoemClickPackageName() {
        return mHoemClickPackageName;
    }

    public void setHoemClickPackageName(String mHoemClickPackageName) {
        this.mHoemClickPackageName = mHoemClickPackageName;
    }
}
