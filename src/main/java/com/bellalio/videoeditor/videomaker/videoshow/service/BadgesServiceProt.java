/*
 * Keeps BadgesService alive. Each time this service starts, it starts BadgesService again if the
 * ":servicebadges" process is not running, and it writes the result of that check to the shared
 * bgDaemon.txt log. BadgesService does the same for this process, so starting either one brings
 * back the other. START_STICKY asks the system to recreate this service after its process is
 * killed.
 */
package com.bellalio.videoeditor.videomaker.videoshow.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.ServiceUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileWriterUtil;

/**
 * <b>功能描述：</b>徽章服务守护<br>
 * Runs in its own process (":servicebadgesprot") as the partner of BadgesService: each time it is
 * started it restarts BadgesService when the ":servicebadges" process is gone.
 */
public class BadgesServiceProt extends Service {
    private static final String TAG = "BadgesServiceProt";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the system recreates a sticky service it can pass a null intent, so the action is
        // read only behind this check.
        String action = intent == null ? null : intent.getAction();
        LogUtil2.logInfo(TAG, "BadgesServiceProt onStartCommand action:" + action);
        // The process name is the package name plus the suffix of the process BadgesService runs
        // in.
        if (!ServiceUtils.isProcessRunning(this, getPackageName() + ":servicebadges")) {
            Intent badgesIntent = new Intent(this, BadgesService.class);
            // The action only marks which side did the restart, and BadgesService just logs it.
            badgesIntent.setAction("com.bellalio.videoeditor.videomaker.videoshow.service.BadgesServiceProt.servicebadges");
            startService(badgesIntent);
            FileWriterUtil.getInstance().writeShareFile("bgDaemon.txt", "BadgesServiceProt ---> servicebadges is not alive and restart");
        } else {
            FileWriterUtil.getInstance().writeShareFile("bgDaemon.txt", "BadgesServiceProt ---> servicebadges is alive");
        }
        return START_STICKY;
    }
}
