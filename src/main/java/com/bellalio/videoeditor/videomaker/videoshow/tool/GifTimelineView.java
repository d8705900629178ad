/*
 * Shows a horizontal timeline of thumbnails with the GIF stickers of mediaDatabase drawn over it
 * as bars, and lets the user scroll it or drag the start and end handles of the selected sticker.
 * onTouchEvent turns finger moves into changes of scrollOffset or of curSticker's gVideoStartTime
 * and gVideoEndTime and reports them through TimelineListener. onDraw then paints from that same
 * state. Sticker times are milliseconds, mapped to pixels as time * unitWidth / unitDuration. When
 * several stickers cover a time, the time lookups pick the one with the highest sort.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.xvideo.videoeditor.database.FxStickerEntity;

public class GifTimelineView extends BaseTimelineView {
    private final String tag = "GifTimelineView";
    /**
     * The selected sticker, whose outline and handles are drawn and dragged; null means no
     * selection. A plain scroll in TOUCH or CLICK mode clears it.
     */
    private FxStickerEntity curSticker;
    private TimelineListener timelineListener;
    /**
     * SLIDE while a handle of curSticker is being dragged, otherwise TOUCH; it is set on each
     * press and returned to TOUCH on release or cancel.
     */
    private TouchMode touchMode;

    /**
     * handleType is 0 for the left handle and 1 for the right. onSeekPosition gets seconds, the
     * millisecond time divided by 1000, and every call in this view passes false for finish.
     */
    public interface TimelineListener {
        void onTimelineScrolled(int position);

        void onTimelineTouched(GifTimelineView sticker);

        void onStickerSelected(FxStickerEntity sticker);

        void onStickerHandleMoved(int handleType, FxStickerEntity sticker);

        void onStickerHandleReleased(int handleType, FxStickerEntity sticker);

        void onSeekPosition(boolean finish, float seconds);
    }

    /**
     * Each constructor starts in TOUCH mode before init, so no handle counts as active until a
     * press lands on one.
     */
    public GifTimelineView(Context context) {
        super(context);
        touchMode = TouchMode.TOUCH;
        init("GifTimeline");
    }

    public GifTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchMode = TouchMode.TOUCH;
        init("GifTimeline");
    }

    public GifTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchMode = TouchMode.TOUCH;
        init("GifTimeline");
    }

    /**
     * Always returns true, so this view keeps the whole gesture: a press picks the mode, moves
     * scroll or resize, and release or cancel ends with a handle release, inertia or a seek.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press halts any fling still running so the offset doesn't keep moving
                // under the finger.
                stopInertia();

                if (timelineListener != null) {
                    timelineListener.onTimelineTouched(GifTimelineView.this);
                }

                // Don't allow the status bar, scrolling content, or
                // anyone else to intercept the touch event while we process it
                getParent().requestDisallowInterceptTouchEvent(true);

                // remember the location of the initial touch press
                lastX = e.getX();
                // downX keeps the press point, from which the release branch measures xMove.
                downX = lastX;
                // remember if we're pressed on top of a strip handle and
                // exactly
                // which one when pressed
                if (curSticker != null) {
                    // hitTestHandle needs curSticker, so it runs only when a sticker is selected;
                    // a press within handleTouchRange of an edge starts a handle drag.
                    activeHandle = hitTestHandle(e.getX());
                    touchMode = activeHandle != null ? TouchMode.SLIDE
                            : TouchMode.TOUCH;
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == TouchMode.SLIDE && curSticker != null
                        && timelineListener != null) {
                    // Any handle other than LEFT is reported as 1, the right handle.
                    int type = activeHandle == Handle.LEFT ? 0 : 1;
                    timelineListener.onStickerHandleReleased(type,
                            curSticker);
                    touchMode = TouchMode.TOUCH;
                } else {

                    // Clearing lastX, the mode and activeHandle lets the next gesture start from a
                    // clean state.
                    lastX = 0;
                    final float xMove = e.getX() - downX;
                    touchMode = TouchMode.TOUCH;
                    activeHandle = null;

                    if (shouldStartInertia()) {
                        // continue with inertia scrolling
                        startInertia();
                    } else {
                        // pixelToTime gives milliseconds, so a t of 2500 is sent as 2.5 seconds;
                        // the sticker covering t becomes the selection, or null if none does.
                        final int t = pixelToTime(scrollOffset);
                        curSticker = findStickerAtOrBefore(t);

                        if (timelineListener != null) {
                            timelineListener.onSeekPosition(false, t / 1000f);
                        }
                    }
                }
                invalidate();
                // This undoes the intercept block set on the press, so parent views can handle
                // later gestures.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves are ignored until mediaDatabase is set, but the event is still consumed.
                if (mediaDatabase != null) {
                    final float x = e.getX();

                    float distanceX = x - lastX;

                    // if the user hasn't dragged at least 0.01 pixels, don't
                    // move
                    if (Math.abs(distanceX) < 0.01) {
                        return true;
                    }

                    // scrollBy runs in every mode, before the mode decides whether the delta
                    // scrolls the view or moves a handle.
                    scrollBy(distanceX);

                    if (touchMode == TouchMode.TOUCH
                            || touchMode == TouchMode.CLICK) {
                        // Scrolling drops the selection, and scrollOffset stays between 0 and
                        // timelineLength.
                        curSticker = null;
                        // A finger moving right gives a positive distanceX and lowers
                        // scrollOffset: from 100, a 30 pixel move right leaves 70.
                        scrollOffset -= distanceX;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        } else if (scrollOffset > timelineLength) {
                            scrollOffset = timelineLength;
                        }
                    } else if (touchMode == TouchMode.SLIDE
                            && curSticker != null) {
                        /*
                         * Some timeline needs scrolling, so make the handle can
                         * be scrolled.
                         */
                        if (x < edgeWidth && distanceX < 0) {
                            // The finger is in the left edge band and moving left, so the content
                            // scrolls too. The scroll is edgeScrollStep scaled by how deep the
                            // finger is in the band, and the handle's move grows by the same
                            // amount. With edgeWidth 40, x 10 and step 20, the ratio is 0.75, so
                            // the view scrolls 15 pixels and distanceX grows 15 more to the left.
                            if (scrollOffset >= edgeScrollStep) {
                                float change_ratio = (edgeWidth - x) / edgeWidth;
                                final float correctedDx = distanceX
                                        - edgeScrollStep
                                        * change_ratio;
                                scrollOffset -= change_ratio * edgeScrollStep;
                                distanceX = correctedDx;
                            } else {
                                // Less than one step is left before the start, so only the
                                // remaining offset is scrolled and the handle takes it as extra:
                                // at scrollOffset 8, a distanceX of -5 becomes -13 and the offset
                                // 0.
                                distanceX = distanceX - scrollOffset;
                                scrollOffset = 0;
                            }
                        } else if (x > displayMetrics.widthPixels - edgeWidth && distanceX > 0) {
                            // Mirror of the left edge case. Near the end the scroll stops exactly
                            // at timelineLength and the handle gets the remaining distance.
                            if (scrollOffset + edgeScrollStep > timelineLength) {
                                distanceX += timelineLength - scrollOffset;
                                scrollOffset = timelineLength;
                            } else {
                                // The ratio grows from 0 at the band's inner edge to 1 at the
                                // screen edge; with width 1080, edgeWidth 40 and x 1070 it is
                                // 0.75.
                                float change_ratio = (edgeWidth - displayMetrics.widthPixels + x) / edgeWidth;
                                float correctedDx = distanceX
                                        + edgeScrollStep
                                        * change_ratio;
                                scrollOffset += change_ratio * edgeScrollStep;
                                distanceX = correctedDx;
                            }
                        }

                        // Translate the pixel offset into a time
                        // offset
                        final int pixelOffset = pixelToTime(distanceX);
                        // Modify the appropriate handle's position with the
                        // calculated time offset.

                        if (activeHandle == Handle.LEFT) {
                            // The left handle stays between 0 and the end minus minDurationMsec. The 0
                            // clamp runs last, so it wins when the end is below minDurationMsec.
                            curSticker.gVideoStartTime += pixelOffset;
                            // With an end of 5000 and minDurationMsec 500, a start dragged to 4800
                            // is held at 4500.
                            int maxStart = curSticker.gVideoEndTime
                                    - minDurationMsec;
                            if (curSticker.gVideoStartTime > maxStart) {
                                curSticker.gVideoStartTime = maxStart;
                            }
                            if (curSticker.gVideoStartTime < 0) {
                                curSticker.gVideoStartTime = 0;
                            }
                        } else {
                            // The right handle stays at least minDurationMsec after the start and
                            // never passes the time at timelineLength. The upper clamp runs last
                            // and wins if the two conflict.
                            curSticker.gVideoEndTime += pixelOffset;
                            int minEnd = curSticker.gVideoStartTime + minDurationMsec;
                            if (curSticker.gVideoEndTime < minEnd) {
                                curSticker.gVideoEndTime = minEnd;
                            }
                            // The cap is the time at timelineLength, the end of the scrollable
                            // range.
                            final int maxEndTime = pixelToTime(timelineLength);
                            if (curSticker.gVideoEndTime > maxEndTime) {
                                curSticker.gVideoEndTime = maxEndTime;
                            }
                        }

                        if (timelineListener != null) {
                            // The listener hears every move with the clamped times already
                            // applied.
                            int type = activeHandle == Handle.LEFT ? 0 : 1;
                            timelineListener.onStickerHandleMoved(type,
                                    curSticker);
                        }
                    }

                    invalidate();
                    // lastX moves only after a step of at least 0.01 pixels, so smaller moves add
                    // up until they pass that threshold.
                    lastX = x;

                    // After a plain scroll curSticker is null; the listener gets getTimeline() and
                    // the sticker under the new offset, which is not made the selection.
                    if (timelineListener != null
                            && touchMode != TouchMode.SLIDE
                            && curSticker == null) {
                        final int position = pixelToTime(scrollOffset);
                        final FxStickerEntity s = findStickerAtOrBefore(position);
                        timelineListener.onTimelineScrolled(getTimeline());
                        timelineListener.onStickerSelected(s);
                    }
                }
                break;
        }

        return true;
    }

    /**
     * Reports the time under scrollOffset to the listener as a scroll does. Called with isUp while
     * inertia is running, it also makes that sticker the selection and sends the seek, the same
     * ending as a release without inertia.
     */
    @Override
    protected void refreshUI(boolean isUp) {
        if (timelineListener != null) {
            int position = pixelToTime(scrollOffset);
            FxStickerEntity s = findStickerAtOrBefore(position);
            timelineListener.onTimelineScrolled(getTimeline());
            timelineListener.onStickerSelected(s);
            LogUtil2.logInfo(tag, "GifTimelineView.refreshUI isDoingInertiaMoving:" + isDoingInertiaMoving + " isUp:" + isUp);
            if(isDoingInertiaMoving && isUp){
                curSticker = s;
                timelineListener.onSeekPosition(false, position / 1000f);
            }
        }
    }

    /**
     * Paints the thumbnails laid out to end at the timeline's end, then the sticker bars, the
     * arrow bitmaps and curSticker's outline and handles. Nothing is drawn until mediaDatabase is
     * set and timelineLength is non-zero.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mediaDatabase != null && timelineLength != 0) {
            int[] timeArray = computeVisibleRange(scrollOffset);
            setPaint(5);
            // timeArray[0] counts units, so it is scaled by unitWidth; both startX and endX move
            // left as scrollOffset grows.
            float startX = originX - scrollOffset + timeArray[0]
                    * unitWidth;
            float endX = originX - scrollOffset + timelineLength;
            if (thumbnails != null && thumbnails.size() > 0) {
                // With endX - startX of 470, thumbnailRemainder 20 and thumbWidth 100, width is
                // 450, intWidth 4, intCut 5 and lastCutRemain 50, and startIndex counts intCut
                // back from the end of the list.
                int width = Math.round(endX - startX - thumbnailRemainder);
                int intWidth = width / thumbWidth;
                int intCut = thumbnailRemainder > 0 ? (intWidth + 1) : intWidth;
                int lastCutRemain = width % thumbWidth;

                int count = thumbnails.size();
                int startIndex = count - intCut;
                int measuredRemain = Math.round(lastCutRemain / 1);
                // The leftover width is filled with the right-hand measuredRemain pixels of the
                // thumbnail before startIndex, so the strip begins mid-thumbnail; startIndex is
                // then restored.
                if (measuredRemain > 0 && startIndex > 0) {
                    startIndex--;
                    Bitmap bitmap = thumbnails.get(startIndex);
                    if (bitmap != null) {
                        Bitmap cutBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() - measuredRemain,
                                0, measuredRemain, bitmap.getHeight());
                        canvas.drawBitmap(cutBitmap, startX, timelineTop
                                + 0, null);
                    }
                    startIndex++;
                }
                // With fewer thumbnails than intCut, startIndex goes negative and is held at 0 so
                // drawing starts at the first one.
                if (startIndex < 0) {
                    startIndex = 0;
                }
                // Whole thumbnails follow the partial one at thumbWidth steps, starting
                // measuredRemain pixels after startX.
                for (int i = startIndex; i < thumbCount; i++) {
                    int index = i - startIndex;
                    Bitmap bitmap = thumbnails.get(i);
                    if (bitmap != null) {
                        canvas.drawBitmap(
                                bitmap,
                                startX + measuredRemain
                                        + index * thumbWidth,
                                timelineTop + 0, null);
                    }
                }
            }

            float startRectX = 0;
            float endRectX = 0;
            //绘制贴纸列表
            if (mediaDatabase != null && mediaDatabase.getGifStickerList() != null) {
                List<FxStickerEntity> stickers = mediaDatabase.getGifStickerList();
                for (int i = 0; i < stickers.size(); ++i) {
                    FxStickerEntity sticker = stickers.get(i);
                    // With unitWidth 100 and unitDuration 1000, a sticker from 2000 to 3500 ms
                    // spans 200 to 350 pixels past originX - scrollOffset.
                    float stickerStartX = originX - scrollOffset * 1.0f + (int)(sticker.gVideoStartTime * unitWidth * 1.0f / unitDuration);
                    float stickerEndX = stickerStartX + (int)((sticker.gVideoEndTime - sticker.gVideoStartTime) * 1.0f * unitWidth / unitDuration);
                    if(stickerStartX > endX ){
                        // 当前贴纸已经不在可视区域内，无需再画后面的贴纸
                        break;
                    } else if(stickerEndX > endX){
                        // A bar running past endX is cut at endX, and the sticker's gVideoEndTime
                        // is rewritten to the time at that point, so drawing also shortens its
                        // stored end.
                        sticker.gVideoEndTime = (int)((endX - stickerStartX) * unitDuration / unitWidth) + sticker.gVideoStartTime;
                        endRectX = endX;
                    } else {
                        endRectX = stickerEndX;
                    }
                    // The selected sticker uses paint style 4 and the others style 0.
                    if (curSticker != null && sticker.equals(curSticker)) {
                        setPaint(4);
                    } else {
                        setPaint(0);
                    }
                    canvas.drawRect(stickerStartX, timelineTop, endRectX,
                            timelineBottom, paint);
                    startRectX = stickerStartX;
                }
            }

            // The arrow bitmaps are left out while a handle is being dragged.
            if (touchMode != TouchMode.SLIDE) {
                //  绘制左右箭头
                setPaint(2);
                canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, null);
                canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, null);
            }
            /*如果有选中的贴纸则绘制贴纸的选中状态*/
            if (curSticker != null && !isSelectionHidden) {

                if (touchMode == TouchMode.CLICK
                        || touchMode == TouchMode.SLIDE
                        || touchMode == TouchMode.TOUCH) {

                    // The top and bottom selection lines use the bounds of curSticker, which are
                    // computed first.
                    startRectX = originX - scrollOffset + (int)(curSticker.gVideoStartTime * unitWidth * 1.0f / unitDuration);
                    endRectX = startRectX + (int)((curSticker.gVideoEndTime - curSticker.gVideoStartTime) * 1.0f * unitWidth / unitDuration);
                    // A sticker starting past endX ends up as a zero-width outline at endX, since
                    // start is pulled back to the clamped end.
                    if (endRectX > endX) {
                        endRectX = endX;
                    }
                    if (startRectX > endRectX) {
                        startRectX = endRectX;
                    }

                    paint.setColor(selectedColor);
                    canvas.drawRect(startRectX, timelineTop, endRectX,
                            timelineTop + 1, paint);
                    canvas.drawRect(startRectX, timelineBottom - 1, endRectX,
                            timelineBottom, paint);
                    // The handle drawn second lies on top. During a drag the dragged handle is
                    // drawn last with true; otherwise the right handle is on top when the start
                    // lies in the leftmost sixth of the view, and the left one elsewhere.
                    if (touchMode == TouchMode.SLIDE
                            && activeHandle == Handle.LEFT) {
                        drawHandle(endRectX,  false, canvas, Handle.RIGHT);
                        drawHandle(startRectX,  true, canvas, Handle.LEFT);
                    } else if (touchMode == TouchMode.SLIDE
                            && activeHandle == Handle.RIGHT) {
                        drawHandle(startRectX, false, canvas, Handle.LEFT);
                        drawHandle(endRectX, true, canvas,Handle.RIGHT);
                    } else if (startRectX <= viewWidth / 6) {
                        drawHandle(startRectX, false, canvas, Handle.LEFT);
                        drawHandle(endRectX,  false, canvas, Handle.RIGHT);
                    } else {
                        drawHandle(endRectX, false, canvas, Handle.RIGHT);
                        drawHandle(startRectX,  false, canvas, Handle.LEFT);
                    }
                }
            }
        }
    }

    /**
     * Only the selection is dropped; touchMode stays as it is.
     */
    public void clearSelection() {
        curSticker = null;
        invalidate();
    }

    public void setOnTimelineListener(TimelineListener listener) {
        timelineListener = listener;
    }

    /**
     * Matches a half-open range, start inclusive and end exclusive, and keeps the highest sort,
     * the earlier sticker on a tie. With stickers 0 to 1000 at sort 1 and 500 to 2000 at sort 2,
     * position 1000 returns the second. Returns null with no list or no match.
     */
    public FxStickerEntity findStickerAt(int position) {
        FxStickerEntity nowSticker = null;
        if (mediaDatabase != null && mediaDatabase.getGifStickerList() != null) {
            List<FxStickerEntity> stickers = mediaDatabase.getGifStickerList();
            for (FxStickerEntity sticker : stickers) {
                if (position >= sticker.gVideoStartTime &&
                        position < sticker.gVideoEndTime) {
                    if(nowSticker != null){
                        if(sticker.sort > nowSticker.sort){
                            nowSticker = sticker;
                        }
                    }else{
                        nowSticker = sticker;
                    }
                }
            }
        }
        return nowSticker;
    }

    /**
     * Uses the same half-open test as findStickerAt, so a sticker ending exactly at position isn't
     * counted.
     */
    public int countStickersAt(int position) {
        int pickCount = 0;
        if (mediaDatabase != null && mediaDatabase.getGifStickerList() != null) {
            List<FxStickerEntity> stickers = mediaDatabase.getGifStickerList();
            for (FxStickerEntity sticker : stickers) {
                if (position >= sticker.gVideoStartTime &&
                        position < sticker.gVideoEndTime) {
                    pickCount++;
                }
            }
        }
        return pickCount;
    }


    /**
     * Resetting to TOUCH keeps the next move from being treated as a handle drag.
     */
    public void setCurStickerEntity(FxStickerEntity fxStickerEntity) {
        curSticker = fxStickerEntity;
        touchMode = TouchMode.TOUCH;
        invalidate();
    }

    /**
     * seconds become milliseconds by truncation, so 1.2345 gives 1234. With refresh false the
     * match is only returned and the selection is kept.
     */
    public FxStickerEntity selectStickerAt(boolean refresh, float seconds) {
        FxStickerEntity nowSticker = findStickerAtOrBefore((int)(seconds * 1000));
        if (refresh) {
            curSticker = nowSticker;
            invalidate();
        }
        return nowSticker;
    }

    /**
     * Like findStickerAt but with an inclusive end, so at 1000 a sticker ending at 1000 still
     * matches. The touch, scroll, seek and select code here all use this form.
     */
    public FxStickerEntity findStickerAtOrBefore(int position) {
        FxStickerEntity nowSticker = null;
        if (mediaDatabase != null && mediaDatabase.getGifStickerList() != null) {
            List<FxStickerEntity> stickers = mediaDatabase.getGifStickerList();
            for (FxStickerEntity sticker : stickers) {
                if (position >= sticker.gVideoStartTime &&
                        position <= sticker.gVideoEndTime) {
                    if(nowSticker != null){
                        if(sticker.sort > nowSticker.sort){
                            nowSticker = sticker;
                        }
                    }else{
                        nowSticker = sticker;
                    }
                }
            }
        }
        return nowSticker;
    }

    /**
     * Returns the first sticker with that id, or null when there is no list or no match.
     */
    public FxStickerEntity findStickerById(int id) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getGifStickerList() != null) {
            List<FxStickerEntity> stickers = mediaDatabase.getGifStickerList();
            for (FxStickerEntity sticker : stickers) {
                if (sticker.id == id) {
                    return sticker;
                }
            }
        }
        return null;
    }

    /**
     * Tests startTime and endTime, held in seconds, rather than the millisecond fields, end
     * exclusive, with the highest sort winning.
     */
    public FxStickerEntity findStickerAtSeconds(float seconds) {
        FxStickerEntity nowSticker = null;
        if (mediaDatabase != null && mediaDatabase.getGifStickerList() != null) {
            List<FxStickerEntity> stickers = mediaDatabase.getGifStickerList();
            for (FxStickerEntity sticker : stickers) {
                if (seconds >= sticker.startTime && seconds < sticker.endTime) {
                    if(nowSticker == null){
                        nowSticker = sticker;
                    }else {
                        if(sticker.sort > nowSticker.sort){
                            nowSticker = sticker;
                        }
                    }
                }
            }
        }
        return nowSticker;
    }

    /**
     * Rebuilds the millisecond range from the seconds fields by truncation, so 2.5 to 4.0 becomes
     * 2500 to 4000, and selects the sticker. The argument must be non-null; the result is always
     * true.
     */
    public boolean selectSticker(FxStickerEntity fxStickerEntity) {
        fxStickerEntity.gVideoStartTime = (int) (fxStickerEntity.startTime * 1000);
        fxStickerEntity.gVideoEndTime = (int) (fxStickerEntity.endTime * 1000);
        curSticker = fxStickerEntity;
        invalidate();

        return true;
    }

    /**
     * position is in milliseconds: with unitWidth 100 and unitDuration 1000, 2500 gives a
     * scrollOffset of 250. baseTimelineView only decides whether the listener is told, and the
     * selection is never changed.
     */
    public void seekTo(int position, boolean baseTimelineView) {
        scrollOffset = (int) (position * 1f / unitDuration * unitWidth);

        invalidate();

        if (baseTimelineView && timelineListener != null) {
            final FxStickerEntity s = findStickerAtOrBefore(position);
            timelineListener.onTimelineScrolled(getTimeline());
            timelineListener.onStickerSelected(s);
        }
    }

    /**
     * curSticker must be non-null, which onTouchEvent checks first. Each handle answers within
     * handleTouchRange of its edge. When x is in the leftmost sixth of the view or at or past the
     * end, the right handle is tried first and only for x past the start; elsewhere the left is
     * tried first. Returns null when x is near neither edge.
     */
    @Override
    protected Handle hitTestHandle(float x) {
        Handle nowHandle = null;

        float startRectX = originX - scrollOffset * 1.0f + (int)(curSticker.gVideoStartTime * unitWidth * 1.0f / unitDuration);
        float endRectX = startRectX + (int)((curSticker.gVideoEndTime - curSticker.gVideoStartTime) * 1.0f * unitWidth / unitDuration);

        if (x <= viewWidth / 6 || x >= endRectX) {
            if (x > startRectX && x > endRectX - handleTouchRange && x < endRectX + handleTouchRange ){
                nowHandle = Handle.RIGHT;
            } else if (x > startRectX - handleTouchRange && x < startRectX + handleTouchRange) {
                nowHandle = Handle.LEFT;
            }
        } else {
            if (x > startRectX - handleTouchRange && x < startRectX
                    + handleTouchRange) {
                nowHandle = Handle.LEFT;
            } else if (x > endRectX - handleTouchRange && x < endRectX + handleTouchRange) {
                nowHandle = Handle.RIGHT;
            }
        }
        return nowHandle;
    }
}
