/*
 * Draws a timeline of video thumbnails with one block per sticker from the media database, and
 * lets the user scroll it or drag a selected sticker's handles. Time and position convert through
 * unitWidth pixels per unitDuration ms, and pixelToTime(scrollOffset) gives the current time.
 * onTouchEvent updates scrollOffset, touchMode, activeHandle, selectedSticker and sticker times,
 * and onDraw renders them. A DOWN on a handle of the selected sticker enters SLIDE mode, where
 * moves edit its start or end time and auto-scroll near the screen edges. Other drags scroll and
 * report the sticker at the current time through the listener.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.List;

import org.xvideo.videoeditor.database.FxStickerEntity;

public class StickerTimelineView extends BaseTimelineView {
    /**
     * Used as the log tag in refreshUI.
     */
    private final String tag = "StickerTimelineView";
    /**
     * Decides what a move does: TOUCH and CLICK scroll the timeline, and SLIDE edits the active
     * handle of the selected sticker.
     */
    private StickerTimelineView.TouchMode touchMode;
    /**
     * Gets the selection paint, border and handles in onDraw. A plain drag clears it; it is set on
     * release, by refreshUI after inertia, or by the select methods.
     */
    private FxStickerEntity selectedSticker;
    private StickerTimelineView.OnTimelineListener timelineListener;

    public StickerTimelineView(Context context) {
        super(context);
        touchMode = TouchMode.TOUCH;
        this.init("StickerTimeline");
    }

    public StickerTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchMode = TouchMode.TOUCH;
        this.init("StickerTimeline");
    }

    public StickerTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchMode = TouchMode.TOUCH;
        this.init("StickerTimeline");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running inertia scroll so the finger takes over at once.
                this.stopInertia();
                if (this.timelineListener != null) {
                    this.timelineListener.onTouchDown(this);
                }

                // Keeps the parent from taking the gesture until UP/CANCEL lifts the block.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                this.downX = this.lastX = event.getX();
                // Handles are hit-tested only with a selection, since hitTestHandle reads
                // selectedSticker. Without one, touchMode keeps its previous value.
                if (this.selectedSticker != null) {
                    this.activeHandle = this.hitTestHandle(event.getX());
                    if (this.activeHandle != null) {
                        this.touchMode = TouchMode.SLIDE;
                    } else {
                        this.touchMode = TouchMode.TOUCH;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Without a database there is nothing to scroll or edit, so the move is only
                // consumed.
                if (this.mediaDatabase == null) {
                    return true;
                }

                float moveX = event.getX();
                float delta = moveX - this.lastX;
                // Tiny moves return without updating lastX, so they add up into a later delta
                // instead of being lost.
                if (Math.abs(delta) < 0.01D) {
                    return true;
                }

                this.scrollBy(delta);
                // A plain drag drops the selection and moves scrollOffset against the finger, clamped
                // to [0, timelineLength].
                if (this.touchMode == TouchMode.TOUCH || this.touchMode == TouchMode.CLICK) {
                    this.selectedSticker = null;
                    this.scrollOffset -= delta;
                    if (this.scrollOffset < 0.0F) {
                        this.scrollOffset = 0.0F;
                    } else if (this.scrollOffset > this.timelineLength) {
                        this.scrollOffset = this.timelineLength;
                    }
                } else if (this.touchMode == TouchMode.SLIDE && this.selectedSticker != null) {
                    float delta1;
                    // Edge auto-scroll: near the left edge while moving left, scrollOffset drops
                    // by edgeScrollStep scaled by closeness to the edge, and the handle moves the
                    // same extra amount. With edgeWidth 100, moveX 25 and step 20, the factor is
                    // 0.75, so both shift by 15 px. With less than one step left, the remaining
                    // offset is used up and scrollOffset becomes 0.
                    if (moveX < this.edgeWidth && delta < 0.0F) {
                        if (this.scrollOffset >= this.edgeScrollStep) {
                            delta1 = (this.edgeWidth - moveX) / this.edgeWidth;
                            delta -= this.edgeScrollStep * delta1;
                            this.scrollOffset -= this.edgeScrollStep * delta1;
                        } else {
                            delta -= this.scrollOffset;
                            this.scrollOffset = 0.0F;
                        }
                    } else if (moveX > (float) (this.displayMetrics.widthPixels - this.edgeWidth) && delta > 0.0F) {
                        if (this.scrollOffset + this.edgeScrollStep > this.timelineLength) {
                            delta += this.timelineLength - this.scrollOffset;
                            this.scrollOffset = this.timelineLength;
                        } else {
                            delta1 = (this.edgeWidth - (float) this.displayMetrics.widthPixels + moveX) / this.edgeWidth;
                            delta += this.edgeScrollStep * delta1;
                            this.scrollOffset += this.edgeScrollStep * delta1;
                        }
                    }

                    // Converts the final pixel delta, edge scroll included, into milliseconds for
                    // the handle edit.
                    int duration = this.pixelToTime(delta);
                    if (this.activeHandle == Handle.LEFT) {
                        // The start stays within [0, end - minDurationMsec]. The 0 bound is applied
                        // last, so it wins when end is below minDurationMsec.
                        selectedSticker.gVideoStartTime += duration;
                        int max_start = this.selectedSticker.gVideoEndTime - this.minDurationMsec;
                        if (this.selectedSticker.gVideoStartTime > max_start) {
                            this.selectedSticker.gVideoStartTime = max_start;
                        }

                        if (this.selectedSticker.gVideoStartTime < 0) {
                            this.selectedSticker.gVideoStartTime = 0;
                        }
                    } else {
                        // The end stays within [start + minDurationMsec, time at timelineLength]. The upper
                        // bound is applied last, so it wins if both conflict.
                        this.selectedSticker.gVideoEndTime = duration + this.selectedSticker.gVideoEndTime;
                        int min_end = this.selectedSticker.gVideoStartTime + this.minDurationMsec;
                        if (this.selectedSticker.gVideoEndTime < min_end) {
                            this.selectedSticker.gVideoEndTime = min_end;
                        }

                        int max_end = this.pixelToTime(this.timelineLength);
                        if (this.selectedSticker.gVideoEndTime > max_end) {
                            this.selectedSticker.gVideoEndTime = max_end;
                        }
                    }

                    // Reports the edited sticker with 0 for the left handle and 1 for the right.
                    if (this.timelineListener != null) {
                        this.timelineListener.onSlide(this.activeHandle == Handle.LEFT ? 0 : 1, this.selectedSticker);
                    }
                }

                this.invalidate();
                this.lastX = moveX;
                // During a plain drag the selection was just cleared, so each move reports the
                // current time and the sticker found there.
                if (this.timelineListener != null && this.touchMode != TouchMode.SLIDE && this.selectedSticker == null) {
                    FxStickerEntity currentSticker = this.getStickerAt(this.pixelToTime(this.scrollOffset));
                    this.timelineListener.onTimelineChanged(this.getTimeline());
                    this.timelineListener.onStickerSelected(currentSticker);
                }

                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end of a slide is reported only when a listener is set; without one, the
                // release takes the scroll path below.
                if (this.touchMode == TouchMode.SLIDE && this.selectedSticker != null && this.timelineListener != null) {
                    this.timelineListener.onSlideEnd(this.activeHandle == Handle.LEFT ? 0 : 1, this.selectedSticker);
                    this.touchMode = TouchMode.TOUCH;
                } else {
                    this.lastX = 0.0F;
                    float totalX = event.getX() - this.downX;
                    this.activeHandle = null;
                    this.touchMode = TouchMode.TOUCH;
                    // A fling keeps scrolling by inertia. Otherwise the sticker at the current
                    // time becomes the selection, and the time is reported in seconds, so 2500 ms
                    // is sent as 2.5.
                    if (this.shouldStartInertia()) {
                        this.startInertia();
                    } else {
                        int currentTime = this.pixelToTime(this.scrollOffset);
                        this.selectedSticker = this.getStickerAt(currentTime);
                        if (this.timelineListener != null) {
                            this.timelineListener.onTimelineScroll(false, (float) currentTime / 1000.0F);
                        }
                    }
                }

                // Both branches redraw and lift the parent's intercept block; the case then falls
                // through to default, which returns true.
                this.invalidate();
                this.getParent().requestDisallowInterceptTouchEvent(false);
            default:
                return true;
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing beyond the base class without a database or with a zero-length timeline.
        if (this.mediaDatabase != null && this.timelineLength != 0.0F) {
            int[] tmp = this.computeVisibleRange(this.scrollOffset);

            this.setPaint(5);
            // start_pos is the screen x of the first visible unit, and max is the screen x of the
            // timeline end; both move left as scrollOffset grows.
            float start_pos = -this.scrollOffset + this.originX + (float) tmp[0] * this.unitWidth;
            float max = -this.scrollOffset + this.originX + this.timelineLength;
            int index;
            Bitmap tmpBitmap;
            int partialWidth;

            int maxThumb;
            int drawThumbIndex;
            // Thumbnails are laid out back from the timeline end. The span to max, less
            // thumbnailRemainder, gives the count of whole thumbs (plus one if a remainder exists)
            // and the leftover pixels. With thumbWidth 100, remainder 0, a 350 px span and 10
            // thumbnails, that is 3 thumbs, 50 px left over and first index 7. The right 50 px of
            // thumbnail 6 go at start_pos, then thumbnails from 7 up to thumbCount follow in 100
            // px steps from start_pos + 50.
            if (this.thumbnails != null && this.thumbnails.size() > 0) {
                index = Math.round(max - start_pos - (float) this.thumbnailRemainder);
                partialWidth = index / this.thumbWidth;
                if (this.thumbnailRemainder > 0) {
                    partialWidth += 1;
                }

                maxThumb = index % this.thumbWidth;
                drawThumbIndex = this.thumbnails.size() - partialWidth;
                int xEnd = Math.round((float) maxThumb);
                if (xEnd > 0) {
                    // The partial thumbnail comes from the entry before the first whole one
                    --drawThumbIndex;
                    int nextThumbIndex = drawThumbIndex + 1;
                    tmpBitmap = drawThumbIndex >= 0 ? this.thumbnails.get(drawThumbIndex) : null;
                    if (tmpBitmap != null) {
                        // Crops the rightmost xEnd pixels so the partial piece ends exactly where
                        // the next whole thumbnail begins.
                        Bitmap partialBitmap = Bitmap.createBitmap(tmpBitmap, tmpBitmap.getWidth() - xEnd, 0, xEnd, tmpBitmap.getHeight());
                        canvas.drawBitmap(partialBitmap, start_pos, 0.0F + (float) this.timelineTop, null);
                    }
                    drawThumbIndex = nextThumbIndex;
                }

                // When more thumbs fit than exist, drawing starts at the first thumbnail.
                if (drawThumbIndex < 0) {
                    drawThumbIndex = 0;
                }

                for (int i = drawThumbIndex; i < this.thumbCount; ++i) {
                    index = i - drawThumbIndex;
                    tmpBitmap = this.thumbnails.get(i);
                    if (tmpBitmap != null) {
                        canvas.drawBitmap(tmpBitmap, (float) (index * this.thumbWidth) + (start_pos + (float) xEnd), 0.0F + (float) this.timelineTop, null);
                    }
                }
            }

            // Draw data blocks
            float lastLeft = 0f;
            float lastRight = 0f;
            if ((this.mediaDatabase != null) && (this.mediaDatabase.getStickerList() != null)) {
                List<FxStickerEntity> mStickers = this.mediaDatabase.getStickerList();
                for (int m = 0; m < mStickers.size(); m++) {
                    FxStickerEntity mapStickerEntity = mStickers.get(m);
                    // Time maps to pixels as time * unitWidth / unitDuration, truncated to
                    // whole pixels.
                    float left = -this.scrollOffset * 1.0f + this.originX + (int) (mapStickerEntity.gVideoStartTime * this.unitWidth * 1.0f / unitDuration);
                    float right = left + (int) ((mapStickerEntity.gVideoEndTime - mapStickerEntity.gVideoStartTime) * 1.0f * this.unitWidth / unitDuration);

                    // The loop stops at the first sticker that starts past the timeline end, so
                    // later list entries are not drawn.
                    if (left > max) {
                        break;
                    }

                    // A block running past the timeline end is clipped to max, and the sticker's
                    // gVideoEndTime is rewritten to the time at max, so drawing also shortens the
                    // stored sticker.
                    if (right > max) {
                        mapStickerEntity.gVideoEndTime = (int)((max - left) * (float) this.unitDuration / this.unitWidth) + mapStickerEntity.gVideoStartTime;
                        right = max;
                    }

                    // The border lines below use the block of the selected sticker.
                    if (this.selectedSticker != null && mapStickerEntity.equals(this.selectedSticker)) {
                        lastLeft = left;
                        lastRight = right;
                        this.setPaint(4);
                    } else {
                        this.setPaint(0);
                    }

                    canvas.drawRect(left, 0 + this.timelineTop, right, this.timelineBottom, this.paint);
                }
            }

            // The handle bitmaps are drawn into their rects unless a slide is in progress.
            if (this.touchMode != TouchMode.SLIDE) {
                this.setPaint(2);
                canvas.drawBitmap(this.leftHandleBitmap, null, this.leftHandleRect, null);
                canvas.drawBitmap(this.rightHandleBitmap, null, this.rightHandleRect, null);
            }

            // The border lines use the selected block's x from the loop; both stay 0 if the loop
            // never reached the selected sticker.
            if ((this.selectedSticker != null) && (!this.isSelectionHidden) && (
                    (this.touchMode == TouchMode.CLICK) || (this.touchMode == TouchMode.SLIDE) || (this.touchMode == TouchMode.TOUCH))) {
                this.paint.setColor(this.selectedColor);
                canvas.drawRect(lastLeft, 0 + this.timelineTop, lastRight, 0 + this.timelineTop + 1.0F, this.paint);
                canvas.drawRect(lastLeft, this.timelineBottom - 1, lastRight, this.timelineBottom, this.paint);

                float left = -this.scrollOffset + this.originX + (int)(selectedSticker.gVideoStartTime * this.unitWidth * 1.0f / unitDuration);
                float right = left + (int)((selectedSticker.gVideoEndTime - selectedSticker.gVideoStartTime) * 1.0f * this.unitWidth / unitDuration);

                // Handle positions are clamped to the timeline end, and left is never placed past
                // right.
                if (right > max) {
                    right = max;
                }

                if (left > right) {
                    left = right;
                }

                // The handle drawn second lies on top. While sliding it is the active one.
                // Otherwise it is the left handle, unless the block starts within the leftmost
                // sixth of the view, which matches the preference in hitTestHandle.
                if ((this.touchMode == TouchMode.SLIDE) && (this.activeHandle == Handle.LEFT)) {
                    this.drawHandle(right, false, canvas, Handle.RIGHT);
                    this.drawHandle(left, true, canvas, Handle.LEFT);
                } else if ((this.touchMode == TouchMode.SLIDE) && (this.activeHandle == Handle.RIGHT)) {
                    this.drawHandle(left, false, canvas, Handle.LEFT);
                    this.drawHandle(right, true, canvas, Handle.RIGHT);
                } else if (left <= this.viewWidth / 6) {
                    this.drawHandle(left, false, canvas, Handle.LEFT);
                    this.drawHandle(right, false, canvas, Handle.RIGHT);
                } else {
                    this.drawHandle(right, false, canvas, Handle.RIGHT);
                    this.drawHandle(left, false, canvas, Handle.LEFT);
                }
            }
        }
    }

    public void clearSelection() {
        this.selectedSticker = null;
        this.invalidate();
    }

    /**
     * Among stickers covering the time, with the end time excluded, the highest sort wins; on
     * equal sort the earlier list entry is kept.
     */
    public FxStickerEntity getStickerAtTime(int gVideoStartTime) {
        FxStickerEntity curSticker = null;
        if ((this.mediaDatabase != null) && (this.mediaDatabase.getStickerList() != null)) {
            List<FxStickerEntity> stickers = this.mediaDatabase.getStickerList();

            for (FxStickerEntity find : stickers) {
                if ((gVideoStartTime >= find.gVideoStartTime) && (gVideoStartTime < find.gVideoEndTime) && ((curSticker == null) || (find.sort > curSticker.sort))) {
                    curSticker = find;
                }
            }
        }

        return curSticker;
    }

    /**
     * Counts stickers covering the time with the same half-open start-to-end test.
     */
    public int countStickersAt(int time) {
        int count = 0;
        if ((this.mediaDatabase != null) && (this.mediaDatabase.getStickerList() != null)) {
            List<FxStickerEntity> stickers = this.mediaDatabase.getStickerList();

            for (FxStickerEntity find : stickers) {
                if ((time >= find.gVideoStartTime) && (time < find.gVideoEndTime)) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Sets the selection and returns touchMode to TOUCH, which ends any slide mode.
     */
    public void setCurStickerEntity(FxStickerEntity entity) {
        this.selectedSticker = entity;
        this.touchMode = TouchMode.TOUCH;
        this.invalidate();
    }

    /**
     * Takes seconds and looks up in milliseconds, so 2.5 becomes 2500. When select is true, the
     * result becomes the selection, even if it is null.
     */
    public FxStickerEntity selectStickerAt(boolean select, float time) {
        FxStickerEntity curSticker = this.getStickerAt((int) (1000.0F * time));
        if (select) {
            this.selectedSticker = curSticker;
            this.invalidate();
        }

        return curSticker;
    }

    /**
     * Like getStickerAtTime except that the end time is included, so a sticker still matches at
     * its last millisecond; the touch, seek and refresh code use this lookup.
     */
    public FxStickerEntity getStickerAt(int gVideoStartTime) {
        FxStickerEntity curSticker = null;
        if ((this.mediaDatabase != null) && (this.mediaDatabase.getStickerList() != null)) {
            Iterator<FxStickerEntity> i$ = this.mediaDatabase.getStickerList().iterator();
            while (i$.hasNext()) {
                FxStickerEntity find = i$.next();
                if ((gVideoStartTime >= find.gVideoStartTime) && (gVideoStartTime <= find.gVideoEndTime) && ((curSticker == null) || (find.sort > curSticker.sort))) {
                    curSticker = find;
                }
            }
        }

        return curSticker;
    }

    /**
     * Returns the first sticker in list order with a matching id, or null.
     */
    public FxStickerEntity findStickerById(int id) {
        if (this.mediaDatabase == null) {
            return null;
        } else {
            List<FxStickerEntity> mFindStickers = this.mediaDatabase.getStickerList();
            if (mFindStickers != null) {
                Iterator<FxStickerEntity> i$ = mFindStickers.iterator();
                while (i$.hasNext()) {
                    FxStickerEntity _sticker = i$.next();
                    if (_sticker.id == id) {
                        return _sticker;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Works on the startTime/endTime fields in seconds rather than the millisecond fields, with
     * the end excluded and the highest sort winning.
     */
    public FxStickerEntity findStickerAtSeconds(float time) {
        FxStickerEntity curSticker = null;
        if ((this.mediaDatabase != null) && (this.mediaDatabase.getStickerList() != null)) {
            Iterator<FxStickerEntity> i$ = this.mediaDatabase.getStickerList().iterator();
            while (i$.hasNext()) {
                FxStickerEntity find = i$.next();
                if ((time >= find.startTime) && (time < find.endTime) && ((curSticker == null) || (find.sort > curSticker.sort))) {
                    curSticker = find;
                }
            }
        }

        return curSticker;
    }

    /**
     * Rebuilds the millisecond fields from the seconds fields by truncation (1.2345 s becomes 1234
     * ms), then selects the sticker; it returns true in every case.
     */
    public boolean selectSticker(FxStickerEntity stickerEntity) {
        stickerEntity.gVideoStartTime = (int) (stickerEntity.startTime * 1000f);
        stickerEntity.gVideoEndTime = (int) (stickerEntity.endTime * 1000f);
        this.selectedSticker = stickerEntity;
        this.invalidate();

        return true;
    }

    /**
     * The offset is time / unitDuration * unitWidth, truncated to whole pixels: 2500 ms at 60 px
     * per 1000 ms gives 150.
     */
    public void seekTo(int time, boolean updateUI) {
        this.scrollOffset = (int) ((float) time * 1.0F / (float) this.unitDuration * this.unitWidth);
        this.invalidate();
        if (updateUI && this.timelineListener != null) {
            FxStickerEntity currentSticker = this.getStickerAt(time);
            this.timelineListener.onTimelineChanged(this.getTimeline());
            this.timelineListener.onStickerSelected(currentSticker);
        }
    }

    public void setOnTimelineListener(StickerTimelineView.OnTimelineListener listener) {
        this.timelineListener = listener;
    }

    /**
     * Returns the handle of selectedSticker, which must be non-null, that lies within
     * handleTouchRange of x, or null if none does. Between the leftmost sixth of the view and the
     * block's right end, the left handle is tried first; elsewhere the right one is. With range
     * 30, a block at 500..520 and a 1080 px view, x 515 gives LEFT and x 525 gives RIGHT.
     */
    @Override
    protected Handle hitTestHandle(float x) {
        Handle handle = null;
        float left = -this.scrollOffset * 1.0f + this.originX + (int)(this.selectedSticker.gVideoStartTime * this.unitWidth * 1.0F / unitDuration);
        float right = left + (int)((this.selectedSticker.gVideoEndTime - this.selectedSticker.gVideoStartTime) * 1.0f * this.unitWidth / unitDuration);
        if (!(x <= (float) (this.viewWidth / 6)) && !(x >= right)) {
            if ((x > left - (float) this.handleTouchRange) && (x < left + (float) this.handleTouchRange)) {
                handle = Handle.LEFT;
            } else if ((x > right - (float) this.handleTouchRange) && (x < right + (float) this.handleTouchRange)) {
                handle = Handle.RIGHT;
            }
        } else if (x > left && x > right - (float) this.handleTouchRange && x < right + (float) this.handleTouchRange) {
            handle = Handle.RIGHT;
        } else if ((x > left - (float) this.handleTouchRange) && (x < left + (float) this.handleTouchRange)) {
            handle = Handle.LEFT;
        }

        return handle;
    }

    /**
     * Reports the current time and the sticker found there. When isUp comes during inertia, that
     * sticker becomes the selection and the time is also sent in seconds.
     */
    @Override
    protected void refreshUI(boolean isUp) {
        LogUtil2.logDebug(this.tag, "refreshUI isCalled~ state:" + (this.touchMode != TouchMode.SLIDE));
        if (this.timelineListener != null) {
            int render_time = this.pixelToTime(this.scrollOffset);
            FxStickerEntity currentSticker = this.getStickerAt(render_time);
            LogUtil2.logDebug(this.tag, "refreshUI startTimeline:" + this.scrollOffset + " render_time:" + render_time + " isUp:" + isUp + " curSticker:" + currentSticker);
            this.timelineListener.onTimelineChanged(this.getTimeline());
            this.timelineListener.onStickerSelected(currentSticker);
            LogUtil2.logDebug(this.tag, "StickerTimelineView.refreshUI isDoingInertiaMoving:" + this.isDoingInertiaMoving + " isUp:" + isUp);
            if (this.isDoingInertiaMoving && isUp) {
                this.selectedSticker = currentSticker;
                this.timelineListener.onTimelineScroll(false, (float) render_time / (float) 1000);
            }
        }

    }

    /**
     * onSlide and onSlideEnd receive 0 for the left handle and 1 for the right, with the sticker's
     * times already updated; onTimelineScroll receives seconds.
     */
    public interface OnTimelineListener {
        void onTouchDown(StickerTimelineView timelineView);

        void onTimelineChanged(int currentTime);

        void onStickerSelected(FxStickerEntity selected);

        void onSlide(int type, FxStickerEntity deltaTime);

        void onSlideEnd(int partType, FxStickerEntity draggingSticker);

        void onTimelineScroll(boolean isCheckStatus, float touchTime);
    }
}
