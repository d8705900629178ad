/*
 * Tests the free-placement overlay. A PuzzleToken keeps a cell of a given size, placed by a
 * matrix, with a centre, hit testing, scaling and a half-open time range. FreePuzzleView turns
 * touch gestures into moving, corner-scaling and deleting the selected token and reports them to
 * its listeners. Views are measured and laid out at 400 by 400, which puts the centre at (200,
 * 200), and touches go through dispatchTouchEvent.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreePuzzleViewTest {

    /**
     * An exact 400 by 400 measure and layout give the view a known size and centre before any
     * token is added.
     */
    private static FreePuzzleView layoutView() {
        FreePuzzleView view = new FreePuzzleView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Each event has the same down and event time, and recycle returns it to the pool after
        // dispatch.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void tokenMatrixPlacesAndMovesTheCell() {
        // A 100 by 50 cell whose text has two lines, which highlightLines counts.
        PuzzleToken token = new PuzzleToken("a\nb", 0, 0, 100, 50);
        assertEquals(2, token.highlightLines);
        Matrix m = new Matrix();
        // Translating by (150, 275) puts the top-left corner there, so the centre is (150 + 50,
        // 275 + 25) = (200, 300) and (160, 280) falls inside the cell.
        m.setTranslate(150, 275);
        token.setMatrix(m);
        PointF c = token.getCenter();
        assertEquals(200, c.x, 0.01);
        assertEquals(300, c.y, 0.01);
        assertTrue(token.contains(160, 280));
        token.moveCenterTo(50, 60);
        assertEquals(50, token.getCenter().x, 0.01);
        assertEquals(60, token.getCenter().y, 0.01);
        // After moveCenterTo, the offset x equals the new centre x, which is 50.
        assertEquals(50, token.getOffset().x, 0.01);
        m.setScale(2, 3);
        // getCellSize applies the matrix scale to the 100 by 50 cell: 2 x 100 = 200 wide and 3 x
        // 50 = 150 high.
        assertEquals(200, token.getCellSize(m).x, 0.01);
        assertEquals(150, token.getCellSize(m).y, 0.01);
        token.setTimeRange(1000, 2000);
        assertTrue(token.isShownAt(1000));
        // The range includes its start and excludes its end, so the token is no longer shown at
        // 2000.
        assertTrue(!token.isShownAt(2000));
    }

    @Test
    public void dragInsideTheFrameMovesTheSelectedTokenAndTellsTheListener() {
        FreePuzzleView view = layoutView();
        assertEquals(200, view.centerX, 0.01);
        view.setTokenList("FreePuzzleViewFxTextEntity");
        // With zero position arguments, the new token lands at the view centre and becomes the
        // selected token.
        PuzzleToken token = view.addTextToken("hi", new int[]{0, 0, 100, 40}, 0, 0, 0, 0);
        token.setTokenId(7);
        token.setTimeRange(0, 5000);
        assertSame(token, view.getTokenList().getSelectedToken());
        assertEquals(200, token.getCenter().x, 0.01);
        view.setIsDrawShow(true);

        final List<Integer> actions = new ArrayList<Integer>();
        final float[] end = new float[2];
        view.setOnPuzzleListener(new FreePuzzleView.PuzzleListener() {
            public void onMatrixChanged(int actionCode, Matrix matrix, float a, float b, float sx, float sy, float rotation, float[] point, float posX, float posY, float rotationChange, double radius, float deltaX, boolean editable) {
                actions.add(actionCode);
            }
            public void onTransformEnd(int actionCode, Matrix matrix, float sx, float sy, float rotationChange, float x, float y, boolean isEditable, boolean isUpDate) {
                end[0] = x;
                end[1] = y;
            }
            public void onDragStart(boolean editable) { }
            public void onSelectedChanged() { }
            public void onTouchUp() { }
            public void onTouchDownAt(float x, float y) { }
            public void onDragSelectChanged(boolean editable) { }
        });
        // The drag starts on the token's centre and moves by (30, 10), so the centre ends at (230,
        // 210). The first action code reported is 1, and the transform end reports x 230.
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 230, 210);
        touch(view, MotionEvent.ACTION_UP, 230, 210);

        assertEquals(230, token.getCenter().x, 0.01);
        assertEquals(210, token.getCenter().y, 0.01);
        assertEquals(1, (int) actions.get(0));
        assertEquals(230, end[0], 0.01);
        // A lookup at time 100, inside the 0 to 5000 range, finds the token at its new centre.
        // Time 6000 is past the end, so nothing is found.
        assertSame(token, view.getTokenList().findTokenAt(0, 7, 100, 230, 210));
        assertNull(view.getTokenList().findTokenAt(0, 7, 6000, 230, 210));
    }

    @Test
    public void draggingTheCornerHandleScalesAroundTheMiddle() {
        FreePuzzleView view = layoutView();
        view.setTokenList("t");
        // The last two arguments centre this 100 by 40 cell at (200, 200).
        PuzzleToken token = view.addTextToken("hi", new int[]{0, 0, 100, 40}, 0, 0, 200, 200);
        view.setIsDrawShow(true);
        // Bottom right corner is (250, 220); moving it twice as far from the middle doubles the cell.
        touch(view, MotionEvent.ACTION_DOWN, 250, 220);
        // Seen from the centre, the corner moves from (50, 20) to (100, 40): the same direction at
        // twice the distance. The width becomes 200, while the centre and the zero rotation stay
        // put.
        touch(view, MotionEvent.ACTION_MOVE, 300, 240);
        touch(view, MotionEvent.ACTION_UP, 300, 240);
        assertEquals(200, token.getCellSize().x, 0.5);
        assertEquals(200, token.getCenter().x, 0.01);
        assertEquals(0, token.rotation, 0.01);

        final List<PuzzleToken> deleted = new ArrayList<PuzzleToken>();
        view.setOnTokenDeleteListener(new FreePuzzleView.OnTokenDeleteListener() {
            public void onTokenDelete(PuzzleToken t) {
                deleted.add(t);
            }
        });
        // A tap without movement on the cell's first corner point calls the delete listener with
        // this token.
        float[] c = token.getCorners();
        touch(view, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(view, MotionEvent.ACTION_UP, c[0], c[1]);
        assertSame(token, deleted.get(0));
    }
}
