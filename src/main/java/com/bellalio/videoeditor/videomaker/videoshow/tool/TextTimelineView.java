/*
 * Draws a scrollable strip of thumbnails with the text entities of mediaDatabase as coloured
 * ranges over it. The user can scroll the strip, or drag the left or right handle of the selected
 * entity to change its gVideoStartTime or gVideoEndTime in milliseconds. Everything hangs on
 * scrollOffset, the pixel distance scrolled: onTouchEvent, seekTo and the fling run through
 * startInertia and refreshUI change it, and onDraw and the lookups read it. Results leave through
 * OnTimelineListener: onScroll and onEntitySelected while scrolling, onEntityUpdated and
 * onEntityReleased while dragging a handle, and onSeek once scrolling stops. Where entities
 * overlap, lookups pick the highest sort.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.xvideo.videoeditor.database.TextEntity;

public class TextTimelineView extends BaseTimelineView {

    /**
     * Log tag used by refreshUI.
     */
    private final String tag = "TextTimelineView";

    /**
     * TOUCH means the finger scrolls the track and SLIDE means it drags activeHandle. The mode is
     * chosen on ACTION_DOWN and set back to TOUCH when the gesture ends.
     */
    private TouchMode touchMode = TouchMode.TOUCH;

    private OnTimelineListener timelineListener;

    private TextEntity selectedEntity;//当前的文字
    /**
     * hoverEntity is cleared on down and on up, and is set only during a move that is not a handle
     * drag.
     */
    private TextEntity hoverEntity;//当前滚动到这个位置找到的文字，可能为NULL

    public TextTimelineView(Context context) {
        super(context);
        init("TextTimeline");
    }

    public TextTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init("TextTimeline");
    }

    public TextTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init("TextTimeline");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopInertia();
                if (timelineListener != null) {
                    timelineListener.onTouchStart(this);
                }

                // Keeps the parent from taking over the horizontal drag. This is undone at the end
                // of ACTION_UP or ACTION_CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);

                lastX = x;
                downX = x;
                // hitTestHandle reads selectedEntity, so it runs only when one is selected. With
                // no selection, touchMode keeps its value, which is TOUCH after any finished
                // gesture.
                if (selectedEntity != null) {
                    activeHandle = hitTestHandle(x);
                    if (activeHandle != null) {
                        touchMode = TouchMode.SLIDE;
                    } else {
                        touchMode = TouchMode.TOUCH;
                    }
                }
                hoverEntity = null;
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves are ignored until a media database is attached.
                if (mediaDatabase == null) break;

                x = event.getX();
                float deltaX = x - lastX;

                // Breaking before lastX is updated means moves under 0.01 px add up until their
                // sum passes the threshold.
                if (Math.abs(deltaX) < 0.01) break;

                //scroll the scene

                scrollBy(deltaX);


                //handle TextEntity's operations
                if (touchMode == TouchMode.TOUCH || touchMode == TouchMode.CLICK) {
                    // A plain scroll drops the selection and keeps scrollOffset within [0,
                    // timelineLength].
                    selectedEntity = null;

                    // A finger moving right by 10 px lowers scrollOffset by 10 px, bringing
                    // earlier times under the cursor.
                    scrollOffset -= deltaX;

                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    } else if (scrollOffset > timelineLength) {
                        scrollOffset = timelineLength;
                    }
                } else if (touchMode == TouchMode.SLIDE && selectedEntity != null) {

                    // While a handle is dragged within edgeWidth of the left edge, the track
                    // auto-scrolls and the same amount is added to the handle's move, so the
                    // handle follows the scroll in time. For example, edgeWidth 100, x 20 and
                    // edgeScrollStep 10 give portion 0.8, so scrollOffset and deltaX both drop by
                    // a further 8 px.
                    if (x < edgeWidth && deltaX < 0) {//当滑块移动到最左边时,开始向左滚动
                        //当视频不在0位置时,向左移动,视频滚动距离仍然根据正常速度滚动, 同时滑块追加滚动距离,保证滑块不动
                        if (scrollOffset >= edgeScrollStep) {
                            float portion = (edgeWidth - x) / edgeWidth;
                            deltaX -= portion * edgeScrollStep;

                            scrollOffset -= portion * edgeScrollStep;
                        } else {//当视频滚动到0位置时,滑块不再滚动,滑块距离设为0
                            // Near the start, only the remaining offset is added, so scrollOffset
                            // ends exactly at 0.
                            deltaX -= scrollOffset;
                            scrollOffset = 0;
                        }

                    } else if (x > displayMetrics.widthPixels - edgeWidth && deltaX > 0) {//当视频移动到最右边时,开始向右滚动
                        //当视频不在右边尽头是,向右移动,视频滚动距离仍然正常滚动,同时滑块追加滚动距离,保证滑块不动
                        if (scrollOffset + edgeScrollStep <= timelineLength) {
                            // portion grows from 0 at widthPixels - edgeWidth to 1 at the right
                            // edge. With widthPixels 1080, edgeWidth 100 and x 1060, it is 0.8.
                            float portion = (edgeWidth - displayMetrics.widthPixels + x) / edgeWidth;
                            deltaX += portion * edgeScrollStep;
                            scrollOffset += portion * edgeScrollStep;
                        } else {//当视频滚动到右边尽头时,滑块不再滚动,滑块距离设置懂得所有未滚动距离
                            // Near the end, the remaining distance to timelineLength is added, so
                            // scrollOffset stops exactly there.
                            deltaX += timelineLength - scrollOffset;
                            scrollOffset = timelineLength;
                        }
                    }

                    // Converted after the edge adjustment, so the handle's time moves by both the
                    // finger and the auto-scroll.
                    int deltaXInTime = pixelToTime(deltaX);

                    // The left handle clamps start to at most end - minDurationMsec, then to at least
                    // 0, then to at least 50. The last clamp wins.
                    if (activeHandle == Handle.LEFT) {
                        selectedEntity.gVideoStartTime += deltaXInTime;

                        int maxStartTime = selectedEntity.gVideoEndTime - minDurationMsec;
                        if (selectedEntity.gVideoStartTime > maxStartTime) {
                            selectedEntity.gVideoStartTime = maxStartTime;
                        }

                        if (selectedEntity.gVideoStartTime < 0) {
                            selectedEntity.gVideoStartTime = 0;
                        }

                        if (selectedEntity.gVideoStartTime < 50) {
                            selectedEntity.gVideoStartTime = 50;
                        }
                    } else {
                        // Any handle other than LEFT moves the end. End is clamped to at least
                        // start + minDurationMsec, then to at most the time at timelineLength, and the
                        // upper bound is applied last.
                        selectedEntity.gVideoEndTime += deltaXInTime;

                        int minEndTime = selectedEntity.gVideoStartTime + minDurationMsec;

                        if (selectedEntity.gVideoEndTime < minEndTime) {
                            selectedEntity.gVideoEndTime = minEndTime;
                        }

                        // The end limit is the time at timelineLength pixels, which is the full
                        // track.
                        int maxEndTime = pixelToTime(timelineLength);
                        if (selectedEntity.gVideoEndTime > maxEndTime) {
                            selectedEntity.gVideoEndTime = maxEndTime;
                        }
                    }

                    if (timelineListener != null) {
                        // The first argument is 0 for the left handle and 1 for any other.
                        timelineListener.onEntityUpdated(activeHandle == Handle.LEFT ? 0 : 1, selectedEntity);
                    }
                }

                if (timelineListener != null) {
                    // During a handle drag only onEntityUpdated is sent. Hover lookup, onScroll
                    // and onEntitySelected happen only while scrolling.
                    if (touchMode != TouchMode.SLIDE) {
                        hoverEntity = findTextAt(pixelToTime(scrollOffset));
                        timelineListener.onScroll(getTimeline());
                        timelineListener.onEntitySelected(hoverEntity);
                    }
                }

                invalidate();

                // lastX advances only after a move is fully handled, so each delta is measured
                // from the last processed point.
                lastX = x;

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Ending a handle drag reports the final entity and leaves the selection and
                // scroll position as they are.
                if (touchMode == TouchMode.SLIDE && selectedEntity != null && timelineListener != null) {
                    timelineListener.onEntityReleased(activeHandle == Handle.LEFT ? 0 : 1, selectedEntity);
                    touchMode = TouchMode.TOUCH;
                } else {
                    lastX = 0;

                    float delta = event.getX() - downX;

                    activeHandle = null;
                    touchMode = TouchMode.TOUCH;
                    // Selection and seek happen at once only if there is no inertia. Otherwise
                    // refreshUI does them when the fling stops.
                    if (!shouldStartInertia()) {
                        // This is the time under the cursor in milliseconds. The entity found
                        // there becomes the selection, and it may be null.
                        int position = pixelToTime(scrollOffset);

                        //没有在点击或者滑动时, 才放开seek
                        selectedEntity = findTextAt(position);

                        if (timelineListener != null) {
                            // onSeek takes seconds, so 2500 ms becomes 2.5.
                            timelineListener.onSeek(false, position / 1000f);
                        }
                    } else {
                        startInertia();
                    }

                }

                invalidate();
                hoverEntity = null;

                getParent().requestDisallowInterceptTouchEvent(false);

                break;
            }
        }

        // Every event is consumed so the view receives the whole gesture.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing beyond the base drawing is painted without data or with a zero-length track.
        if (mediaDatabase == null || timelineLength == 0f) {
            return;
        }

        int[] visibleRange = computeVisibleRange(scrollOffset);

        setPaint(5);

        float left, right;

        // left is the first visible unit in view coordinates and right is the end of the track.
        // Both move left as scrollOffset grows.
        left = -scrollOffset + originX + visibleRange[0] * unitWidth;
        right = -scrollOffset + originX + timelineLength;

        // Thumbnails are aligned to the track's right end. Whole tiles fill the width, and the
        // leftover width is drawn first as the right-hand slice of the tile before them. For
        // example, with offsetWidth 250, thumbWidth 100 and thumbnailRemainder 0, there are 2 whole tiles
        // and a 50 px slice.
        if (thumbnails != null) {

            int offsetWidth = Math.round(right - left - thumbnailRemainder);
            int 缩略图总数 = offsetWidth / thumbWidth;
            缩略图总数 = thumbnailRemainder > 0 ? 缩略图总数 + 1 : 缩略图总数;
            float thumbWidthLast = offsetWidth % thumbWidth;
            // Whole tiles are counted back from the end of thumbnails, so the last tile drawn is
            // the last bitmap.
            int 缩略图起始索引 = thumbnails.size() - 缩略图总数;
            int thumbWidthLast2 = Math.round(thumbWidthLast);
            if (thumbWidthLast2 > 0) {
                int 缩略图实际索引 = 缩略图起始索引 - 1;//最后一个添加的缩略图是有间隙的,其他的地方则不需要
                Bitmap tempThumb = thumbnails.get(缩略图实际索引);

                if (tempThumb != null) {
                    // Crops the rightmost thumbWidthLast2 pixels of the bitmap just before the
                    // whole tiles and draws them at left.
                    Bitmap clipThumb = Bitmap.createBitmap(tempThumb, tempThumb.getWidth() - thumbWidthLast2, 0, thumbWidthLast2, tempThumb.getHeight());
                    canvas.drawBitmap(clipThumb, left, timelineTop, null);
                }

                缩略图实际索引 += 1;
                // The whole tiles then start at the index after the slice's bitmap.
                缩略图起始索引 = 缩略图实际索引;
            }
            if (缩略图起始索引 < 0) {
                缩略图起始索引 = 0;
            }
            for (int i = 缩略图起始索引; i < thumbCount; i++) {

                Bitmap bitmap = thumbnails.get(i);

                if (bitmap != null) {
                    // Whole tiles start after the slice. With a 50 px slice and thumbWidth 100,
                    // tiles sit at left + 50, left + 150 and so on.
                    int dx = thumbWidthLast2 + (thumbWidth * (i - 缩略图起始索引));
                    canvas.drawBitmap(bitmap, left + dx, timelineTop, null);
                }
            }
        }

        float nEffectLeft = 0, nEffetRight = 0;
        if (mediaDatabase != null && mediaDatabase.getTextList() != null) {

            List<TextEntity> textList = mediaDatabase.getTextList();
            for (int i = 0; i < textList.size(); i++) {

                TextEntity effectEntity = textList.get(i);

                // Time becomes pixels as time * unitWidth / unitDuration, shifted by scroll and
                // originX.
                left = (-scrollOffset * 1f) + originX + (int) (effectEntity.gVideoStartTime * unitWidth * 1.0f / unitDuration);
                // With unitWidth 100 and unitDuration 1000, an entity from 2000 to 3500 ms starts
                // 200 px past the track origin and is 150 px wide.
                right = (int) (((effectEntity.gVideoEndTime - effectEntity.gVideoStartTime) * 1.0f * unitWidth) / unitDuration) + left;

                // Drawing stops at the first entity that starts past the track end. Entities later
                // in the list are not drawn, even if they start earlier.
                if (left > (-scrollOffset + originX + timelineLength)) {
                    break;
                }

                if (right > (-scrollOffset + originX + timelineLength)) {
                    right = -scrollOffset + originX + timelineLength;
                    // Drawing also writes back: an entity running past the track end has
                    // gVideoEndTime cut to the drawn width. For example, 120 px with unitDuration
                    // 1000 and unitWidth 100 makes it end 1200 ms after its start.
                    effectEntity.gVideoEndTime = effectEntity.gVideoStartTime
                            + (int) ((right - left) * unitDuration / unitWidth);
                }

                // The bounds of the selected entity are kept for the selection border below.
                if (selectedEntity != null && effectEntity.equals(selectedEntity)) {
                    // If the selected entity is not in the list, these stay 0 and the border lines
                    // below have zero width.
                    nEffectLeft = left;
                    nEffetRight = right;
                    setPaint(4);
                } else {
                    setPaint(0);
                }
                canvas.drawRect(left, 0 + timelineTop, right, timelineBottom, paint);
            }

        }

        // The fixed handle bitmaps are hidden while a handle is dragged.
        if (touchMode != TouchMode.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, null);
            canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, null);
        }

        // isSelectionHidden stops the border and handles from being drawn while the selection
        // itself stays.
        if (selectedEntity != null && !isSelectionHidden) {

            switch (touchMode) {
                case CLICK:
                case SLIDE:
                case TOUCH: {
                    paint.setColor(selectedColor);
                    //画上下边线
                    canvas.drawRect(nEffectLeft, 0 + timelineTop, nEffetRight, timelineTop + 0 + 1, paint);
                    canvas.drawRect(nEffectLeft, timelineBottom - 1, nEffetRight, timelineBottom, paint);

                    // The handles are placed from the selected entity's own times, not from
                    // nEffectLeft, so they show even when the entity is not in the list.
                    left = -scrollOffset + originX + (int) (selectedEntity.gVideoStartTime * unitWidth * 1.0f / unitDuration);
                    right = (int) (((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1.0f * unitWidth) / unitDuration) + left;

                    if (right > -scrollOffset + originX + timelineLength) {
                        right = -scrollOffset + originX + timelineLength;
                    }

                    // Keeps left from passing right after right is clamped to the track end.
                    if (left > right) {
                        left = right;
                    }

                    // The handle being dragged is drawn last, with true, so it sits on top of the
                    // other.
                    if (this.touchMode == TouchMode.SLIDE && activeHandle == Handle.LEFT) {
                        drawHandle(right, false, canvas, Handle.RIGHT);
                        drawHandle(left, true, canvas, Handle.LEFT);
                    } else if (this.touchMode == TouchMode.SLIDE && activeHandle == Handle.RIGHT) {
                        drawHandle(left, false, canvas, Handle.LEFT);
                        drawHandle(right, true, canvas, Handle.RIGHT);
                    } else {//默认先绘制前面的
                        // With no drag, the handle drawn last sits on top. That is the right one
                        // when left is within the first sixth of viewWidth, and otherwise the left
                        // one.
                        if (left <= viewWidth / 6) {
                            drawHandle(left, false, canvas, Handle.LEFT);
                            drawHandle(right, false, canvas, Handle.RIGHT);
                        } else {
                            drawHandle(right, false, canvas, Handle.RIGHT);
                            drawHandle(left, false, canvas, Handle.LEFT);
                        }
                    }

                    break;
                }
            }
        }
    }

    /**
     * Drops the selection and redraws without notifying the listener.
     */
    public void clearCurTextEntity() {
        selectedEntity = null;
        invalidate();
    }

    //统计某个位置同时有几组字幕
    public int countTextsAt(int position) {
        // Counts entities with start <= position < end. Unlike in findTextAt, the end is excluded,
        // so at 2000 ms an entity spanning 1000 to 2000 ms is not counted but can still be found
        // there.
        int iCount = 0;
        if (mediaDatabase == null || mediaDatabase.getTextList() == null) return iCount;

        List<TextEntity> textList = mediaDatabase.getTextList();
        iCount = 0;
        for (TextEntity item : textList) {
            if (position >= item.gVideoStartTime && position < item.gVideoEndTime) {
                iCount++;
            }
        }
        return iCount;
    }

    //指定显示一个字幕,并设置这个为选中状态
    public void setCurTextEntity(TextEntity subtitleEntity) {
        // Also leaves any handle mode by setting TOUCH. The listener is not told.
        selectedEntity = subtitleEntity;
        touchMode = TouchMode.TOUCH;
        invalidate();
    }

    /**
     * 查找当前滚动位置的文字, setView 为 true 时将其设为选中
     *
     * @return 当前位置的文字, 没有则为 null
     */
    public TextEntity selectTextAtCursor(boolean setView) {
        // With setView false, this only looks up the entity at the cursor and changes nothing.
        int iCurrentpos = pixelToTime(scrollOffset);
        TextEntity entity = findTextAt(iCurrentpos);

        if (setView) {
            selectedEntity = entity;
            invalidate();
        }

        return entity;
    }

    // 某一个时间点找到字幕实体
    public TextEntity findTextAt(int position) {
        TextEntity focusTextEntity = null;

        if (mediaDatabase == null || mediaDatabase.getTextList() == null) return focusTextEntity;

        List<TextEntity> textList = mediaDatabase.getTextList();
        for (TextEntity item : textList) {
            // Both ends are inclusive. Among overlapping entities the highest sort wins, and on
            // equal sort the first in the list is kept because the comparison is strict.
            if (position >= item.gVideoStartTime && position <= item.gVideoEndTime) {
                if (focusTextEntity == null || item.sort > focusTextEntity.sort) {
                    focusTextEntity = item;
                }
            }
        }

        return focusTextEntity;
    }

    //根据id找到文字
    public TextEntity findTextById(int textId) {
        if (mediaDatabase == null) return null;

        if (mediaDatabase.getTextList() != null) {
            List<TextEntity> textList = mediaDatabase.getTextList();
            for (TextEntity textEntity : textList) {
                // Returns the first entity with a matching TextId, or null when none matches or
                // there is no list.
                if (textEntity.TextId == textId) {
                    return textEntity;
                }
            }
        }

        return null;
    }

    // 按 startTime/endTime 找到某个时间点的字幕实体
    public TextEntity findTextAtTime(float iStartTime) {
        TextEntity focusTextEntity = null;
        if (mediaDatabase == null || mediaDatabase.getTextList() == null) return focusTextEntity;

        List<TextEntity> textList = mediaDatabase.getTextList();
        for (TextEntity item : textList) {
            // Matches against startTime and endTime, which selectText scales by 1000 into the
            // millisecond fields, with the end excluded. Ties on sort keep the first entity, as in
            // findTextAt.
            if (iStartTime >= item.startTime && iStartTime < item.endTime) {
                if (focusTextEntity == null || item.sort > focusTextEntity.sort) {
                    focusTextEntity = item;
                }
            }
        }

        return focusTextEntity;
    }

    public boolean selectText(TextEntity entity) {
        // The cast truncates, so a startTime of 1.2345 gives 1234.
        entity.gVideoStartTime = (int) (entity.startTime * 1000);
        entity.gVideoEndTime = (int) (entity.endTime * 1000);
        selectedEntity = entity;
        invalidate();
        // The result is always true.
        return true;
    }

    public void seekTo(int position, boolean reselect) {
        // The result is not clamped to [0, timelineLength] here.
        scrollOffset = (int) ((position * 1.f / unitDuration) * unitWidth);
        invalidate();

        // reselect only notifies the listener; selectedEntity itself is not changed.
        if (reselect) {
            if (timelineListener != null) {
                TextEntity entity = findTextAt(position);

                timelineListener.onScroll(getTimelineF());
                timelineListener.onEntitySelected(entity);
            }
        }
    }

    public void setOnTimelineListener(OnTimelineListener listener) {
        timelineListener = listener;
    }

    //判断选中哪一边
    @Override
    protected Handle hitTestHandle(float x) {
        Handle ret = null;

        // Needs a non-null selectedEntity. left and right are its edges in view coordinates,
        // computed as in onDraw.
        float left = (-scrollOffset * 1f) + originX + (int) (selectedEntity.gVideoStartTime * unitWidth * 1.0f / unitDuration);
        float right = (int) (((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1.0f * unitWidth) / unitDuration) + left;

        // Touches in the first sixth of viewWidth, or at or past the right edge, try RIGHT first;
        // other touches try LEFT first. This decides which handle a short entity yields when both
        // touch zones contain x, and RIGHT also needs x past left.
        if (x <= (viewWidth / 6) || x >= right) {
            if (x > left && x > right - handleTouchRange && x < right + handleTouchRange) {
                ret = Handle.RIGHT;
            } else if (x > left - handleTouchRange && x < left + handleTouchRange) {
                ret = Handle.LEFT;
            }
        } else {
            if (x > left - handleTouchRange && x < left + handleTouchRange) {
                ret = Handle.LEFT;
            } else if (x > right - handleTouchRange && x < right + handleTouchRange) {
                ret = Handle.RIGHT;
            }
        }

        return ret;
    }

    @Override
    protected void refreshUI(boolean bIsUp) {
        if (timelineListener != null) {

            // The base class calls this. Each call sends onScroll and onEntitySelected for the
            // cursor, but it selects the entity and seeks only when isDoingInertiaMoving and bIsUp
            // are both set.
            int position = pixelToTime(scrollOffset);
            TextEntity entity = findTextAt(position);
            timelineListener.onScroll(getTimeline());
            timelineListener.onEntitySelected(entity);

            LogUtil2.logInfo(tag, "TextTimelineView.refreshUI isDoingInertiaMoving:" + isDoingInertiaMoving + " isUp:" + bIsUp);

			/*
				 这里调用onSeek方法是在快速移动停止后
			 */
            if (isDoingInertiaMoving && bIsUp) {

                selectedEntity = entity;
                timelineListener.onSeek(false, position / 1000f);
            }
        }

    }

    //外部的监听,获取字幕,滚动位置和选择的操作
    public interface OnTimelineListener {
        /**
         * Gets the entity under the cursor while scrolling, which may be null.
         */
        void onEntitySelected(TextEntity entity);

        /**
         * Gets getTimeline() from touch and inertia, and getTimelineF() from seekTo.
         */
        void onScroll(float position);

        /**
         * This view always passes false for fromFocuseChanged, with the position in seconds.
         */
        void onSeek(boolean fromFocuseChanged, float position);

        /**
         * nvalue is 0 when the left handle was dragged and 1 otherwise; onEntityUpdated uses the
         * same values.
         */
        void onEntityReleased(int nvalue, TextEntity entity);

        void onEntityUpdated(int nvalue, TextEntity entity);

        /**
         * Called on every ACTION_DOWN, right after stopInertia and before any other step.
         */
        void onTouchStart(TextTimelineView timelineView);
    }

}
