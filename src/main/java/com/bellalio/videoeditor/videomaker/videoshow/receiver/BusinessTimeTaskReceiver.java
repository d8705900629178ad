/*
 * Runs a RewardTask at most once per calendar day, and only for broadcasts received from 20:00
 * local time onward. The date of the last run is kept in settings as a yyyy-MM-dd string and
 * compared with today's date.
 */
package com.bellalio.videoeditor.videomaker.videoshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.TimeUtil;

import java.util.Calendar;

/**
 * <b>功能描述：</b>每日登录奖励<br>
 */
public class BusinessTimeTaskReceiver extends BroadcastReceiver {
    private final String tag = "BusinessTimeTaskReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar pCalendar = Calendar.getInstance();
        // The hour is the 24-hour local hour of day, from 0 to 23.
        int hours = pCalendar.get(Calendar.HOUR_OF_DAY);
        LogUtil2.logInfo(tag, "LoginRewardsReceiver Action:" + intent.getAction() + " | hours" + ":" + hours);
        String nowDate = TimeUtil.getCurrentDate("yyyy-MM-dd");
        try {
            // At 19:59 hours is 19 and nothing happens; at 20:00 hours is 20 and the daily check
            // goes on.
            if (hours < 20) {
                return;
            }
            String oldDate = SettingsUtil.getStringValue(context, "");
            // Both dates use the same format, so a broadcast at 21:00 after a run at 20:30 on the
            // same day sees equal strings and stops.
            if (oldDate.equals(nowDate))
                return;
            // The date is saved before the task runs, so a task that throws still counts as
            // today's run and is not retried until the next day.
            SettingsUtil.setStringValue(context, nowDate);
            RewardTask mManager = new RewardTask();
            mManager.handleIntent(context,intent);
        } catch (Exception e) {
            // Any exception, including one thrown by the task, is printed and swallowed so the
            // receiver returns normally.
            e.printStackTrace();
        }
    }
}
