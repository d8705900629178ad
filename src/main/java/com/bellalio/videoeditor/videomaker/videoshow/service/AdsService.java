package com.bellalio.videoeditor.videomaker.videoshow.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.bellalio.videoeditor.videomaker.videoshow.receiver.AppInstallReceiver;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

/**
 * Started by every ad click. While the user installs the advertised app, it keeps the app's
 * process, and with it the clicked ad's state, alive and listens for the install itself (apps
 * targeting Android 8+ no longer get PACKAGE_ADDED through the manifest). The install is handed to
 * AppInstallReceiver, which decides whether the clicked ad earns its reward; then the service
 * stops.
 */
public class AdsService extends Service {
    private static final String TAG = "AdsService";
    private BroadcastReceiver mInstallReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil2.logInfo(TAG, "AdsService start, listening for the ad install");
        if (mInstallReceiver == null) {
            mInstallReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent installIntent) {
                    LogUtil2.logInfo(TAG, "package added: " + installIntent.getDataString());
                    new AppInstallReceiver().onReceive(context, installIntent);
                    stopSelf();
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            registerReceiver(mInstallReceiver, filter);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mInstallReceiver != null) {
            unregisterReceiver(mInstallReceiver);
            mInstallReceiver = null;
        }
        super.onDestroy();
    }
}
