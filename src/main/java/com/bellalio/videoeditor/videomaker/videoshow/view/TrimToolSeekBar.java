/*
 * The bar draws from three kinds of state: the trim fractions minValue and maxValue, the play
 * fraction progress, and a frames array filled on a background thread. initialize starts that
 * thread, which takes evenly spaced frames with MediaMetadataRetriever and stores the array under
 * the view's lock. release interrupts the thread and drops the frames. The path is read when
 * initialize runs, so setVideoPath must come first. A touch either drags the nearer thumb or, away
 * from both thumbs, moves the play position, and every touch event is also reported to the
 * listener.
 */
package com.bellalio.videoeditor.videomaker.videoshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Trim bar over a strip of video frames. Two thumbs mark the kept range as fractions minValue
 * and maxValue of the video; outside it the strip is dimmed. Between the thumbs a line shows the
 * play position, as a fraction of the kept range, while not trimming.
 */
public class TrimToolSeekBar extends View {

    public interface SeekBarListener {
        /**
         * progress is the touched place as a fraction of the kept range.
         */
        void onTrimHandle(TrimToolSeekBar tool, float progress);

        /**
         * Sent for every touch event; thumb is 0 for the left thumb, 1 for the right, -1 for none.
         */
        void onSeekBar(TrimToolSeekBar tool, float minValue, float maxValue, int thumb, MotionEvent event);
    }

    private SeekBarListener seekBarListener;
    private String videoPath;
    private float minValue = 0f;
    private float maxValue = 1f;
    private float progress;
    /**
     * This starts true, so the play line stays hidden until setTriming(false) is called.
     */
    private boolean triming = true;
    /**
     * This records which thumb the current gesture holds. It is chosen on DOWN and kept through
     * every MOVE of that gesture.
     */
    private int thumb = -1;

    /**
     * The frame thread and release write this under the view's lock. onDraw copies it once into a
     * local before using it.
     */
    private Bitmap[] frames;
    private Thread frameThread;

    private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Rect dst = new Rect();
    private float thumbWidth;
    /**
     * This is the greatest distance in pixels from a thumb's centre at which a DOWN still grabs
     * that thumb.
     */
    private float touchRange;

    public TrimToolSeekBar(Context context) {
        super(context);
        init();
    }

    public TrimToolSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrimToolSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        thumbWidth = 14 * density;
        touchRange = 24 * density;
        dimPaint.setColor(0x99000000);
        thumbPaint.setColor(0xFFFF74B0);
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStrokeWidth(2 * density);
    }

    public void setSeekBarListener(SeekBarListener listener) {
        seekBarListener = listener;
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    /**
     * While trimming, the play position line is hidden.
     */
    public void setTriming(boolean triming) {
        this.triming = triming;
        invalidate();
    }

    public void setProgress(float progress) {
        // Values outside 0 to 1 are clamped, so the line never leaves the kept range.
        this.progress = Math.max(0f, Math.min(progress, 1f));
        invalidate();
    }

    /**
     * Sets the thumbs to start and end of a video of duration, all in milliseconds.
     */
    public void setTrimRange(int start, int end, int duration) {
        if (duration <= 0) {
            return;
        }
        minValue = Math.max(0f, Math.min(start / (float) duration, 1f));
        // For example, start 2000, end 8000 and duration 10000 give 0.2 and 0.8. An end before the
        // start is raised to minValue, so the range never inverts.
        maxValue = Math.max(minValue, Math.min(end / (float) duration, 1f));
        invalidate();
    }

    /**
     * Takes frames of the video, spread over its duration in milliseconds, for the strip. The
     * handler's thread redraws the bar when they are ready.
     */
    public void initialize(final int duration, final Handler handler) {
        // Any earlier frame thread is stopped and its frames are cleared before new ones are
        // taken.
        release();
        final String path = videoPath;
        // This gives about one square frame per bar height across the width. For example, width
        // 700 minus two thumbs of 14 leaves 672, and height 96 gives 7 frames. Before layout the
        // width is 0, so count falls back to 1.
        final int count = Math.max(1, Math.round((getWidth() - 2 * thumbWidth) / Math.max(1f, getHeight())));
        if (path == null || duration <= 0) {
            return;
        }
        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap[] list = new Bitmap[count];
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    for (int i = 0; i < count && !Thread.currentThread().isInterrupted(); i++) {
                        // Each frame is taken at the middle of its slice. For example, with
                        // duration 10000 ms and count 5, i = 0 gives 10,000,000 × 1 / 10 =
                        // 1,000,000 µs and i = 4 gives 9,000,000 µs. The long cast keeps the
                        // microsecond product from overflowing an int.
                        long us = (long) duration * 1000L * (2 * i + 1) / (2 * count);
                        // OPTION_CLOSEST_SYNC takes a nearby sync frame rather than the exact
                        // time. A null result stays in the array, and onDraw skips it.
                        list[i] = retriever.getFrameAtTime(us, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    }
                } catch (RuntimeException ignored) {
                } finally {
                    try {
                        // This has its own try, so a failure during release can't stop the frames
                        // from being stored.
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                synchronized (TrimToolSeekBar.this) {
                    // The check runs under the same lock that release takes. So a thread
                    // interrupted by release can't store frames after release has cleared them.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    frames = list;
                }
                // With a handler, the redraw runs on that handler's thread. Without one,
                // postInvalidate queues the redraw on the UI thread.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                } else {
                    postInvalidate();
                }
            }
        });
        frameThread.start();
    }

    public void release() {
        synchronized (this) {
            if (frameThread != null) {
                frameThread.interrupt();
                frameThread = null;
            }
            frames = null;
        }
    }

    private float stripLeft() {
        return getPaddingLeft() + thumbWidth;
    }

    private float stripWidth() {
        // The width is at least 1, so the fractions computed by dividing by it are never divided
        // by zero.
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbWidth);
    }

    private float minX() {
        return stripLeft() + minValue * stripWidth();
    }

    private float maxX() {
        return stripLeft() + maxValue * stripWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = stripLeft();
        float width = stripWidth();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        Bitmap[] list = frames;
        if (list != null && list.length > 0) {
            float w = width / list.length;
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null) {
                    // Both edges of each slice are rounded from the same formula, so neighbouring
                    // frames meet without gaps or overlap.
                    dst.set(Math.round(left + i * w), top, Math.round(left + (i + 1) * w), bottom);
                    canvas.drawBitmap(list[i], null, dst, framePaint);
                }
            }
        }
        float minX = minX();
        float maxX = maxX();
        canvas.drawRect(left, top, minX, bottom, dimPaint);
        canvas.drawRect(maxX, top, left + width, bottom, dimPaint);
        // The left thumb sits just outside minX and the right thumb just outside maxX, so neither
        // covers the kept range. The thumbWidth margin at each end of the strip leaves room for
        // them at 0 and 1.
        rect.set(minX - thumbWidth, top, minX, bottom);
        canvas.drawRoundRect(rect, thumbWidth / 3, thumbWidth / 3, thumbPaint);
        rect.set(maxX, top, maxX + thumbWidth, bottom);
        canvas.drawRoundRect(rect, thumbWidth / 3, thumbWidth / 3, thumbPaint);
        // The top and bottom borders of the kept range use the thumb colour and are as thick as
        // the play line.
        canvas.drawRect(minX, top, maxX, top + linePaint.getStrokeWidth(), thumbPaint);
        canvas.drawRect(minX, bottom - linePaint.getStrokeWidth(), maxX, bottom, thumbPaint);
        if (!triming) {
            // progress is a fraction of the kept range, not of the whole video. For example, minX
            // 100, maxX 300 and progress 0.5 give x 200.
            float x = minX + progress * (maxX - minX);
            canvas.drawLine(x, top, x, bottom, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Distances are measured to each thumb's centre, half a thumb outside the range
                // edge. When both thumbs are within reach, the nearer one wins, and a tie goes to
                // the left thumb.
                float toMin = Math.abs(x - (minX() - thumbWidth / 2));
                float toMax = Math.abs(x - (maxX() + thumbWidth / 2));
                if (toMin <= touchRange || toMax <= touchRange) {
                    thumb = toMin <= toMax ? 0 : 1;
                } else {
                    thumb = -1;
                    trimHandle(x);
                }
                // This keeps a scrolling or dragging parent from taking over the gesture until UP
                // or CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // This is the finger as a fraction of the strip and may fall outside 0 to 1. The
                // left thumb is held between 0 and maxValue and the right between minValue and 1,
                // so the thumbs can meet but never cross.
                float value = (x - stripLeft()) / stripWidth();
                if (thumb == 0) {
                    minValue = Math.max(0f, Math.min(value, maxValue));
                } else if (thumb == 1) {
                    maxValue = Math.min(1f, Math.max(value, minValue));
                } else {
                    trimHandle(x);
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        if (seekBarListener != null) {
            // The listener receives every event, DOWN and UP included, after the state above has
            // been updated.
            seekBarListener.onSeekBar(this, minValue, maxValue, thumb, event);
        }
        return true;
    }

    /**
     * A touch between the thumbs moves the play position there.
     */
    private void trimHandle(float x) {
        float minX = minX();
        float maxX = maxX();
        // A touch outside the kept range, or on an empty range, leaves progress unchanged. The
        // empty-range test also guards the division below.
        if (x < minX || x > maxX || maxX <= minX) {
            return;
        }
        progress = (x - minX) / (maxX - minX);
        invalidate();
        if (seekBarListener != null) {
            seekBarListener.onTrimHandle(this, progress);
        }
    }
}
