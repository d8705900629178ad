/*
 * Reads back the extras that MyPushIntentService puts on a notification's page intent. An intent
 * counts as opened from push when its uCustomType is 0 or more; a missing extra reads as -1. For
 * such intents, the raw message JSON in uMessage is rebuilt into a UMessage and reported as
 * dismissed through UTrack.
 */
package com.bellalio.videoeditor.videomaker.videoshow.umengpush;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import org.json.JSONObject;

public class UmengPushUtil {
    public static boolean isUmPushOpen(Intent intent) {
        try {
            int type = intent.getIntExtra("uCustomType", -1);
            LogUtil2.logDebug("MyPushIntentService", "isUmPushOpen | " + type);
            if (type >= 0) {
                //是友盟推送的
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only when the dismissal was reported. A missing uMessage, a negative type or
     * unparsable JSON yields false.
     */
    public static boolean trackMessageDismissed(Context context, Intent intent) {
        try {
            int type = intent.getIntExtra("uCustomType", -1);
            LogUtil2.logDebug("MyPushIntentService", "content Dismissed | " + type);
            if (type >= 0) {
                String content = intent.getStringExtra("uMessage");
                if (content != null) {
                    LogUtil2.logDebug("MyPushIntentService", "content Dismissed | " + content);
                    UMessage message = new UMessage(new JSONObject(content));
                    UTrack.getInstance(context).trackMsgDismissed(message);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
