/*
 * Shows the project's sound ranges as rectangles over a row of video thumbnails, and lets the user
 * scroll the timeline or drag the edges of one selected sound. onTouchEvent drives everything. A
 * down either grabs a handle through hitTestHandle (SLIDE mode) or starts plain scrolling (TOUCH
 * mode). Moves either shift scrollOffset or call resizeSoundEntity. An up releases the handle,
 * starts inertia, or selects the sound under the cursor and asks for a seek. Sounds live in
 * mediaDatabase's sound list, which touch handling, onDraw and addSound all edit in place, and
 * results reach the host only through TimelineListener callbacks, each guarded by a null check.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.xvideo.videoeditor.database.SoundEntity;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipRenderInfo;

/**
 * Strip that draws the project's sound ranges over the video thumbnails and scrolls under a fixed
 * cursor at originX. scrollOffset is the scroll offset in timeline pixels; sound times are msec
 * and are converted through pixelToTime and msecToPx.
 */
public class MusicTimelineView extends BaseTimelineView {
    private final String logTag = "TimelineView";
    /**
     * When true, scrolling and clearSelection do not drop the selection, handles cannot be
     * grabbed, and scrolling is confined inside the selected sound. Inertia is not started,
     * seekToMsec refuses early targets, and onDraw ends the selected rectangle at the cursor.
     */
    public boolean selectionLocked = false;
    private TimelineListener timelineListener;
    /**
     * SLIDE while a handle of selectedSound is being dragged, TOUCH otherwise. It is set on
     * ACTION_DOWN and reset to TOUCH on release, removal, clearSounds and setCurSoundEntity.
     */
    private BaseTimelineView.TouchMode touchMode = BaseTimelineView.TouchMode.TOUCH;
    /**
     * Sound whose border and handles are drawn and resized. It is normally an entry returned by
     * getSoundAt or added by addSound, so resizing edits that list entry directly.
     */
    private SoundEntity selectedSound;

    public MusicTimelineView(Context context) {
        super(context);
        init("MusicTimeline");
    }

    public MusicTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init("MusicTimeline");
    }

    public MusicTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init("MusicTimeline");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are read with getAction rather than getActionMasked, so secondary-pointer actions
        // match no case and are simply consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float curx = event.getX();
                float disx = curx - lastX;
                LogUtil2.logInfo(logTag, "MusicTimelineView.onMove===disx:" + disx + " curx:" + curx + " lastx:" + lastX + " startTimeline:" + scrollOffset);

                // Tiny moves are dropped without updating lastX, so they add up into the next disx
                // instead of being lost.
                if (Math.abs(disx) < 0.01) {
                    break;
                }
                scrollBy(disx);

                // Plain scrolling: the content follows the finger, so scrollOffset moves opposite
                // to disx.
                if (touchMode == TouchMode.TOUCH || touchMode == TouchMode.CLICK) {
                    // While unlocked, any scroll drops the selection; the sound under the cursor
                    // is then only reported through onSoundFocused, not stored.
                    if (!this.selectionLocked) {
                        this.selectedSound = null;
                    }
                    // With a locked selection, the move is applied only if the cursor stays
                    // between the sound's start plus minDurationMsec and 10 ms before its end;
                    // otherwise scrollOffset stays put.
                    if (this.selectionLocked && this.selectedSound != null) {
                        // Holds the cursor's time after the move, not a difference.
                        int delta_msec = pixelToTime(scrollOffset - disx);
                        if (delta_msec >= this.selectedSound.gVideoStartTime + minDurationMsec && delta_msec <= this.selectedSound.gVideoEndTime - 10) {
                            scrollOffset = (scrollOffset - disx);
                        }
                    } else {
                        scrollOffset = (scrollOffset - disx);
                    }
                    // Keeps the cursor on the timeline; a drag that would give -15 yields 0.
                    if (scrollOffset < 0) scrollOffset = 0;
                    else if (scrollOffset > timelineLength) scrollOffset = timelineLength;

                } else if (touchMode == TouchMode.SLIDE && selectedSound != null) {
                    // Dragging a handle into the edge zone auto-scrolls, and the deeper the finger
                    // sits inside edgeWidth, the larger the step. The same amount is added to disx
                    // so the handle keeps pace with the content. Example: edgeWidth 50, curx 10
                    // and edgeScrollStep 20 give delta 0.8, so scrollOffset and disx both drop by
                    // 16.
                    if ((curx < edgeWidth && disx < 0f)) {  //向左移动且越出左显示边界
                        if (scrollOffset >= edgeScrollStep) {
                            float delta = (edgeWidth - curx) / edgeWidth;
                            scrollOffset -= delta * edgeScrollStep;
                            disx -= delta * edgeScrollStep;
                        } else {
                            // Less than one step is left before the start, so the remaining offset
                            // is spent on the handle and the timeline stops at 0.
                            disx -= scrollOffset;
                            scrollOffset = 0;
                        }
                    } else if (curx > displayMetrics.widthPixels - edgeWidth && disx > 0f) { //向右移动且越出右显示边界
                        // Mirror of the left case: delta is how far curx has gone into the right
                        // zone as a fraction of edgeWidth. Near the end, the remaining distance is
                        // used and scrollOffset stops at timelineLength.
                        if (scrollOffset + edgeScrollStep > timelineLength) {
                            disx += timelineLength - scrollOffset;
                            scrollOffset = timelineLength;
                        } else {
                            float delta = (edgeWidth - displayMetrics.widthPixels + curx) / edgeWidth;
                            scrollOffset += delta * edgeScrollStep;
                            disx += delta * edgeScrollStep;
                        }
                    }
                    // disx now holds the finger movement plus any auto-scroll; resizeSoundEntity
                    // converts it to msec and clamps the edge.
                    resizeSoundEntity(disx);

                    if (timelineListener != null) {
                        timelineListener.onHandleDragged(activeHandle == BaseTimelineView.Handle.LEFT ? 0 : 1, selectedSound);
                    }
                }
                invalidate();
                // lastX advances only after an accepted move, so each MOVE delta is measured from
                // the previous accepted position.
                lastX = curx;

                // No position updates are sent during a handle drag; otherwise the listener hears
                // the new cursor time and the sound under it.
                if (timelineListener != null && touchMode != TouchMode.SLIDE) {
                    SoundEntity selectedSound = this.getSoundAt(pixelToTime(scrollOffset));
                    timelineListener.onTimelinePositionChanged(getTimeline());
                    timelineListener.onSoundFocused(selectedSound);
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // A new touch halts any running fling so the finger takes over at the current
                // position.
                stopInertia();
                if (timelineListener != null) {
                    timelineListener.onTimelineTouched(this);
                }
                // Disallow parent views from intercepting touch events
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = event.getX();
                downX = lastX;

                if (this.selectionLocked || selectedSound == null) {
                    // no handle can be grabbed without a selected sound or while the selection is locked
                    return true;
                }

                // A hit on a handle switches to SLIDE, so the following moves resize the sound
                // instead of scrolling.
                activeHandle = hitTestHandle(event.getX());
                if (activeHandle != null) {
                    touchMode = TouchMode.SLIDE;
                } else {
                    touchMode = TouchMode.TOUCH;
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a handle drag keeps the cursor where it is and only reports the release;
                // activeHandle stays set until the next down reassigns it.
                if (touchMode == TouchMode.SLIDE && selectedSound != null) {
                    if (timelineListener != null) {
                        timelineListener.onHandleReleased(activeHandle == BaseTimelineView.Handle.LEFT ? 0 : 1, selectedSound);
                    }
                    touchMode = TouchMode.TOUCH;
                } else {
                    lastX = 0;
                    activeHandle = null;
                    touchMode = TouchMode.TOUCH;
                    float delta = event.getX() - downX;
                    // A fast enough release while unlocked hands off to the base class inertia.
                    // Otherwise the sound under the cursor becomes the selection (null if none)
                    // and a seek is requested in seconds, so a cursor at 2500 ms gives 2.5.
                    if (this.selectionLocked == false && shouldStartInertia()) {
                        startInertia();
                    } else {
                        int msec = pixelToTime(scrollOffset);
                        selectedSound = getSoundAt(msec);
                        if (timelineListener != null) {
                            timelineListener.onSeekRequested(false, msec / 1000f);
                        }
                    }
                }
                invalidate();
                // Re-enable parent views interception of touch events
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    /**
     * Moves the active edge of selectedSound by dx pixels converted to msec, then clamps it. The
     * range keeps at least minDurationMsec, starts at 0 or later, and does not cross its list
     * neighbours. The last or only sound may reach the timeline end, and the final checks cap the
     * end at totalDurationMsec.
     */
    private void resizeSoundEntity(float dx) {
        // The pixel delta is truncated to whole pixels before conversion, so a move of 0.7 px
        // resizes nothing.
        int delta_msec = pixelToTime((int) dx);
        // With a single sound, each edge is pushed back to keep minDurationMsec from the other.
        // Example: start 1000, end 3000, minDurationMsec 500 and a drag of +2000 ms give start
        // 3000, clamped to 2500.
        if (mediaDatabase.getSoundList().size() == 1) {
            if (activeHandle == BaseTimelineView.Handle.LEFT) {
                selectedSound.gVideoStartTime += delta_msec;
                int tempEndTime = selectedSound.gVideoEndTime - minDurationMsec;
                if (selectedSound.gVideoStartTime > tempEndTime) {
                    selectedSound.gVideoStartTime = tempEndTime;
                }
                if (selectedSound.gVideoStartTime < 0) {
                    selectedSound.gVideoStartTime = 0;
                }
            } else {
                selectedSound.gVideoEndTime += delta_msec;
                int tempStartTime = selectedSound.gVideoStartTime + minDurationMsec;
                if (selectedSound.gVideoEndTime < tempStartTime) {
                    selectedSound.gVideoEndTime = tempStartTime;
                }
                // The end limit here is timelineLength converted to msec; the final guard below
                // applies totalDurationMsec separately.
                int limit_end_msec = pixelToTime(timelineLength);
                if (selectedSound.gVideoEndTime > limit_end_msec) {
                    selectedSound.gVideoEndTime = limit_end_msec;
                }
            }
        } else if (mediaDatabase.getSoundList().size() > 1) {
            // Neighbours are taken by list position, so list order is treated as time order: an
            // edge stops at the previous sound's end or the next sound's start.
            int index = mediaDatabase.getSoundList().indexOf(selectedSound);
            if (activeHandle == BaseTimelineView.Handle.LEFT) {
                selectedSound.gVideoStartTime += delta_msec;
                if (index == 0) {
                    if (selectedSound.gVideoStartTime < 0) {
                        selectedSound.gVideoStartTime = 0;
                    }
                } else {
                    SoundEntity prevSound = mediaDatabase.getSoundList().get(index - 1);
                    if (selectedSound.gVideoStartTime < prevSound.gVideoEndTime) {
                        selectedSound.gVideoStartTime = prevSound.gVideoEndTime;
                    }
                }
                // The minimum-length clamp runs after the neighbour clamp, so when the sound is
                // squeezed, keeping minDurationMsec wins over the neighbour boundary.
                int tempEndTime = selectedSound.gVideoEndTime - minDurationMsec;
                if (selectedSound.gVideoStartTime > tempEndTime) {
                    selectedSound.gVideoStartTime = tempEndTime;
                }
            } else {
                selectedSound.gVideoEndTime += delta_msec;
                if (index == mediaDatabase.getSoundList().size() - 1) {
                    int limit_end_msec = pixelToTime(timelineLength);
                    if (selectedSound.gVideoEndTime > limit_end_msec) {
                        selectedSound.gVideoEndTime = limit_end_msec;
                    }
                } else {
                    SoundEntity nextSound = mediaDatabase.getSoundList().get(index + 1);
                    if (selectedSound.gVideoEndTime > nextSound.gVideoStartTime) {
                        selectedSound.gVideoEndTime = nextSound.gVideoStartTime;
                    }
                }
                // As on the left, the minimum length overrides the next sound's start.
                int tempStartTime = selectedSound.gVideoStartTime + minDurationMsec;
                if (selectedSound.gVideoEndTime < tempStartTime) {
                    selectedSound.gVideoEndTime = tempStartTime;
                }
            }
        }
        // Final guard for every branch: the start stays at 0 or later and the end at totalDurationMsec or
        // earlier.
        if (activeHandle == Handle.LEFT) {
            if (selectedSound.gVideoStartTime > selectedSound.gVideoEndTime) {
                selectedSound.gVideoStartTime = selectedSound.gVideoEndTime - minDurationMsec;
            }
            if (selectedSound.gVideoStartTime < 0) {
                selectedSound.gVideoStartTime = 0;
            }
        } else {
            if (selectedSound.gVideoEndTime < selectedSound.gVideoStartTime) {
                selectedSound.gVideoEndTime = selectedSound.gVideoStartTime + minDurationMsec;
            }
            if (selectedSound.gVideoEndTime > totalDurationMsec) {
                selectedSound.gVideoEndTime = totalDurationMsec;
            }
        }
    }

    /**
     * Returns the msec range within which the given sound's edges may be dragged, using the same
     * neighbour rules as resizeSoundEntity. The range runs from 0 or the previous sound's end up
     * to the next sound's start or the timeline end. A single-sound list gives the whole timeline,
     * and an empty list returns the sound's own start and end.
     */
    public int[] getSoundBounds(SoundEntity selectedSound) {
        int[] bounds = new int[2];
        bounds[0] = selectedSound.gVideoStartTime;
        bounds[1] = selectedSound.gVideoEndTime;

        if (mediaDatabase.getSoundList().size() == 1) {
            bounds[0] = 0;
            bounds[1] = pixelToTime(timelineLength);
        } else if (mediaDatabase.getSoundList().size() > 1) {
            int index = mediaDatabase.getSoundList().indexOf(selectedSound);
            if (index == 0) {
                bounds[0] = 0;
            } else {
                bounds[0] = mediaDatabase.getSoundList().get(index - 1).gVideoEndTime;
            }
            if (index == mediaDatabase.getSoundList().size() - 1) {
                bounds[1] = pixelToTime(timelineLength);
            } else {
                bounds[1] = mediaDatabase.getSoundList().get(index + 1).gVideoStartTime;
            }
        }

        return bounds;
    }

    /**
     * Returns which edge of selectedSound lies within handleTouchRange pixels of touch x, or null.
     * selectedSound is read without a null check; onTouchEvent calls this only after confirming a
     * sound is selected.
     */
    @Override
    protected BaseTimelineView.Handle hitTestHandle(float x) {
        // Same msec-to-pixel mapping as onDraw: originX - scrollOffset + msec * unitWidth /
        // unitDuration, truncated to whole pixels.
        float left3 = -scrollOffset + originX + (int) (selectedSound.gVideoStartTime * unitWidth * 1F / unitDuration);
        float right3 = left3 + (int) ((selectedSound.gVideoEndTime - selectedSound.gVideoStartTime) * 1F * unitWidth / unitDuration);

        // near the left edge of the view or past the sound's end, the right handle takes precedence
        if (x <= viewWidth / 6 || (x >= right3)) {
            // The x > left3 test stops a touch left of the start from picking the right handle,
            // which matters when a short sound makes the two touch zones overlap.
            if ((x > left3) && (x > right3 - handleTouchRange) && (x < (handleTouchRange + right3))) {
                return BaseTimelineView.Handle.RIGHT;
            }
            if ((x > left3 - handleTouchRange) && (x < (left3 + handleTouchRange))) {
                return BaseTimelineView.Handle.LEFT;
            }
        } else if ((x > left3 - handleTouchRange) && (x < (left3 + handleTouchRange))) {
            return BaseTimelineView.Handle.LEFT;
        } else if ((x > right3 - handleTouchRange) && (x < (right3 + handleTouchRange))) {
            return BaseTimelineView.Handle.RIGHT;
        }
        return null;
    }

    /**
     * Reports the cursor time and the sound under it. Only when isDoingInertiaMoving and isUp are
     * both true does it also store that sound as the selection and request a seek. Without a
     * listener nothing happens, not even the selection update.
     */
    @Override
    protected void refreshUI(boolean isUp) {
        if (timelineListener == null) {
            return;
        }

        int msec = pixelToTime(scrollOffset);
        SoundEntity selectedSound = getSoundAt(msec);
        timelineListener.onTimelinePositionChanged(getTimeline());
        timelineListener.onSoundFocused(selectedSound);
        LogUtil2.logInfo(logTag, "MusicTimelineView.refreshUI isDoingInertiaMoving:" + isDoingInertiaMoving + " isUp:" + isUp);
        if (isDoingInertiaMoving && isUp) {
            this.selectedSound = selectedSound;
            timelineListener.onSeekRequested(false, msec / 1000f);
        }
    }

    /**
     * Draws, in order: the base content, the thumbnail strip, one rectangle per sound, the handle
     * bitmaps when not dragging, and, for an unlocked selection, its 1-pixel top and bottom border
     * plus both handles.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing beyond the base drawing appears until a database and a non-zero timeline length
        // exist.
        if (mediaDatabase == null || timelineLength == 0) {
            return;
        }

        // left_ is the screen x of the first visible unit and right_ the screen x of the timeline
        // end. Both shift by originX - scrollOffset, so the time under the cursor sits at originX.
        int[] arr = computeVisibleRange(scrollOffset);
        int index_ = arr[0];
        setPaint(5);
        float left_ = -scrollOffset + originX + index_ * unitWidth;
        float right_ = -scrollOffset + originX + timelineLength;

        // draw thumbnails
        if (thumbnails != null) {
            // Tiles are counted back from the end of the thumbnail list. Example: span 560,
            // thumbnailRemainder 30 and thumbWidth 100 give number 5+1=6 and mod 30. With 10
            // thumbnails, prev is 4, so a 30 px slice from the right of thumbnail 3 goes at left_,
            // and thumbnails 4 onward follow every 100 px.
            int number = Math.round(right_ - left_ - thumbnailRemainder) / thumbWidth;
            if (thumbnailRemainder > 0) {
                number = number + 1;
            }
            float mod = Math.round(right_ - left_ - thumbnailRemainder) % thumbWidth;
            int prev = thumbnails.size() - number;
            if (Math.round(mod) > 0) {
                Bitmap bitmap = thumbnails.get(prev - 1);
                if (bitmap != null) {
                    canvas.drawBitmap(Bitmap.createBitmap(bitmap, bitmap.getWidth() - Math.round(mod), 0, Math.round(mod), bitmap.getHeight()), left_, 0 + timelineTop, null);
                }
            }

            if (prev < 0) {
                prev = 0;
            }

            for (int i = prev; i < thumbCount; i++) {
                Bitmap bitmap = thumbnails.get(i);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, (i - prev) * thumbWidth + (Math.round(mod) + left_), 0 + timelineTop, null);
                }
            }
        }

        float lastLeft = 0, lastRight = 0;
        if (mediaDatabase != null && mediaDatabase.getSoundList() != null) {
            float left = 0, right = 0;
            ArrayList<SoundEntity> list = mediaDatabase.getSoundList();
            for (int i = 0; i < list.size(); i++) {
                SoundEntity sound = list.get(i);
                // Maps msec to screen x by msec * unitWidth / unitDuration, truncated to whole
                // pixels; with unitWidth 100 and unitDuration 1000, a start of 2500 lies 250 px
                // from the timeline origin.
                left = -scrollOffset + originX + (int) (sound.gVideoStartTime * unitWidth * 1F / unitDuration);
                right = left + (int) ((sound.gVideoEndTime - sound.gVideoStartTime) * 1F * unitWidth / unitDuration);
                // The loop stops at the first sound starting past the timeline end. A sound
                // overhanging the end is cut there and its stored gVideoEndTime is shortened to
                // match, so drawing also edits the model.
                if (left > right_) {
                    break;
                } else if (right > right_) {
                    right = right_;
                    sound.gVideoEndTime = (int) ((right_ - left) * unitDuration / unitWidth) + sound.gVideoStartTime;
                }
                if (selectedSound != null && sound.equals(selectedSound)) {
                    setPaint(4);
                    // A locked selection's rectangle ends at the cursor x originX rather than at
                    // its own end.
                    if (selectionLocked) {
                        right = originX;
                    }
                    // Remembered for the border lines below; they stay 0 when the selected sound
                    // is not reached by the loop.
                    lastLeft = left;
                    lastRight = right;
                } else {
                    setPaint(0);
                }

                canvas.drawRect(left, 0 + timelineTop, right, timelineBottom, paint);
            }
        }

        if (touchMode != TouchMode.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, null);
            canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, null);
        }

        if (selectionLocked != true && selectedSound != null && (touchMode == TouchMode.CLICK || touchMode == TouchMode.SLIDE || touchMode == TouchMode.TOUCH)) {
            paint.setColor(selectedColor);
            canvas.drawRect(lastLeft, 0 + timelineTop, lastRight, 0 + timelineTop + 1, paint);
            canvas.drawRect(lastLeft, timelineBottom - 1, lastRight, timelineBottom, paint);

            float left3 = -scrollOffset + originX + (int) (selectedSound.gVideoStartTime * unitWidth * 1F / unitDuration);
            float right3 = left3 + (int) ((selectedSound.gVideoEndTime - selectedSound.gVideoStartTime) * 1F * unitWidth / unitDuration);
            // Handle positions are clamped like the rectangles: the end to right_, and the start
            // to no further than the end.
            if (right3 > right_) {
                right3 = right_;
            }
            if (left3 > right3) left3 = right3;
            // The handle being dragged is drawn second with the flag true, so it sits on top.
            // Otherwise the draw order depends on whether the start lies in the leftmost sixth of
            // the view.
            if (touchMode == TouchMode.SLIDE && activeHandle == BaseTimelineView.Handle.LEFT) {
                drawHandle(right3, false, canvas, BaseTimelineView.Handle.RIGHT);
                drawHandle(left3, true, canvas, BaseTimelineView.Handle.LEFT);
            } else if (touchMode == TouchMode.SLIDE && activeHandle == BaseTimelineView.Handle.RIGHT) {
                drawHandle(left3, false, canvas, BaseTimelineView.Handle.LEFT);
                drawHandle(right3, true, canvas, BaseTimelineView.Handle.RIGHT);
            } else if (left3 <= viewWidth / 6) {
                drawHandle(left3, false, canvas, BaseTimelineView.Handle.LEFT);
                drawHandle(right3, false, canvas, BaseTimelineView.Handle.RIGHT);
            } else {
                drawHandle(right3, false, canvas, BaseTimelineView.Handle.RIGHT);
                drawHandle(left3, false, canvas, BaseTimelineView.Handle.LEFT);
            }
        }
    }

    /**
     * Has no effect while selectionLocked is set; otherwise the border and handles vanish on the
     * next draw.
     */
    public void clearSelection() {
        if (this.selectionLocked) {
            return;
        }
        selectedSound = null;
        invalidate();
    }

    /**
     * Linear scan that returns the first sound whose inclusive range holds msec, or null. At a
     * shared boundary, where one end equals the next start, the earlier list entry wins.
     */
    public SoundEntity getSoundAt(int msec) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getSoundList() != null) {
            for (SoundEntity sound : mediaDatabase.getSoundList()) {
                if (msec >= sound.gVideoStartTime && msec <= sound.gVideoEndTime) {
                    return sound;
                }
            }
        }
        return null;
    }

    /**
     * The selection is cleared whether or not the removed sound was the selected one.
     */
    public void removeSound(SoundEntity sound) {
        if (mediaDatabase == null || mediaDatabase.getSoundList() == null) {
            return;
        }
        mediaDatabase.getSoundList().remove(sound);
        selectedSound = null;
        touchMode = TouchMode.TOUCH;
        invalidate();
    }

    /**
     * The cursor is moved back to 0 and reported only when a listener is set; without one,
     * scrollOffset stays where it was.
     */
    public void clearSounds() {
        if (mediaDatabase == null || mediaDatabase.getSoundList() == null) {
            return;
        }
        mediaDatabase.getSoundList().clear();
        selectedSound = null;
        touchMode = TouchMode.TOUCH;
        invalidate();
        if (timelineListener != null) {
            setTimelineByMsec(0);
            timelineListener.onTimelinePositionChanged(getTimeline());
        }
    }

    /**
     * With select true, the sound at the cursor becomes the selection even when it is null, which
     * clears it; unlike clearSelection, this ignores selectionLocked.
     */
    public SoundEntity selectSoundAtCursor(boolean select) {
        int msec = pixelToTime(scrollOffset);
        SoundEntity selectedSound = getSoundAt(msec);
        if (select) {
            this.selectedSound = selectedSound;
            invalidate();
        }
        return selectedSound;
    }

    /**
     * Places the sound at the cursor, or 100 ms after the end of a sound already under it, then
     * extends it to the next sound's start or the timeline end. With less than minDurationMsec of
     * room, it is removed again and false is returned, though its gVideoStartTime keeps the new
     * value. Example: a cursor at 5000 inside a sound ending 8000 gives start 8100; a timeline
     * ending at 9000 leaves 900 ms, below a minDurationMsec of 1000, so the add fails.
     */
    public boolean addSound(SoundEntity sound, ClipRenderInfo info) {
        if (mediaDatabase == null)
            return false;

        // This local is a msec value, not the pixel field scrollOffset.
        int startTimeline = getMsecForTimeline();
        SoundEntity cursorSound = getSoundAt(startTimeline);
        //if a sound is under the cursor, move the new one after
        sound.gVideoStartTime = startTimeline;
        if (cursorSound != null) {
            sound.gVideoStartTime = cursorSound.gVideoEndTime + 100;
        }

        mediaDatabase.addSoundEntity(sound);

        // The neighbour is whatever entry follows the new sound in the list after addSoundEntity.
        int index = mediaDatabase.getSoundList().indexOf(sound);
        int maxEndTime = pixelToTime(timelineLength);
        if (mediaDatabase.getSoundList().size() == 1 || index == mediaDatabase.getSoundList().size() - 1) {
            // Room is measured from the new sound's start.
            if (maxEndTime - sound.gVideoStartTime < minDurationMsec) {
                mediaDatabase.getSoundList().remove(sound);
                return false;
            }
            sound.gVideoEndTime = maxEndTime;
        } else {
            SoundEntity nextSound = mediaDatabase.getSoundList().get(index + 1);
            if (nextSound.gVideoStartTime - sound.gVideoStartTime < minDurationMsec) {
                mediaDatabase.getSoundList().remove(sound);
                return false;
            }

            sound.gVideoEndTime = nextSound.gVideoStartTime;
        }

        // A successful add selects the new sound but does not call invalidate.
        this.selectedSound = sound;
        LogUtil2.logInfo(logTag, "addSoundEntity=" + sound.gVideoStartTime + "---" + sound.gVideoEndTime + "---" + sound.start_time + "---" + sound.end_time);
        return true;
    }

    /**
     * With a locked selection, targets before its start plus minDurationMsec are ignored. The
     * offset is msec / unitDuration * unitWidth truncated to int, so 2500 ms with unitDuration
     * 1000 and unitWidth 100 gives 250.
     */
    public void seekToMsec(int msec, boolean notify) {
        if (selectionLocked && selectedSound != null && msec < selectedSound.gVideoStartTime + minDurationMsec) {
            return;
        }
        scrollOffset = (int) (msec * 1F / unitDuration * unitWidth);
        invalidate();
        if (notify && timelineListener != null) {
            SoundEntity selectedSound = this.getSoundAt(msec);
            timelineListener.onTimelinePositionChanged(getTimeline());
            timelineListener.onSoundFocused(selectedSound);
        }
    }

    public void setOnTimelineListener(TimelineListener timelineListener) {
        this.timelineListener = timelineListener;
    }

    /**
     * Moves the cursor through msecToPx but, unlike seekToMsec, neither redraws nor notifies and
     * ignores selectionLocked.
     */
    @Override
    public void setTimelineByMsec(int msec) {
        LogUtil2.logInfo("Music", "TimelineView setTimelineByMsec msec:" + msec + " startTimeline:" + scrollOffset);
        scrollOffset = msecToPx(msec);
        LogUtil2.logInfo("Music", "TimelineView setTimelineByMsec startTimeline:" + scrollOffset);
    }

    /**
     * Sets the selection directly, ignoring selectionLocked, and resets the mode to TOUCH.
     */
    public void setCurSoundEntity(SoundEntity soundEntity) {
        this.selectedSound = soundEntity;
        touchMode = TouchMode.TOUCH;
        invalidate();
    }

    public SoundEntity getCurSoundEntity() {
        return this.selectedSound;
    }

    /**
     * onSeekRequested always receives finished false from this view and a time in seconds.
     * onTimelinePositionChanged receives getTimeline(), and the handle callbacks get 0 for the
     * left edge and 1 for any other.
     */
    public interface TimelineListener {
        public abstract void onTimelineTouched(MusicTimelineView musicTimelineView);

        public abstract void onSoundFocused(SoundEntity soundEntity);

        public abstract void onSeekRequested(boolean finished, float sec);

        public abstract void onTimelinePositionChanged(int msec);

        public abstract void onHandleDragged(int type, SoundEntity soundEntity);

        public abstract void onHandleReleased(int type, SoundEntity soundEntity);
    }
}
