/*
 * When the fast-charge setting is on and a screen-off broadcast arrives, reads the current battery
 * state and, if the device is charging or full, opens PowerContScreenStatusAdActivity in a new
 * task with the battery level. The package-added action is only logged. The action strings,
 * battery status codes and the firstTrigger flag are kept in instance fields, so their values
 * belong to each receiver instance.
 */
package com.bellalio.videoeditor.videomaker.videoshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.activity.PowerContScreenStatusAdActivity;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

/**
 * 注册监听屏幕变化的广告
 */
public class ScreenStatisReceiver extends BroadcastReceiver {
    private String screenOnAction = "android.intent.action.SCREEN_ON";
    private String screenOffAction = "android.intent.action.SCREEN_OFF";

    /**
     * These values match BatteryManager's status codes: 2 charging, 3 discharging, 4 not charging,
     * 5 full and 1 unknown. Only charging and full are compared below, and unknown is the fallback
     * when the extra is missing.
     */
    private int statusCharging = 2;
    private int statusDischarging = 3;
    private int statusNotCharging = 4;
    private int statusFull = 5;
    private int statusUnknown = 1;
    private boolean firstTrigger = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppSettings.isFastChargeEnabled(context)) {
            if (intent != null) {
                LogUtil2.logDebug("PowerAdasd", intent.getAction());

                if (intent.getAction().equals(screenOffAction)) {//严格上来说是息屏广播
                    LogUtil2.logDebug("ScreenStatisReceiver", "变亮");

                    // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED
                    // intent without registering anything, so no unregister call is needed.
                    Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

                    if (batteryStatus != null) {
                        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, statusUnknown);

                        LogUtil2.logDebug("ScreenStatisReceiver", "status==" + status);
                        // A status of 3 (discharging) or 4 (not charging) falls through, so
                        // nothing is opened.
                        if (status == statusCharging || status == statusFull) {//充电或已充满
                            LogUtil2.logDebug("ScreenStatisReceiver", "打开界面");
                            Intent i = new Intent(context, PowerContScreenStatusAdActivity.class);
                            // NEW_TASK is required to start an activity from a receiver's context,
                            // and EXCLUDE_FROM_RECENTS keeps the screen out of the recent-apps
                            // list.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                            // Passes the raw level extra on as "current". Bundle.getInt gives 0
                            // when the key is absent.
                            i.putExtra("current",batteryStatus.getExtras().getInt("level"));
                            context.startActivity(i);

                            if (firstTrigger || AppSettings.isChargingAdShown(context)) {
                                firstTrigger = false;
                            }
                        }
                    }
                } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

                    LogUtil2.logDebug("ScreenStatisReceiver", "安装应用成功广告");

                }
            }
        }
    }
}
