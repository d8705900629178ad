/*
 * Decoding and playback meet through the decoder object: a background GifDecoderThread builds
 * frames and calls onParsed, while nextFrame runs on the main thread, reads frames by index and
 * reschedules itself after each frame's delay. frameIndex and animating are changed by main-thread
 * code, and the decoder thread only sets decodeDone.
 */
package com.bellalio.videoeditor.videomaker.videoshow.common.gifview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bellalio.videoeditor.videomaker.videoshow.gifdecoder.GifDecoderThread;
import com.bellalio.videoeditor.videomaker.videoshow.gifdecoder.GifFrame;
import com.bellalio.videoeditor.videomaker.videoshow.gifdecoder.GifParseListener;

import java.io.ByteArrayInputStream;

/**
 * An ImageView that shows a GIF given as bytes. The first frame appears as soon as it is
 * decoded; the frames play between startAnimation and stopAnimation, looping once all are
 * decoded.
 */
public class GifImageView extends ImageView implements GifParseListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GifDecoderThread decoder;
    /**
     * Volatile because the decoder thread sets it in onParsed while nextFrame reads it on the main
     * thread.
     */
    private volatile boolean decodeDone;
    private boolean animating;
    private int frameIndex;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            GifDecoderThread d = decoder;
            if (d == null) {
                return;
            }
            int count = d.getFrameCount();
            // Playback has caught up with decoding: while decoding goes on it retries every 20 ms;
            // once done it wraps, e.g. with 10 frames, after frame 9 frameIndex is 10 and becomes
            // 0.
            if (frameIndex >= count) {
                if (!decodeDone) {
                    // the next frame is still being decoded
                    handler.postDelayed(this, 20);
                    return;
                }
                frameIndex = 0;
            }
            GifFrame frame = d.getFrame(frameIndex);
            // A missing frame ends the loop without rescheduling; only another startAnimation
            // restarts it.
            if (frame == null) {
                return;
            }
            setImageBitmap(frame.bitmap);
            frameIndex++;
            // When not animating, a run shows one frame and stops, which is how the first frame
            // appears before startAnimation.
            if (animating) {
                handler.postDelayed(this, frame.delay);
            }
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the GIF shown and starts decoding it.
     */
    public void setBytes(byte[] bytes) {
        // Dropping the pending step first keeps the old decoder's frames from being shown after
        // the swap.
        handler.removeCallbacks(nextFrame);
        if (decoder != null) {
            decoder.release();
        }
        decodeDone = false;
        frameIndex = 0;
        // Each call starts a fresh decoding thread, and frameIndex was reset to 0 above so
        // playback starts from the new GIF's first frame.
        decoder = new GifDecoderThread(new ByteArrayInputStream(bytes), this);
        decoder.start();
    }

    public void startAnimation() {
        animating = true;
        handler.removeCallbacks(nextFrame);
        handler.post(nextFrame);
    }

    public void stopAnimation() {
        animating = false;
        handler.removeCallbacks(nextFrame);
    }

    @Override
    public void onParsed(boolean parseStatus, int index) {
        // Index -1 marks the end of decoding; a successful index 1 runs nextFrame once on the main
        // thread, showing frame frameIndex, which is 0 after setBytes.
        if (index == -1) {
            decodeDone = true;
        } else if (parseStatus && index == 1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(nextFrame);
                    nextFrame.run();
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending step stops the handler from posting frames to a view that is no
        // longer shown.
        handler.removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }
}
