// Stand-in for the video engine's software encoder (an outside native library that no registry serves).
package hl.productor.fxlib;

import hl.productor.player.PreviewPlayer;

public class VideoEncoder {

    /** Stops the encoding export of the preview player. */
    public static void AbortEncode() {
        PreviewPlayer.encodeFrameIsNotEnded = false;
    }

    /** The stand-in holds no encoding buffer. */
    public static void ReleaseEncodingBuffer() {
    }
}
