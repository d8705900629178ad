/*
 * Forwards every broadcast it gets to PlayService as the music-stop action, so playback stops
 * whatever the incoming intent holds; the intent is never inspected.
 */
package com.bellalio.videoeditor.videomaker.videoshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellalio.videoeditor.videomaker.videoshow.music.PlayService;

/**
 * 耳机断开连接处理 广播接收机
 */
public class NoisyAudioStreamReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PlayService.sendAction(context, "com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_MUSIC_STOP");
    }
}
