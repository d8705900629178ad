/*
 * Drives each editing tool end to end under Robolectric: a test opens the editor through
 * EditorFlow, enters a tool with openTool, works its views with synthetic touches, taps and
 * dialogs, leaves it with the tick or back, and hands the result over with backToEditor. The
 * editor's MediaDatabase is then checked, and assertDraft runs the same check on the project read
 * back from the newest saved draft. Timeline helpers turn milliseconds into pixels from each
 * timeline's unitWidth, scrollOffset and originX fields, so items land at exact times. Static
 * state such as ShadowToast and the font map carries over between steps.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FxU3DEntity;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.paintviews.PaintPadView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.FreePuzzleView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TextTimelineView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.VoiceTimelineView;
import com.bellalio.videoeditor.videomaker.videoshow.util.Md5Util;
import com.bellalio.videoeditor.videomaker.videoshow.view.HorizontalListView;
import com.bellalio.videoeditor.videomaker.videoshow.view.StoryBoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.FxStickerEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.draft.DraftEntity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * The editor's tools, each from the launcher through the picker and the editor's toolbox, on two
 * pictures made here; each change comes back to the editor's project and into its saved draft.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    /**
     * The editor's preview of the two 320 x 240 photos on the 360dp-wide screen is 360 x 270: a new text or sticker
     * stands at its middle (180, 135), and a new sticker is a quarter of its width wide.
     */
    private static final float PREVIEW_WIDTH = 360;
    /**
     * 270 is 360 × 240 / 320, the 4:3 photos scaled to the screen's width; positions are floats,
     * so the checks allow half a pixel.
     */
    private static final float PREVIEW_HEIGHT = 270;

    /**
     * One text goes through its whole life in the text tool; at the end the first text's title,
     * red colour, right alignment, bold, picked font, 0.5 to 3.5 s range and (20, 10) move must
     * survive the return to the editor and the saved draft, while the second text must be gone.
     */
    @Test
    public void textIsAddedStyledMovedTimedEditedAndDeleted() throws Exception {
        // A new process: no font is loaded yet; one font is on the device.
        VideoEditorApplication.fontEntityMap.clear();
        // The font folder sits under the emulated external storage, where the font scan that
        // pickFont waits for is expected to find it.
        File fonts = new File(Environment.getExternalStorageDirectory(), "FontSDK/fonts");
        fonts.mkdirs();
        // Files.copy without a replace option throws if the target exists, so this needs each test
        // to start with fresh storage.
        Files.copy(new File("stubs/server/materials/font/8001/files/DejaVuSansMono-Oblique.ttf").toPath(),
                new File(fonts, "Oblique.ttf").toPath());
        EditorActivity editor = EditorFlow.openEditor();
        ConfigTextActivity tool = openTool(editor, 1, ConfigTextActivity.class);
        // The project is read from the tool's private field so that changes can be checked before
        // the tool hands it back.
        MediaDatabase project = ReflectionHelpers.getField(tool, "mediaDatabase");

        addText(tool, "Hello from the editor test");
        TextEntity text = project.getTextList().get(0);
        // A new text stands in the middle of the preview.
        assertEquals(PREVIEW_WIDTH / 2, text.offset_x, 0.5);
        assertEquals(PREVIEW_HEIGHT / 2, text.offset_y, 0.5);
        // The corners come as eight floats in x, y pairs; averaging the top-left and bottom-right
        // corners gives the centre, e.g. corners (150, 120) and (210, 150) give (180, 135).
        float[] cell = cell(tool);
        drag(tool, (cell[0] + cell[4]) / 2, (cell[1] + cell[5]) / 2, 20, 10);
        // A move opens no dialog; a tap on the text opens its edit dialog.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // The tap lands at the centre plus (20, 10) because the text now stands there; a tap on
        // the old centre would miss it.
        touch(tool, MotionEvent.ACTION_DOWN, (cell[0] + cell[4]) / 2 + 20, (cell[1] + cell[5]) / 2 + 10);
        touch(tool, MotionEvent.ACTION_UP, (cell[0] + cell[4]) / 2 + 20, (cell[1] + cell[5]) / 2 + 10);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialog_edit)).setText("Hello, edited");
        AppFlow.tap(edit.findViewById(R.id.bt_dialog_ok));
        AppFlow.idle(300);
        // The text is fetched again after the dialog closes, and its offsets still show the
        // earlier (20, 10) move, so editing the title keeps the position.
        text = project.getTextList().get(0);
        assertEquals("Hello, edited", text.title);
        assertEquals(PREVIEW_WIDTH / 2 + 20, text.offset_x, 0.5);
        assertEquals(PREVIEW_HEIGHT / 2 + 10, text.offset_y, 0.5);
        // The size before the resize is kept to compare with; the corners are read again because
        // the move shifted them, and dragging the bottom-right corner outward by (15, 15) must
        // enlarge the text.
        float size = text.size;
        cell = cell(tool);
        drag(tool, cell[4], cell[5], 15, 15);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text.size > size);

        AppFlow.click(tool, "bt_text_set");
        // The style popup is held in the tool's fontPopup field; its content view holds the
        // colour, setting and font pages, each reached by tapping its tab.
        View style = ((PopupWindow) ReflectionHelpers.getField(tool, "fontPopup")).getContentView();
        AppFlow.tap(style.findViewById(R.id.toolbox_color));
        SeekBar colors = (SeekBar) style.findViewById(R.id.cpsb_color_picker_seekbar);
        // Progress 256 is the value assertText later expects as opaque red; setProgress does not
        // call onStopTrackingTouch, and the bar is its own listener, so the stop is called
        // directly to apply the colour.
        colors.setProgress(256);
        ((SeekBar.OnSeekBarChangeListener) colors).onStopTrackingTouch(colors);
        AppFlow.tap(style.findViewById(R.id.toolbox_setting));
        // The right-align button is what assertText sees as subtitleTextAlign 3, and the bold
        // button sets isBold.
        AppFlow.tap(style.findViewById(R.id.iv_text_align_right));
        AppFlow.tap(style.findViewById(R.id.iv_text_bold));
        AppFlow.tap(style.findViewById(R.id.toolbox_font));
        // The font list keys each font by the MD5 of its file path, so the key is built from the
        // same path the file was copied to.
        pickFont(style, Md5Util.md5(new File(fonts, "Oblique.ttf").getPath()));
        AppFlow.tap(style.findViewById(R.id.btn_config_text_ok));
        AppFlow.idle(300);
        // The next style popup lists the loaded fonts again.
        AppFlow.click(tool, "bt_text_set");
        style = ((PopupWindow) ReflectionHelpers.getField(tool, "fontPopup")).getContentView();
        AppFlow.tap(style.findViewById(R.id.toolbox_font));
        pickFont(style, Md5Util.md5(new File(fonts, "Oblique.ttf").getPath()));
        AppFlow.tap(style.findViewById(R.id.btn_config_text_ok));
        AppFlow.idle(300);

        AppFlow.click(tool, "bt_duration_selection");
        Dialog times = ShadowDialog.getLatestDialog();
        // The duration fields are found by position: up from the OK button to its row, up once
        // more, then the first child group, whose first and second children are the start and end
        // fields in seconds.
        ViewGroup fields = (ViewGroup) times.findViewById(R.id.bt_dialog_ok).getParent();
        fields = (ViewGroup) ((ViewGroup) fields.getParent()).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("0.5");
        ((EditText) fields.getChildAt(1)).setText("3.5");
        AppFlow.tap(times.findViewById(R.id.bt_dialog_ok));
        AppFlow.idle(300);

        // The new text is the selected token, so its top-left corner is the control that opens a
        // confirm dialog; confirming deletes it and leaves only the first text.
        addText(tool, "A second text, deleted");
        assertEquals(2, project.getTextList().size());
        cell = cell(tool);
        touch(tool, MotionEvent.ACTION_DOWN, cell[0], cell[1]);
        touch(tool, MotionEvent.ACTION_UP, cell[0], cell[1]);
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok));
        AppFlow.idle(300);
        assertEquals(1, project.getTextList().size());

        // The toolbar tick ends the tool; the test expects result code 8.
        shadowOf(tool).clickMenuItem(R.id.action_next_tick);
        assertEquals(8, shadowOf(tool).getResultCode());
        // Each check runs twice: once on the editor's project in memory and once on the project
        // read back from the draft.
        assertText(backToEditor(editor, tool));
        assertDraft(EditorToolsTest::assertText);
    }

    /**
     * Filters start per clip: only clip 1, chosen in the storyboard, gets filter item 5, while
     * clip 0 keeps -1.
     */
    @Test
    public void filterGoesOnOneClipThenOnAllAndATransitionBetweenClips() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        ConfigFilterActivity filters = openTool(editor, 7, ConfigFilterActivity.class);
        StoryBoardView clips = (StoryBoardView) AppFlow.view(filters, "choose_storyboard_view_fx");
        AppFlow.tapItem(clips.getSortClipGridView(), 1);
        AppFlow.idle(300);
        AppFlow.tapItem((HorizontalListView) AppFlow.view(filters, "hlv_fx"), 5);
        shadowOf(filters).clickMenuItem(R.id.action_next_tick);
        MediaDatabase project = backToEditor(editor, filters);
        assertEquals(-1, project.getClip(0).fxFilterEntity.filterId);
        assertEquals(5, project.getClip(1).fxFilterEntity.filterId);

        // The filter of the clip on show goes on every clip.
        filters = openTool(editor, 7, ConfigFilterActivity.class);
        // Filter 3 is chosen for the clip on show; the auto-FX button then opens a dialog whose
        // opera_current_values choice copies that filter onto every clip, with both filterId and
        // index 3.
        AppFlow.tapItem((HorizontalListView) AppFlow.view(filters, "hlv_fx"), 3);
        AppFlow.tap(AppFlow.view(filters, "bt_autofx_editor_activity"));
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.opera_current_values));
        shadowOf(filters).clickMenuItem(R.id.action_next_tick);
        backToEditor(editor, filters);

        // Position 6 opens the transition tool; row 1 of its clip list and item 2 of its grid give
        // clip 1 the id EffectConfig.getTransId(2), while clip 0 keeps -1.
        ConfigTransActivity trans = openTool(editor, 6, ConfigTransActivity.class);
        AppFlow.tapItem((ListView) AppFlow.view(trans, "lv_trans_clips"), 1);
        AppFlow.tapItem((GridView) AppFlow.view(trans, "gv_trans"), 2);
        shadowOf(trans).clickMenuItem(R.id.action_next_tick);
        assertFiltersAndTransition(backToEditor(editor, trans));
        assertDraft(EditorToolsTest::assertFiltersAndTransition);
    }

    /**
     * The loop covers every clip, so any clip without the shared filter fails the check.
     */
    private static void assertFiltersAndTransition(MediaDatabase project) {
        for (MediaClip clip : project.getClipArray()) {
            assertEquals(3, clip.fxFilterEntity.filterId);
            assertEquals(3, clip.fxFilterEntity.index);
        }
        assertEquals(-1, project.getClip(0).fxTransEntityNew.transId);
        assertEquals(EffectConfig.getTransId(2), project.getClip(1).fxTransEntityNew.transId);
    }

    /**
     * Three tools place timed overlays: each item is added at a cursor time and its end pulled
     * back by 20 px, and the sticker and GIF are also moved and pinched; assertPlaced holds the
     * expected times and geometry.
     */
    @Test
    public void fxStickerAndGifArePlacedTimedMovedResizedAndDeleted() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        // Both materials are registered as downloaded before their tools open, so each tool's grid
        // has an item 0 to tap.
        downloaded(10, "fx/501/5001", "5001");
        downloaded(1, "sticker/2001", "2001");

        ConfigFxActivity fxTool = openTool(editor, 2, ConfigFxActivity.class);
        View timeline = AppFlow.view(fxTool, "conf_timeline_view");
        // The FX is added at the 500 ms cursor and its end pulled from 3500 ms; assertPlaced
        // expects 3000 ms, so the 20 px pull counts as half a second here.
        scrollTo(timeline, 500);
        AppFlow.tapItem((GridView) AppFlow.view(fxTool, "gv_fx_material"), 0);
        dragEnd(timeline, 500, 3500, -20);
        // A second FX at 3200 ms makes two; the delete button removes one, and the checks expect
        // the one starting at 500 ms to be left.
        scrollTo(timeline, 3200);
        AppFlow.tapItem((GridView) AppFlow.view(fxTool, "gv_fx_material"), 0);
        MediaDatabase project = ReflectionHelpers.getField(fxTool, "mediaDatabase");
        assertEquals(2, project.getFxU3DEntityList().size());
        AppFlow.click(fxTool, "conf_del_button");
        shadowOf(fxTool).clickMenuItem(R.id.action_next_tick);
        backToEditor(editor, fxTool);

        // The sticker goes in at 1000 ms with its end at 4000 ms, then the end is pulled back to
        // 3500 ms.
        ConfigStickerActivity stickerTool = openTool(editor, 5, ConfigStickerActivity.class);
        timeline = AppFlow.view(stickerTool, "conf_timeline_view");
        scrollTo(timeline, 1000);
        AppFlow.tapItem((GridView) AppFlow.view(stickerTool, "gv_sticker_material"), 0);
        dragEnd(timeline, 1000, 4000, -20);
        // The edit layer over the preview takes the move and the pinch, giving the (20, 10) offset
        // and the 1.5 times width that assertPlaced checks.
        moveAndResize(AppFlow.view(stickerTool, "iv_sticker_edit"));
        shadowOf(stickerTool).clickMenuItem(R.id.action_next_tick);
        backToEditor(editor, stickerTool);

        // The GIF comes from the Giphy page of the material store.
        ConfigGifActivity gifTool = openTool(editor, 3, ConfigGifActivity.class);
        timeline = AppFlow.view(gifTool, "conf_timeline_view");
        scrollTo(timeline, 2000);
        // In the GIF tool the add button opens the material store for a result; the test checks it
        // asks for category index 4, then answers with a gif_path extra.
        AppFlow.click(gifTool, "conf_add_button");
        Intent store = shadowOf(gifTool).getNextStartedActivityForResult().intent;
        assertEquals(MaterialCategoryActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(4, store.getIntExtra("categoryIndex", 0));
        // The GIF is copied first into the material folder under 7001material, so the returned
        // path points into the app's own storage.
        File gif = new File(FileManager.getMaterialDir(), "7001material/sticker.gif");
        gif.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/materials/gif/7001/files/sticker.gif").toPath(), gif.toPath());
        // receiveResult hands the answer to the GIF tool's onActivityResult, which places the GIF
        // at the 2000 ms cursor.
        shadowOf(gifTool).receiveResult(store, Activity.RESULT_OK, new Intent().putExtra("gif_path", gif.getPath()));
        dragEnd(timeline, 2000, 4000, -20);
        moveAndResize(AppFlow.view(gifTool, "iv_sticker_edit"));
        shadowOf(gifTool).clickMenuItem(R.id.action_next_tick);

        assertPlaced(backToEditor(editor, gifTool));
        assertDraft(EditorToolsTest::assertPlaced);
    }

    /**
     * The drawing pad saves its strokes as a PNG under UserSticker, the draw tool places that file
     * at 1000 ms, and the pen settings are kept in the drawsticker_info preferences.
     */
    @Test
    public void aDrawnStickerIsSavedAsAPictureAndPlaced() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        ConfigDrawActivity drawTool = openTool(editor, 9, ConfigDrawActivity.class);
        View timeline = AppFlow.view(drawTool, "conf_timeline_view");
        scrollTo(timeline, 1000);
        AppFlow.click(drawTool, "conf_add_button");
        DrawStickerActivity pad = EditorFlow.nextForResult(drawTool, DrawStickerActivity.class);
        SeekBar colors = (SeekBar) AppFlow.view(pad, "cpsb_color_picker_seekbar");
        // Colour progress 256 is expected to give a red pen, as the getPenColor check confirms; 14
        // is the pen size progress saved later.
        colors.setProgress(256);
        AppFlow.click(pad, "rb_pen_size_drawsticker");
        ((SeekBar) AppFlow.view(pad, "sb_penSizeSeekBar_drawsticker")).setProgress(14);
        // Strokes use the paint view's own coordinates, since each touch goes straight to its
        // dispatchTouchEvent.
        View canvas = ((ViewGroup) AppFlow.view(pad, "paintViewLayout_drawsticker")).getChildAt(0);
        // Two horizontal pen lines at y 30 and y 70, then a vertical eraser line across both.
        stroke(canvas, 10, 30, 90, 30);
        stroke(canvas, 10, 70, 90, 70);
        AppFlow.click(pad, "rb_eraser_size_drawsticker");
        stroke(canvas, 50, 10, 50, 90);
        // The second line is taken back, then given again; the eraser's stroke is taken back.
        AppFlow.click(pad, "rb_undo_drawsticker");
        AppFlow.click(pad, "rb_undo_drawsticker");
        AppFlow.click(pad, "rb_redo_drawsticker");
        shadowOf(pad).clickMenuItem(R.id.action_next_tick);
        // The pad does not finish at once after the tick, so the test waits for isFinishing before
        // it reads the result and the preferences.
        EditorFlow.waitFor(pad::isFinishing);
        // After two undos and one redo, undoStack holds the two pen lines and redoStack the eraser
        // stroke.
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(canvas, "undoStack")).size());
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(canvas, "redoStack")).size());
        assertEquals(Color.RED, ((PaintPadView) canvas).getPenColor());
        SharedPreferences settings = pad.getSharedPreferences("drawsticker_info", 0);
        assertEquals(256, settings.getInt("penColorProgress", 0));
        assertEquals(14, settings.getInt("penSizeProgress", 0));
        Intent drawn = shadowOf(pad).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        String path = drawn.getStringExtra("draw_sticker_path");
        // The path is built with the platform separator so that it matches the path the pad
        // returns.
        assertTrue(path.startsWith(FileManager.getMaterialDir() + File.separator + "UserSticker" + File.separator));
        // The picture has the pad's size.
        BufferedImage png = ImageIO.read(new File(path));
        // Only the width is compared with the canvas; the width and height extras must both match
        // the PNG.
        assertEquals(canvas.getWidth(), png.getWidth());
        // Under the strokes lies the pad's transparent background, which must show nothing (the
        // tests draw no pixels, so the picture it was drawn from is checked).
        BufferedImage under = ImageIO.read(new File("src/main/res/drawable/paintpad_bg_transparent.png"));
        // Shifting the ARGB pixel right by 24 leaves its alpha, which must be 0 for the middle
        // pixel.
        assertEquals(0, under.getRGB(under.getWidth() / 2, under.getHeight() / 2) >>> 24);
        assertEquals(png.getWidth(), drawn.getIntExtra("draw_sticker_width", 0));
        assertEquals(png.getHeight(), drawn.getIntExtra("draw_sticker_height", 0));

        // Back in the draw tool, the result places the PNG at the 1000 ms cursor; the same end
        // pull and gesture as for the sticker follow.
        EditorFlow.returnResult(drawTool, pad);
        dragEnd(timeline, 1000, 4000, -20);
        moveAndResize(AppFlow.view(drawTool, "iv_sticker_edit"));
        shadowOf(drawTool).clickMenuItem(R.id.action_next_tick);
        assertDrawing(backToEditor(editor, drawTool), path);
        // The lambda captures the PNG path so the draft check can compare against it.
        assertDraft(draft -> assertDrawing(draft, path));
    }

    @Test
    public void aVoiceIsRecordedAtATimeAndTheMusicsRangeIsSet() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        ConfigVoiceActivity voiceTool = recordVoiceAt500(editor);
        VoiceTimelineView voices = (VoiceTimelineView) AppFlow.view(voiceTool, "conf_timeline_view");
        // Scrolling to 3000 ms and reading getMsecForTimeline back within 10 ms checks the
        // pixel-to-time conversion that scrollTo relies on.
        scrollTo(voices, 3000);
        assertEquals(3000, voices.getMsecForTimeline(), 10);
        shadowOf(voiceTool).clickMenuItem(R.id.action_next_tick);
        backToEditor(editor, voiceTool);

        // A song of the device, picked in the music picker.
        String song = EditorFlow.makeSong();
        ConfigMusicActivity musicTool = openTool(editor, 4, ConfigMusicActivity.class);
        View timeline = AppFlow.view(musicTool, "conf_timeline_view");
        scrollTo(timeline, 500);
        AppFlow.click(musicTool, "conf_add_button");
        // The picker is a separate activity opened for a result; its tick returns the chosen song,
        // which the music tool places at the 500 ms cursor.
        MusicActivityNew picker = EditorFlow.nextForResult(musicTool, MusicActivityNew.class);
        AppFlow.tapItem(EditorActivityTest.deviceSongs(picker), 0);
        shadowOf(picker).clickMenuItem(R.id.action_next_tick);
        EditorFlow.returnResult(musicTool, picker);
        // The song's end is pulled from 4000 ms, the end of the project, back to 3500 ms.
        dragEnd(timeline, 500, 4000, -20);
        shadowOf(musicTool).clickMenuItem(R.id.action_next_tick);
        assertSounds(backToEditor(editor, musicTool), song);
        assertDraft(draft -> assertSounds(draft, song));
    }

    /** The voice tool, opened with a recording of 1.5 s made at 0.5 s. */
    private static ConfigVoiceActivity recordVoiceAt500(EditorActivity editor) {
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConfigVoiceActivity voiceTool = openTool(editor, 8, ConfigVoiceActivity.class);
        scrollTo(AppFlow.view(voiceTool, "conf_timeline_view"), 500);
        // The first press starts recording; recordPath is read only after this press, and the 1500
        // ms media info is registered for that path.
        AppFlow.click(voiceTool, "conf_record_button");
        // Android's recorder stands in for the microphone; the recording plays for 1.5 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) ReflectionHelpers.getField(voiceTool, "recordPath")),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        // The second press stops the recording; with the 1500 ms duration, assertSounds expects
        // the voice to span 500 to 2000 ms.
        AppFlow.idle(1000);
        AppFlow.click(voiceTool, "conf_record_button");
        return voiceTool;
    }

    /**
     * Deleting a voice and backing out asks whether to save: the negative answer keeps both the
     * voice and its file, the positive answer drops the voice and deletes its file.
     */
    @Test
    public void aDeletedVoiceKeepsItsFileWhenTheChangeIsCancelledAndLosesItWhenSaved() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        ConfigVoiceActivity recorded = recordVoiceAt500(editor);
        shadowOf(recorded).clickMenuItem(R.id.action_next_tick);
        // The path comes from the project the editor got back, so the file written next is the one
        // the tool would delete.
        File voice = new File(backToEditor(editor, recorded).getVoiceList().get(0).path);
        // Android's recorder stand-in writes no file of its own.
        Files.write(voice.toPath(), new byte[16]);

        // The negative answer must come first, because after the positive one the voice and its
        // file are gone and a second pass would have nothing to delete.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            ConfigVoiceActivity voiceTool = openTool(editor, 8, ConfigVoiceActivity.class);
            // The cursor at 1000 ms lies inside the 500 to 2000 ms voice, so the delete button
            // acts on it.
            scrollTo(AppFlow.view(voiceTool, "conf_timeline_view"), 1000);
            AppFlow.click(voiceTool, "conf_del_button");
            voiceTool.onBackPressed();
            AppFlow.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
            AppFlow.idle(100);
            boolean saved = button == DialogInterface.BUTTON_POSITIVE;
            assertEquals(saved ? 0 : 1, backToEditor(editor, voiceTool).getVoiceList().size());
            assertEquals(!saved, voice.exists());
        }
    }

    /**
     * The voice's range is its start plus the 1500 ms recording; the music's range is its cursor
     * start and the end pulled in by 20 px.
     */
    private static void assertSounds(MediaDatabase project, String song) {
        assertEquals(1, project.getVoiceList().size());
        SoundEntity voice = project.getVoiceList().get(0);
        assertTrue(voice.path.startsWith(FileManager.getVoiceDir()));
        assertEquals(500, voice.gVideoStartTime);
        assertEquals(2000, voice.gVideoEndTime);
        assertEquals(1, project.getSoundList().size());
        SoundEntity music = project.getSoundList().get(0);
        assertEquals(song, music.path);
        assertEquals(500, music.gVideoStartTime);
        assertEquals(3500, music.gVideoEndTime);
    }

    /**
     * Only x is checked for the drawing; y and width are covered by the sticker and GIF checks.
     */
    private static void assertDrawing(MediaDatabase project, String path) {
        assertEquals(1, project.getDrawStickerList().size());
        FxStickerEntity drawing = project.getDrawStickerList().get(0);
        assertEquals(path, drawing.path);
        assertEquals(1000, drawing.gVideoStartTime);
        assertEquals(3500, drawing.gVideoEndTime);
        assertEquals(PREVIEW_WIDTH / 2 + 20, drawing.stickerPosX, 0.5f);
    }

    /**
     * Down at the start, one move at the midpoint, up at the end: (10, 30) to (90, 30) moves
     * through (50, 30).
     */
    private static void stroke(View canvas, float x0, float y0, float x1, float y1) {
        touch(canvas, MotionEvent.ACTION_DOWN, x0, y0);
        touch(canvas, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(canvas, MotionEvent.ACTION_UP, x1, y1);
    }

    /**
     * The FX has only an id and times to check; the sticker and GIF also get the geometry checks
     * of the list overload.
     */
    private static void assertPlaced(MediaDatabase project) {
        assertEquals(1, project.getFxU3DEntityList().size());
        FxU3DEntity fx = project.getFxU3DEntityList().get(0);
        assertEquals(5001, fx.fxId);
        assertEquals(500, fx.gVideoStartTime);
        assertEquals(3000, fx.gVideoEndTime);
        assertPlaced(project.getStickerList(), 1000, "star.png");
        assertPlaced(project.getGifStickerList(), 2000, "sticker.gif");
    }

    /** Placed at start, its end pulled in by half a second, moved by (20, 10) from the middle, 1.5 times as large. */
    private static void assertPlaced(List<FxStickerEntity> stickers, int start, String file) {
        // Exactly one item per list, so a second placement fails the check.
        assertEquals(1, stickers.size());
        FxStickerEntity sticker = stickers.get(0);
        assertTrue(sticker.path.endsWith(file));
        assertEquals(start, sticker.gVideoStartTime);
        assertEquals(3500, sticker.gVideoEndTime);
        // The end is stored twice, as gVideoEndTime in ms and endTime in seconds, so 3500 and 3.5
        // must agree.
        assertEquals(3.5f, sticker.endTime, 0.001f);
        assertEquals(PREVIEW_WIDTH / 2 + 20, sticker.stickerPosX, 0.5f);
        assertEquals(PREVIEW_HEIGHT / 2 + 10, sticker.stickerPosY, 0.5f);
        // A quarter of the preview is 360 / 4 = 90, and the 1.5 scale of the pinch makes 135,
        // within one pixel.
        assertEquals(PREVIEW_WIDTH / 4 * 1.5f, sticker.stickerWidth, 1f);
    }

    /** The editor's "advanced" tab, then the tool at the given place of its list: the tool's screen, with the window's focus. */
    static <T extends Activity> T openTool(EditorActivity editor, int position, Class<T> cls) {
        AppFlow.click(editor, "toolbox_edit");
        // The tests use positions 1 text, 2 FX, 3 GIF, 4 music, 5 sticker, 6 transition, 7 filter,
        // 8 voice and 9 draw.
        AppFlow.tapItem((HorizontalListView) AppFlow.view(editor, "ln_editor_advance"), position);
        T tool = EditorFlow.nextForResult(editor, cls);
        // The started tool is given window focus through its Robolectric controller before any
        // touches.
        EditorFlow.controllers.get(tool).windowFocusChanged(true);
        AppFlow.idle(500);
        return tool;
    }

    /** The tool's result handed back to the editor: the editor's project. */
    static MediaDatabase backToEditor(EditorActivity editor, Activity tool) {
        EditorFlow.returnResult(editor, tool);
        // The editor's field is read after it has handled the result, so the value is the editor's
        // own updated project.
        return ReflectionHelpers.getField(editor, "mediaDatabase");
    }

    /** Checks the project of the newest saved draft, which the editor writes on a thread of its own. */
    private static void assertDraft(Consumer<MediaDatabase> check) throws Exception {
        // Polls up to 101 times with a 50 ms sleep and an idle each round, about five seconds in
        // all, because the draft is written on another thread.
        for (int i = 0; ; i++) {
            Thread.sleep(50);
            AppFlow.idle(50);
            // Only one draft is asked for; one must exist, and a failing check is retried.
            List<DraftEntity> drafts = VideoEditorApplication.getInstance().getDraftDao().getDraftList(0, 1);
            try {
                assertEquals(1, drafts.size());
                check.accept(VideoEditorApplication.getInstance().getDraftDao().getDraftData(drafts.get(0).filePath).getMediaDatabase());
                return;
            } catch (AssertionError e) {
                // Only AssertionError is retried, and only the last round's error escapes; any
                // other exception, such as one from reading the draft, ends the test at once.
                if (i == 100) {
                    throw e;
                }
            }
        }
    }

    /** A material downloaded from the store: its files unpacked where the store puts them, and its row. */
    private static void downloaded(int type, String serverFolder, String id) throws Exception {
        String dir = FileManager.getMaterialDir();
        // The folder is named by the id plus "material", e.g. id 5001 gives 5001material in the
        // material directory.
        File unpacked = new File(dir, id + "material");
        unpacked.mkdirs();
        // Every file of the material's files folder is copied flat; that folder must exist, since
        // listFiles would return null.
        for (File file : new File("stubs/server/materials/" + serverFolder + "/files").listFiles()) {
            Files.copy(file.toPath(), new File(unpacked, file.getName()).toPath());
        }
        // Of the bean's fields, this helper varies only the id, the material directory, the zip
        // name and the type; the rest are fixed.
        VideoEditorApplication.getInstance().getDownloadManager().store.saveSiteInfo(new SiteInfoBean(0, "",
                "http://127.0.0.1/" + id, dir, id + ".zip", 0, "m" + id, "icon.png", id, 0, type, 0, 1, 0.0,
                "", "", "", "", 0, "", 0, "[]", 1000, 3, "", "", 1, null, null, null, ""));
    }

    /** Drags the timeline so that its cursor stands at the time. */
    private static void scrollTo(View timeline, int msec) {
        // Time becomes pixels at unitWidth per second, e.g. unitWidth 50 and 500 ms give 25 px;
        // with a scroll offset of 0, dx is then -25 px.
        float px = msec * (float) ReflectionHelpers.getField(timeline, "unitWidth") / 1000;
        float dx = (float) ReflectionHelpers.getField(timeline, "scrollOffset") - px;
        touch(timeline, MotionEvent.ACTION_DOWN, 100, 40);
        touch(timeline, MotionEvent.ACTION_MOVE, 100 + dx, 40);
        touch(timeline, MotionEvent.ACTION_UP, 100 + dx, 40);
    }

    /** Drags the end handle of the selected item (from start to end on the timeline) by dx. */
    private static void dragEnd(View timeline, int start, int end, float dx) {
        float unit = ReflectionHelpers.getField(timeline, "unitWidth");
        // The end handle's screen x is the origin minus the scroll plus the end time in pixels,
        // and the touch goes 5 px before that point.
        float x = (float) ReflectionHelpers.getField(timeline, "originX")
                - (float) ReflectionHelpers.getField(timeline, "scrollOffset") + end * unit / 1000 - 5;
        touch(timeline, MotionEvent.ACTION_DOWN, x, 40);
        touch(timeline, MotionEvent.ACTION_MOVE, x + dx, 40);
        touch(timeline, MotionEvent.ACTION_UP, x + dx, 40);
    }

    /** One finger moves the picture by (20, 10), then two fingers spread from 240 to 360 apart. */
    private static void moveAndResize(View picture) {
        // A one-finger drag from (50, 50) to (70, 60) moves the picture by the (20, 10) the checks
        // expect.
        touch(picture, MotionEvent.ACTION_DOWN, 50, 50);
        touch(picture, MotionEvent.ACTION_MOVE, 70, 60);
        touch(picture, MotionEvent.ACTION_UP, 70, 60);
        // All pinch events share one down time because they form one gesture.
        long time = SystemClock.uptimeMillis();
        pinch(picture, time, MotionEvent.ACTION_DOWN, 1, 100);
        // Pointer index 1, shifted into the action bits, marks the second finger as the one going
        // down.
        pinch(picture, time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100);
        // The gesture starts once the fingers have spread a little; it scales from there.
        pinch(picture, time, MotionEvent.ACTION_MOVE, 2, 120);
        // From 240 to 360 apart is a ratio of 1.5, the scale assertPlaced expects on the width.
        pinch(picture, time, MotionEvent.ACTION_MOVE, 2, 180);
        // Pointer index 1 lifts first, and then ACTION_UP ends the gesture with the first finger.
        pinch(picture, time, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 180);
        pinch(picture, time, MotionEvent.ACTION_UP, 1, 180);
    }

    /** Fingers at 200 - half and 200 + half on one line. */
    private static void pinch(View view, long downTime, int action, int fingers, float half) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits left of x 200 and finger 1 right of it, so half 120 puts them at 80
            // and 320, 240 apart.
            coords[i].x = i == 0 ? 200 - half : 200 + half;
            coords[i].y = 200;
        }
        AppFlow.idle(50);
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, fingers, properties,
                coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // obtain takes events from a pool, so each one is recycled after dispatch.
        event.recycle();
    }

    /**
     * Every tool runs on the same editor, so each empty list also shows that earlier refusals left
     * nothing behind.
     */
    @Test
    public void refusedStepsAndLeavingWithoutSavingKeepTheProject() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        downloaded(10, "fx/501/5001", "5001");
        // No FX fits at the end of the project; back hands the project back as it came, and the
        // editor goes on with it.
        ConfigFxActivity fxTool = openTool(editor, 2, ConfigFxActivity.class);
        // 4000 ms is the end of the project, where no time remains for a new FX.
        scrollTo(AppFlow.view(fxTool, "conf_timeline_view"), 4000);
        AppFlow.tapItem((GridView) AppFlow.view(fxTool, "gv_fx_material"), 0);
        assertEquals(fxTool.getString(R.string.timeline_not_free), ShadowToast.getTextOfLatestToast());
        fxTool.onBackPressed();
        assertTrue(backToEditor(editor, fxTool).getFxU3DEntityList().isEmpty());

        // A text needs room before the end.
        ConfigTextActivity textTool = openTool(editor, 1, ConfigTextActivity.class);
        ((TextTimelineView) AppFlow.view(textTool, "timeline_view_conf_text")).seekTo(3800, true);
        AppFlow.click(textTool, "ib_add_text_conf_text");
        assertTrue(((MediaDatabase) ReflectionHelpers.getField(textTool, "mediaDatabase")).getTextList().isEmpty());
        // The text tool reports through the app's own toast layout, so toastText reads it rather
        // than the shadow's plain text.
        assertEquals(textTool.getString(R.string.timeline_not_space), toastText());
        textTool.onBackPressed();
        assertTrue(backToEditor(editor, textTool).getTextList().isEmpty());

        // No sticker, GIF or drawing fits at the end either.
        downloaded(1, "sticker/2001", "2001");
        ConfigStickerActivity stickerTool = openTool(editor, 5, ConfigStickerActivity.class);
        scrollTo(AppFlow.view(stickerTool, "conf_timeline_view"), 4000);
        AppFlow.tapItem((GridView) AppFlow.view(stickerTool, "gv_sticker_material"), 0);
        assertNoTimeLeft(stickerTool);
        stickerTool.onBackPressed();
        assertTrue(backToEditor(editor, stickerTool).getStickerList().isEmpty());

        ConfigGifActivity gifTool = openTool(editor, 3, ConfigGifActivity.class);
        scrollTo(AppFlow.view(gifTool, "conf_timeline_view"), 4000);
        AppFlow.click(gifTool, "conf_add_button");
        // Here the returned GIF path points straight at the file in the test's materials folder.
        shadowOf(gifTool).receiveResult(shadowOf(gifTool).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("gif_path", new File("stubs/server/materials/gif/7001/files/sticker.gif").getAbsolutePath()));
        assertNoTimeLeft(gifTool);
        gifTool.onBackPressed();
        assertTrue(backToEditor(editor, gifTool).getGifStickerList().isEmpty());

        // An empty drawing is not saved.
        ConfigDrawActivity drawTool = openTool(editor, 9, ConfigDrawActivity.class);
        scrollTo(AppFlow.view(drawTool, "conf_timeline_view"), 4000);
        AppFlow.click(drawTool, "conf_add_button");
        DrawStickerActivity pad = EditorFlow.nextForResult(drawTool, DrawStickerActivity.class);
        // A tick on an empty pad shows the no-operation toast and keeps the pad open.
        shadowOf(pad).clickMenuItem(R.id.action_next_tick);
        AppFlow.idle(300);
        assertEquals(pad.getString(R.string.paintpad_no_operation), toastText());
        assertTrue(!pad.isFinishing());
        // One stroke is enough for the pad to save and finish.
        stroke(((ViewGroup) AppFlow.view(pad, "paintViewLayout_drawsticker")).getChildAt(0), 10, 30, 90, 30);
        shadowOf(pad).clickMenuItem(R.id.action_next_tick);
        EditorFlow.waitFor(pad::isFinishing);
        EditorFlow.returnResult(drawTool, pad);
        // The draw tool then refuses the picture at the end of the project, and no drawing is
        // added.
        assertNoTimeLeft(drawTool);
        assertTrue(((MediaDatabase) ReflectionHelpers.getField(drawTool, "mediaDatabase")).getDrawStickerList().isEmpty());
    }

    /** The tool's tip that no time is left, shown since the last check. */
    private static void assertNoTimeLeft(Activity tool) {
        assertEquals(tool.getString(R.string.timeline_not_free), ShadowToast.getTextOfLatestToast());
        // reset clears the recorded toasts, so the next check sees only toasts shown after this
        // one.
        ShadowToast.reset();
    }

    /** Picks the font of the given key in the text tool's font list, once the font SDK's scan (a thread) has listed it. */
    static void pickFont(View style, String key) throws InterruptedException {
        RecyclerView fontList = (RecyclerView) style.findViewById(R.id.rv_effect_text_font);
        EditorFlow.waitFor(() -> ((List<?>) ReflectionHelpers.getField(fontList.getAdapter(), "fonts")).contains(key));
        // The adapter's fonts list holds the keys in row order, so the key's index is the row to
        // tap.
        int at = ((List<?>) ReflectionHelpers.getField(fontList.getAdapter(), "fonts")).indexOf(key);
        // getChildAt(at) matches the row only while the list shows from its first row.
        AppFlow.tap(layout(fontList).getChildAt(at).findViewById(R.id.itemType));
    }

    /** A list laid out again in its place on the screen, so that its rows exist as the screen shows them. */
    static ViewGroup layout(View list) {
        // Measuring with EXACTLY at the current size and laying out at the same bounds creates the
        // rows without moving or resizing the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return (ViewGroup) list;
    }

    /** The text of the app's own toast, which shows its text in a view of its own. */
    private static String toastText() {
        // The app's toast has its own view, so the text sits in tv_toast_content.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    private static void assertText(MediaDatabase project) {
        assertEquals(1, project.getTextList().size());
        TextEntity text = project.getTextList().get(0);
        assertEquals("Hello, edited", text.title);
        // 0xFFFF0000 is opaque red from progress 256; alignment 3 comes from the right-align
        // button, and the font must be one that was loaded into fontEntityMap by the pick.
        assertEquals(0xFFFF0000, text.color);
        assertEquals(3, text.subtitleTextAlign);
        assertTrue(text.isBold);
        assertNotEquals("9", text.font_type);
        assertTrue(VideoEditorApplication.fontEntityMap.containsKey(text.font_type));
        assertEquals(500, text.gVideoStartTime);
        assertEquals(3500, text.gVideoEndTime);
        assertEquals(PREVIEW_WIDTH / 2 + 20, text.offset_x, 0.5);
    }

    static void addText(ConfigTextActivity tool, String title) {
        // The add button opens a title dialog; confirming adds the text, and the new text is the
        // token that cell then reads.
        AppFlow.click(tool, "ib_add_text_conf_text");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(title);
        AppFlow.tap(dialog.findViewById(R.id.bt_dialog_ok));
        AppFlow.idle(300);
    }

    /** The selected token's corners on the overlay: top left, top right, bottom right, bottom left. */
    private static float[] cell(ConfigTextActivity tool) {
        FreePuzzleView overlay = (FreePuzzleView) AppFlow.view(tool, "freepuzzleview_conf_text");
        // The corners come from the selected token of the FreePuzzleView overlay; getCorners is
        // called through reflection.
        return ReflectionHelpers.callInstanceMethod(overlay.getTokenList().getSelectedToken(), "getCorners");
    }

    private static void drag(ConfigTextActivity tool, float x, float y, float dx, float dy) {
        // Down, one move and up make the drag, each event followed by an idle.
        touch(tool, MotionEvent.ACTION_DOWN, x, y);
        touch(tool, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(tool, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(ConfigTextActivity tool, int action, float x, float y) {
        // Text-tool touches go to the overlay, in the same coordinates the corners use.
        touch(AppFlow.view(tool, "freepuzzleview_conf_text"), action, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // A one-pointer event whose down time equals its event time; the idle after dispatch lets
        // the view's follow-up work run before the next event.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        AppFlow.idle(300);
    }
}
