package com.bellalio.videoeditor.videomaker.videoshow.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MainActivity;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.TimeUtil;

/**
 * <b>功能描述：</b>每日登录奖励提醒<br>
 * Run by BusinessTimeTaskReceiver once a day in the evening. While the login rewards are open,
 * their push is not switched off and the user has not opened the app today, it posts a local
 * notification. Tapping it opens MainActivity with the action MainActivity reads as "came from the
 * rewards push"; dismissing it reaches LocalPushDeleteReceiver. It grants nothing itself: the
 * reward is counted by MainActivity.checkLoginRewards when the app opens.
 */
public class RewardTask {
    private static final String TAG = "RewardTask";
    private static final String ACTION_LOGIN_REWARDS_PUSH = "continuous_login_rewards_push";
    private static final String CHANNEL_ID = "login_rewards";
    private static final int NOTIFICATION_ID = 1001;

    public void handleIntent(Context context, Intent intent) {
        // MainActivity counts login rewards only outside the pro version.
        if (VideoEditorApplication.isProVersion()) {
            return;
        }
        if (SettingsUtil.isLoginRewardsClosed(context, false)
                || SettingsUtil.isLoginRewardsPushClosed(context, false)) {
            LogUtil2.logInfo(TAG, "login rewards or their push closed");
            return;
        }
        String todayDate = TimeUtil.getCurrentDate("yyyy-MM-dd");
        if (todayDate.equals(SettingsUtil.getLoginRewardsDate(context, ""))) {
            LogUtil2.logInfo(TAG, "already logged in today");
            return;
        }
        showNotification(context);
    }

    private void showNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent openIntent = new Intent(context, MainActivity.class);
        openIntent.setAction(ACTION_LOGIN_REWARDS_PUSH);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID,
                new Intent(context, LocalPushDeleteReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.login_rewards_push_tip))
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
        LogUtil2.logInfo(TAG, "login rewards push shown");
    }
}
