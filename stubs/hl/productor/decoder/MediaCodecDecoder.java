// Stand-in for the video engine's hardware decoder (an outside native library that no registry serves).
// It decodes nothing; every step reports a frame ready, so a caller's wait ends at once.
package hl.productor.decoder;

import android.graphics.SurfaceTexture;

import hl.productor.fxlib.BitmapTexture;

public class MediaCodecDecoder {

    public int width;
    public int height;
    public int alignedWidth;
    public int alignedHeight;
    /** Rotation of the source in degrees. */
    public int rotation;

    private String source;
    private long startTimeUs;
    private long endTimeUs;
    private boolean hwEnabled;
    private final BitmapTexture outputTexture = new BitmapTexture();

    public void setSource(String path) {
        source = path;
    }

    public void setHwEnabled(boolean enabled) {
        hwEnabled = enabled;
    }

    public void setStartTime(long timeUs) {
        startTimeUs = timeUs;
    }

    public void setEndTime(long timeUs) {
        endTimeUs = timeUs;
    }

    public void decodeStep() {
    }

    public boolean isFrameReady() {
        return true;
    }

    /** The stand-in has no decoder surface. */
    public SurfaceTexture getSurfaceTexture() {
        return null;
    }

    public BitmapTexture getOutputTexture() {
        return outputTexture;
    }

    /** Presentation time of the current frame in microseconds. */
    public long getPresentationTime() {
        return startTimeUs;
    }

    public void releaseOutput() {
    }

    public void stopDecoding() {
        source = null;
    }
}
