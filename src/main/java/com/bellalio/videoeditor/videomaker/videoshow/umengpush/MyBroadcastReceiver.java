/*
 * Reacts to system broadcasts. On boot completed it starts the push message service. On each time
 * tick it scans the running services for that same service class and logs whether it was found.
 * The found flag is a field reset at the start of each tick, so it carries nothing from one
 * broadcast to the next. Any other action falls through with no effect.
 */
package com.bellalio.videoeditor.videomaker.videoshow.umengpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import java.util.List;

public class MyBroadcastReceiver extends BroadcastReceiver {
    private boolean serviceRunning=false;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil2.logDebug("MyBroadcastReceiver", "onReceive:"+intent.getAction());
        if(intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            serviceRunning=false;
            // Integer.MAX_VALUE asks for as many running services as the platform will report, so
            // the search is not cut short by a list limit.
            ActivityManager myAM = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = myAM.getRunningServices(Integer.MAX_VALUE);
            // Check whether the push service is among the running services
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
                if ("com.bellalio.videoeditor.videomaker.videoshow.umengpush.MyPushIntentService".equals(serviceInfo.service.getClassName())) {
                    serviceRunning = true;
                    break;
                }
            }
            LogUtil2.logDebug("MyBroadcastReceiver", "isServiceRunning:"+serviceRunning);
            if (!serviceRunning) {
                return;
            }
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Intent i = new Intent(context, MyPushIntentService.class);
            context.startService(i);
        }
    }
}
