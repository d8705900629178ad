/*
 * Starts the badge service when any broadcast arrives and the service is not already running,
 * logging each receipt and each decision as analytics events and as lines in a shared log file.
 * Boot-completed and user-present actions get extra action-specific events; any other action still
 * triggers the check and the start, with only the generic events.
 */
package com.bellalio.videoeditor.videomaker.videoshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.service.BadgesService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileWriterUtil;

/**
 * <b>功能描述：</b>接收广播重寻启动服务<br>
 */
public class BootCompleteReceiver extends BroadcastReceiver {
    private final String tag = "BootCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Written before any check so every received action is recorded, including actions with no
        // specific event.
        FileWriterUtil.getInstance().writeShareFile("bgDaemon.txt", "BootCompleteReceiver onReceived~ " + intent.getAction());
        MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST");
        // Matched case-insensitively against the platform constants; a null action matches neither
        // and gets only the generic events.
        if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())){
            MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_BOOT_COMPLETED");
        } else if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction())){
            MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_USER_PRESENT");
        }
        // The running check goes by the service class name, whereas BadgesTaskReceiver checks
        // process names.
        if(!VideoEditorApplication.isServiceRunning(context,BadgesService.class.getName())){
            Intent newIntent = new Intent(context, BadgesService.class);
            // The received action is forwarded, so the service is started with the same action
            // that woke this receiver.
            newIntent.setAction(intent.getAction());
            context.startService(newIntent);
            MobclickAgent.onEvent(context, "BGS_RESTART_BADGE_SERVICE");
            if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())){
                MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_BOOT_COMPLETED_RESTART");
            } else if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction())){
                MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_USER_PRESENT_RESTART");
            }
            LogUtil2.logInfo(tag,"BootCompleteReceiver ---> BadgesService is starting！");
            FileWriterUtil.getInstance().writeShareFile("bgDaemon.txt", "BootCompleteReceiver ---> BadgesService is starting！" + intent.getAction());
        }else{
            MobclickAgent.onEvent(context, "BGS_NOT_RESTART_BADGE_SERVICE");
            if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())){
                MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_BOOT_COMPLETED_NOT_RESTART");
            } else if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction())){
                MobclickAgent.onEvent(context, "BGS_RECEIVE_SYS_BROADCAST_USER_PRESENT_NOT_RESTART");
            }
            LogUtil2.logInfo(tag,"BootCompleteReceiver ---> BadgesService has started！");
            FileWriterUtil.getInstance().writeShareFile("bgDaemon.txt", "BootCompleteReceiver ---> BadgesService has started！" + intent.getAction());
        }
    }
}
