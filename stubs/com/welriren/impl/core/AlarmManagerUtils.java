// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): the parts its Launcher uses.
package com.welriren.impl.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;

/** Holds what the SDK's repeating task alarm needs: the context, the alarm manager, the alarm's intent and receiver. */
public class AlarmManagerUtils {
    public static final String TAG = "AlarmManagerUtils";
    public static AlarmManagerUtils instance;

    public Context context;
    public AlarmManager alarmManager;
    public PendingIntent pendingIntent;
    public BroadcastReceiver receiver;

    private AlarmManagerUtils(Context context) {
        this.context = context.getApplicationContext();
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static synchronized AlarmManagerUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmManagerUtils(context);
        }
        return instance;
    }
}
