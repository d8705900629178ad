/*
 * Fetches locker video content from the server and caches the raw JSON string in AppSettings,
 * storing an empty string when the request fails. getRequestData builds the same parameter set as
 * the self ad request but with a different action path. It registers the callback through
 * putParam, then calls sendRequest. Once stored, the callback broadcasts a fixed action so
 * listeners can reread the setting. In the shown code it is started from the end of
 * AdMySelfControl's request callback.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSApiInterFace;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSCommunityRequest;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.bean.MySelfAdsRequestParam;
import com.bellalio.videoeditor.videomaker.videoshow.bean.PowerAdResponse;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.RequestIdUtil;

public class AdPowerControl {
    private static final String TAG = "AdPowerControl";
    /**
     * Created lazily on the first getInstace call and reused after that.
     */
    private static AdPowerControl mAdPowerControl;

    public static AdPowerControl getInstace() {
        if (mAdPowerControl == null) {
            mAdPowerControl = new AdPowerControl();
        }
        return mAdPowerControl;
    }

    public void getRequestData(final Context mContext) {
        MySelfAdsRequestParam param = new MySelfAdsRequestParam();//写参数
        param.setActionId("/content/locker/video.htm");
        param.setPkgName(DeviceInfo.getAppPackageName(mContext));
        param.setUmengChannel(FileUtil.getMetaData(mContext, "UMENG_CHANNEL", "GOOGLEPLAY"));
        param.setOsType("1");
        param.setAppVerName(DeviceInfo.getVersionName(VideoEditorApplication.applicationContext));
        param.setAppVerCode(DeviceInfo.getVersionCode(VideoEditorApplication.applicationContext));
        param.setLang(VideoEditorApplication.currentLangCountry);
        param.setRequesId(RequestIdUtil.createRequestId());

        VSCommunityRequest vsAdRequest = VSCommunityRequest.getInstance();
        vsAdRequest.putParam(param, mContext, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String actionID, int ret, String msg) {
                LogUtil2.logInfo(TAG, ret + "=====" + msg);
                // ret == 1 is the only code treated as success. Any other code clears the cached
                // value below.
                if (ret == 1) {
                    LogUtil2.logDebug(TAG, msg);
                    Gson gson = new Gson();
                    // If msg is not valid JSON for PowerAdResponse, Gson throws here, and the
                    // setting and broadcast below are skipped.
                    PowerAdResponse response = gson.fromJson(msg.toString(), PowerAdResponse.class);
                    // The raw response string, not the parsed object, is what gets saved.
                    AppSettings.setLockerVideoInfo(mContext, msg);
                } else {
                    // The empty string replaces any earlier cached content, so readers see no
                    // locker video after a failure.
                    AppSettings.setLockerVideoInfo(mContext, "");
                }
                // Sent after both branches so receivers can react to either outcome.
                Intent intent = new Intent("com.ad.power.action");
                mContext.sendBroadcast(intent);
            }
        });
        vsAdRequest.sendRequest("/content/locker/video.htm");
    }

}
