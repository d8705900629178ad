/*
 * Handles the install-referrer broadcast. In the lite build it reports the referrer, and if the
 * referrer begins with utm_source=lite& in plain or URL-encoded form, it unlocks pro time with
 * argument 0. In every case the intent is then handed to Google Analytics'
 * CampaignTrackingReceiver.
 */
package com.bellalio.videoeditor.videomaker.videoshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

public class VideoTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil2.logInfo("GAV3", "[jdoe]com.android.vending.INSTALL_REFERRER");
        // Record google referrer info.
        if(VideoEditorApplication.isLiteVersion()) {
            String referrer = intent.getStringExtra("referrer");
            if (referrer != null) {
                MobclickAgent.onEvent(context, "LITE_UNLOCK_PRO_TIME_INSTALL_REFERRER_BEFOR",referrer);
                // Both spellings are checked because the referrer may arrive URL-encoded, where =
                // becomes %3D and & becomes %26. For example, utm_source%3Dlite%26x matches the
                // second test.
                if(referrer.startsWith("utm_source=lite&")||referrer.startsWith("utm_source%3Dlite%26")) {
                    MobclickAgent.onEvent(context, "LITE_UNLOCK_PRO_TIME_INSTALL_REFERRER");
                    ((VideoEditorApplication) context.getApplicationContext()).unlockProTime(0);
                }
            }
        }
        // Reached for every build and referrer, including a missing one, so campaign tracking
        // always receives the intent.
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
