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
    private OnTimelineListener timelineListener;
    private BaseTimelineView.TouchMode touchState = BaseTimelineView.TouchMode.TOUCH;
    private FxStickerEntity curStickerEntity;

    public DrawStickerTimelineView(Context context) {
        super(context);
        initTimeline("DrawStickerTimeline");
    }

    public DrawStickerTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTimeline("DrawStickerTimeline");
    }

    public DrawStickerTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTimeline("DrawStickerTimeline");
    }

    @Override
    protected BaseTimelineView.Handle hitTestHandle(float x) {
        // Uses curStickerEntity without a null check; onTouchEvent calls this only when a sticker
        // is selected.
        BaseTimelineView.Handle pressedHandle = null;
        // Time is turned into a screen x: start 2500 ms with unitWidth 100 and unitDuration 1000
        // lies 250 px from timelineStartX, less the scroll.
        float startX = -scrollPosition * 1.0f + timelineStartX + (int) (curStickerEntity.gVideoStartTime * unitWidth * 1.0f / unitDuration);
        float endX = (int) ((curStickerEntity.gVideoEndTime - curStickerEntity.gVideoStartTime) * 1.0f * unitWidth / unitDuration) + startX;
        // At or left of one sixth of the width, or at/after endX, the right handle is tried first,
        // but only right of startX. Otherwise the left handle is tried first.
        boolean handleLeft = !(x > layoutWidth / 6 && x < endX);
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

    @Override
    protected void refreshUI(boolean up) {
        if (timelineListener != null) {
            int localTime = positionToTime(scrollPosition);
            FxStickerEntity entity = findStickerAtTime(localTime);
            timelineListener.onTimelineScrolled(getTimeline());
            timelineListener.onStickerSelected(entity);
            LogUtil2.logInfo(tag, "DrawStickerTimelineView.refreshUI isDoingInertiaMoving:" + isDoingInertiaMoving + " isUp:" + up);
            // The selection and seek change only when an inertia scroll reports its final update.
            if (isDoingInertiaMoving && up) {
                curStickerEntity = entity;
                timelineListener.onSeekRequested(false, localTime / 1000.0f);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Inertia is stopped first so the content is not still moving under the new touch.
                stopInertiaMoving();
                if (timelineListener != null) {
                    timelineListener.onTouchStarted(this);
                }
                // Keeps the parent from taking over the horizontal drag; released on up/cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                downTouchX = lastTouchX = event.getX();
                if (curStickerEntity != null) {
                    // touchState is recomputed only when a sticker is selected; otherwise the
                    // previous mode stays.
                    pressedHandle = hitTestHandle(event.getX());
                    if (pressedHandle != null) {
                        touchState = BaseTimelineView.TouchMode.SLIDE;
                    } else {
                        touchState = BaseTimelineView.TouchMode.TOUCH;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mediaDatabase != null) {
                    float curX = event.getX();
                    float dx = curX - lastTouchX;
                    // Sub-pixel moves are dropped without updating lastTouchX, so they add up
                    // until a later event crosses the threshold.
                    if (Math.abs(dx) < 0.01) {
                        break;
                    }
                    trackMoveDelta(dx);
                    if (touchState == BaseTimelineView.TouchMode.TOUCH || touchState == BaseTimelineView.TouchMode.CLICK) {
                        // Scrolling the timeline drops the current selection; the position is
                        // clamped to [0, timelineLength].
                        curStickerEntity = null;
                        scrollPosition -= dx;
                        if (scrollPosition < 0.0f) {
                            scrollPosition = 0.0f;
                        } else if (scrollPosition > timelineLength) {
                            scrollPosition = timelineLength;
                        }
                    } else if (touchState == BaseTimelineView.TouchMode.SLIDE && curStickerEntity != null) {
                        // Auto-scroll while a handle is dragged near either screen edge
                        if (curX < edgeScrollZone && dx < 0.0f) {
                            if (scrollPosition >= edgeScrollStep) {
                                float factor = (edgeScrollZone - curX) / edgeScrollZone;
                                dx -= edgeScrollStep * factor;
                                scrollPosition -= factor * edgeScrollStep;
                            } else {
                                // Near the start, only the remaining scroll is used, and
                                // scrollPosition is pinned at 0.
                                dx -= scrollPosition;
                                scrollPosition = 0.0f;
                            }
                        } else if (curX > displayMetrics.widthPixels - edgeScrollZone && dx > 0.0f) {
                            // Near the end, scrolling stops at timelineLength, and dx gains only
                            // the distance that was actually scrolled.
                            if (scrollPosition + edgeScrollStep > timelineLength) {
                                dx += timelineLength - scrollPosition;
                                scrollPosition = timelineLength;
                            } else {
                                float factor = (edgeScrollZone - displayMetrics.widthPixels + curX) / edgeScrollZone;
                                dx += edgeScrollStep * factor;
                                scrollPosition = scrollPosition + (factor * edgeScrollStep);
                            }
                        }
                        int dxMs = positionToTime(dx);
                        if (pressedHandle == BaseTimelineView.Handle.LEFT) {
                            // The start is clamped to end minus minDuration first and to 0 second.
                            // If the end is below minDuration, the start ends at 0 and the span is
                            // shorter than minDuration.
                            curStickerEntity.gVideoStartTime += dxMs;
                            int minStart = curStickerEntity.gVideoEndTime - minDuration;
                            if (curStickerEntity.gVideoStartTime > minStart) {
                                curStickerEntity.gVideoStartTime = minStart;
                            }
                            if (curStickerEntity.gVideoStartTime < 0) {
                                curStickerEntity.gVideoStartTime = 0;
                            }
                        } else {
                            // The end is raised to start plus minDuration before the timeline-end
                            // cap. The cap wins, so a sticker near the end can be shorter than
                            // minDuration.
                            curStickerEntity.gVideoEndTime += dxMs;
                            int maxEnd = curStickerEntity.gVideoStartTime + minDuration;
                            if (curStickerEntity.gVideoEndTime < maxEnd) {
                                curStickerEntity.gVideoEndTime = maxEnd;
                            }
                            int maxGlobalEndTime = positionToTime(timelineLength);
                            if (curStickerEntity.gVideoEndTime > maxGlobalEndTime) {
                                curStickerEntity.gVideoEndTime = maxGlobalEndTime;
                            }
                        }
                        if (timelineListener != null) {
                            timelineListener.onHandleDragged(pressedHandle == BaseTimelineView.Handle.LEFT ? 0 : 1, curStickerEntity);
                        }
                    }
                    invalidate();
                    lastTouchX = curX;
                    if (timelineListener != null) {
                        // Listeners hear about scroll and selection only when no handle is being
                        // dragged.
                        if (touchState != BaseTimelineView.TouchMode.SLIDE) {
                            FxStickerEntity entity = findStickerAtTime(positionToTime(scrollPosition));
                            timelineListener.onTimelineScrolled(getTimeline());
                            timelineListener.onStickerSelected(entity);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == BaseTimelineView.TouchMode.SLIDE && curStickerEntity != null && timelineListener != null) {
                    // Handle type 0 is left and 1 is right.
                    timelineListener.onHandleReleased(pressedHandle == BaseTimelineView.Handle.LEFT ? 0 : 1, curStickerEntity);
                    touchState = BaseTimelineView.TouchMode.TOUCH;
                } else {
                    lastTouchX = 0.0f;
                    float xOffset = event.getX() - downTouchX;
                    pressedHandle = null;
                    touchState = BaseTimelineView.TouchMode.TOUCH;
                    if (!shouldStartInertia()) {
                        // Without inertia, the sticker under the cursor becomes selected, and the
                        // seek is in seconds: 2500 ms gives 2.5.
                        int selectTime = positionToTime(scrollPosition);
                        curStickerEntity = findStickerAtTime(selectTime);
                        if (timelineListener != null) {
                            timelineListener.onSeekRequested(false, (selectTime * 1.0f) / 1000);
                        }
                    } else {
                        startInertiaMoving();
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        // Every event is consumed so this view keeps receiving the move and up events.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without a database or with an empty timeline.
        if (mediaDatabase == null || timelineLength == 0.0f) {
            return;
        }
        int[] pstop = getUnitIndexes(scrollPosition);
        setPaint(5);
        float destleft = -scrollPosition + timelineStartX + pstop[0] * unitWidth;
        float destright = -scrollPosition + timelineStartX + timelineLength;
        if (frameBitmaps != null) {
            // Frames are laid out from the right. With a span of 530, lastFrameWidth 0 and
            // frameWidth 100, length is 530, m is 5 and the remainder is 30. A 30 px slice from
            // the right edge of frame size-6 is drawn at destleft, and full frames from size-5
            // follow at destleft+30.
            int length = Math.round((destright - destleft) - lastFrameWidth);
            int m = length / frameWidth;
            int firstIndex;
            if (lastFrameWidth > 0) {
                firstIndex = m + 1;
            } else {
                firstIndex = m;
            }
            float remainder = length % frameWidth;
            int excursion = frameBitmaps.size() - firstIndex;
            int startleft = Math.round(remainder);
            if (startleft > 0) {
                excursion--;
                Bitmap m_B = frameBitmaps.get(excursion);
                if (m_B != null) {
                    // The crop keeps the rightmost startleft pixels of the frame.
                    Bitmap pt = Bitmap.createBitmap(m_B, m_B.getWidth() - startleft, 0, startleft, m_B.getHeight());
                    canvas.drawBitmap(pt, destleft, timelineTop + 0.0f, null);
                }
                excursion++;
            }
            if (excursion < 0) {
                excursion = 0;
            }
            int j = excursion;
            while (j < frameCount) {
                int index = j - excursion;
                Bitmap freeframeBitmap = frameBitmaps.get(j);
                if (freeframeBitmap != null) {
                    canvas.drawBitmap(freeframeBitmap, index * frameWidth + (startleft + destleft), timelineTop + 0.0f, null);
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
                float startTime = -scrollPosition * 1.0f + timelineStartX + (int) (entity.gVideoStartTime * unitWidth * 1.0f / unitDuration);
                float endX = (int) ((entity.gVideoEndTime - entity.gVideoStartTime) * 1.0f * unitWidth / unitDuration) + startTime;
                // Stickers after the first one that starts past the timeline end are not drawn.
                if (startTime > destright) {
                    break;
                }
                if (endX > destright) {
                    // Drawing changes the model: a sticker reaching past the timeline end has its
                    // end time cut back to fit.
                    entity.gVideoEndTime = (int) ((destright - startTime) * unitDuration / unitWidth) + entity.gVideoStartTime;
                    rightX = destright;
                } else {
                    rightX = endX;
                }
                if (curStickerEntity != null && entity.equals(curStickerEntity)) {
                    setPaint(4);
                } else {
                    setPaint(0);
                }
                canvas.drawRect(startTime, 0.0f + timelineTop, rightX, timelineBottom, paint);
                leftX = startTime;
            }
        }
        // The markers are hidden while a handle is dragged.
        if (touchState != BaseTimelineView.TouchMode.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(firstMarkerBitmap, null, firstMarkerRect, null);
            canvas.drawBitmap(secondMarkerBitmap, null, secondMarkerRect, null);
        }
        if (curStickerEntity != null && !isSelectionHidden && (touchState == BaseTimelineView.TouchMode.CLICK || touchState == BaseTimelineView.TouchMode.SLIDE || touchState == BaseTimelineView.TouchMode.TOUCH)) {
            paint.setColor(selectedColor);
            canvas.drawRect(leftX, 0.0f + timelineTop, rightX, timelineTop + 0.0f + 1.0f, paint);
            canvas.drawRect(leftX, timelineBottom - 1, rightX, timelineBottom, paint);
            float startTime = -scrollPosition + timelineStartX + (int) (curStickerEntity.gVideoStartTime * unitWidth * 1.0f / unitDuration);
            float selectedRightX = (int) ((curStickerEntity.gVideoEndTime - curStickerEntity.gVideoStartTime) * 1.0f * unitWidth / unitDuration) + startTime;
            // The right x is kept within the timeline, and the left x is never past the right.
            if (selectedRightX > destright) {
                selectedRightX = destright;
            }
            if (startTime > selectedRightX) {
                startTime = selectedRightX;
            }
            // The dragged handle is drawn last so it sits on top, and it is the only one given
            // true.
            if (touchState == BaseTimelineView.TouchMode.SLIDE && pressedHandle == BaseTimelineView.Handle.LEFT) {
                drawHandle(selectedRightX, false, canvas, BaseTimelineView.Handle.RIGHT);
                drawHandle(startTime, true, canvas, BaseTimelineView.Handle.LEFT);
            } else if (touchState == BaseTimelineView.TouchMode.SLIDE && pressedHandle == BaseTimelineView.Handle.RIGHT) {
                drawHandle(startTime, false, canvas, BaseTimelineView.Handle.LEFT);
                drawHandle(selectedRightX, true, canvas, BaseTimelineView.Handle.RIGHT);
            } else if (startTime <= layoutWidth / 6) {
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

    public FxStickerEntity findStickerInRange(int timeMs) {
        FxStickerEntity topSticker = null;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
                // The range is half-open [start, end). The highest sort wins, and on a tie the
                // earlier entry in the list is kept.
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
        int count = 0;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
                // Same half-open range as findStickerInRange, so the count agrees with what that
                // method can return.
                if (timeMs >= entity.gVideoStartTime && timeMs < entity.gVideoEndTime) {
                    count++;
                }
            }
        }
        return count;
    }

    public void setCurStickerEntity(FxStickerEntity stickerEntity) {
        curStickerEntity = stickerEntity;
        // Resets the mode so a leftover drag state does not carry over to the new selection.
        touchState = BaseTimelineView.TouchMode.TOUCH;
        invalidate();
    }

    public FxStickerEntity selectStickerAtCursor(boolean seek) {
        int selectTime = positionToTime(scrollPosition);
        FxStickerEntity entity = findStickerAtTime(selectTime);
        // The sticker is returned either way; the selection changes only when seek is true.
        if (seek) {
            curStickerEntity = entity;
            invalidate();
        }
        return entity;
    }

    public FxStickerEntity findStickerAtTime(int timeMs) {
        FxStickerEntity topSticker = null;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
                // The end is inclusive here but exclusive in findStickerInRange. At a boundary
                // where one sticker ends and the next starts, both match and the higher sort wins.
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
                if (entity.id == stickerId) {
                    return entity;
                }
            }
        }
        return null;
    }

    public FxStickerEntity findStickerAtSeconds(float timeSeconds) {
        FxStickerEntity topSticker = null;
        if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
            for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
                // This compares the seconds fields startTime/endTime, not the millisecond gVideo
                // fields.
                if (timeSeconds >= entity.startTime && timeSeconds < entity.endTime) {
                    if (topSticker == null || entity.sort > topSticker.sort) {
                        topSticker = entity;
                    }
                }
            }
        }
        return topSticker;
    }

    public boolean selectSticker(FxStickerEntity entity) {
        // Seconds become milliseconds, truncated: 1.25 s gives 1250. The entity must be non-null,
        // and any existing gVideo times are overwritten.
        entity.gVideoStartTime = (int) (entity.startTime * 1000.0f);
        entity.gVideoEndTime = (int) (entity.endTime * 1000.0f);
        curStickerEntity = entity;
        invalidate();
        return true;
    }

    public void seekToTime(int timeMs, boolean callback) {
        // Milliseconds become pixels: 2500 ms with unitDuration 1000 and unitWidth 100 gives 250.
        // The result is not clamped to [0, timelineLength], and the selection is left unchanged.
        scrollPosition = (int) ((1.0f * timeMs) / unitDuration * unitWidth);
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

    public interface OnTimelineListener {
        void onTouchStarted(DrawStickerTimelineView timelineView);

        /**
         * Callers here pass seconds as the second argument.
         */
        void onSeekRequested(boolean moreInfo, float ratio);

        void onTimelineScrolled(int scrollX);

        void onHandleDragged(int handleType, FxStickerEntity entity);

        void onHandleReleased(int handleType, FxStickerEntity entity);

        void onStickerSelected(FxStickerEntity entity);
    }
}
