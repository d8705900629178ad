package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.EditorFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.tool.FreePuzzleView;
import com.bellalio.videoeditor.videomaker.videoshow.view.HorizontalListView;
import com.bellalio.videoeditor.videomaker.videoshow.view.StoryBoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

import java.io.File;
import java.nio.file.Files;

/**
 * The editor's tools, each from the launcher through the picker and the editor's toolbox, on two
 * pictures made here; each change comes back to the editor's project and into its saved draft.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    @Test
    public void textIsAddedStyledMovedTimedEditedAndDeleted() throws Exception {
        File fonts = new File(Environment.getExternalStorageDirectory(), "FontSDK/fonts");
        fonts.mkdirs();
        Files.copy(new File("stubs/server/materials/font/8001/files/DejaVuSansMono-Oblique.ttf").toPath(),
                new File(fonts, "Oblique.ttf").toPath());
        EditorActivity editor = EditorFlow.openEditor();
        ConfigTextActivity tool = EditorFlow.openTool(editor, 1, ConfigTextActivity.class);
        MediaDatabase project = ReflectionHelpers.getField(tool, "mediaDatabase");

        addText(tool, "Hello from the editor test");
        TextEntity text = project.getTextList().get(0);
        float[] cell = cell(tool);
        drag(tool, (cell[0] + cell[4]) / 2, (cell[1] + cell[5]) / 2, 20, 10);
        // A tap on the text opens its edit dialog.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialog_edit)).setText("Hello, edited");
        edit.findViewById(R.id.bt_dialog_ok).performClick();
        AppFlow.idle(300);
        text = project.getTextList().get(0);
        assertEquals("Hello, edited", text.title);
        assertEquals(180, text.offset_x, 0.5);
        assertEquals(130, text.offset_y, 0.5);
        float size = text.size;
        cell = cell(tool);
        drag(tool, cell[4], cell[5], 15, 15);
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(text.size > size);

        AppFlow.click(tool, "bt_text_set");
        View style = ((PopupWindow) ReflectionHelpers.getField(tool, "fontPopup")).getContentView();
        style.findViewById(R.id.toolbox_color).performClick();
        SeekBar colors = (SeekBar) style.findViewById(R.id.cpsb_color_picker_seekbar);
        colors.setProgress(256);
        ((SeekBar.OnSeekBarChangeListener) colors).onStopTrackingTouch(colors);
        style.findViewById(R.id.toolbox_setting).performClick();
        style.findViewById(R.id.iv_text_align_right).performClick();
        style.findViewById(R.id.iv_text_bold).performClick();
        style.findViewById(R.id.toolbox_font).performClick();
        AppFlow.idle(1000);
        RecyclerView fontList = (RecyclerView) style.findViewById(R.id.rv_effect_text_font);
        fontList.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        fontList.layout(0, 0, 320, 200);
        fontList.getChildAt(1).findViewById(R.id.itemType).performClick();
        style.findViewById(R.id.btn_config_text_ok).performClick();
        AppFlow.idle(300);

        AppFlow.click(tool, "bt_duration_selection");
        Dialog times = ShadowDialog.getLatestDialog();
        ViewGroup fields = (ViewGroup) times.findViewById(R.id.bt_dialog_ok).getParent();
        fields = (ViewGroup) ((ViewGroup) fields.getParent()).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("0.5");
        ((EditText) fields.getChildAt(1)).setText("3.5");
        times.findViewById(R.id.bt_dialog_ok).performClick();
        AppFlow.idle(300);

        addText(tool, "A second text, deleted");
        assertEquals(2, project.getTextList().size());
        cell = cell(tool);
        touch(tool, MotionEvent.ACTION_DOWN, cell[0], cell[1]);
        touch(tool, MotionEvent.ACTION_UP, cell[0], cell[1]);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        AppFlow.idle(300);
        assertEquals(1, project.getTextList().size());

        shadowOf(tool).clickMenuItem(R.id.action_next_tick);
        assertEquals(8, shadowOf(tool).getResultCode());
        assertText(EditorFlow.backToEditor(editor, tool));
        assertText(EditorFlow.savedDraft());
    }

    @Test
    public void filterGoesOnOneClipThenOnAllAndATransitionBetweenClips() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        ConfigFilterActivity filters = EditorFlow.openTool(editor, 7, ConfigFilterActivity.class);
        StoryBoardView clips = (StoryBoardView) AppFlow.view(filters, "choose_storyboard_view_fx");
        clips.getSortClipGridView().performItemClick(null, 1, 1);
        AppFlow.idle(300);
        ((HorizontalListView) AppFlow.view(filters, "hlv_fx")).performItemClick(null, 5, 5);
        shadowOf(filters).clickMenuItem(R.id.action_next_tick);
        MediaDatabase project = EditorFlow.backToEditor(editor, filters);
        assertEquals(-1, project.getClip(0).fxFilterEntity.filterId);
        assertEquals(5, project.getClip(1).fxFilterEntity.filterId);

        // The filter of the clip on show goes on every clip.
        filters = EditorFlow.openTool(editor, 7, ConfigFilterActivity.class);
        ((HorizontalListView) AppFlow.view(filters, "hlv_fx")).performItemClick(null, 3, 3);
        AppFlow.view(filters, "bt_autofx_editor_activity").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.opera_current_values).performClick();
        shadowOf(filters).clickMenuItem(R.id.action_next_tick);
        EditorFlow.backToEditor(editor, filters);

        ConfigTransActivity trans = EditorFlow.openTool(editor, 6, ConfigTransActivity.class);
        ((ListView) AppFlow.view(trans, "lv_trans_clips")).performItemClick(null, 1, 1);
        ((GridView) AppFlow.view(trans, "gv_trans")).performItemClick(null, 2, 2);
        shadowOf(trans).clickMenuItem(R.id.action_next_tick);
        assertFiltersAndTransition(EditorFlow.backToEditor(editor, trans));
        assertFiltersAndTransition(EditorFlow.savedDraft());
    }

    private static void assertFiltersAndTransition(MediaDatabase project) {
        for (MediaClip clip : project.getClipArray()) {
            assertEquals(3, clip.fxFilterEntity.filterId);
            assertEquals(3, clip.fxFilterEntity.index);
        }
        assertEquals(-1, project.getClip(0).fxTransEntityNew.transId);
        assertEquals(EffectConfig.getTransId(2), project.getClip(1).fxTransEntityNew.transId);
    }

    private static void assertText(MediaDatabase project) {
        assertEquals(1, project.getTextList().size());
        TextEntity text = project.getTextList().get(0);
        assertEquals("Hello, edited", text.title);
        assertEquals(0xFFFF0000, text.color);
        assertEquals(3, text.subtitleTextAlign);
        assertTrue(text.isBold);
        assertNotEquals("9", text.font_type);
        assertTrue(VideoEditorApplication.fontEntityMap.containsKey(text.font_type));
        assertEquals(500, text.gVideoStartTime);
        assertEquals(3500, text.gVideoEndTime);
        assertEquals(180, text.offset_x, 0.5);
    }

    private static void addText(ConfigTextActivity tool, String title) {
        AppFlow.click(tool, "ib_add_text_conf_text");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(title);
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        AppFlow.idle(300);
    }

    /** The selected token's corners on the overlay: top left, top right, bottom right, bottom left. */
    private static float[] cell(ConfigTextActivity tool) {
        FreePuzzleView overlay = (FreePuzzleView) AppFlow.view(tool, "freepuzzleview_conf_text");
        return ReflectionHelpers.callInstanceMethod(overlay.getTokenList().getSelectedToken(), "getCorners");
    }

    private static void drag(ConfigTextActivity tool, float x, float y, float dx, float dy) {
        touch(tool, MotionEvent.ACTION_DOWN, x, y);
        touch(tool, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(tool, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(ConfigTextActivity tool, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        AppFlow.view(tool, "freepuzzleview_conf_text").dispatchTouchEvent(event);
        event.recycle();
        AppFlow.idle(300);
    }
}
