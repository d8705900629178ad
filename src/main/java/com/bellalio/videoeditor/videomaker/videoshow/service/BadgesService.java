package com.bellalio.videoeditor.videomaker.videoshow.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.ServiceUtils;
import com.bellalio.videoeditor.videomaker.videoshow.receiver.BadgesTaskReceiver;
import com.bellalio.videoeditor.videomaker.videoshow.receiver.BusinessTimeTaskReceiver;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileWriterUtil;

/**
 * <b>功能描述：</b>徽章后台服务<br>
 * Runs in its own process (":servicebadges"), started from MainActivity, at boot and by the
 * watchdog receivers. It sets the alarms of the background tasks, which alarms lose at every
 * reboot: an hourly BadgesTaskReceiver call (which runs BadgeTaskManager; that class keeps its
 * own request intervals) and, in the alarm mode of the login-rewards reminder while that push is
 * on, an hourly BusinessTimeTaskReceiver call (which acts once a day in the evening). It also
 * restarts its partner BadgesServiceProt when that process is gone.
 */
public class BadgesService extends Service {
    private static final String TAG = "BadgesService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        LogUtil2.logInfo(TAG, "BadgesService onStartCommand action:" + action);
        FileWriterUtil.getInstance().writeShareFile("bgDaemon.txt", "BadgesService onStartCommand---> " + action);
        scheduleTasks(this);
        if (!ServiceUtils.isProcessRunning(this, getPackageName() + ":servicebadgesprot")) {
            Intent protIntent = new Intent(this, BadgesServiceProt.class);
            protIntent.setAction("com.bellalio.videoeditor.videomaker.videoshow.service.BadgesService.servicebadgesprot");
            startService(protIntent);
            FileWriterUtil.getInstance().writeShareFile("bgDaemon.txt", "BadgesService ---> servicebadgesprot is not alive and restart");
        }
        return START_STICKY;
    }

    /**
     * Setting an alarm again replaces the earlier one with the same intent, so repeated starts
     * keep one alarm each.
     */
    private static void scheduleTasks(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        long firstTime = System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR;
        PendingIntent badgeSender = PendingIntent.getBroadcast(context, 0,
                new Intent(context, BadgesTaskReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, firstTime, AlarmManager.INTERVAL_HOUR, badgeSender);
        // MainActivity cancels this alarm (same intent, request code 0) when the user switches
        // the reminder push off in alarm mode (2).
        if (SettingsUtil.getBusinessTimeTaskMode(context) == 2
                && !SettingsUtil.isLoginRewardsPushClosed(context, false)) {
            PendingIntent rewardSender = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, BusinessTimeTaskReceiver.class), PendingIntent.FLAG_IMMUTABLE);
            alarmManager.setInexactRepeating(AlarmManager.RTC, firstTime, AlarmManager.INTERVAL_HOUR, rewardSender);
        }
    }
}
