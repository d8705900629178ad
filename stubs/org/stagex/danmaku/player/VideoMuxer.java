// Stand-in for the video engine's muxer (an outside native library that no registry serves).
package org.stagex.danmaku.player;

import hl.productor.player.PreviewPlayer;

public class VideoMuxer {

    /** Aborts the running mux of an export, which ends the export. */
    public static void nativeAbortTranscodingRunningInfo() {
        PreviewPlayer.encodeFrameIsNotEnded = false;
    }
}
