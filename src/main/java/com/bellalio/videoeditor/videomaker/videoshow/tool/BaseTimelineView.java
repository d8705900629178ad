package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Base of the editor timelines. The track scrolls under a fixed cursor at originX: the content
 * pixel scrollOffset lies under the cursor, and content pixel p is drawn at p - scrollOffset +
 * originX. One unit of unitDuration ms is unitWidth px wide and shows one thumbnail. Subclasses
 * draw their entities and handle touches; this class keeps the mapping, the thumbnails, the
 * cursor markers, the handles and the fling that goes on after a fast drag.
 */
public abstract class BaseTimelineView extends View {

    public enum Handle {
        LEFT, RIGHT
    }

    public enum TouchMode {
        TOUCH, SLIDE, CLICK, RECORD, RECORD_DONE
    }

    /**
     * Message sent to the event handler when thumbnails have been loaded.
     */
    public static final int MSG_THUMBNAILS_LOADED = 10;

    private String timelineName = "Timeline";

    protected MediaDatabase mediaDatabase;
    protected int totalDurationMsec;

    // Scroll position and track length, both in content pixels.
    protected float scrollOffset;
    protected float timelineLength;
    protected float originX;

    // unitWidth px for every unitDuration ms.
    protected float unitWidth;
    protected int unitDuration = 1000;

    // One thumbnail per unit; the last one is thumbnailRemainder px wide when the track does not
    // end on a unit.
    protected ArrayList<Bitmap> thumbnails;
    protected int thumbCount;
    protected int thumbWidth;
    protected int thumbnailRemainder;

    protected int timelineTop;
    protected int timelineBottom;
    protected int viewWidth;
    protected DisplayMetrics displayMetrics;

    // Cursor markers: leftHandleBitmap above the track, rightHandleBitmap below it.
    protected Bitmap leftHandleBitmap;
    protected Bitmap rightHandleBitmap;
    protected RectF leftHandleRect = new RectF();
    protected RectF rightHandleRect = new RectF();

    protected Paint paint;
    protected int selectedColor;
    protected boolean isSelectionHidden;

    protected int handleTouchRange;
    protected int edgeWidth;
    protected float edgeScrollStep;
    protected int minDurationMsec = 500;

    protected Handle activeHandle;
    protected float lastX;
    protected float downX;

    protected boolean isDoingInertiaMoving;

    public boolean isPlaying;
    public boolean isSeeking;

    private Handler mEventHandler;
    private int handleWidth;
    private Paint handlePaint;

    // Drag speed, in px per ms, from the last moves, for the fling.
    private float moveVelocity;
    private long lastMoveTime;
    private long inertiaFrameTime;
    private Thread thumbnailThread;

    private final Runnable inertiaRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDoingInertiaMoving) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            long elapsed = Math.max(1, now - inertiaFrameTime);
            inertiaFrameTime = now;
            // A drag to the right moves toward earlier time, as in the subclasses' scrolling.
            scrollOffset -= moveVelocity * elapsed;
            moveVelocity *= Math.pow(0.995, elapsed);
            boolean atEnd = false;
            if (scrollOffset < 0) {
                scrollOffset = 0;
                atEnd = true;
            } else if (scrollOffset > timelineLength) {
                scrollOffset = timelineLength;
                atEnd = true;
            }
            invalidate();
            if (atEnd || Math.abs(moveVelocity) < 0.05f) {
                refreshUI(true);
                isDoingInertiaMoving = false;
                moveVelocity = 0;
            } else {
                refreshUI(false);
                postDelayed(this, 16);
            }
        }
    };

    public BaseTimelineView(Context context) {
        super(context);
    }

    public BaseTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void init(String name) {
        timelineName = name;
        displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        thumbWidth = Math.round(40 * density);
        unitWidth = thumbWidth;
        handleTouchRange = Math.round(20 * density);
        handleWidth = Math.round(12 * density);
        edgeWidth = Math.round(40 * density);
        edgeScrollStep = 8 * density;
        viewWidth = displayMetrics.widthPixels;
        originX = viewWidth / 2f;
        selectedColor = Color.WHITE;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Milliseconds for a distance in content pixels, truncated.
     */
    protected int pixelToTime(float px) {
        return (int) (px * unitDuration / unitWidth);
    }

    /**
     * Content pixels for a time in milliseconds, truncated.
     */
    protected int msecToPx(int msec) {
        return (int) (msec * unitWidth / unitDuration);
    }

    /**
     * The first and last unit that can be seen with the cursor at scroll.
     */
    protected int[] computeVisibleRange(float scroll) {
        int units = (int) Math.ceil(timelineLength / unitWidth);
        int first = (int) ((scroll - originX) / unitWidth);
        int last = (int) Math.ceil((scroll - originX + viewWidth) / unitWidth);
        if (first < 0) first = 0;
        if (last > units) last = units;
        if (last < first) last = first;
        return new int[]{first, last};
    }

    /**
     * Cursor position in content pixels.
     */
    public int getTimeline() {
        return (int) scrollOffset;
    }

    public float getTimelineF() {
        return scrollOffset;
    }

    /**
     * Milliseconds for a cursor position given in content pixels.
     */
    public int getTimeAt(float timeline) {
        return pixelToTime(timeline);
    }

    /**
     * Milliseconds under the cursor.
     */
    public int getMsecForTimeline() {
        return pixelToTime(scrollOffset);
    }

    public void setTimelineByMsec(int msec) {
        scrollOffset = msecToPx(msec);
    }

    public int getDurationMsec() {
        return totalDurationMsec;
    }

    public void setMediaDatabase(MediaDatabase mediaDatabase, int totalDurationMsec) {
        this.mediaDatabase = mediaDatabase;
        this.totalDurationMsec = totalDurationMsec;
        timelineLength = msecToPx(totalDurationMsec);
        if (scrollOffset > timelineLength) {
            scrollOffset = timelineLength;
        }
        loadThumbnails();
        invalidate();
    }

    public void setMEventHandler(Handler handler) {
        mEventHandler = handler;
    }

    /**
     * Hides the selection border and handles while a text is dragged on the preview.
     */
    public void setIsDragSelect(boolean isDragSelect) {
        isSelectionHidden = isDragSelect;
        invalidate();
    }

    public void onPlayStart() {
        stopInertia();
        isPlaying = true;
    }

    public boolean getFastScrollMovingState() {
        return isDoingInertiaMoving;
    }

    public void setFastScrollMoving(boolean moving) {
        if (!moving) {
            stopInertia();
        }
    }

    public void release() {
        stopInertia();
        mEventHandler = null;
        if (thumbnailThread != null) {
            thumbnailThread.interrupt();
            thumbnailThread = null;
        }
        thumbnails = null;
        thumbCount = 0;
    }

    protected abstract Handle hitTestHandle(float x);

    /**
     * Called on every fling frame with isUp false, and once with isUp true when the fling stops
     * by itself, while isDoingInertiaMoving is still set.
     */
    protected abstract void refreshUI(boolean isUp);

    /**
     * Records a drag move of dx px for the fling speed.
     */
    protected void scrollBy(float dx) {
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastMoveTime;
        if (lastMoveTime == 0 || elapsed > 100) {
            moveVelocity = 0;
        } else {
            float v = dx / Math.max(1, elapsed);
            moveVelocity = moveVelocity == 0 ? v : (moveVelocity + v) / 2;
        }
        lastMoveTime = now;
    }

    /**
     * True when the last drag was fast enough, and recent enough, to fling on.
     */
    protected boolean shouldStartInertia() {
        return SystemClock.uptimeMillis() - lastMoveTime < 100 && Math.abs(moveVelocity) > 0.5f;
    }

    protected void startInertia() {
        removeCallbacks(inertiaRunnable);
        lastMoveTime = 0;
        isDoingInertiaMoving = true;
        inertiaFrameTime = SystemClock.uptimeMillis();
        postDelayed(inertiaRunnable, 16);
    }

    protected void stopInertia() {
        removeCallbacks(inertiaRunnable);
        isDoingInertiaMoving = false;
        moveVelocity = 0;
        lastMoveTime = 0;
    }

    /**
     * 0 entity, 4 selected entity, 2 cursor markers, 5 thumbnails.
     */
    protected void setPaint(int mode) {
        paint.setStyle(Paint.Style.FILL);
        switch (mode) {
            case 0:
                paint.setColor(0x66FFB300);
                break;
            case 4:
                paint.setColor(0xB3FF6D00);
                break;
            default:
                paint.setColor(Color.WHITE);
                break;
        }
    }

    /**
     * Draws a trim handle across the track: the left handle ends at x, the right one starts there.
     */
    protected void drawHandle(float x, boolean pressed, Canvas canvas, Handle handle) {
        handlePaint.setColor(pressed ? 0xFFFF6D00 : selectedColor);
        float left = handle == Handle.LEFT ? x - handleWidth : x;
        canvas.drawRect(left, timelineTop, left + handleWidth, timelineBottom, handlePaint);
        handlePaint.setColor(0xFF666666);
        float middle = left + handleWidth / 2f;
        float center = (timelineTop + timelineBottom) / 2f;
        canvas.drawRect(middle - 1, center - handleWidth, middle + 1, center + handleWidth, handlePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (displayMetrics == null) {
            return;
        }
        viewWidth = w;
        originX = w / 2f;
        int marker = Math.max(1, Math.round(8 * displayMetrics.density));
        timelineTop = marker;
        timelineBottom = h - marker;
        float half = marker;
        leftHandleRect.set(originX - half, 0, originX + half, h / 2f);
        rightHandleRect.set(originX - half, h / 2f, originX + half, h);
        leftHandleBitmap = createMarker(Math.round(2 * half), h / 2, true);
        rightHandleBitmap = createMarker(Math.round(2 * half), h - h / 2, false);
        if (mediaDatabase != null && h != oldh) {
            loadThumbnails();
        }
    }

    /**
     * Half of the cursor: a triangle at the outer end of a thin line.
     */
    private Bitmap createMarker(int w, int h, boolean top) {
        if (w <= 0 || h <= 0) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        canvas.drawRect(w / 2f - 1, 0, w / 2f + 1, h, p);
        Path path = new Path();
        if (top) {
            path.moveTo(0, 0);
            path.lineTo(w, 0);
            path.lineTo(w / 2f, w / 2f);
        } else {
            path.moveTo(0, h);
            path.lineTo(w, h);
            path.lineTo(w / 2f, h - w / 2f);
        }
        path.close();
        canvas.drawPath(path, p);
        return bitmap;
    }

    /**
     * Makes one empty slot per unit and fills them from a background thread with a frame of the
     * clip at that time.
     */
    private void loadThumbnails() {
        if (thumbnailThread != null) {
            thumbnailThread.interrupt();
            thumbnailThread = null;
        }
        int length = (int) timelineLength;
        if (mediaDatabase == null || length <= 0 || thumbWidth <= 0) {
            thumbnails = null;
            thumbCount = 0;
            return;
        }
        thumbnailRemainder = length % thumbWidth;
        int count = length / thumbWidth + (thumbnailRemainder > 0 ? 1 : 0);
        final ArrayList<Bitmap> list = new ArrayList<Bitmap>(count);
        for (int i = 0; i < count; i++) {
            list.add(null);
        }
        thumbnails = list;
        thumbCount = count;
        final int height = timelineBottom - timelineTop;
        final ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        if (height <= 0 || clips == null || clips.isEmpty()) {
            return;
        }
        final int remainder = thumbnailRemainder;
        final int width = thumbWidth;
        final int unit = unitDuration;
        thumbnailThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = null;
                String retrieverPath = null;
                try {
                    for (int i = 0; i < list.size(); i++) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        int msec = i * unit;
                        MediaClip clip = null;
                        int clipStart = 0;
                        for (MediaClip c : clips) {
                            int d = c.getTrimEndTime() - c.getTrimStartTime();
                            if (d <= 0 || d > c.duration) d = c.duration;
                            clip = c;
                            if (msec < clipStart + d) break;
                            clipStart += d;
                        }
                        if (clip == null || clip.path == null) {
                            continue;
                        }
                        Bitmap frame = null;
                        if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                            if (!clip.path.equals(retrieverPath)) {
                                releaseRetriever(retriever);
                                retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(clip.path);
                                retrieverPath = clip.path;
                            }
                            long us = (clip.getTrimStartTime() + Math.max(0, msec - clipStart)) * 1000L;
                            frame = retriever.getFrameAtTime(us, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        } else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(clip.path, options);
                            int sample = 1;
                            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                                sample *= 2;
                            }
                            options = new BitmapFactory.Options();
                            options.inSampleSize = sample;
                            frame = BitmapFactory.decodeFile(clip.path, options);
                        }
                        if (frame != null) {
                            int w = (i == list.size() - 1 && remainder > 0) ? remainder : width;
                            list.set(i, cropTo(frame, w, height));
                        }
                    }
                } catch (RuntimeException e) {
                    LogUtil2.logError(timelineName, "thumbnails: " + e);
                } finally {
                    releaseRetriever(retriever);
                }
                Handler handler = mEventHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_THUMBNAILS_LOADED);
                } else {
                    postInvalidate();
                }
            }
        });
        thumbnailThread.start();
    }

    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        if (retriever == null) {
            return;
        }
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    /**
     * Scales the frame to cover w x h and cuts the middle out.
     */
    private static Bitmap cropTo(Bitmap frame, int w, int h) {
        float scale = Math.max(w * 1f / frame.getWidth(), h * 1f / frame.getHeight());
        int sw = Math.max(1, Math.round(w / scale));
        int sh = Math.max(1, Math.round(h / scale));
        int sx = Math.max(0, (frame.getWidth() - sw) / 2);
        int sy = Math.max(0, (frame.getHeight() - sh) / 2);
        sw = Math.min(sw, frame.getWidth() - sx);
        sh = Math.min(sh, frame.getHeight() - sy);
        Bitmap cut = Bitmap.createBitmap(frame, sx, sy, sw, sh);
        return Bitmap.createScaledBitmap(cut, w, h, true);
    }
}
