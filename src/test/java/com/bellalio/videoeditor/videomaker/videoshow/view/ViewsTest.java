/*
 * Drives four custom widgets under Robolectric with touches and clicks built here: the trim seek
 * bar's two thumbs and a tap between them, the tag cloud's click index, the clip editor panel's
 * page stack, and the grid layout's placement of cells in rows. Views that need a size are
 * measured and laid out with exact specs before events are sent, and each listener records what it
 * is told into a local list or array that the asserts read.
 */
package com.bellalio.videoeditor.videomaker.videoshow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bellalio.videoeditor.videomaker.videoshow.view.panel.ClipEditorPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void layout(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    /**
     * y is fixed at 10, inside the 40 px height of the trim bar.
     */
    private static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, 10, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void trimBarThumbsMoveTheRangeAndTellTheListener() {
        FrameLayout parent = new FrameLayout(context());
        TrimToolSeekBar bar = new TrimToolSeekBar(context());
        parent.addView(bar);
        layout(bar, 328, 40);
        // At density 1 the thumbs are 14 px wide, so the strip runs from 14 to 314, 300 px.
        bar.setTrimRange(0, 10000, 10000);
        final List<float[]> seeks = new ArrayList<float[]>();
        final List<Float> handles = new ArrayList<Float>();
        bar.setSeekBarListener(new TrimToolSeekBar.SeekBarListener() {
            public void onTrimHandle(TrimToolSeekBar tool, float progress) {
                handles.add(progress);
            }
            public void onSeekBar(TrimToolSeekBar tool, float minValue, float maxValue, int thumb, MotionEvent event) {
                seeks.add(new float[]{minValue, maxValue, thumb, event.getActionMasked()});
            }
        });

        // x 8 falls on the left thumb (0 to 14); moving to 74 puts it 60 px into the 300 px strip,
        // so the minimum becomes 60 / 300 = 0.2 and the thumb reported is 0.
        touch(bar, MotionEvent.ACTION_DOWN, 8);
        touch(bar, MotionEvent.ACTION_MOVE, 74);
        touch(bar, MotionEvent.ACTION_UP, 74);
        float[] last = seeks.get(seeks.size() - 1);
        assertEquals(0, (int) last[2]);
        assertEquals(0.2f, last[0], 0.001f);
        assertEquals(1f, last[1], 0.001f);

        // x 320 falls on the right thumb (314 to 328); moving to 254 is 240 / 300 = 0.8 of the
        // strip, reported as thumb 1.
        touch(bar, MotionEvent.ACTION_DOWN, 320);
        touch(bar, MotionEvent.ACTION_MOVE, 254);
        touch(bar, MotionEvent.ACTION_UP, 254);
        last = seeks.get(seeks.size() - 1);
        assertEquals(1, (int) last[2]);
        assertEquals(0.8f, last[1], 0.001f);

        // A touch in the middle of the kept range (74..254) reports the place in it.
        touch(bar, MotionEvent.ACTION_DOWN, 164);
        // Thumb -1 means the touch hit neither thumb.
        assertEquals(-1, (int) seeks.get(seeks.size() - 1)[2]);
        // 164 is 90 px into the 180 px kept range from 74 to 254, so the handle is at 90 / 180 =
        // 0.5.
        assertEquals(0.5f, handles.get(0), 0.001f);
    }

    @Test
    public void tagCloudReportsTheTappedTagsIndex() {
        TagCloudView cloud = new TagCloudView(context());
        // Each tag becomes one child view with the given drawable as background.
        cloud.setTags(Arrays.asList("#a", "#b", "#c"), android.R.drawable.btn_default);
        final int[] tapped = {-1};
        cloud.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            public void onTagClick(int section) {
                tapped[0] = section;
            }
        });
        assertEquals(3, cloud.getChildCount());
        // Clicking the third child reports its index, 2.
        cloud.getChildAt(2).performClick();
        assertEquals(2, tapped[0]);
    }

    @Test
    public void panelGoesBackPageByPageAndDismissesWithTheLast() {
        FrameLayout root = new FrameLayout(context());
        ClipEditorPanel panel = new ClipEditorPanel(context());
        root.addView(panel);
        // Each added view is a page on the panel's stack; with two pages it can go back.
        panel.addView(new View(context()));
        panel.addView(new View(context()));
        assertTrue(panel.isShowing());
        assertTrue(panel.canGoBack());
        panel.goBack();
        assertFalse(panel.canGoBack());
        // With one page left, going back dismisses the panel instead.
        panel.goBack();
        assertFalse(panel.isShowing());
    }

    @Test
    public void gridLayoutPutsThreeCellsInARow() {
        GridLayout grid = new GridLayout(context());
        grid.setGridAdapter(new GridLayout.GridAdapter() {
            public View getView(int index) {
                View v = new View(context());
                v.setMinimumHeight(50);
                return v;
            }
            public int getCount() {
                return 5;
            }
        });
        // 300 px over three columns gives 100 px per cell: the third cell starts at 200, and the
        // fourth wraps to a new row at left 0 and top 50, the first row's minimum height.
        layout(grid, 300, 100);
        assertEquals(5, grid.getChildCount());
        assertEquals(200, grid.getChildAt(2).getLeft());
        assertEquals(0, grid.getChildAt(3).getLeft());
        assertEquals(50, grid.getChildAt(3).getTop());
    }
}
