/*
 * On each broadcast, checks that the two badge service processes are running and starts whichever
 * is not, recording each outcome as an analytics event and a line in a shared log file. After
 * that, if a non-zero badge time is stored and badges are enabled, the intent is passed to a new
 * BadgeTaskManager.
 */
package com.bellalio.videoeditor.videomaker.videoshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.filter.BadgeTaskManager;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.ServiceUtils;
import com.bellalio.videoeditor.videomaker.videoshow.service.BadgesService;
import com.bellalio.videoeditor.videomaker.videoshow.service.BadgesServiceProt;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileWriterUtil;

/**
 * <b>功能描述：</b>检查徽章服务进程并处理任务广播<br>
 */
public class BadgesTaskReceiver extends BroadcastReceiver {
    private final String tag = "BadgesTaskReceiver";
    /**
     * Set at the start of onReceive so restartServices can reach it; it holds the context of the
     * latest broadcast only.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // The services are checked before the settings gate, so they are started even when badges
        // are disabled or no badge time is set.
        restartServices();
        if(0!= AppSettings.getBadgeTime(context)
                && AppSettings.isBadgeEnabled(context)) {
            BadgeTaskManager mManager = new BadgeTaskManager();
            mManager.handleIntent(context,intent);
        }
    }

    private void restartServices(){
        // A process is identified by the app package name plus a colon suffix, e.g. the package
        // name followed by ":servicebadges".
        if (ServiceUtils.isProcessRunning(context, context.getPackageName() + ":servicebadges")) {
            MobclickAgent.onEvent(context, "BGS_BADGESTASKRECEIVER_BGS_ALIVE");
            FileWriterUtil.getInstance().writeShareFile("bgDaemon.txt", "BadgesTaskReceiver onReceive---> servicebadges is alive");
        }else{
            MobclickAgent.onEvent(context, "BGS_BADGESTASKRECEIVER_BGS_NO_ALIVE");
            Intent intentBadges = new Intent(context, BadgesService.class);
            // Each service is started with its own action string, which names this receiver and
            // the process suffix.
            intentBadges.setAction("com.bellalio.videoeditor.videomaker.videoshow.receiver.BadgesTaskReceiver.servicebadges");
            context.startService(intentBadges);
            FileWriterUtil.getInstance().writeShareFile("bgDaemon.txt", "BadgesTaskReceiver onReceive---> servicebadges is not alive and restart");
        }
        // The second process is checked separately, so one call may start neither, either or both
        // services.
        if (ServiceUtils.isProcessRunning(context, context.getPackageName() + ":servicebadgesprot")) {
            MobclickAgent.onEvent(context, "BGS_BADGESTASKRECEIVER_BGSPROT_ALIVE");
            FileWriterUtil.getInstance().writeShareFile("bgDaemon.txt", "BadgesTaskReceiver onReceive---> servicebadgesprot is alive");
        }else{
            MobclickAgent.onEvent(context, "BGS_BADGESTASKRECEIVER_BGSPROT_NO_ALIVE");
            Intent intentBadges = new Intent(context, BadgesServiceProt.class);
            intentBadges.setAction("com.bellalio.videoeditor.videomaker.videoshow.receiver.BadgesTaskReceiver.servicebadgesprot");
            context.startService(intentBadges);
            FileWriterUtil.getInstance().writeShareFile("bgDaemon.txt", "BadgesTaskReceiver onReceive---> servicebadgesprot is not alive and restart");
        }
    }
}
