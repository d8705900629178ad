/*
 * Receives push messages through the Umeng message service and turns each into a system
 * notification. onMessage parses the JSON body, maps its "type" extra to a page code and builds
 * the intent the notification will open. showNoticeWithMessage and showPushNotification then post
 * at once or, when the message has an image URL, give the download to a PushImageLoader thread
 * whose PushImageCallback calls back into showPushNotificationWithImage. That method posts through
 * a Handler and advances the shared notification id there.
 */
package com.bellalio.videoeditor.videomaker.videoshow.umengpush;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.activity.DiscoverActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MainActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialCategoryActivity;
import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MyPushIntentService extends UmengMessageService {
    private static final String TAG = MyPushIntentService.class.getName();
    private static final String CHANNEL_ID = "push";
    /**
     * Maps a message's type extra to a page code: 0 is the main screen, 1 is material categories
     * (both "material" and "emoji"), 2 is a view of the message URL, and 3 is the discover page.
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

    /** url is the message's image: the notification is posted once it has loaded or failed. */
    public void showPushNotification(final Context context, Intent intent, Intent intent2, final String title, final String content, final String url, final UMessage message) {
        if (TextUtils.isEmpty(url)) {
            showPushNotificationWithImage(context, intent, intent2, title, content, url, message, null);
        } else {
            // The callback holds every argument, so the notification can be posted later from the
            // loader thread, with or without the bitmap.
            loadPushImage(url, new PushImageCallback(this, context, intent, intent2, title, content, url, message));
        }
    }

    private void loadPushImage(String imageUrl, ImageLoader.DataCallback callback) {
        new Thread(new PushImageLoader(this, imageUrl, callback)).start();
    }

    @SuppressLint("NewApi")
    public void showPushNotificationWithImage(final Context context, final Intent intent, final Intent intent2,final String title, final String content, final String url, final UMessage message,final Bitmap image) {
        // May come from the image loader's thread: the notification is posted on the service's looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Notification channels only exist from API 26 on, and creating a channel whose id
                // already exists does not add a second one.
                if (Build.VERSION.SDK_INT >= 26) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setLargeIcon(image)
                        .setContentIntent(PendingIntent.getActivity(context, notifyId, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                        .setAutoCancel(true);
                // Post-increment gives each notification a new id (1001, then 1002, and so on), so
                // new messages stack instead of replacing the previous one.
                manager.notify(notifyId++, builder.build());
            }
        });
    }

    public void showNotice(Intent intent,Intent intent2,final String title, final String text) {
        showNoticeWithMessage(intent, intent2, title, text, null, null);
    }

    public void showNoticeWithMessage(Intent intent,Intent intent2,final String title, final String text, final String url,UMessage message) {
        showPushNotification(this, intent, intent2, title, text, url, message);
    }

    /**
     * The message (its JSON in the extra "body") names a page in extra "type": the notification
     * opens it, marked as opened from push (uCustomType, uMessage).
     */
    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            UMessage message = new UMessage(new JSONObject(intent.getStringExtra("body")));
            String type = message.extra.get("type");
            // Example: "emoji" maps to 1 and opens material categories at index 5. "material" also
            // maps to 1 but uses index 0. A null or unlisted type becomes 0, the main screen.
            int pageType = pageTypes.containsKey(type) ? pageTypes.get(type) : 0;
            Intent page;
            if (pageType == 1) {
                page = new Intent(context, MaterialCategoryActivity.class).putExtra("categoryIndex", "emoji".equals(type) ? 5 : 0);
            } else if (pageType == 2) {
                page = new Intent(Intent.ACTION_VIEW, Uri.parse(message.url));
            } else if (pageType == 3) {
                page = new Intent(context, DiscoverActivity.class).putExtra("url", message.url).putExtra("type", 0);
            } else {
                page = new Intent(context, MainActivity.class);
            }
            page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // UmengPushUtil reads these extras back. A uCustomType of 0 or more marks a page
            // opened from push, and uMessage holds the raw JSON used for dismissal tracking.
            page.putExtra("uCustomType", pageType).putExtra("uMessage", message.getRaw().toString());
            showNoticeWithMessage(page, null, message.title, message.text, message.img, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int notifyId = 1001;
    /**
     * Created when the service instance is constructed, so it posts to that thread's looper, which
     * for a service is the main thread.
     */
    private Handler handler = new Handler();
    private long lastTime = 0;
}
