/*
 * Shows a horizontal timeline for draw stickers: a strip of video thumbnails, one rectangle per
 * sticker from the media database, and the selected sticker framed with drag handles. Time and
 * screen x are converted with unitWidth pixels per unitDuration milliseconds, shifted by originX
 * and scrolled by scrollOffset. A drag either scrolls the cursor, which drops the selection and
 * reports the sticker under it, or drags a handle of the selected sticker and edits its
 * gVideoStartTime or gVideoEndTime in place. Hit testing, touch handling and drawing all read
 * curStickerEntity and touchState, and each change is reported through OnTimelineListener.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.xvideo.videoeditor.database.FxStickerEntity;

/**
 * DrawStickerTimelineView - A timeline view for managing draw sticker items.
 */
public class DrawStickerTimelineView extends BaseTimelineView {
    private final String tag = "StickerTimelineView";
    /**
     * Optional; every callback below is guarded by a null check, so the view also works without a
     * listener.
     */
    private OnTimelineListener timelineListener;
    /**
     * TOUCH means the drag scrolls the cursor, SLIDE means a handle of curStickerEntity is being
     * dragged; release and setCurStickerEntity set it back to TOUCH.
     */
    private BaseTimelineView.TouchMode touchState = BaseTimelineView.TouchMode.TOUCH;
    /**
     * The selected sticker; hitTestHandle reads its times without a null check, so it must be set
     * before that call.
     */
    private FxStickerEntity curStickerEntity;

    public DrawStickerTimelineView(Context context) {
        super(context);
        init("DrawStickerTimeline");
    }

    public DrawStickerTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init("DrawStickerTimeline");
    }

    public DrawStickerTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init("DrawStickerTimeline");
    }

    /**
     * Returns the handle of curStickerEntity within handleTouchRange of x, or null. When x is past
     * the first sixth of the view and before endX, the left handle wins where both ranges overlap;
     * otherwise the right handle is tried first, and only for x right of startX. Example:
     * viewWidth 1080, startX 300, endX 320, range 30 and x 310 give LEFT. onDraw uses the same
     * viewWidth / 6 split to pick which handle goes on top.
     */
    @Override
    protected BaseTimelineView.Handle hitTestHandle(float x) {
        BaseTimelineView.Handle pressedHandle = null;
        // Time is turned into a screen x: start 2500 ms with unitWidth 100 and unitDuration 1000
        // lies 250 px from originX, less the scroll.
        float startX = -scrollOffset * 1.0f + originX + (int) (curStickerEntity.gVideoStartTime * unitWidth * 1.0f / unitDuration);
        float endX = (int) ((curStickerEntity.gVideoEndTime - curStickerEntity.gVideoStartTime) * 1.0f * unitWidth / unitDuration) + startX;
        boolean handleLeft = !(x > viewWidth / 6 && x < endX);
        if (handleLeft) {
            if (x > startX && x > endX - handleTouchRange && x < endX + handleTouchRange) {
                pressedHandle = BaseTimelineView.Handle.RIGHT;
            } else if (x > startX - handleTouchRange && x < startX + handleTouchRange) {
                pressedHandle = BaseTimelineView.Handle.LEFT;
            }
        } else if (x > startX - handleTouchRange && x < startX + handleTouchRange) {
            pressedHandle = BaseTimelineView.Handle.LEFT;
        } else if (x > endX - handleTouchRange && x < endX + handleTouchRange) {
            pressedHandle = BaseTimelineView.Handle.RIGHT;
        }
        return pressedHandle;
    }

    /**
     * Reports the cursor time and the topmost sticker under it. Only when inertia is running and
     * up is true does it also make that sticker the selection and request a seek, in seconds: 2500
     * ms becomes 2.5.
     */
    @Override
    protected void refreshUI(boolean up) {
        if (timelineListener != null) {
            int localTime = pixelToTime(scrollOffset);
            FxStickerEntity entity = findStickerAtTime(localTime);
            timelineListener.onTimelineScrolled(getTimeline());
            timelineListener.onStickerSelected(entity);
            LogUtil2.logInfo(tag, "DrawStickerTimelineView.refreshUI isDoingInertiaMoving:" + isDoingInertiaMoving + " isUp:" + up);
            if (isDoingInertiaMoving && up) {
                curStickerEntity = entity;
                timelineListener.onSeekRequested(false, localTime / 1000.0f);
            }
        }
    }

    /**
     * Always returns true, so the view takes every event of the gesture; the parent is kept from
     * intercepting from DOWN until UP or CANCEL.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch halts any fling before positions are recorded.
                stopInertia();
                if (timelineListener != null) {
                    timelineListener.onTouchStarted(this);
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = lastX = event.getX();
                // With no selection there is nothing to drag, and touchState keeps its value,
                // which release and setCurStickerEntity leave at TOUCH.
                if (curStickerEntity != null) {
                    activeHandle = hitTestHandle(event.getX());
                    if (activeHandle != null) {
                        touchState = BaseTimelineView.TouchMode.SLIDE;
                    } else {
                        touchState = BaseTimelineView.TouchMode.TOUCH;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves do nothing until a media database is attached.
                if (mediaDatabase != null) {
                    float curX = event.getX();
                    float dx = curX - lastX;
                    // Sub-pixel moves are dropped without updating lastX, so they add up
                    // until a later event crosses the threshold.
                    if (Math.abs(dx) < 0.01) {
                        break;
                    }
                    scrollBy(dx);
                    // Plain scrolling drops the selection and moves the cursor opposite to the
                    // finger, clamped to 0..timelineLength.
                    if (touchState == BaseTimelineView.TouchMode.TOUCH || touchState == BaseTimelineView.TouchMode.CLICK) {
                        curStickerEntity = null;
                        scrollOffset -= dx;
                        if (scrollOffset < 0.0f) {
                            scrollOffset = 0.0f;
                        } else if (scrollOffset > timelineLength) {
                            scrollOffset = timelineLength;
                        }
                    } else if (touchState == BaseTimelineView.TouchMode.SLIDE && curStickerEntity != null) {
                        // Auto-scroll while a handle is dragged near either screen edge
                        if (curX < edgeWidth && dx < 0.0f) {
                            // Example: edgeWidth 100, curX 20 and edgeScrollStep 10 give factor
                            // 0.8, so the drag gains 8 px leftward and the view scrolls back 8 px.
                            if (scrollOffset >= edgeScrollStep) {
                                float factor = (edgeWidth - curX) / edgeWidth;
                                dx -= edgeScrollStep * factor;
                                scrollOffset -= factor * edgeScrollStep;
                            } else {
                                // Near the start, only the remaining scroll is used, and
                                // scrollOffset is pinned at 0.
                                dx -= scrollOffset;
                                scrollOffset = 0.0f;
                            }
                        } else if (curX > displayMetrics.widthPixels - edgeWidth && dx > 0.0f) {
                            // Near the end the scroll is capped at timelineLength, and dx gains
                            // only the distance that was left.
                            if (scrollOffset + edgeScrollStep > timelineLength) {
                                dx += timelineLength - scrollOffset;
                                scrollOffset = timelineLength;
                            } else {
                                // factor grows from 0 at the inner edge of the right strip to 1 at
                                // the screen edge.
                                float factor = (edgeWidth - displayMetrics.widthPixels + curX) / edgeWidth;
                                dx += edgeScrollStep * factor;
                                scrollOffset = scrollOffset + (factor * edgeScrollStep);
                            }
                        }
                        // The pixel change, edge scroll included, becomes milliseconds for the
                        // handle.
                        int dxMs = pixelToTime(dx);
                        if (activeHandle == BaseTimelineView.Handle.LEFT) {
                            // The start is clamped to end minus minDurationMsec first and to 0 second.
                            // If the end is below minDurationMsec, the start ends at 0 and the span is
                            // shorter than minDurationMsec.
                            curStickerEntity.gVideoStartTime += dxMs;
                            int minStart = curStickerEntity.gVideoEndTime - minDurationMsec;
                            if (curStickerEntity.gVideoStartTime > minStart) {
                                curStickerEntity.gVideoStartTime = minStart;
                            }
                            if (curStickerEntity.gVideoStartTime < 0) {
                                curStickerEntity.gVideoStartTime = 0;
                            }
                        } else {
                            // The end is raised to start plus minDurationMsec before the timeline-end
                            // cap. The cap wins, so a sticker near the end can be shorter than
                            // minDurationMsec.
                            curStickerEntity.gVideoEndTime += dxMs;
                            int maxEnd = curStickerEntity.gVideoStartTime + minDurationMsec;
                            if (curStickerEntity.gVideoEndTime < maxEnd) {
                                curStickerEntity.gVideoEndTime = maxEnd;
                            }
                            // The end cannot pass the time that matches the full timeline length.
                            int maxGlobalEndTime = pixelToTime(timelineLength);
                            if (curStickerEntity.gVideoEndTime > maxGlobalEndTime) {
                                curStickerEntity.gVideoEndTime = maxGlobalEndTime;
                            }
                        }
                        if (timelineListener != null) {
                            timelineListener.onHandleDragged(activeHandle == BaseTimelineView.Handle.LEFT ? 0 : 1, curStickerEntity);
                        }
                    }
                    invalidate();
                    lastX = curX;
                    if (timelineListener != null) {
                        // During a handle drag only onHandleDragged is sent; scroll and selection
                        // reports come from the other modes.
                        if (touchState != BaseTimelineView.TouchMode.SLIDE) {
                            FxStickerEntity entity = findStickerAtTime(pixelToTime(scrollOffset));
                            timelineListener.onTimelineScrolled(getTimeline());
                            timelineListener.onStickerSelected(entity);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This branch also needs a listener; without one, a released drag goes through the
                // scroll branch below.
                if (touchState == BaseTimelineView.TouchMode.SLIDE && curStickerEntity != null && timelineListener != null) {
                    timelineListener.onHandleReleased(activeHandle == BaseTimelineView.Handle.LEFT ? 0 : 1, curStickerEntity);
                    touchState = BaseTimelineView.TouchMode.TOUCH;
                } else {
                    lastX = 0.0f;
                    float xOffset = event.getX() - downX;
                    activeHandle = null;
                    touchState = BaseTimelineView.TouchMode.TOUCH;
                    // A release without a fling selects the topmost sticker at the cursor and
                    // seeks there in seconds; otherwise inertia takes over.
                    if (!shouldStartInertia()) {
                        int selectTime = pixelToTime(scrollOffset);
                        curStickerEntity = findStickerAtTime(selectTime);
                        if (timelineListener != null) {
                            timelineListener.onSeekRequested(false, (selectTime * 1.0f) / 1000);
                        }
                    } else {
                        startInertia();
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Draws in layers: thumbnails, sticker rectangles, the fixed handle bitmaps, then the
     * selection frame and its handles, so later layers cover earlier ones. Nothing beyond
     * super.onDraw is drawn without a media database or with a zero timeline length.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaDatabase == null || timelineLength == 0.0f) {
            return;
        }
        int[] pstop = computeVisibleRange(scrollOffset);
        setPaint(5);
        // destleft is the screen x where the first visible unit begins and destright where the
        // timeline ends; both move left as scrollOffset grows.
        float destleft = -scrollOffset + originX + pstop[0] * unitWidth;
        float destright = -scrollOffset + originX + timelineLength;
        if (thumbnails != null) {
            // Frames are laid out from the right. With a span of 530, thumbnailRemainder 0 and
            // thumbWidth 100, length is 530, m is 5 and the remainder is 30. A 30 px slice from
            // the right edge of frame size-6 is drawn at destleft, and full frames from size-5
            // follow at destleft+30.
            int length = Math.round((destright - destleft) - thumbnailRemainder);
            int m = length / thumbWidth;
            int firstIndex;
            // A positive thumbnailRemainder counts one more frame, so the strip starts one frame
            // earlier in the list.
            if (thumbnailRemainder > 0) {
                firstIndex = m + 1;
            } else {
                firstIndex = m;
            }
            float remainder = length % thumbWidth;
            int excursion = thumbnails.size() - firstIndex;
            int startleft = Math.round(remainder);
            if (startleft > 0) {
                // The partial slice comes from the frame before excursion; excursion is then
                // restored so full frames start at the next one.
                excursion--;
                Bitmap m_B = thumbnails.get(excursion);
                if (m_B != null) {
                    Bitmap pt = Bitmap.createBitmap(m_B, m_B.getWidth() - startleft, 0, startleft, m_B.getHeight());
                    canvas.drawBitmap(pt, destleft, timelineTop + 0.0f, null);
                }
                excursion++;
            }
            if (excursion < 0) {
                excursion = 0;
            }
            int j = excursion;
            // Full frames run up to thumbCount, each shifted by the slice width so they sit after
            // it.
            while (j < thumbCount) {
                int index = j - excursion;
                Bitmap freeframeBitmap = thumbnails.get(j);
                if (freeframeBitmap != null) {
                    canvas.drawBitmap(freeframeBitmap, index * thumbWidth + (startleft + destleft), timelineTop + 0.0f, null);
                }
                ++j;
            }
        }
        float leftX = 0.0f;
        float rightX = 0.0f;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            List<FxStickerEntity> stickers = mediaDatabase.getDrawStickerList();
            for (int i = 0; i < stickers.size(); ++i) {
                FxStickerEntity entity = stickers.get(i);
                float startTime = -scrollOffset * 1.0f + originX + (int) (entity.gVideoStartTime * unitWidth * 1.0f / unitDuration);
                float endX = (int) ((entity.gVideoEndTime - entity.gVideoStartTime) * 1.0f * unitWidth / unitDuration) + startTime;
                // The loop stops at the first sticker that starts past destright, so later entries
                // in the list are not drawn.
                if (startTime > destright) {
                    break;
                }
                // Drawing also trims the model: a sticker ending past the timeline has its
                // gVideoEndTime cut to fit. Example: startTime 300 px, destright 500, unitDuration
                // 1000 and unitWidth 100 give an end of gVideoStartTime plus 2000 ms.
                if (endX > destright) {
                    entity.gVideoEndTime = (int) ((destright - startTime) * unitDuration / unitWidth) + entity.gVideoStartTime;
                    rightX = destright;
                } else {
                    rightX = endX;
                }
                // Paint 4 marks the selected sticker, paint 0 the others.
                if (curStickerEntity != null && entity.equals(curStickerEntity)) {
                    setPaint(4);
                } else {
                    setPaint(0);
                }
                canvas.drawRect(startTime, 0.0f + timelineTop, rightX, timelineBottom, paint);
                leftX = startTime;
            }
        }
        // The handle bitmaps at their fixed rects are hidden while a handle is dragged.
        if (touchState != BaseTimelineView.TouchMode.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, null);
            canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, null);
        }
        // The selection frame is a one-pixel line along the top and the bottom, clipped to
        // destright; isSelectionHidden turns it off.
        if (curStickerEntity != null && !isSelectionHidden && (touchState == BaseTimelineView.TouchMode.CLICK || touchState == BaseTimelineView.TouchMode.SLIDE || touchState == BaseTimelineView.TouchMode.TOUCH)) {
            paint.setColor(selectedColor);
            float startTime = -scrollOffset + originX + (int) (curStickerEntity.gVideoStartTime * unitWidth * 1.0f / unitDuration);
            float selectedRightX = (int) ((curStickerEntity.gVideoEndTime - curStickerEntity.gVideoStartTime) * 1.0f * unitWidth / unitDuration) + startTime;
            if (selectedRightX > destright) {
                selectedRightX = destright;
            }
            if (startTime > selectedRightX) {
                startTime = selectedRightX;
            }
            canvas.drawRect(startTime, 0.0f + timelineTop, selectedRightX, timelineTop + 0.0f + 1.0f, paint);
            canvas.drawRect(startTime, timelineBottom - 1, selectedRightX, timelineBottom, paint);
            // The handle drawn last lies on top: the dragged one, flagged true, during SLIDE, and
            // otherwise the same side hitTestHandle prefers around the viewWidth / 6 split.
            if (touchState == BaseTimelineView.TouchMode.SLIDE && activeHandle == BaseTimelineView.Handle.LEFT) {
                drawHandle(selectedRightX, false, canvas, BaseTimelineView.Handle.RIGHT);
                drawHandle(startTime, true, canvas, BaseTimelineView.Handle.LEFT);
            } else if (touchState == BaseTimelineView.TouchMode.SLIDE && activeHandle == BaseTimelineView.Handle.RIGHT) {
                drawHandle(startTime, false, canvas, BaseTimelineView.Handle.LEFT);
                drawHandle(selectedRightX, true, canvas, BaseTimelineView.Handle.RIGHT);
            } else if (startTime <= viewWidth / 6) {
                drawHandle(startTime, false, canvas, BaseTimelineView.Handle.LEFT);
                drawHandle(selectedRightX, false, canvas, BaseTimelineView.Handle.RIGHT);
            } else {
                drawHandle(selectedRightX, false, canvas, BaseTimelineView.Handle.RIGHT);
                drawHandle(startTime, false, canvas, BaseTimelineView.Handle.LEFT);
            }
        }
    }

    /**
     * Clears the currently selected sticker entity and triggers a UI refresh.
     */
    public void clearSelection() {
        this.curStickerEntity = null;
        invalidate();
    }

    /**
     * Returns the sticker with the highest sort whose [gVideoStartTime, gVideoEndTime) contains
     * timeMs; on equal sort the earlier list entry stays. Unlike findStickerAtTime the end is
     * excluded: a sticker from 1000 to 3000 matches 2999 but not 3000.
     */
    public FxStickerEntity findStickerInRange(int timeMs) {
        FxStickerEntity topSticker = null;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
                if (timeMs >= entity.gVideoStartTime && timeMs < entity.gVideoEndTime) {
                    if (topSticker == null || entity.sort > topSticker.sort) {
                        topSticker = entity;
                    }
                }
            }
        }
        return topSticker;
    }

    /**
     * Returns how many draw stickers cover the given timestamp.
     *
     * @param timeMs local video time in milliseconds
     * @return number of overlapping draw stickers
     */
    public int countStickersAt(int timeMs) {
        // Uses the same half-open interval as findStickerInRange, so a sticker is not counted at
        // its end time.
        int count = 0;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
                if (timeMs >= entity.gVideoStartTime && timeMs < entity.gVideoEndTime) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Selects the given sticker, or clears the selection with null, and resets touchState so the
     * next press hit-tests against it.
     */
    public void setCurStickerEntity(FxStickerEntity stickerEntity) {
        curStickerEntity = stickerEntity;
        touchState = BaseTimelineView.TouchMode.TOUCH;
        invalidate();
    }

    /**
     * Looks up the sticker at the cursor with the end-inclusive test; only when seek is true does
     * it also become the selection. The result, possibly null, is returned either way.
     */
    public FxStickerEntity selectStickerAtCursor(boolean seek) {
        int selectTime = pixelToTime(scrollOffset);
        FxStickerEntity entity = findStickerAtTime(selectTime);
        if (seek) {
            curStickerEntity = entity;
            invalidate();
        }
        return entity;
    }

    /**
     * Topmost sticker by sort whose closed range includes timeMs; cursor lookups, refreshUI and
     * touch release all use it.
     */
    public FxStickerEntity findStickerAtTime(int timeMs) {
        FxStickerEntity topSticker = null;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
                if (timeMs >= entity.gVideoStartTime && timeMs <= entity.gVideoEndTime) {
                    if (topSticker == null || entity.sort > topSticker.sort) {
                        topSticker = entity;
                    }
                }
            }
        }
        return topSticker;
    }

    /**
     * (Tìm kiếm Hình vẽ theo ID)
     * Find a draw sticker by its unique ID.
     *
     * @param stickerId ID của hình vẽ cần tìm
     * @return FxStickerEntity hoặc null nếu không tìm thấy
     */
    public FxStickerEntity findStickerById(int stickerId) {
        if (mediaDatabase == null) return null;
        if (mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
                // The first entry with a matching id is returned.
                if (entity.id == stickerId) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Same choice as findStickerInRange, but on the float startTime and endTime fields in seconds,
     * not on the millisecond timeline fields.
     */
    public FxStickerEntity findStickerAtSeconds(float timeSeconds) {
        FxStickerEntity topSticker = null;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
                if (timeSeconds >= entity.startTime && timeSeconds < entity.endTime) {
                    if (topSticker == null || entity.sort > topSticker.sort) {
                        topSticker = entity;
                    }
                }
            }
        }
        return topSticker;
    }

    /**
     * Rebuilds the millisecond times from the seconds fields before selecting, truncating: 1.2345
     * s becomes 1234 ms. The entity must be non-null, and the result is always true.
     */
    public boolean selectSticker(FxStickerEntity entity) {
        entity.gVideoStartTime = (int) (entity.startTime * 1000.0f);
        entity.gVideoEndTime = (int) (entity.endTime * 1000.0f);
        curStickerEntity = entity;
        invalidate();
        return true;
    }

    /**
     * Moves the cursor without animation: 2500 ms with unitDuration 1000 and unitWidth 100 gives
     * scrollOffset 250, truncated to whole pixels. The offset is not clamped to the timeline
     * length.
     */
    public void seekToTime(int timeMs, boolean callback) {
        scrollOffset = (int) ((1.0f * timeMs) / unitDuration * unitWidth);
        invalidate();
        if (callback && timelineListener != null) {
            FxStickerEntity entity = findStickerAtTime(timeMs);
            timelineListener.onTimelineScrolled(getTimeline());
            timelineListener.onStickerSelected(entity);
        }
    }

    public void setOnTimelineListener(OnTimelineListener listener) {
        timelineListener = listener;
    }

    /**
     * Every onSeekRequested call in this view passes false and a time in seconds, and handleType
     * is 0 for the left handle and 1 for the right.
     */
    public interface OnTimelineListener {
        void onTouchStarted(DrawStickerTimelineView timelineView);

        void onSeekRequested(boolean moreInfo, float ratio);

        void onTimelineScrolled(int scrollX);

        void onHandleDragged(int handleType, FxStickerEntity entity);

        void onHandleReleased(int handleType, FxStickerEntity entity);

        void onStickerSelected(FxStickerEntity entity);
    }
}
