package com.bellalio.videoeditor.videomaker.videoshow.filter;

import android.media.MediaPlayer;

/**
 * Knows the MediaPlayer that plays the preview's current video: the engine attaches each new one
 * before it gets its file.
 */
public class PlayerHelper {
    private static final PlayerHelper instance = new PlayerHelper();

    private MediaPlayer player;

    public static PlayerHelper getInstance() {
        return instance;
    }

    public static void attachPlayer(MediaPlayer player) {
        instance.player = player;
    }

    /**
     * Whether an audio effect plays on the preview's video player. The app puts none on it, so
     * this is false; the editor asks before it offers the export that copies the clip unchanged.
     */
    public boolean hasActiveEffects() {
        return false;
    }
}
