package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;

import hl.productor.player.PreviewPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The editor's jobs, each from the launcher through the picker with two photos made here. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    private static PreviewPlayer player(EditorActivity editor) {
        return ReflectionHelpers.getField(editor, "videoPlayer");
    }

    private static String text(EditorActivity editor, String id) {
        return ((TextView) AppFlow.view(editor, id)).getText().toString();
    }

    /** Drags the preview's seek bar from its start to the given fraction of its width. */
    private static void seek(EditorActivity editor, float fraction) {
        View bar = AppFlow.view(editor, "editor_seekbar");
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 5, 0));
        AppFlow.idle(300);
    }

    @Test
    public void previewPlaysPausesAndSeeksShowingThePosition() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        // Two photos of 2 s each; the preview starts by itself.
        assertEquals("00:04", text(editor, "tx_bar_2"));
        assertTrue(player(editor).isPlaying());
        AppFlow.idle(1200);
        assertEquals("00:02", text(editor, "tx_bar_1"));

        AppFlow.click(editor, "fm_editor");
        assertFalse(player(editor).isPlaying());
        assertEquals(View.VISIBLE, AppFlow.view(editor, "bt_video_play").getVisibility());
        float pausedAt = player(editor).getRenderTime();
        AppFlow.idle(1000);
        assertEquals(pausedAt, player(editor).getRenderTime(), 0.0f);

        seek(editor, 0.75f);
        assertEquals(3.0f, player(editor).getRenderTime(), 0.01f);
        assertEquals("00:03", text(editor, "tx_bar_1"));

        AppFlow.click(editor, "bt_video_play");
        assertTrue(player(editor).isPlaying());
        AppFlow.idle(1500);
        assertEquals("00:04", text(editor, "tx_bar_1"));
    }
}
