package com.bellalio.videoeditor.videomaker.VsCommunity.Api;

import android.content.Context;

import com.bellalio.videoeditor.videomaker.VsCommunity.entity.VsCommunityRequestParam;

import org.json.JSONObject;

/**
 * Sends a community request: putParam sets the parameters and the callback, sendRequest runs
 * them through VSAsyncRequestEntity and hands the response to the callback with its code, the
 * "retCode" (or "ret") of the JSON answer, 0 when the answer is no such JSON.
 */
public class VSCommunityRequest {

    private static VSCommunityRequest instance;

    private VsCommunityRequestParam requestParam;

    private VSApiInterFace apiInterFace;

    public static synchronized VSCommunityRequest getInstance() {
        if (instance == null) {
            instance = new VSCommunityRequest();
        }
        return instance;
    }

    public void putParam(VsCommunityRequestParam requestParam, Context context, VSApiInterFace apiInterFace) {
        this.requestParam = requestParam;
        this.apiInterFace = apiInterFace;
    }

    public void sendRequest(final String actionId) {
        final VSApiInterFace callback = apiInterFace;
        new VSAsyncRequestEntity(new VSAsyncRequestEntity.ResponseListener() {
            @Override
            public void ResponseCallBack(String result) {
                if (callback != null) {
                    callback.VideoShowActionApiCallBake(actionId, getResultCode(result), result);
                }
            }
        }).execute(requestParam);
    }

    private static int getResultCode(String result) {
        try {
            JSONObject json = new JSONObject(result);
            return json.has("retCode") ? json.getInt("retCode") : json.optInt("ret", 0);
        } catch (Exception e) {
            return 0;
        }
    }
}
