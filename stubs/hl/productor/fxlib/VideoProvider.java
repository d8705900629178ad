// Stand-in for the video engine's software decoder (an outside native library that no registry serves).
// It decodes nothing: every clip reads as ended at once.
package hl.productor.fxlib;

import java.nio.ByteBuffer;

public class VideoProvider {

    private static String source;

    public static void loadFromFile(String path) {
        source = path;
    }

    public static void AbortEncoding() {
        source = null;
    }

    /** Frames per second of the loaded clip. */
    public static float getFPS() {
        return 25.0f;
    }

    private float startTime;
    private float endTime;

    public void SetStartTime(float seconds) {
        startTime = seconds;
    }

    public void SetEndTime(float seconds) {
        endTime = seconds;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getVideoRotation() {
        return 0;
    }

    /**
     * Decodes the next frame into the buffer. Returns {status, time}: status 1 with the time in ms
     * for a frame, time 0 when no frame is ready yet, any other status at the end of the clip.
     */
    public int[] nextFrame(ByteBuffer buffer, int format) {
        return new int[]{0, -1};
    }
}
