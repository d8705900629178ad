/*
 * Draws the voice-over track of a timeline and lets the user move, select and record voice clips
 * on it. onDraw paints the thumbnail strip, a rectangle for each clip in mediaDatabase's voice
 * list, and a border and handles around the selected clip. onTouchEvent either scrolls the cursor,
 * when the press misses a handle, or shifts the selected clip, when a handle is grabbed. A
 * recording starts with addSoundEntity placing an empty clip at the cursor, and extendRecordClip
 * grows it. applyRecordedFile or finishRecording then sets its file and real length and removes it
 * if too short. curSoundEntity (the selection), touchState and scrollOffset are shared by all of
 * these, and the listener is told the cursor time and the clip under it after each change.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipRenderInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * 配音时间轴的自定义 view
 */
public class VoiceTimelineView extends BaseTimelineView {
    /**
     * Timeline view for voice-over clips. Clips live in mediaDatabase's list with gVideoStartTime and
     * gVideoEndTime in ms. The cursor position is scrollOffset, in pixels from the timeline start,
     * kept within [0, timelineLength].
     */
    private final String tag = "VoiceTimelineView";
    private VoiceTimelineView.OnTimelineListener timelineListener;
    /**
     * When true, onDraw skips the selection border and handles even if a clip is selected.
     */
    private boolean curSound;
    /**
     * The selected clip. Between addSoundEntity and applyRecordedFile or finishRecording it is
     * also the clip being recorded, which those methods fill in and then clear.
     */
    private SoundEntity curSoundEntity;
    /**
     * Gesture or recording state. SLIDE means a handle is being dragged, TOUCH and RECORD_DONE let
     * a drag scroll the timeline, and RECORD stops both.
     */
    private TouchMode touchState = TouchMode.TOUCH;

    public VoiceTimelineView(Context context) {
        super(context);

        init("VoiceTimeline");
    }

    public VoiceTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init("VoiceTimeline");

    }

    public VoiceTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init("VoiceTimeline");
    }

    /**
     * The parent is told not to intercept on down and released again on up or cancel, so this view
     * keeps the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            //触摸事件
            case MotionEvent.ACTION_DOWN:
                // A new press halts any scroll still moving from the previous fling.
                stopInertia();
                if (timelineListener != null) {
                    timelineListener.onTimelineTouched(this);
                }

                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = (int) event.getX();
                downX = lastX;

                // Handles are hit-tested only when a clip is selected. With no selection,
                // touchState keeps its previous value, so a RECORD state is not replaced here.
                if (curSoundEntity != null) {
                    activeHandle = hitTestHandle(event.getX());
                    if (activeHandle != null) {
                        touchState = TouchMode.SLIDE;
                    } else {
                        touchState = TouchMode.TOUCH;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float dx = x - lastX;
                // Movements under 0.01 px are ignored, and lastX is not updated, so tiny steps add
                // up until they pass the threshold.
                if (Math.abs(dx) < 0.01) {
                    break;
                }
                scrollBy(dx);

                // Dragging empty space clears the selection and scrolls. A rightward drag moves
                // back in time, clamped to [0, timelineLength].
                if (touchState == TouchMode.TOUCH || touchState == TouchMode.RECORD_DONE) { //空白区域手势
                    LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 777");
                    // Scrolling drops the selection. The clip under the cursor is reported again
                    // below through onSoundSelected.
                    curSoundEntity = null;
                    scrollOffset -= dx;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    } else if (scrollOffset > timelineLength) {
                        scrollOffset = timelineLength;
                    }
                } else if (touchState == TouchMode.SLIDE && curSoundEntity != null) { //录音片段手势
                    // While a handle is dragged within edgeWidth of the left edge, the timeline
                    // auto-scrolls back by rate * edgeScrollStep, and dx takes the same amount so the
                    // clip follows the scroll. Rate grows toward 1 at the edge: with edgeWidth 100
                    // and x 25, rate is 0.75.
                    if (x < edgeWidth && dx < 0) { //左侧边缘
                        if (scrollOffset >= edgeScrollStep) {
                            float rate = (edgeWidth - x) / edgeWidth;
                            scrollOffset -= (rate * edgeScrollStep);
                            dx -= (rate * edgeScrollStep);
                        } else {
                            dx -= scrollOffset;//dx 还原   scrollstep 到最左侧时  根据scrolloffset的消耗 对应的减小dx
                            scrollOffset = 0;
                        }
                    } else if (x > displayMetrics.widthPixels - edgeWidth && dx > 0) { //右侧边缘
                        // This mirrors the left edge. If a full step would pass timelineLength, only
                        // the remaining distance is scrolled and added to dx.
                        if (scrollOffset + edgeScrollStep > timelineLength) {//dx 还原   scrollstep 到最右侧时  根据scrolloffset的消耗 对应的减小dx
                            dx += (timelineLength - scrollOffset);
                            scrollOffset = timelineLength;
                        } else {
                            float rate = (edgeWidth - displayMetrics.widthPixels + x) / edgeWidth;
                            scrollOffset += (rate * edgeScrollStep);
                            dx += rate * edgeScrollStep;
                        }
                    }
                    // dx now includes any edge auto-scroll, so the clip moves by the finger's
                    // motion plus the scrolled distance.
                    adjustCurSoundTimes(dx); //录音时间

                    if (timelineListener != null) {
                        timelineListener.onSlideProgress(
                                activeHandle == Handle.LEFT ? 0 : 1,
                                curSoundEntity);
                    }
                }

                invalidate();

                lastX = x;

                if (timelineListener != null) {
                    // After every accepted move the listener gets the timeline position and the
                    // clip under the cursor, or null if there is none.
                    int msec = pixelToTime(scrollOffset);
                    SoundEntity entity = getSoundAtTime(msec);

                    timelineListener.onTimelineUpdated(getTimeline());
                    timelineListener.onSoundSelected(entity);
                }
                break;
            // Cancel has no break and falls through, so it is handled exactly like a finger lift.
            case MotionEvent.ACTION_CANCEL:

                //取消事件， 比如下拉刷新，左右滑结束操作时候
            case MotionEvent.ACTION_UP:

                // Ending a handle drag reports the handle (0 left, 1 right) and goes back to
                // TOUCH. activeHandle is left as it is here.
                if (touchState == TouchMode.SLIDE && curSoundEntity != null && timelineListener != null) { //滑动选择器 手指抬起
                    timelineListener.onSlideEnd(activeHandle == Handle.LEFT ? 0 : 1, curSoundEntity);
                    touchState = TouchMode.TOUCH;

                } else {
                    lastX = 0;

                    float dxTotal = event.getX() - downX;
                    activeHandle = null;
                    touchState = TouchMode.TOUCH; //空白区域点击

                    // A release without enough speed for inertia selects the clip under the cursor
                    // and reports the cursor time in seconds. Otherwise the fling runs and
                    // refreshUI does this when it ends.
                    if (!shouldStartInertia()) {
                        int msec = pixelToTime(scrollOffset);
                        LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- ccc");
                        curSoundEntity = getSoundAtTime(msec);

                        if (timelineListener != null) {
                            timelineListener.onPositionChanged(false, msec / 1000f);
                        }
                    } else {
                        startInertia();
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    //滑动录音片段
    private void adjustCurSoundTimes(float dx) {
        // Both handles move the whole clip rather than trimming it. The left handle shifts the
        // start, the right handle shifts the end, and the other end is recomputed from duration,
        // so duration never changes. dx is truncated to whole pixels before pixelToTime converts
        // it to ms.
        int delta = (int) dx;
        int msec = pixelToTime((float) delta);

        //如果只有一个录音   直接跟整体一样
        if (mediaDatabase.getVoiceList().size() == 1) {
            if (activeHandle == Handle.LEFT) {
                curSoundEntity.gVideoStartTime += msec;
                // The single clip's start stays within [0, totalDurationMsec - duration].
                int tmp = totalDurationMsec - curSoundEntity.duration;
                if (curSoundEntity.gVideoStartTime > tmp) {
                    curSoundEntity.gVideoStartTime = tmp;
                }
                if (curSoundEntity.gVideoStartTime < 0) {
                    curSoundEntity.gVideoStartTime = 0;
                }
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime + curSoundEntity.duration;
            } else { //right
                curSoundEntity.gVideoEndTime += msec;
                int tmp = curSoundEntity.duration;
                if (curSoundEntity.gVideoEndTime < tmp) { //结束时间 换为 总时长
                    curSoundEntity.gVideoEndTime = tmp;
                }

                // rightMax is the timeline length in ms. The right drag keeps the end between
                // duration and rightMax, so the start stays in [0, rightMax - duration].
                int rightMax = pixelToTime(timelineLength);
                if (curSoundEntity.gVideoEndTime > rightMax) {
                    curSoundEntity.gVideoEndTime = rightMax;
                }
                curSoundEntity.gVideoStartTime = curSoundEntity.gVideoEndTime - curSoundEntity.duration;
            }
        } else if (mediaDatabase.getVoiceList().size() > 1) {
            // List order is treated as time order: index-1 and index+1 are taken as the previous
            // and next clips, which the clamps below rely on.
            int index = mediaDatabase.getVoiceList().indexOf(curSoundEntity);

            if (activeHandle == Handle.LEFT) { //左起始点
                curSoundEntity.gVideoStartTime += msec;
                if (index == 0) { //第一个录音
                    if (curSoundEntity.gVideoStartTime < 0) {
                        curSoundEntity.gVideoStartTime = 0;
                    }
                } else {
                    SoundEntity prevSound = mediaDatabase.getVoiceList().get(index - 1);
                    if (curSoundEntity.gVideoStartTime < prevSound.gVideoEndTime) { //还在之前的录音之间
                        curSoundEntity.gVideoStartTime = prevSound.gVideoEndTime;
                    }
                }

                // Upper bound on the start. The last clip must end by rightMax, and any other clip
                // must end by the next clip's start. Example: previous end 2000, next start 6000,
                // duration 1500. A start dragged to 1800 becomes 2000, and one dragged to 4800
                // becomes 6000 - 1500 = 4500.
                if (index == mediaDatabase.getVoiceList().size() - 1) {
                    int rightMax = pixelToTime(timelineLength);
                    if (curSoundEntity.gVideoStartTime > rightMax - curSoundEntity.duration) {
                        curSoundEntity.gVideoStartTime = rightMax - curSoundEntity.duration;
                    }
                } else {
                    int tmp = mediaDatabase.getVoiceList().get(index + 1).gVideoStartTime - curSoundEntity.duration;
                    if (curSoundEntity.gVideoStartTime > tmp) {
                        curSoundEntity.gVideoStartTime = tmp;
                    }
                }
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime + curSoundEntity.duration;

            } else { //right  右拖动终点
                curSoundEntity.gVideoEndTime += msec;

                // The end is first capped by rightMax or the next clip's start. The lower bound
                // below is applied last, so it wins when the gap is narrower than duration.
                if (index == mediaDatabase.getVoiceList().size() - 1) {
                    int rightMax = pixelToTime(timelineLength);
                    if (curSoundEntity.gVideoEndTime > rightMax) {
                        curSoundEntity.gVideoEndTime = rightMax;
                    }
                } else {
                    SoundEntity nextSound = mediaDatabase.getVoiceList().get(index + 1);
                    if (curSoundEntity.gVideoEndTime > nextSound.gVideoStartTime) {
                        curSoundEntity.gVideoEndTime = nextSound.gVideoStartTime;
                    }
                }


                // Lower bound on the end. The first clip's end is at least duration, so its start
                // is at least 0. A later clip's end is at least previous end + duration.
                if (index == 0) { //第一个录音
                    int tmp = curSoundEntity.duration;
                    if (curSoundEntity.gVideoEndTime < tmp) {
                        curSoundEntity.gVideoEndTime = tmp;
                    }

                } else {
                    SoundEntity prevSound = mediaDatabase.getVoiceList().get(index - 1);
                    int tmp = prevSound.gVideoEndTime + curSoundEntity.duration;
                    if (curSoundEntity.gVideoEndTime < tmp) {
                        curSoundEntity.gVideoEndTime = tmp;
                    }
                }
                curSoundEntity.gVideoStartTime = curSoundEntity.gVideoEndTime - curSoundEntity.duration;
            }
        }
    }

    public void setCurSound(boolean value) {
        curSound = value;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn before a media database and a non-zero timeline length are set.
        if (mediaDatabase == null || timelineLength == 0) {
            return;
        }
        LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView.onDraw is called~");
        int[] rangeValues = computeVisibleRange(scrollOffset);
        LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView.onDraw startTimeline:" + scrollOffset + " startIndex:" + rangeValues[0] + " endIndex:" + rangeValues[1]);
        setPaint(5);
        // minx is the screen x of the first visible unit and maxx is the screen x of the
        // timeline's end, both shifted left by scrollOffset.
        float minx = originX + rangeValues[0] * unitWidth - scrollOffset;
        float maxx = originX + timelineLength - scrollOffset;
        LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView.onDraw minx:" + minx + " maxx:" + maxx);
        if (thumbnails != null) {
            // Thumbnails are right-aligned to maxx. With start_width 250, tile width 100 and
            // thumbnailRemainder 0: n = 2 and the remainder is 50. The right 50 px of tile size-3 are
            // drawn at minx, then tiles size-2 and size-1 at minx+50 and minx+150.
            int start_width = Math.round(maxx - minx - thumbnailRemainder);
            int n = start_width / thumbWidth;
            int current_index = thumbnails.size() - (thumbnailRemainder > 0 ? n + 1 : n);

            float startminx = start_width % thumbWidth;
            int tmpminx = Math.round(startminx);

            Bitmap tmpBitmap = null;
            if (tmpminx > 0) { //最右边
                current_index--;
                tmpBitmap = thumbnails.get(current_index);
                if (tmpBitmap != null) {
                    tmpBitmap = Bitmap.createBitmap(tmpBitmap, tmpBitmap.getWidth() - tmpminx, 0, tmpminx, tmpBitmap.getHeight());
                    LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView.onDraw left:" + minx + " top:" + timelineTop);
                    canvas.drawBitmap(tmpBitmap, minx, 0 + timelineTop, null);

                }
                current_index++;
            }
            // The index is clamped at 0 when the visible width needs more tiles than the list
            // holds.
            if (current_index < 0) current_index = 0;
            // Tile j is placed startminx + j * thumbWidth right of minx, so the full tiles start
            // where the partial tile ends.
            for (int i = current_index, j = 0; i < thumbCount; i++, j++) {
                LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView.onDraw current_index:" + current_index + " seekBitmapSize:" + thumbCount + " i:" + i + " j:" + j);
                tmpBitmap = thumbnails.get(i);
                if (tmpBitmap != null) {
                    LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView.onDraw left:" + (minx + startminx + thumbWidth * j) + " top:" + timelineTop);
                    canvas.drawBitmap(tmpBitmap, minx + startminx + thumbWidth * j, 0 + timelineTop, null);
                }
            }
        }
        ArrayList<SoundEntity> bulkSounds;
        float outerEnd = 0;
        float innerEnd = 0;
        if (mediaDatabase != null && mediaDatabase.getVoiceList() != null) {
            bulkSounds = mediaDatabase.getVoiceList();

            for (int videoBulkIndex = 0; videoBulkIndex < bulkSounds.size(); videoBulkIndex++) {

                SoundEntity bulkSound = bulkSounds.get(videoBulkIndex);
                // Times map to pixels as ms * unitWidth / unitDuration. Example: unitWidth 100,
                // unitDuration 1000, start 2500 ms gives 250 px. With originX 540 and scrollOffset
                // 200 that is x = 590.
                float startX = originX - scrollOffset + (int) (bulkSound.gVideoStartTime * unitWidth * 1.0f / unitDuration);
                float offset = (bulkSound.gVideoEndTime - bulkSound.gVideoStartTime) * 1.0f * unitWidth / unitDuration;
                float endX = (int) offset + startX;

                // Clips are walked in list order, and drawing stops at the first clip starting
                // past the timeline end.
                if (startX > maxx) {
                    break;
                }

                // A clip running past maxx is cut at maxx, and its stored gVideoEndTime is
                // rewritten from the cut width. Drawing can therefore change the clip's end time.
                if (endX > maxx) {
                    endX = maxx;
                    bulkSound.gVideoEndTime = bulkSound.gVideoStartTime
                            + (int) ((endX - startX) * unitDuration / unitWidth);
                }

                // The selected clip's x range is kept in innerEnd and outerEnd for the border
                // lines below. If it is not drawn, both stay 0.
                if (curSoundEntity != null && bulkSound.equals(curSoundEntity)) { //被点击的 或者 手势滑动选择的
                    setPaint(4);
                    outerEnd = endX;
                    innerEnd = startX;
                } else {
                    setPaint(0);
                }
                canvas.drawRect(startX, timelineTop + 0, endX, timelineBottom, paint);
            }
        }

        if (touchState != TouchMode.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, null);
            canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, null);
        }

        // The border and handles appear only while a clip is selected and the state is CLICK,
        // SLIDE or TOUCH, so not while recording or right after it.
        if (!curSound && curSoundEntity != null && (touchState == TouchMode.CLICK ||
                touchState == TouchMode.SLIDE || touchState == TouchMode.TOUCH)) { //点击的 或者 触摸的 在上下画线
            //绘制上下边框
            paint.setColor(selectedColor);
            canvas.drawRect(innerEnd, timelineTop + 0, outerEnd, 0 + 1 + timelineTop, paint);
            canvas.drawRect(innerEnd, timelineBottom - 1, outerEnd, timelineBottom, paint);
            // The handle positions are recomputed from the clip's times, capped at maxx, and
            // startX is never allowed past endX.
            float startX = originX - scrollOffset + (int) (curSoundEntity.gVideoStartTime * unitWidth * 1.0f / unitDuration);
            float endX = startX + (int) ((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime) * 1.0f * unitWidth / unitDuration);
            if (endX > maxx) {
                endX = maxx;
            }

            if (startX > endX) {
                startX = endX;
            }

            // The handle drawn second paints over the first. The dragged handle is drawn last, and
            // near the left sixth the right handle is drawn last, which matches the handle
            // hitTestHandle picks there.
            if (touchState == TouchMode.SLIDE && activeHandle == Handle.LEFT) { //手势拖动的 左侧
                drawHandle(endX, false, canvas, Handle.RIGHT);
                drawHandle(startX, true, canvas, Handle.LEFT);
            } else if (touchState == TouchMode.SLIDE && activeHandle == Handle.RIGHT) {
                drawHandle(startX, false, canvas, Handle.LEFT);
                drawHandle(endX, true, canvas, Handle.RIGHT);
            } else if (startX <= (viewWidth / 6)) {
                drawHandle(startX, false, canvas, Handle.LEFT);
                drawHandle(endX, false, canvas, Handle.RIGHT);
            } else {
                drawHandle(endX, false, canvas, Handle.RIGHT);
                drawHandle(startX, false, canvas, Handle.LEFT);
            }
        }

    }


    public void deselectSound() { //反选 之前选中的
        LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 111");
        curSoundEntity = null;
        invalidate();
    }

    //给出当前的毫秒 返回当前选中的录音的 实体类
    public SoundEntity getSoundAtTime(int msec) {
        // Returns the first clip whose closed range [gVideoStartTime, gVideoEndTime] contains
        // msec. When two clips share a boundary, the earlier one in the list wins.
        if (mediaDatabase == null) {
            return null;
        }

        if (mediaDatabase.getVoiceList() != null) {
            for (SoundEntity voice : mediaDatabase.getVoiceList()) {
                if (msec >= voice.gVideoStartTime && msec <= voice.gVideoEndTime) {
                    return voice;
                }
            }
        }

        return null;
    }

    //  移除一个  中间或者整体的
    public void removeSound(SoundEntity sound, boolean update) {
        // The backing file is deleted only for clips marked deletable. update only controls
        // whether a redraw is requested, and the selection is cleared in either case.
        if (mediaDatabase == null || sound == null) return;

        if (mediaDatabase.getVoiceList() == null) {
            LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 222");
            curSoundEntity = null;
        } else {
            if (sound.deletable) {
                FileUtil.deleteFile(sound.path);
            }

            mediaDatabase.getVoiceList().remove(sound);
            LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 333");
            curSoundEntity = null;
            touchState = TouchMode.TOUCH;

            if (update) {
                invalidate();
            }
        }
    }

    //  选择 游标位置的   设置为 被点击的      并画边框
    public SoundEntity selectSoundAtCursor(boolean update) {
        // With update false this only looks up the clip under the cursor and leaves the selection
        // untouched.
        int msec = pixelToTime(scrollOffset);
        SoundEntity curSound = getSoundAtTime(msec); //返回当前有this data 返回游标处的 录音实体类

        if (update) {
            LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- ddd");
            curSoundEntity = curSound;
            invalidate();
        }

        return curSound;
    }

    public synchronized void startRecording() {
        // RECORD makes drags neither scroll nor move clips, and hides the selection border until a
        // later state change.
        touchState = TouchMode.RECORD;
    }

    public synchronized int finishRecording(Context context, String path, long durationMs) {
        // Returns 0 when no clip is selected or path is null, 1 when the clip was removed as
        // shorter than 1000 ms, and 2 when it was kept and deselected.
        int ret = 1;
        touchState = TouchMode.RECORD_DONE;
        if (curSoundEntity != null && path != null) {
            curSoundEntity.path = path;
            Uri uri = Uri.parse(path);
            if (uri != null) {
                // The clip's length is taken from the recorded file, and its end is set to start
                // plus that length. If the player cannot be created, duration and times stay as
                // they were.
                MediaPlayer mMediaPlayer = MediaPlayer.create(context, uri);
                if (mMediaPlayer != null) {
                    curSoundEntity.duration = mMediaPlayer.getDuration(); //获取真实的时长
                    curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime + curSoundEntity.duration; //修改结束时间
                    mMediaPlayer.release();
                }
            } else {
                curSoundEntity.duration = curSoundEntity.gVideoEndTime
                        - curSoundEntity.gVideoStartTime;
            }

            // The cursor is nudged one pixel forward, but only while below timelineLength, so it
            // never passes the end.
            if (scrollOffset < timelineLength) scrollOffset += 1;

            // Either the caller's duration or the file's measured duration under 1000 ms discards
            // the clip and its file.
            if (durationMs < 1000 || curSoundEntity.duration < 1000) {
                removeSound(curSoundEntity, true);
            } else {
                invalidate();

                if (timelineListener != null) { //刷新进度
                    timelineListener.onTimelineUpdated(getTimeline());
                    SoundEntity soundAtCursor = getSoundAtTime(pixelToTime(scrollOffset));
                    timelineListener.onSoundSelected(soundAtCursor);
                }

                LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 444");
                curSoundEntity = null;
                ret = 2;
            }
        } else {
            ret = 0;
        }

        return ret;
    }

    public SoundEntity addSoundEntity(ClipRenderInfo mMediaClip, boolean isMainVideo, boolean deletable) {
        if (mediaDatabase == null) return null;

        // The new clip has an empty path. The recording methods set the path and real length
        // later.
        SoundEntity item = SoundEntity.createSoundEntity("", "", 0, 0, 0, 0, isMainVideo, 50); //path不传递   path 延迟到录音结束的finsh方法中！
        item.deletable = deletable;
        // The new clip starts at the cursor. It is rejected and removed if less than minDurationMsec
        // of free space lies before the timeline end or the next clip.
        item.gVideoStartTime = getMsecForTimeline(); //游标所在位置 开始时间
        mediaDatabase.addVoiceEntity(item);

        // The clip's index after insertion decides the right limit: the timeline end if it is the
        // last clip, otherwise the next clip's start.
        int i = mediaDatabase.getVoiceList().indexOf(item);
        int rightMax = pixelToTime(timelineLength);
        if (mediaDatabase.getVoiceList().size() == 1 || i == mediaDatabase.getVoiceList().size() - 1) { //第一个录音、 最后一个录音
            if (rightMax - getMsecForTimeline() < minDurationMsec) { //右边边界的空间不足 不满足
                removeSound(item, false);
                return null;
            }
            item.gVideoEndTime = item.gVideoStartTime + item.end_time - item.start_time;
            if (item.gVideoEndTime > rightMax) {
                item.gVideoEndTime = rightMax;
            }
        } else {
            SoundEntity nextSound = mediaDatabase.getVoiceList().get(i + 1); //后一个录音
            if (nextSound.gVideoStartTime - getMsecForTimeline() < minDurationMsec) { //与后一个录音之间的空间不足 不满足
                removeSound(item, false);
                return null;
            }
            item.gVideoEndTime = item.gVideoStartTime + item.end_time - item.start_time;
            if (item.gVideoEndTime > nextSound.gVideoStartTime) {
                item.gVideoEndTime = nextSound.gVideoStartTime;
            }
        }

        LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 888");
        // The new clip becomes the selection so that extendRecordClip and the recording methods
        // act on it.
        curSoundEntity = item; //设为最新的
        invalidate(); //会调用 OnDraw方法 绘制

        return item;
    }

    //移除最新的那个
    public void removeCurSound() {
        // Only removes the selected clip from the list. Unlike removeSound, it never deletes its
        // file and does not reset touchState.
        if (curSoundEntity != null) {
            mediaDatabase.getVoiceList().remove(curSoundEntity);
            LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 555");
            curSoundEntity = null;

            invalidate();
        }
    }

    //返回的 代码  0 无意义  1 长度不足 删  2 可以正常使用
    public int[] applyRecordedFile(Context context, String path) {
        // result[0] is 0 when nothing was applied, 1 when the clip was removed as shorter than
        // minDurationMsec, and 2 when it was kept. result[1] is then the clip's final gVideoEndTime in
        // ms.
        int result[] = new int[]{0, 0};
        // The state changes to RECORD_DONE even when nothing is applied.
        touchState = TouchMode.RECORD_DONE;

        if (curSoundEntity != null && path != null && !"".equals(path)) {
            curSoundEntity.path = path;
            Uri uri = Uri.parse(path);
            if (uri != null) {
                MediaPlayer mMediaPlayer = MediaPlayer.create(context, uri);
                if (mMediaPlayer != null) {
                    curSoundEntity.duration = mMediaPlayer.getDuration();
                    // end_time holds the clip's length relative to its start, which the later
                    // clamps keep equal to gVideoEndTime - gVideoStartTime.
                    curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime + curSoundEntity.duration; //实际 音频文件的 时长
                    curSoundEntity.end_time = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime; //中间结束时间 在手势的时候修改
                    mMediaPlayer.release();
                }
            } else {
                curSoundEntity.duration = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;
                curSoundEntity.end_time = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;  //中间结束时间 在手势的时候修改
            }

            if (scrollOffset < timelineLength) scrollOffset += 1;

            // Unlike finishRecording, the limit here is minDurationMsec, and the length checked is
            // the one measured from the file.
            if (curSoundEntity.duration < minDurationMsec) { //长度不足  删除
                removeSound(curSoundEntity, true);
                result[0] = 1;
            } else {
                //根据条件判断是否可以用  不可以的话 修改可以的长度duration
                int i = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
                int rightMax = pixelToTime(timelineLength);
                // A kept clip is cut so it ends by the timeline end or by the next clip's start.
                // duration keeps the file's full length even if the clip is shortened.
                if (mediaDatabase.getVoiceList().size() == 1 || i == mediaDatabase.getVoiceList().size() - 1) { //一个录音        最后一个录音
                    if (curSoundEntity.gVideoEndTime > rightMax) { //带入时间  不可以的话  修改
                        curSoundEntity.gVideoEndTime = rightMax;
                        curSoundEntity.end_time = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;  //中间结束时间 在手势的时候修改
                    }
                } else {
                    SoundEntity nextSound = mediaDatabase.getVoiceList().get(i + 1);//后面紧挨的那个
                    if (curSoundEntity.gVideoEndTime > nextSound.gVideoStartTime) { //带入时间 不可以的话 修改
                        curSoundEntity.gVideoEndTime = nextSound.gVideoStartTime;
                        curSoundEntity.end_time = curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime;  //中间结束时间 在手势的时候修改
                    }
                }

                invalidate();
                if (timelineListener != null) {
                    timelineListener.onTimelineUpdated(getTimeline());
                    SoundEntity soundAtCursor = getSoundAtTime(pixelToTime(scrollOffset));
                    timelineListener.onSoundSelected(soundAtCursor);
                }

                result[1] = curSoundEntity.gVideoEndTime;
                LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 666");
                curSoundEntity = null;
                result[0] = 2;
            }
        }

        return result;
    }

    public int extendRecordClip(int msec) {
        // Returns 0 with no selection, 1 when the growth was cut short by the timeline end or the
        // next clip, and 2 when all msec were added. The cursor then advances by the ms actually
        // added.
        int ret = 0;
        if (curSoundEntity == null) return ret;

        int i = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
        int tmp = msec;

        curSoundEntity.gVideoEndTime += msec;
        curSoundEntity.end_time = curSoundEntity.gVideoEndTime;

        if (i == mediaDatabase.getVoiceList().size() - 1) {
            int rightMax = pixelToTime(timelineLength);
            LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView.addRecordClip rightMax:" + rightMax + " curSound.gVideoEndTime:" + curSoundEntity.gVideoEndTime);
            if (curSoundEntity.gVideoEndTime > rightMax) {
                tmp -= (curSoundEntity.gVideoEndTime - rightMax);
                curSoundEntity.gVideoEndTime = rightMax;
                curSoundEntity.end_time = curSoundEntity.gVideoEndTime;
            }
        } else {
            SoundEntity nextSound = mediaDatabase.getVoiceList().get(i + 1);
            if (curSoundEntity.gVideoEndTime > nextSound.gVideoStartTime) {
                // tmp drops by the overshoot. Example: msec 200, end 4900, next start 5000. The
                // end becomes 5100, tmp = 200 - 100 = 100, the end is capped at 5000, the result
                // is 1, and the cursor moves by 100 ms worth of pixels.
                tmp -= (curSoundEntity.gVideoEndTime - nextSound.gVideoStartTime);
                curSoundEntity.gVideoEndTime = nextSound.gVideoStartTime;
                curSoundEntity.end_time = curSoundEntity.gVideoEndTime;
            }
        }

        ret = tmp < msec ? 1 : 2;

        scrollOffset += (float) msecToPx(tmp);
        LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView.addRecordClip msec:" + msec + " tmpmsec:" + tmp + " startTimeline:" + scrollOffset);
        invalidate();

        if (timelineListener != null) {
            timelineListener.onTimelineUpdated(getTimeline());
            timelineListener.onSoundSelected(curSoundEntity);
        }

        return ret;
    }

    public void seekToMsec(int msec, boolean update) {

        // Converts ms to pixels as msec / unitDuration * unitWidth, truncated to int. Example:
        // 2500 ms with unitDuration 1000 and unitWidth 100 gives 250. scrollOffset is not clamped
        // here.
        scrollOffset = (int) (msec * 1.0F / unitDuration * unitWidth);
        invalidate();

        if (update) {
            if (timelineListener != null) {
                // update false moves the cursor and redraws without notifying the listener.
                SoundEntity curSoundEntity = getSoundAtTime(msec);

                timelineListener.onTimelineUpdated(getTimeline());
                timelineListener.onSoundSelected(curSoundEntity);
            }
        }
    }

    public void setOnTimelineListener(VoiceTimelineView.OnTimelineListener listener) {
        this.timelineListener = listener;
    }

    //手势拖动 录音文件滚动时候使用  手指所在位置 是否在操作边界点附近    返回边界  left right
    @Override
    protected Handle hitTestHandle(float x) {
        // Needs a non-null curSoundEntity. onTouchEvent calls this only when one is selected. The
        // clip's screen x range is computed the same way as in onDraw.
        float startX = originX - scrollOffset + (int) (curSoundEntity.gVideoStartTime * unitWidth * 1.0f / unitDuration);
        float offset = (curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime) * 1.0f * unitWidth / unitDuration;
        float endX = (int) offset + startX;

        // Near the left sixth of the view or past the clip end, the right handle wins when both
        // are within handleTouchRange. It also requires x > startX. Elsewhere the left handle wins.
        // curSoundEntity must be non-null here.
        if (x <= (viewWidth / 6) || x >= endX) {
            // Example with startX 300, endX 320 and handleTouchRange 30: x = 325 is at or past
            // endX, so RIGHT is returned even though x is also within range of the left handle.
            if (x > startX && x > (endX - handleTouchRange) && x < (endX + handleTouchRange)) {
                return Handle.RIGHT;
            }
            if (x > (startX - handleTouchRange) && x < (startX + handleTouchRange)) {
                return Handle.LEFT;
            }
        } else {
            // Example with viewWidth 1200 (left sixth 200), startX 300, endX 500 and range 30: x =
            // 310 falls in this branch and is within 30 of startX, so LEFT is returned.
            if (x > (startX - handleTouchRange) && x < (startX + handleTouchRange)) { //范围之内  在左边边界上
                return Handle.LEFT;
            } else if (x > (endX - handleTouchRange) && x < (endX + handleTouchRange)) {
                return Handle.RIGHT;
            }
        }

        return null;
    }

    public void setCurSoundEntity(SoundEntity curSoundEntity) {
        LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView RECORD_DONE  --- 999");
        this.curSoundEntity = curSoundEntity;
        // The state resets to TOUCH, one of the states in which onDraw shows the border and
        // handles for the new selection.
        touchState = TouchMode.TOUCH;
        invalidate();
    }

    public int[] getSoundBounds(SoundEntity sound) {
        // Returns the ms range the clip may occupy. A lone clip gets [0, timeline end]. Otherwise
        // the range runs from 1 ms after the previous clip's end, or 0 for the first clip, to 1 ms
        // before the next clip's start, or the timeline end for the last. Example: clips [0,1000],
        // [2000,3000], [5000,6000] give the middle one [1001, 4999].
        int[] bounds = new int[]{sound.gVideoStartTime, sound.gVideoEndTime};
        if (mediaDatabase.getVoiceList().size() == 1) {
            bounds[0] = 0;
            bounds[1] = pixelToTime(timelineLength);
        } else if (mediaDatabase.getVoiceList().size() > 1) {
            int index = mediaDatabase.getVoiceList().indexOf(sound);
            if (index == 0) {
                bounds[0] = 0;
            } else {
                SoundEntity preSound = mediaDatabase.getVoiceList().get(index - 1);
                bounds[0] = preSound.gVideoEndTime + 1;
            }

            if (index == mediaDatabase.getVoiceList().size() - 1) {
                bounds[1] = pixelToTime(timelineLength);
            } else {
                SoundEntity nastSound = mediaDatabase.getVoiceList().get(index + 1);
                bounds[1] = nastSound.gVideoStartTime - 1;
            }
        }
        return bounds;
    }

    public SoundEntity getCurSoundEntity() {
        return curSoundEntity;
    }

    @Override
    protected void refreshUI(boolean isActionUpOrCancel) {
        if (timelineListener != null) { //游标所在位置的录音片段
            int msec = pixelToTime(scrollOffset);
            SoundEntity curSound = getSoundAtTime(msec);

            timelineListener.onTimelineUpdated(getTimeline());
            timelineListener.onSoundSelected(curSound);
            LogUtil2.logInfo("VoiceTimelineView", "VoiceTimelineView.refreshUI isDoingInertiaMoving:" + isDoingInertiaMoving + " isUp:" + isActionUpOrCancel);
            if (isDoingInertiaMoving && isActionUpOrCancel) {
                curSoundEntity = curSound;
                timelineListener.onPositionChanged(false, msec / 1000f);
            }
        }
    }

    /**
     * Callbacks from the timeline. Positions are passed in ms to onTimelineUpdated and in seconds
     * to onPositionChanged. The slide callbacks get 0 for the left handle and 1 for the right,
     * along with the clip being moved.
     */
    public interface OnTimelineListener {

        void onTimelineTouched(VoiceTimelineView view);

        void onTimelineUpdated(int msec);

        void onSoundSelected(SoundEntity entity);

        /**
         * Callers in this view always pass false and the cursor time in seconds.
         */
        void onPositionChanged(boolean b, float v);

        void onSlideEnd(int left, SoundEntity curSound);

        /**
         * Called on every accepted move during a handle drag, after the clip's times have been
         * updated.
         */
        void onSlideProgress(int right, SoundEntity curSound);
    }
}
