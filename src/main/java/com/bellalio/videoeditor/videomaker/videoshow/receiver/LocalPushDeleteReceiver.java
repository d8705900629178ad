/*
 * Logs the NEWPUSH_LOCAL_MSG_IGNORE analytics event for every broadcast it receives, without
 * reading the intent's action or extras.
 */
package com.bellalio.videoeditor.videomaker.videoshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellalio.analytics.MobclickAgent;

/**
 * 用户忽略本地push消息接收器
 */

public class LocalPushDeleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MobclickAgent.onEvent(context, "NEWPUSH_LOCAL_MSG_IGNORE");
    }
}
