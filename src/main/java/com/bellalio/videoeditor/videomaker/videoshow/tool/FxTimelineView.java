/*
 * Shows 3D effect entities from the media database's effect list on a scrollable timeline, where
 * scrollOffset marks the current play position. Touch events either scroll the timeline and select
 * the entity under that position, or drag a handle of the selected entity (curEntity) so
 * trimEntity moves its start or end. Each step is reported through a TimelineListener. onDraw
 * paints thumbnails, entity bars and handles from the same scrollOffset, curEntity, touchMode and
 * activeHandle that the touch code changes. addEntity places a new entity at the current timeline
 * time and shortens it to fit before the next entity or the timeline end.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bellalio.videoeditor.videomaker.videoshow.entity.FxSoundEntity;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FxU3DEntity;

import java.util.ArrayList;
import java.util.List;

public class FxTimelineView extends BaseTimelineView {
    /**
     * The selected entity, or null for no selection. Handles are hit-tested, trimmed and drawn
     * only while it is set, and scrolling in TOUCH or CLICK mode clears it.
     */
    private FxU3DEntity curEntity;
    private TimelineListener timelineListener;
    /**
     * In this class it is SLIDE while a handle is being dragged and TOUCH otherwise. It decides
     * whether a move scrolls or trims, and whether the default handle bitmaps are drawn.
     */
    private TouchMode touchMode = BaseTimelineView.TouchMode.TOUCH;
    private final String logTag = "TimelineView";

    public FxTimelineView(Context context, AttributeSet attr) {
        super(context, attr);
        // All three constructors run the same init call after super, so the view is set up the
        // same way however it is created.
        init("FxTimeline");
    }

    public FxTimelineView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init("FxTimeline");
    }

    public FxTimelineView(Context context) {
        super(context);
        init("FxTimeline");
    }

    /**
     * Returns true for every event, so the view receives the rest of the gesture. DOWN chooses
     * between scrolling and dragging a handle, MOVE scrolls or trims, and UP commits a trim or
     * settles the selection and seek, or hands over to inertia.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float xPos = motionEvent.getX();
        float dis;
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN :
                // A new touch stops any fling first, so the gesture starts from a still
                // scrollOffset.
                stopInertia();
                if (this.timelineListener != null) {
                    this.timelineListener.onTimelineUpdated(this);
                }
                // Stops the parent from taking over the horizontal drag; the matching release
                // happens on UP or CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                // downX stays fixed for the gesture, while lastX is updated on each move to give
                // incremental deltas.
                downX = lastX = xPos;
                // With no selection, touchMode keeps its previous value and no handle is chosen.
                if (curEntity != null) {
                    // Handles are hit-tested only with a selection, because hitTestHandle reads
                    // curEntity.
                    activeHandle = hitTestHandle(xPos);
                    if (activeHandle != null) {
                        touchMode = BaseTimelineView.TouchMode.SLIDE;
                        // Leaving touchMode at SLIDE makes the following MOVE events trim the
                        // entity instead of scrolling.
                        break;
                    }
                    touchMode = BaseTimelineView.TouchMode.TOUCH;
                }
                break;
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL :
                // Ends a handle drag: the listener gets 0 for the left handle and 1 for the right,
                // plus the trimmed entity.
                if (this.touchMode == BaseTimelineView.TouchMode.SLIDE && this.curEntity != null) {
                    this.timelineListener.onEntityTrimmed(this.activeHandle == BaseTimelineView.Handle.LEFT ? 0 : 1, this.curEntity);
                    touchMode = BaseTimelineView.TouchMode.TOUCH;
                } else {
                    lastX = 0.0f;
                    dis = xPos - downX;
                    activeHandle = null;
                    touchMode = BaseTimelineView.TouchMode.TOUCH;
                    // Without a fling, the position is turned into msec, the entity under it
                    // (possibly null) becomes the selection, and a seek is requested in seconds,
                    // e.g. 2500 msec becomes 2.5. With a fling, refreshUI does this work later.
                    if (!shouldStartInertia()) {
                        int curMsec = pixelToTime(scrollOffset);
                        curEntity = getEntityAtTime(curMsec);
                        if (timelineListener != null) {
                            timelineListener.onSeekRequested(false, curMsec / 1000f);
                        }
                    } else {
                        startInertia();
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Delta since the last handled move; it is positive when the finger moves right.
                float disX = xPos - lastX;
                LogUtil2.logInfo(logTag,"timeline===curx=" + xPos + "===disx===" + disX + "===lastx===" + lastX + "===");
                // Moves under 0.01 px are ignored entirely, and lastX is not updated, so tiny
                // moves add up until they pass the threshold.
                if (!(Math.abs(disX) < 0.01)) {
                    scrollBy(disX);
                    // In scroll modes a rightward finger move lowers scrollOffset, toward earlier
                    // times, and the result is kept within 0..timelineLength. For example, offset
                    // 10 with disX 30 gives -20, which is clamped to 0.
                    if (touchMode == BaseTimelineView.TouchMode.TOUCH || touchMode == BaseTimelineView.TouchMode.CLICK) {
                        this.curEntity = null;
                        scrollOffset -= disX;
                        if (scrollOffset < 0.0f) {
                            scrollOffset = 0.0f;
                        } else if (scrollOffset > timelineLength) {
                            scrollOffset = timelineLength;
                        }
                    } else if (touchMode == BaseTimelineView.TouchMode.SLIDE && this.curEntity != null) {
                        // near the view edges the timeline scrolls along with the dragged handle
                        float fleftOff = 0.0f;
                        // Inside edgeWidth of the left edge while moving left, the timeline
                        // scrolls by edgeScrollStep scaled by how deep the finger is in that zone.
                        // The same amount is added to disX so the handle keeps pace with the
                        // content. For example, with width 100 and xPos 25 the factor is 0.75.
                        if (xPos < edgeWidth && disX < 0.0f) {
                            // A full step is scrolled only when at least one step remains before
                            // the start.
                            if (scrollOffset >= edgeScrollStep) {
                                fleftOff = (edgeWidth - xPos) / edgeWidth;
                                scrollOffset -= edgeScrollStep * fleftOff;
                                disX -= edgeScrollStep * fleftOff;
                            } else {
                                // Less than one step remains before the start, so only the
                                // remaining offset is scrolled and scrollOffset ends at 0.
                                fleftOff = scrollOffset;
                                disX -= fleftOff;
                                scrollOffset = 0.0f;
                            }
                        } else if (xPos > ((float)displayMetrics.widthPixels) - edgeWidth && disX > 0.0f) {
                            // Near the end only the distance left to timelineLength is scrolled,
                            // so scrollOffset stops exactly at timelineLength.
                            if (scrollOffset + edgeScrollStep > timelineLength) {
                                fleftOff = timelineLength - scrollOffset;
                                disX += fleftOff;
                                scrollOffset = timelineLength;
                            } else {
                                // The factor is how deep the finger is in the right zone. For
                                // example, with widthPixels 1000, edgeWidth 100 and xPos 950, it
                                // is (100 - 1000 + 950) / 100 = 0.5.
                                fleftOff = ((edgeWidth - displayMetrics.widthPixels) + xPos) / edgeWidth;
                                scrollOffset += edgeScrollStep * fleftOff;
                                disX += edgeScrollStep * fleftOff;
                            }
                        }
                        // Trims using the delta that already includes any edge scroll.
                        this.trimEntity(disX);
                        if (this.timelineListener != null) {
                            this.timelineListener.onEntityTrimming(this.activeHandle == BaseTimelineView.Handle.LEFT ? 0 : 1, this.curEntity);
                        }
                    }
                    invalidate();
                    lastX = xPos;
                    // Only while not dragging a handle: the listener gets the new timeline value
                    // and the entity under the new position.
                    if (this.timelineListener != null && this.touchMode !=  BaseTimelineView.TouchMode.SLIDE) {
                        FxU3DEntity entity = getEntityAtTime(pixelToTime(scrollOffset));
                        this.timelineListener.onTimelineMoved(getTimeline());
                        this.timelineListener.onEntitySelected(entity);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Converts the pixel delta to msec and moves the active edge of curEntity, then clamps it. The
     * entity keeps at least minDurationMsec, stays inside 0 and pixelToTime(timelineLength), and
     * when there are several entities it cannot cross its list neighbours. For example, start
     * 1000, end 3000, minDurationMsec 500 and a delta of +2000 first give start 3000, which is
     * then capped at 2500.
     */
    private void trimEntity(float disx) {
        // The (int) cast cuts the delta to whole pixels toward zero, so 3.7 becomes 3 and -3.7
        // becomes -3.
        int disMsec = pixelToTime(((float) (int) disx));
        int startMsec;
        int endMsec;
        if (mediaDatabase.getFxU3DEntityList().size() == 1) {
            if (this.activeHandle == BaseTimelineView.Handle.LEFT) {
                curEntity.gVideoStartTime += disMsec;
                startMsec = curEntity.gVideoEndTime - minDurationMsec;
                if(curEntity.gVideoStartTime > startMsec){
                    curEntity.gVideoStartTime = startMsec;
                }
                if (curEntity.gVideoStartTime < 0) {
                    curEntity.gVideoStartTime = 0;
                }
            } else {
                curEntity.gVideoEndTime += disMsec;
                startMsec = curEntity.gVideoStartTime + minDurationMsec;
                if(curEntity.gVideoEndTime < startMsec){
                    curEntity.gVideoEndTime = startMsec;
                }
                endMsec = pixelToTime(timelineLength);
                if(curEntity.gVideoEndTime > endMsec){
                    curEntity.gVideoEndTime = endMsec;
                }
            }
        } else if (mediaDatabase.getFxU3DEntityList().size() > 1) {
            // Neighbours are the entities at the adjacent list positions, so these limits only
            // prevent overlap if the list is ordered by time.
            int curEntityIndex = mediaDatabase.getFxU3DEntityList().indexOf(this.curEntity);
            FxU3DEntity entity3;
            if (this.activeHandle == BaseTimelineView.Handle.LEFT) {
                this.curEntity.gVideoStartTime += disMsec;
                if (curEntityIndex == 0) {
                    if (this.curEntity.gVideoStartTime < 0) {
                        this.curEntity.gVideoStartTime = 0;
                    }
                } else {
                    ArrayList<FxU3DEntity> timeEntityList = mediaDatabase.getFxU3DEntityList();
                    entity3 = timeEntityList.get(curEntityIndex - 1);
                    // The left edge cannot move before the previous entity's end.
                    if (this.curEntity.gVideoStartTime < entity3.gVideoEndTime) {
                        this.curEntity.gVideoStartTime = entity3.gVideoEndTime;
                    }
                }
                // The minimum-duration limit is applied after the neighbour limit, so it wins if
                // the two conflict.
                startMsec = this.curEntity.gVideoEndTime - minDurationMsec;
                if(curEntity.gVideoStartTime > startMsec){
                    curEntity.gVideoStartTime = startMsec;
                }
            } else {
                this.curEntity.gVideoEndTime += disMsec;
                if (curEntityIndex == mediaDatabase.getFxU3DEntityList().size() - 1) {
                    endMsec = pixelToTime(timelineLength);
                    if (this.curEntity.gVideoEndTime > endMsec) {
                        this.curEntity.gVideoEndTime = endMsec;
                    }
                } else {
                    ArrayList<FxU3DEntity> timeEntityList = mediaDatabase.getFxU3DEntityList();
                    entity3 = timeEntityList.get(curEntityIndex + 1);
                    // The right edge cannot move past the next entity's start.
                    if (this.curEntity.gVideoEndTime > entity3.gVideoStartTime) {
                        this.curEntity.gVideoEndTime = entity3.gVideoStartTime;
                    }
                }
                startMsec = curEntity.gVideoStartTime + minDurationMsec;
                if(curEntity.gVideoEndTime < startMsec){
                    curEntity.gVideoEndTime = startMsec;
                }
            }
        }
        // These final checks run whatever the list size: a start past the end is reset to end
        // minus minDurationMsec and kept at or above 0, and an end is capped at totalDurationMsec.
        if (this.activeHandle == BaseTimelineView.Handle.LEFT) {
            if (curEntity.gVideoStartTime > curEntity.gVideoEndTime) {
                curEntity.gVideoStartTime = curEntity.gVideoEndTime - minDurationMsec;
            }
            if (curEntity.gVideoStartTime < 0) {
                curEntity.gVideoStartTime = 0;
            }
        } else {
            if (curEntity.gVideoEndTime < curEntity.gVideoStartTime) {
                curEntity.gVideoEndTime = curEntity.gVideoStartTime + minDurationMsec;
            }
            if (curEntity.gVideoEndTime > totalDurationMsec) {
                curEntity.gVideoEndTime = totalDurationMsec;
            }
        }
    }

    /**
     * Sends the listener the timeline value and the entity under the current scrollOffset. When
     * isDoingInertiaMoving and isUp are both true, it also selects that entity and requests a seek
     * in seconds, like the UP path without a fling.
     */
    @Override
    protected void refreshUI(boolean isUp) {
        if (timelineListener != null) {
            int msec = pixelToTime(scrollOffset);
            FxU3DEntity entity = getEntityAtTime(msec);
            timelineListener.onTimelineMoved(getTimeline());
            timelineListener.onEntitySelected(entity);
            LogUtil2.logInfo(logTag,"FxTimelineView.refreshUI" + " isDoingInertiaMoving:" + isDoingInertiaMoving + " isUp:" + isUp);
            if (isDoingInertiaMoving && isUp) {
                curEntity = entity;
                timelineListener.onSeekRequested(false, msec / 1000f);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn over the base content until there is a database and a nonzero timeline
        // length.
        if (mediaDatabase != null && timelineLength != 0.0f) {
            int[] timelineMsec = computeVisibleRange(scrollOffset);
            setPaint(5);
            // Content pixel p is drawn at p - scrollOffset + originX.
            float bgLeft = -scrollOffset + originX + timelineMsec[0] * unitWidth;
            // bgRight is the screen x where the timeline content ends.
            float bgRight = -scrollOffset + originX + timelineLength;// 背景右边缘的偏移
            float additional = 0.0f;
            if (thumbnails != null) {
                // The width to fill with frames, minus thumbnailRemainder, is split into whole
                // frames. For example, width 530, remainder 30 and thumbWidth 100 give hideWidth
                // 500 and imgCount 5, then 6 with the extra frame, and rightHide 0.
                int hideWidth = Math.round(bgRight - bgLeft - thumbnailRemainder);
                int imgCount = hideWidth / thumbWidth;
                // A positive thumbnailRemainder counts one more frame.
                if (thumbnailRemainder > 0) imgCount += 1;
                float rightHide = hideWidth % thumbWidth;
                // The last imgCount thumbnails are drawn whole. The one before them is cropped so
                // that only its rightHideWidth rightmost pixels appear at bgLeft.
                int startCount = thumbnails.size() - imgCount;
                int rightHideWidth = Math.round(rightHide);
                if (rightHideWidth > 0 && startCount > 0) {
                    // only the right part of the frame before the first whole frame is visible
                    Bitmap bitmap2 = thumbnails.get(startCount - 1);
                    if (bitmap2 != null) {
                        canvas.drawBitmap(Bitmap.createBitmap(bitmap2, bitmap2.getWidth() - rightHideWidth, 0, rightHideWidth, bitmap2.getHeight()), bgLeft, additional + timelineTop, null);
                    }
                }
                if (startCount < 0) {
                    startCount = 0;
                }
                // The loop runs to thumbCount, not to the list size.
                for (int i = startCount; i < thumbCount; i++) {
                    Bitmap bitmap = thumbnails.get(i);
                    if (bitmap != null) {
                        // Each whole frame is placed after the cropped part, one thumbWidth
                        // further right per index.
                        canvas.drawBitmap(bitmap, (i - startCount) * thumbWidth/* 每一帧按顺序依次往右画*/ + (rightHideWidth + bgLeft), additional + timelineTop, null);
                    }
                }
            }
            if (mediaDatabase != null) {
                List<FxU3DEntity> entityList = mediaDatabase.getFxU3DEntityList();
                float start = 0.0f;
                float end = 0.0f;
                float selEnd = 0.0f;
                if (entityList != null && entityList.size() > 0) {
                    int i = 0;
                    // Entities are drawn in list order, and the loop stops at the first one that
                    // starts after bgRight, so entities listed after it are not drawn.
                    while (i < entityList.size()) {
                        FxU3DEntity entity = entityList.get(i);
                        int startTime = entity.gVideoStartTime;
                        int endTime = entity.gVideoEndTime;
                        float entityStart = -scrollOffset + originX + msecToPx(startTime);
                        float entityEnd = entityStart + msecToPx(endTime - startTime);
                        if (entityStart > bgRight) {
                            break;
                        }
                        if (entityEnd > bgRight) {
                            // An entity reaching past bgRight has its stored gVideoEndTime
                            // rewritten here to the time at bgRight, using unitDuration per
                            // unitWidth pixels, and its bar is cut at bgRight.
                            entity.gVideoEndTime = startTime + ((int) ((((bgRight - entityStart)) * unitDuration) / unitWidth));
                            end = bgRight;
                        } else {
                            end = entityEnd;
                        }
                        // The selected entity gets paint 4, and its screen span is kept for the
                        // border lines drawn below.
                        if (curEntity != null && entity.equals(this.curEntity)) {
                            setPaint(4);
                            start = entityStart;
                            selEnd = end;
                        } else {
                            setPaint(0);
                        }
                        canvas.drawRect(entityStart, additional + timelineTop, end, timelineBottom, paint);
                        i++;
                    }
                }
                if (this.touchMode != BaseTimelineView.TouchMode.SLIDE) {
                    this.setPaint(2);
                    canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, null);
                    canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, null);
                }
                if (curEntity != null) {
                    int msec = curEntity.gVideoStartTime;
                    int endMsec = curEntity.gVideoEndTime;
                    if (touchMode == TouchMode.CLICK || touchMode == TouchMode.SLIDE || touchMode == TouchMode.TOUCH) {
                        paint.setColor(selectedColor);
                        // One-pixel lines mark the top and bottom of the selected bar.
                        canvas.drawRect(start, additional + timelineTop, selEnd, additional + timelineTop + 1, paint);
                        canvas.drawRect(start, timelineBottom - 1, selEnd, timelineBottom, paint);
                        float sMsecPos = -scrollOffset + originX + msecToPx(msec);
                        float eMseePos = sMsecPos + msecToPx(endMsec - msec);
                        // Handle positions are limited to the content end, and the start is never
                        // placed right of the end.
                        if (eMseePos > bgRight) {
                            eMseePos = bgRight;
                        }
                        if (sMsecPos > eMseePos) {
                            sMsecPos = eMseePos;
                        }
                        // The handle drawn last ends up on top. During a drag the active handle is
                        // drawn last. Otherwise the right handle is on top when the start lies in
                        // the left sixth of the view, and the left handle is on top elsewhere,
                        // which matches the preference in hitTestHandle.
                        if (touchMode == TouchMode.SLIDE && activeHandle == BaseTimelineView.Handle.LEFT) {
                            drawHandle(eMseePos, false, canvas, BaseTimelineView.Handle.RIGHT);
                            drawHandle(sMsecPos, true, canvas, BaseTimelineView.Handle.LEFT);
                        } else if (touchMode == TouchMode.SLIDE && activeHandle == BaseTimelineView.Handle.RIGHT) {
                            drawHandle(sMsecPos, false, canvas, BaseTimelineView.Handle.LEFT);
                            drawHandle(eMseePos, true, canvas, BaseTimelineView.Handle.RIGHT);
                        } else if (sMsecPos <= ((float) (viewWidth / 6))) {
                            drawHandle(sMsecPos, false, canvas, BaseTimelineView.Handle.LEFT);
                            drawHandle(eMseePos, false, canvas, BaseTimelineView.Handle.RIGHT);
                        } else {
                            drawHandle(eMseePos, false, canvas, BaseTimelineView.Handle.RIGHT);
                            drawHandle(sMsecPos, false, canvas, BaseTimelineView.Handle.LEFT);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets the screen x of the selection's start (sco) and end (eco). Right of the left sixth and
     * left of eco, the left handle is tested first. Elsewhere the right handle is preferred when x
     * > sco. For example, with handleTouchRange 20, sco 300 and eco 310, x 305 gives LEFT and x
     * 315 gives RIGHT. Returns null when no handle is within range.
     */
    @Override
    protected Handle hitTestHandle(float x) {
        Handle handle = null;
        float sco = -scrollOffset + originX + ((float) msecToPx(curEntity.gVideoStartTime));
        float eco = sco + ((float) msecToPx(curEntity.gVideoEndTime - curEntity.gVideoStartTime));
        if (!(x <= ((float) (viewWidth / 6))) && !(x >= eco)) {
            if (x > sco - handleTouchRange && x < sco + handleTouchRange) {
                handle = BaseTimelineView.Handle.LEFT;
            } else if (x > eco - handleTouchRange && x < eco + handleTouchRange) {
                handle = BaseTimelineView.Handle.RIGHT;
            }
        } else if (x > sco && x > eco - handleTouchRange && x < eco + handleTouchRange) {
            handle = BaseTimelineView.Handle.RIGHT;
        } else if (x > sco - handleTouchRange && x < sco + handleTouchRange) {
            handle = BaseTimelineView.Handle.LEFT;
        }
        return handle;
    }

    public void clearSelection() {
        this.curEntity = null;
        invalidate();
    }

    /**
     * Returns the first entity in list order whose inclusive start..end span contains pos, so at a
     * shared boundary the one listed earlier wins. Returns null with no database, no list or no
     * match.
     */
    public FxU3DEntity getEntityAtTime(int pos) {
        if (mediaDatabase == null) {
            return null;
        }
        FxU3DEntity videoEntity;
        if (mediaDatabase.getFxU3DEntityList() != null) {
            for (FxU3DEntity entity : mediaDatabase.getFxU3DEntityList()) {
                videoEntity = entity;
                if (pos >= videoEntity.gVideoStartTime && pos <= videoEntity.gVideoEndTime) {
                    return videoEntity;
                }
            }
        }
        return null;
    }

    /**
     * Clears the selection and resets touchMode even when the removed entity was not the selected
     * one.
     */
    public void removeEntity(FxU3DEntity fxU3DEntity) {
        if (mediaDatabase != null && mediaDatabase.getFxU3DEntityList() != null) {
            mediaDatabase.getFxU3DEntityList().remove(fxU3DEntity);
            curEntity = null;
            touchMode = TouchMode.TOUCH;
            invalidate();
        }
    }

    /**
     * Always returns the entity under the current position. It is made the selection only when
     * isSelected is true.
     */
    public FxU3DEntity selectCurrentEntity(boolean isSelected) {
        FxU3DEntity entity = getEntityAtTime(pixelToTime(scrollOffset));
        if (isSelected) {
            this.curEntity = entity;
            invalidate();
        }
        return entity;
    }

    public FxU3DEntity getEntityById(int id) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getFxU3DEntityList() != null) {
            for (FxU3DEntity entity : mediaDatabase.getFxU3DEntityList()) {
                if (entity.id == id) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Starts the new entity at the current timeline time and inserts it through the database. Its
     * list index then decides what limits its end: the timeline end if it is last, otherwise the
     * next entity's start. It is removed again and false is returned when less than
     * minDurationMsec fits.
     */
    public boolean addEntity(FxU3DEntity fxU3DEntity) {
        if (mediaDatabase == null) {
            return false;
        }
        int list_index ;
        ArrayList<FxU3DEntity> timeEntityList ;
        FxU3DEntity nextEntity;
        int rightTime;
        List<FxSoundEntity> soundEntityList;
        fxU3DEntity.gVideoStartTime = getMsecForTimeline();
        mediaDatabase.addFxU3DEntity(fxU3DEntity);
        // Snaps scrollOffset to the exact start msec without notifying the listener.
        setTimelineMsec(fxU3DEntity.gVideoStartTime, false);
        list_index = mediaDatabase.getFxU3DEntityList().indexOf(fxU3DEntity);
        rightTime = pixelToTime(timelineLength);//最右边的时间
        if(mediaDatabase.getFxU3DEntityList().size() == 1 || list_index == mediaDatabase.getFxU3DEntityList().size() -1){
            // For example, rightTime 10000, current time 9700 and minDurationMsec 500 leave only
            // 300 msec, so the entity is rejected.
            if((rightTime - getMsecForTimeline()) < minDurationMsec){//当前编辑点到最右边的时间太短了
                mediaDatabase.getFxU3DEntityList().remove(fxU3DEntity);
                return false;
            }
            // The end is start plus the entity's own duration, cut at the timeline end.
            fxU3DEntity.gVideoEndTime= fxU3DEntity.gVideoStartTime + fxU3DEntity.duration;
            if(fxU3DEntity.gVideoEndTime >  rightTime){//如果超出最右边了，则进行裁剪
                fxU3DEntity.gVideoEndTime =  rightTime;
            }
        }else{
            timeEntityList = mediaDatabase.getFxU3DEntityList();
            nextEntity = timeEntityList.get(list_index + 1);
            if (nextEntity.gVideoStartTime - getMsecForTimeline() < minDurationMsec) {
                mediaDatabase.getFxU3DEntityList().remove(fxU3DEntity);
                return false;
            }
            fxU3DEntity.gVideoEndTime = fxU3DEntity.gVideoStartTime + fxU3DEntity.duration;
            if (fxU3DEntity.gVideoEndTime > nextEntity.gVideoStartTime) {
                fxU3DEntity.gVideoEndTime = nextEntity.gVideoStartTime;
            }
        }
        LogUtil2.logInfo(logTag,"addFxU3DEntity=" + fxU3DEntity.gVideoStartTime + "---" + fxU3DEntity.gVideoEndTime + "---" + fxU3DEntity.duration);
        // Mirrors the msec bounds in seconds.
        fxU3DEntity.startTime = fxU3DEntity.gVideoStartTime / 1000f;
        fxU3DEntity.endTime = fxU3DEntity.gVideoEndTime / 1000f;
        if(fxU3DEntity.u3dFxSoundArr.size() > 0){
            soundEntityList = fxU3DEntity.u3dFxSoundArr;
            for(FxSoundEntity soundEntity:soundEntityList){
                // Each sound starts at fxStartTime after the entity start. A non-looping sound
                // lasts end_time - start_time, cut at the entity end, while a looping sound always
                // runs to the entity end.
                soundEntity.gVideoStartTime = fxU3DEntity.gVideoStartTime + soundEntity.fxStartTime;
                if (!soundEntity.isLoop) {
                    soundEntity.gVideoEndTime = soundEntity.gVideoStartTime + (soundEntity.end_time - soundEntity.start_time);
                    if (soundEntity.gVideoEndTime > fxU3DEntity.gVideoEndTime) {
                        soundEntity.gVideoEndTime = fxU3DEntity.gVideoEndTime;
                    }
                } else {
                    soundEntity.gVideoEndTime = fxU3DEntity.gVideoEndTime;
                }
            }
        }
        // id uses the incremented fxCount, while sort takes fxSort before it is incremented. For
        // example, fxCount 4 and fxSort 2 give id 5 and sort 2, leaving fxSort at 3.
        fxU3DEntity.id = ++mediaDatabase.fxCount;
        fxU3DEntity.sort = mediaDatabase.fxSort++;
        this.curEntity = fxU3DEntity;
        invalidate();
        return true;
    }

    /**
     * Moves the timeline to msec and redraws. The listener is told only when notifyListener is
     * true.
     */
    public void setTimelineMsec(int msec, boolean notifyListener) {
        scrollOffset = msecToPx(msec);
        FxU3DEntity entity ;
        invalidate();
        if (notifyListener && timelineListener != null) {
            entity = getEntityAtTime(msec);
            timelineListener.onTimelineMoved(getTimelineF());
            timelineListener.onEntitySelected(entity);
        }
    }

    @Override
    public void setTimelineByMsec(int curMsec){
        LogUtil2.logInfo("Music","TimelineView setTimelineByMsec msec:" + curMsec + " startTimeline:" + scrollOffset);
        scrollOffset = msecToPx(curMsec);
        LogUtil2.logInfo("Music","TimelineView setTimelineByMsec startTimeline:" + scrollOffset);
    }

    public void setOnTimelineListener(TimelineListener listener) {
        this.timelineListener = listener;
    }

    /**
     * Resets touchMode so that a drag in progress no longer trims the newly set entity.
     */
    public void setCurFxU3DEntity(FxU3DEntity curEntity) {
        this.curEntity = curEntity;
        touchMode = BaseTimelineView.TouchMode.TOUCH;
        invalidate();
    }

    public FxU3DEntity getCurFxU3DEntity() {
        return curEntity;
    }

    /**
     * In the trim callbacks, index 0 means the left handle and 1 the right. onSeekRequested
     * receives time in seconds.
     */
    public interface TimelineListener {
        void onEntityTrimming(int index, FxU3DEntity fxU3DEntity);

        void onEntityTrimmed(int index, FxU3DEntity fxU3DEntity);

        void onEntitySelected(FxU3DEntity fxU3DEntity);

        void onTimelineUpdated(FxTimelineView fxTimelineView);

        void onSeekRequested(boolean showProcessBar, float time);

        void onTimelineMoved(float timeline);
    }
}
