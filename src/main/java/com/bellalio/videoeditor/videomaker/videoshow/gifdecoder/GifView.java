package com.bellalio.videoeditor.videomaker.videoshow.gifdecoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF from a stream, scaled to the view (or to the display size when one is set). The
 * GIF is decoded on a GifDecoderThread; playback starts with the first decoded frame and loops
 * over all frames once decoding has finished.
 */
public class GifView extends View implements GifParseListener {

    public enum GifDecodeMode {
        /** Frames are shown while the rest of the file is still decoding. */
        SYNC_DECODER
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Rect destRect = new Rect();
    private GifDecoderThread decoder;
    private GifDecodeMode decodeMode = GifDecodeMode.SYNC_DECODER;
    private volatile boolean decodeDone;
    private int displayWidth = -1;
    private int displayHeight = -1;
    private Bitmap currentImage;
    private int frameIndex;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            GifDecoderThread d = decoder;
            if (d == null) {
                return;
            }
            int count = d.getFrameCount();
            if (frameIndex >= count) {
                if (!decodeDone) {
                    // the next frame is still being decoded
                    handler.postDelayed(this, 20);
                    return;
                }
                frameIndex = 0;
            }
            GifFrame frame = d.getFrame(frameIndex);
            if (frame == null) {
                return;
            }
            currentImage = frame.bitmap;
            invalidate();
            frameIndex++;
            handler.postDelayed(this, frame.delay);
        }
    };

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Size in px the view takes and the GIF is drawn at.
     */
    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
        requestLayout();
    }

    public void setGifImageType(GifDecodeMode mode) {
        decodeMode = mode;
    }

    /**
     * Replaces the GIF shown; the previous one is released. The stream is closed when decoding
     * ends.
     */
    public void setGifImage(InputStream in) {
        destroy();
        decodeDone = false;
        frameIndex = 0;
        decoder = new GifDecoderThread(in, this);
        decoder.start();
    }

    /**
     * Stops playback and decoding and frees the frames.
     */
    public void destroy() {
        handler.removeCallbacks(nextFrame);
        GifDecoderThread d = decoder;
        decoder = null;
        currentImage = null;
        if (d != null) {
            d.release();
            for (int i = 0, n = d.getFrameCount(); i < n; i++) {
                Bitmap bitmap = d.getFrame(i).bitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        invalidate();
    }

    @Override
    public void onParsed(boolean parseStatus, int index) {
        if (index == -1) {
            decodeDone = true;
        } else if (parseStatus && index == 1 && decodeMode == GifDecodeMode.SYNC_DECODER) {
            handler.post(nextFrame);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (displayWidth > 0 && displayHeight > 0) {
            setMeasuredDimension(displayWidth, displayHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap image = currentImage;
        if (image != null && !image.isRecycled()) {
            destRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(image, null, destRect, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }
}
