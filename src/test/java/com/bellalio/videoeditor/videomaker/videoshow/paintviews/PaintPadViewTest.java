/*
 * Drives the drawing pad with synthetic touch strokes and reads back its rendered bitmap to check
 * the pen, eraser and rectangle painters and the undo and redo history. Each stroke goes through
 * onTouchEvent, the pad reports start and end to its shape listener, and getSnapShoot returns the
 * pixels the asserts probe. The last test checks how the colour seek bar maps progress to a
 * colour.
 */
package com.bellalio.videoeditor.videomaker.videoshow.paintviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bellalio.videoeditor.videomaker.videoshow.drawing.ShapeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics make the canvas really draw, so pixels read from the snapshot show what was
 * painted.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PaintPadViewTest {

    /**
     * Sends a three-event gesture straight to onTouchEvent: down at the start point, one move at
     * the midpoint, then up at the end, with event times 10 ms apart.
     */
    private static void stroke(PaintPadView view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0);
        view.onTouchEvent(down);
        view.onTouchEvent(move);
        view.onTouchEvent(up);
    }

    @Test
    public void strokesCanBeUndoneAndRedone() {
        PaintPadView view = new PaintPadView(RuntimeEnvironment.getApplication(), 100, 100);
        final List<String> calls = new ArrayList<String>();
        view.setCallBack(new ShapeListener() {
            public void onStart() { calls.add("start"); }
            public void onEnd() { calls.add("end"); }
        });
        view.setBackGroundColor(Color.WHITE);
        view.setPenColor(Color.RED);
        view.setPenSize(10);
        assertFalse(view.canUndo());

        // This draws a horizontal line along y = 50 from x = 10 to 90 on a 100 by 100 pad, so the
        // centre pixel (50, 50) lies on it.
        stroke(view, 10, 50, 90, 50);
        assertEquals("start", calls.get(0));
        assertEquals("end", calls.get(1));
        assertTrue(view.canUndo());
        assertFalse(view.canRedo());
        assertEquals(Color.RED, view.getSnapShoot().getPixel(50, 50));

        view.undo();
        assertFalse(view.canUndo());
        assertTrue(view.canRedo());
        assertEquals(Color.WHITE, view.getSnapShoot().getPixel(50, 50));

        view.redo();
        assertEquals(Color.RED, view.getSnapShoot().getPixel(50, 50));

        // The eraser takes the stroke away and leaves the background; a new stroke clears redo.
        view.undo();
        view.setCurrentPainterType(2);
        assertEquals(2, view.getCurrentPainter());
        // Redo brings the red line back before erasing, so the eraser has something to remove.
        view.redo();
        view.setEraserSize(30);
        // With eraser size 30, the vertical stroke at x = 50 covers about x 35 to 65 and clears
        // the centre. The point (15, 50) on the red line lies outside that band and stays red.
        stroke(view, 50, 20, 50, 80);
        assertFalse(view.canRedo());
        assertEquals(Color.WHITE, view.getSnapShoot().getPixel(50, 50));
        assertEquals(Color.RED, view.getSnapShoot().getPixel(15, 50));
    }

    @Test
    public void snapshotWithTransparentBackgroundKeepsOnlyTheStrokes() {
        PaintPadView view = new PaintPadView(RuntimeEnvironment.getApplication(), 60, 60);
        view.setBackGroundColor(Color.TRANSPARENT);
        view.setCurrentPainterType(PaintPadView.PAINTER_RECTANGLE);
        view.setPenColor(Color.BLUE);
        view.setPenSize(4);
        stroke(view, 10, 10, 50, 50);
        Bitmap shot = view.getSnapShoot();
        // (10, 30) lies on the left side of the rectangle from (10, 10) to (50, 50). (30, 30) is
        // inside it, and staying transparent shows the rectangle is drawn as an outline on an
        // unfilled background.
        assertEquals(Color.BLUE, shot.getPixel(10, 30));
        assertEquals(Color.TRANSPARENT, shot.getPixel(30, 30));
    }

    @Test
    public void seekBarProgressGivesSpectrumColours() {
        // Each block of 256 progress steps is one stop on the spectrum: 0 is black, 256 red, 512
        // yellow and 1792 white.
        assertEquals(Color.BLACK, ColorPickerSeekBar.getColor(0));
        assertEquals(Color.RED, ColorPickerSeekBar.getColor(256));
        assertEquals(Color.WHITE, ColorPickerSeekBar.getColor(7 * 256));
        ColorPickerSeekBar bar = new ColorPickerSeekBar(RuntimeEnvironment.getApplication());
        final int[] got = new int[1];
        bar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            public void onStartTrackingTouch(android.widget.SeekBar s) { }
            public void onStopTrackingTouch(android.widget.SeekBar s) { }
            public void onColorChanged(android.widget.SeekBar s, int color, boolean byPick) { got[0] = color; }
        });
        // Setting progress on the bar fires the listener with the colour for 512, which is yellow.
        bar.setProgress(2 * 256);
        assertEquals(2 * 256, bar.getProgress());
        assertEquals(Color.YELLOW, got[0]);
    }
}
