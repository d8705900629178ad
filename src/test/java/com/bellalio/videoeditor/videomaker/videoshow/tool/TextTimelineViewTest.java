/*
 * Exercises the timeline views under Robolectric: the text timeline's mapping between milliseconds
 * and pixels, dragging to move its cursor and then the right handle of a selected text, and a rule
 * on the music timeline for where a new sound may go. Each text timeline is measured and laid out
 * at 400 by 100 px inside a parent before touches are sent, so its width is known. Touches are
 * single-pointer events built here and dispatched straight to the view. Project data comes from a
 * MediaDatabase made with empty paths, whose text and sound lists are filled before
 * setMediaDatabase is called.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;

/** Needs org.xvideo.videoeditor.database.MediaDatabase/TextEntity (getTextList, gVideo times, sort). */
@RunWith(RobolectricTestRunner.class)
public class TextTimelineViewTest {

    /**
     * Down time and event time are both now, and y is fixed at 50, the middle of the 100 px
     * height, so each touch lands on the view; the event is recycled after dispatch because it
     * came from MotionEvent's pool.
     */
    private static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, 50, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * EXACTLY specs force the size to 400 by 100 whatever the view would ask for; measure must
     * come before layout.
     */
    private static TextTimelineView layoutView() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        TextTimelineView view = new TextTimelineView(RuntimeEnvironment.getApplication());
        parent.addView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 100);
        return view;
    }

    @Test
    public void timeAndPixelsMapBothWays() {
        TextTimelineView view = layoutView();
        MediaDatabase db = new MediaDatabase("", "");
        // The second argument is the project length in ms, which getDurationMsec then returns.
        view.setMediaDatabase(db, 10000);
        assertEquals(10000, view.getDurationMsec());
        view.seekTo(2500, false);
        assertEquals(2500, view.getMsecForTimeline());
        // Reading the time back at the timeline's own pixel position gives the same 2500 ms, so
        // the two conversions undo each other.
        assertEquals(2500, view.getTimeAt(view.getTimelineF()));
        view.setTimelineByMsec(4000);
        assertEquals(4000, view.getMsecForTimeline());
    }

    @Test
    public void dragScrollsAndSelectsTheTextUnderTheCursor() throws Exception {
        TextTimelineView view = layoutView();
        MediaDatabase db = new MediaDatabase("", "");
        TextEntity text = new TextEntity();
        text.gVideoStartTime = 1000;
        text.gVideoEndTime = 3000;
        db.getTextList().add(text);
        view.setMediaDatabase(db, 10000);
        // px2s is the pixel width that 2000 ms takes at this view's scale.
        float px2s = view.msecToPx(2000);
        // Dragging left by two seconds' worth of pixels moves the cursor from 0 to 2000 ms.
        touch(view, MotionEvent.ACTION_DOWN, 300);
        touch(view, MotionEvent.ACTION_MOVE, 300 - px2s);
        Thread.sleep(150);
        touch(view, MotionEvent.ACTION_UP, 300 - px2s);
        // The 30 ms tolerance absorbs rounding between pixels and milliseconds.
        assertEquals(2000, view.getMsecForTimeline(), 30);
        // The cursor at 2000 ms lies inside the text's 1000 to 3000 ms span, so that text is the
        // one selected.
        assertSame(text, view.selectTextAtCursor(false));

        // The right handle of the selected text sits at originX + (3000 - 2000) ms.
        view.setCurTextEntity(text);
        // 200 is the middle of the 400 px view, where the cursor sits; the handle is 1000 ms of
        // pixels to its right.
        float right = 200 + view.msecToPx(1000);
        touch(view, MotionEvent.ACTION_DOWN, right);
        // Dragging the handle right by 1000 ms of pixels moves the end from 3000 to 4000 ms.
        touch(view, MotionEvent.ACTION_MOVE, right + view.msecToPx(1000));
        touch(view, MotionEvent.ACTION_UP, right + view.msecToPx(1000));
        assertEquals(4000, text.gVideoEndTime, 30);
        // Only the right handle moved, so the start keeps its 1000 ms.
        assertEquals(1000, text.gVideoStartTime);
    }

    @Test
    public void aSoundPutAfterTheOneUnderTheCursorNeedsRoomFromItsOwnStart() {
        // This view is never laid out, since only its time logic is used.
        MusicTimelineView view = new MusicTimelineView(RuntimeEnvironment.getApplication());
        MediaDatabase db = new MediaDatabase("", "");
        SoundEntity first = new SoundEntity();
        first.gVideoEndTime = 9800;
        db.getSoundList().add(first);
        view.setMediaDatabase(db, 10000);
        view.setTimelineByMsec(5000);
        // With the cursor at 5000 ms inside the first sound, the new one would start after its end
        // at 9800, leaving 200 ms of the 10000 ms project; addSound returns false and the list
        // keeps its single sound.
        assertFalse(view.addSound(new SoundEntity(), null));
        assertEquals(1, db.getSoundList().size());
    }
}
