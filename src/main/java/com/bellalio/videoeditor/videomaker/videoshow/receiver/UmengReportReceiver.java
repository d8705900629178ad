/*
 * On each broadcast, checks by name whether the app's :servicebadges and :servicebadgesprot
 * processes are running. It reports each result as an analytics event and a line in bgDaemon.txt,
 * and starts BadgesService or BadgesServiceProt when its process is not running. Afterwards it
 * asks VideoEditorApplication to check the UADActivity process state. LaunchUadHandler opens
 * UADActivity for any message it handles, through a weakly held context.
 */
package com.bellalio.videoeditor.videomaker.videoshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.UADActivity;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.ServiceUtils;
import com.bellalio.videoeditor.videomaker.videoshow.service.BadgesService;
import com.bellalio.videoeditor.videomaker.videoshow.service.BadgesServiceProt;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileWriterUtil;

import java.lang.ref.WeakReference;

/**
 * 上报守护进程存活情况，重新拉活两种看守进程
 */

public class UmengReportReceiver extends BroadcastReceiver {
    private final String tag = "UmengReportReceiver";

    /**
     * Assigned at the start of each onReceive before checkBackgroundServices runs. That method
     * dereferences it, so it must be set before any check is made.
     */
    Context context = null;

    private final LaunchUadHandler handler = new LaunchUadHandler(context);

    final private Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            Thread launchUADThread = new Thread(new Runnable() {
                @Override
                public void run() {
                }
            });
            launchUADThread.start();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil2.logInfo(tag, "UmengReportReceiver onReceive is called!");
        this.context = context;
        checkBackgroundServices();
    }

    /**
     * 检查两个看守进程是否处于alive状态，如果不是就重新吊起
     */
    private void checkBackgroundServices() {
        // The name is the package name plus a colon suffix. For example, package a.b gives
        // a.b:servicebadges, which is the form Android uses for a component's private process.
        String ServiceBadges = context.getPackageName() + ":servicebadges";
        boolean isServiceBadgesAlive = ServiceUtils.isProcessRunning(context, ServiceBadges);
        if (isServiceBadgesAlive) {
            MobclickAgent.onEvent(context,"BGS_UMENG_REPORTER_BGS_ALIVE");
            // Each branch both sends an analytics event and appends to bgDaemon.txt, so the two
            // records show the same alive or restarted outcome.
            FileWriterUtil.getInstance().writeShareFile("bgDaemon.txt","UmengReportReceiver onReceive---> servicebadges is alive");
        } else {
            MobclickAgent.onEvent(context, "BGS_UMENG_REPORTER_BGS_NO_ALIVE");
            Intent service_receiver = new Intent(context, BadgesService.class);
            // The action string marks this start request as coming from this receiver rather than
            // from another caller of the same service.
            service_receiver.setAction("com.bellalio.videoeditor.videomaker.videoshow.receiver.UmengReportReceiver.servicebadges");
            context.startService(service_receiver);
            FileWriterUtil.getInstance().writeShareFile("bgDaemon.txt","UmengReportReceiver onReceive---> servicebadges is not alive and restart");
        }
        String ServiceBadgesProt = context.getPackageName() + ":servicebadgesprot";
        // Checked independently of the first process, so a single broadcast may start neither, one
        // or both services.
        boolean isServiceBadgesProtAlive = ServiceUtils.isProcessRunning(context, ServiceBadgesProt);
        if (isServiceBadgesProtAlive) {
            MobclickAgent.onEvent(context,"BGS_UMENG_REPORTER_BGSPROT_ALIVE");
            FileWriterUtil.getInstance().writeShareFile("bgDaemon.txt","UmengReportReceiver onReceive---> servicebadgesprot is alive");
        } else {
            MobclickAgent.onEvent(context, "BGS_UMENG_REPORTER_BGSPROT_NO_ALIVE");
            Intent service_receiver = new Intent(context, BadgesServiceProt.class);
            service_receiver.setAction("com.bellalio.videoeditor.videomaker.videoshow.receiver.UmengReportReceiver.servicebadgesprot");
            context.startService(service_receiver);
            FileWriterUtil.getInstance().writeShareFile("bgDaemon.txt","UmengReportReceiver onReceive---> servicebadgesprot is not alive and restart");
        }

        // Runs after both checks whatever their outcome, and passes the application instance
        // rather than the receiver's context.
        VideoEditorApplication.checkProcessState(VideoEditorApplication.getInstance(), "UADActivity");
    }

    //启动UADActivity的hanlder
    private static class LaunchUadHandler extends Handler {
        /**
         * Weak, so the handler does not keep the context from being collected. Once it is cleared,
         * handled messages start nothing.
         */
        private WeakReference<Context> contextRef;

        public LaunchUadHandler(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            if (context != null) {
                Intent i = new Intent(context, UADActivity.class);
                // NEW_TASK lets a non-Activity context start the activity, and the added
                // NO_HISTORY keeps it off the back stack once the user leaves it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(i);
            }
        }
    }
}
