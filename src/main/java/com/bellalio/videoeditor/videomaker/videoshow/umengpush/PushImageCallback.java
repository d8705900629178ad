/*
 * Carries the arguments of one pending notification while its image downloads, and on either
 * outcome hands them back to MyPushIntentService.showPushNotificationWithImage. Success passes the
 * loaded object as the large icon. Failure posts the same notification with no icon, so a failed
 * download does not drop the message.
 */
package com.bellalio.videoeditor.videomaker.videoshow.umengpush;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.umeng.message.entity.UMessage;
import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

class PushImageCallback implements ImageLoader.DataCallback {
    final MyPushIntentService service;
    final Context context;
    final Intent intent;
    final Intent intent1;
    final String title;
    final String content;
    final String url;
    final UMessage message;

    PushImageCallback(MyPushIntentService service, Context context, Intent intent, Intent intent1, String title, String content, String url, UMessage message) {
        this.service = service;
        this.context = context;
        this.intent = intent;
        this.intent1 = intent1;
        this.title = title;
        this.content = content;
        this.url = url;
        this.message = message;
    }

    @Override
    public void onSuccess(Object object) {
        LogUtil2.logInfo("pushimg", "getPushImgData onSuccess =" + object);
        // The cast relies on PushImageLoader delivering a Bitmap. The value may be null when
        // BitmapFactory cannot decode the stream.
        service.showPushNotificationWithImage(context,intent,intent1,title, content, url, message, (Bitmap) object);
    }

    @Override
    public void onFailed(String error) {
        LogUtil2.logInfo("pushimg","getPushImgData onFailed ="+error);
        service.showPushNotificationWithImage(context, intent, intent1,title, content, url, message, null);
    }
}
