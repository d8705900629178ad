package com.bellalio.videoeditor.videomaker.videoshow.umengpush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;

import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;
import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Push message service built on the Umeng SDK. The lifecycle overrides only delegate to the
 * superclass, so the SDK keeps control of start and restart behaviour.
 */
public class MyPushIntentService extends UmengMessageService {
    private static final String TAG = MyPushIntentService.class.getName();
    /**
     * Static map from page-type key to numeric code, shared by all instances. "material" and
     * "emoji" both map to 1, so the code alone cannot tell them apart.
     */
    private static Map<String, Integer> pageTypes = new HashMap<>();
    static {
        pageTypes.put("main", 0);
        pageTypes.put("material", 1);
        pageTypes.put("emoji", 1);
        pageTypes.put("url", 2);
        pageTypes.put("activity", 3);   //活动
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The restart policy comes from the superclass's return value; returning a different
        // constant here would override it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showPushNotification(final Context context, Intent intent, Intent intent2, final String title, final String content, final String url, final UMessage message) {
    }

    private void loadPushImage(String imageUrl, ImageLoader.DataCallback callback) {
    }

    @SuppressLint("NewApi")
    public void showPushNotificationWithImage(final Context context, final Intent intent, final Intent intent2,final String title, final String content, final String url, final UMessage message,final Bitmap image) {


    }

    public void showNotice(Intent intent,Intent intent2,final String title, final String text) {
    }

    public void showNoticeWithMessage(Intent intent,Intent intent2,final String title, final String text, final String url,UMessage message) {
    }

    @Override
    public void onMessage(Context context, Intent intent) {
    }

    private int notifyId = 1001;
    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * service. For an Android service that is the main thread.
     */
    private Handler handler = new Handler();
    private long lastTime = 0;
}
