/*
 * Drives the editor in Robolectric, always opened by EditorFlow.openEditor on two 2-second photos,
 * so the project starts at 4 seconds. Helpers read the private player and project by reflection,
 * read text by view id name, and move seek bars with a down, move and up touch sequence. Child
 * screens are started with nextForResult and their results are returned with returnResult, after
 * which the project is read again. The tool list is tapped by position: 0 clip editor, 4 music
 * tool, 7 filter, 10 add-clip dialog. After each test, three static fields of b_2 are reset,
 * because the settings checks change them.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.entity.SongInfo;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MyStudioFragment2;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.HorizontalListView;

import hl.productor.player.PreviewPlayer;

import org.stagex.danmaku.helper.SystemUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.draft.DraftDao;

/** The editor's jobs, each from the launcher through the picker with two photos made here. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /** The engine's background, process-wide, as a new process has it. */
    @After
    public void resetBackground() {
        // The settings tests leave these at 3, true and Color.WHITE. Static fields can outlast a
        // test, so they are put back after each one.
        hl.productor.fxlib.b_2.N = 2;
        hl.productor.fxlib.b_2.W = 0;
        hl.productor.fxlib.b_2.Y = false;
    }

    /**
     * Reads the editor's private videoPlayer field.
     */
    private static PreviewPlayer player(EditorActivity editor) {
        return ReflectionHelpers.getField(editor, "videoPlayer");
    }

    /**
     * Read again on every call, so each check sees the object the editor holds at that moment.
     */
    private static MediaDatabase project(EditorActivity editor) {
        return ReflectionHelpers.getField(editor, "mediaDatabase");
    }

    /**
     * Looks the view up by its id name through AppFlow.view.
     */
    private static String text(Activity editor, String id) {
        return ((TextView) AppFlow.view(editor, id)).getText().toString();
    }

    /** Drags the preview's seek bar from its start to the given fraction of its width. */
    private static void seek(EditorActivity editor, float fraction) {
        View bar = AppFlow.view(editor, "editor_seekbar");
        long t = SystemClock.uptimeMillis();
        // For example, a bar 400 pixels wide dragged to 0.75 ends at x 300. The touch starts at x
        // 1 and stays at y 5.
        float x = bar.getWidth() * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 5, 0));
        // Gives the seek handlers time to run before anything is checked.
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
        // With a tolerance of 0, the paused render time must not move at all in one second.
        assertEquals(pausedAt, player(editor).getRenderTime(), 0.0f);

        seek(editor, 0.75f);
        // 0.75 of the 4 s video is 3.0 s, within 0.01.
        assertEquals(3.0f, player(editor).getRenderTime(), 0.01f);
        assertEquals("00:03", text(editor, "tx_bar_1"));

        AppFlow.click(editor, "bt_video_play");
        assertTrue(player(editor).isPlaying());
        AppFlow.idle(1500);
        // Playing on from 3 s for 1.5 s reaches the end of the video at "00:04".
        assertEquals("00:04", text(editor, "tx_bar_1"));
    }

    @Test
    public void themeMusicTabMuteBackgroundAndFilterToolChangeTheProject() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        // The theme list: entry 1 is the plain theme of the app.
        HorizontalListView themes = (HorizontalListView) AppFlow.view(editor, "ln_editor_theme");
        // Position 1 of the theme list applies the theme with id 1.
        AppFlow.tapItem(themes, 1);
        EditorFlow.waitFor(() -> project(editor).getFxThemeU3DEntity() != null);
        assertEquals(1, project(editor).getFxThemeU3DEntity().fxThemeId);

        AppFlow.click(editor, "toolbox_preset_music");
        // The music tab hides the theme list and shows the music panel in its place.
        assertEquals(View.GONE, themes.getVisibility());
        assertEquals(View.VISIBLE, AppFlow.view(editor, "ln_editor_music_new").getVisibility());
        // The music picker's mute entry switches off the clips' own sound.
        AppFlow.click(editor, "ln_click_add_music");
        MusicActivityNew music = EditorFlow.nextForResult(editor, MusicActivityNew.class);
        AppFlow.click(music, "ll_remove_videos_original_voice");
        EditorFlow.returnResult(editor, music);
        assertTrue(project(editor).isVideosMute);
        // With the clips muted and no music added, the project reports no audio.
        assertFalse(project(editor).hasAudio());

        shadowOf(editor).clickMenuItem(R.id.action_settings);
        EditorSettingsActivity settings = EditorFlow.nextForResult(editor, EditorSettingsActivity.class);
        AppFlow.click(settings, "rb_background_blur");
        shadowOf(settings).clickMenuItem(R.id.action_next_tick);
        EditorFlow.returnResult(editor, settings);
        // The blur option stores background color 3 in the project and sets the static fields that
        // resetBackground restores.
        assertEquals(3, project(editor).background_color);
        assertEquals(3, hl.productor.fxlib.b_2.N);
        assertTrue(hl.productor.fxlib.b_2.Y);

        // The tool list's filter entry hands the project and the play time to the filter screen.
        AppFlow.click(editor, "toolbox_edit");
        HorizontalListView tools = (HorizontalListView) AppFlow.view(editor, "ln_editor_advance");
        assertEquals(View.VISIBLE, tools.getVisibility());
        // Position 7 of the tool list starts the filter screen for a result.
        AppFlow.tapItem(tools, 7);
        Intent filter = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ConfigFilterActivity.class.getName(), filter.getComponent().getClassName());
        MediaDatabase handed = (MediaDatabase) filter.getSerializableExtra("serializableImgData");
        assertEquals(2, handed.getClipArray().size());
        assertEquals(3, handed.background_color);
        // The render time travels as the float extra "editorRenderTime"; the default of -1 would
        // show that it is missing.
        assertEquals(player(editor).getRenderTime(), filter.getFloatExtra("editorRenderTime", -1), 0.0f);
    }

    /** Drags a seek bar of the screen from its start to the given fraction of its width. */
    private static void drag(View bar, float fraction) {
        // The same gesture as seek, but on any bar and without reading the editor. A fraction
        // above 1 puts the touch past the bar's end.
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 5, 0));
        AppFlow.idle(300);
    }

    /** The song list of a page of the music picker. */
    private static ListView songList(ViewPager pages, int page) {
        // Reads the view of the adapter's fragment for that page, so the page must already have
        // been shown.
        Fragment fragment = ((FragmentPagerAdapter) pages.getAdapter()).getItem(page);
        return (ListView) fragment.getView().findViewById(R.id.choosevideo_listview);
    }

    /** The device page of the music picker, once it lists the device's one song. */
    static ListView deviceSongs(MusicActivityNew picker) throws InterruptedException {
        AppFlow.click(picker, "rb_music_local");
        ViewPager pages = (ViewPager) AppFlow.view(picker, "viewpager_music");
        AppFlow.slide(pages);
        ListView local = songList(pages, 1);
        EditorFlow.waitFor(() -> local.getAdapter().getCount() == 1);
        return local;
    }

    @Test
    public void localMusicIsPickedSetAndPlayedWithThePreview() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        String song = EditorFlow.makeSong();
        AppFlow.click(editor, "toolbox_preset_music");
        AppFlow.click(editor, "ln_click_add_music");
        MusicActivityNew picker = EditorFlow.nextForResult(editor, MusicActivityNew.class);
        // The device's music: tapping the song plays it, which puts it in the play history.
        ListView local = deviceSongs(picker);
        // Tapping the song plays it, which is what adds it to the history page.
        AppFlow.tapItem(local, 0);
        ViewPager pages = (ViewPager) AppFlow.view(picker, "viewpager_music");
        AppFlow.click(picker, "rb_music_history");
        // Page 2 of the picker is the play history.
        ListView history = songList(pages, 2);
        EditorFlow.waitFor(() -> history.getAdapter().getCount() == 1);
        assertEquals(song, ((SongInfo) history.getAdapter().getItem(0)).path);
        shadowOf(picker).clickMenuItem(R.id.action_next_tick);
        EditorFlow.returnResult(editor, picker);

        // The song covers the whole video: two photos, 4 s.
        SoundEntity music = project(editor).getSoundList().get(0);
        assertEquals(song, music.path);
        assertEquals(0, music.gVideoStartTime);
        // The song's end is the whole project's length: two photos, 4000 ms.
        assertEquals(4000, music.gVideoEndTime);
        assertEquals("song", text(editor, "tv_music_name"));
        assertEquals(View.VISIBLE, AppFlow.view(editor, "conf_ln_seek_volume").getVisibility());
        // The music starts at 50%, which the service's left volume matches as 0.5.
        assertEquals("50%", text(editor, "conf_volume_music"));
        // EditorFlow records the bound sound services in order: 0 music, 1 voice, 2 effects.
        AudioClipService audio = (AudioClipService) EditorFlow.soundServices.get(0);
        assertEquals(0.5f, (float) ReflectionHelpers.getField(audio, "leftVolume"), 0.001f);
        // The volume bar shares the sound: the clips get the part to its left, the music the rest.
        drag(AppFlow.view(editor, "conf_volume_seek"), 0.2f);
        int clips = music.musicset_video;
        // The bar's value goes to the clips; dragging to 0.2 has to leave it between 0 and 50.
        assertTrue(clips > 0 && clips < 50);
        // The music label shows what is left; for example, clips at 20 give "80%".
        assertEquals((100 - clips) + "%", text(editor, "conf_volume_music"));

        // The music service plays the song with the preview, at the music's volume.
        MediaPlayer track = ReflectionHelpers.getField(audio, "mediaPlayer");
        assertTrue(player(editor).isPlaying());
        assertTrue(track.isPlaying());
        // The music service plays at the music's share, for example 80% as 0.8.
        assertEquals((100 - clips) / 100f, (float) ReflectionHelpers.getField(audio, "leftVolume"), 0.001f);
        AppFlow.click(editor, "fm_editor");
        // Pausing the preview pauses the music track with it.
        assertFalse(track.isPlaying());
        // Voice and sound effects have their services too, bound with the preview.
        assertTrue(ReflectionHelpers.getField(editor, "voiceClipService") == EditorFlow.soundServices.get(1));
        assertTrue(ReflectionHelpers.getField(editor, "fxSoundService") == EditorFlow.soundServices.get(2));

        // The full-screen preview plays the music at that volume too, and the editor after it.
        AppFlow.click(editor, "bt_video_fullscreen");
        EditorPreviewActivity preview = EditorFlow.nextForResult(editor, EditorPreviewActivity.class);
        preview.onBackPressed();
        EditorFlow.returnResult(editor, preview);
        // After the full-screen preview returns, the music keeps the share set on the bar.
        assertEquals((100 - clips) / 100f, (float) ReflectionHelpers.getField(audio, "leftVolume"), 0.001f);
        // The music tool's bar is the music's volume.
        AppFlow.click(editor, "fm_editor");
        tool(editor, 4);
        ConfigMusicActivity musicTool = EditorFlow.nextForResult(editor, ConfigMusicActivity.class);
        SeekBar bar = (SeekBar) AppFlow.view(musicTool, "sb_music_volume");
        // The music tool's bar starts at the music's share, which is 100 minus the clips' share.
        assertEquals(100 - clips, bar.getProgress());
        drag(bar, 0.3f);
        shadowOf(musicTool).clickMenuItem(R.id.action_next_tick);
        EditorFlow.returnResult(editor, musicTool);
        // Back in the project, the clips' share becomes 100 minus the bar's value; for example, a
        // bar at 30 gives 70 for the clips and a volume of 0.3.
        assertEquals(100 - bar.getProgress(), project(editor).getSoundList().get(0).musicset_video);
        assertEquals(bar.getProgress() / 100f, (float) ReflectionHelpers.getField(audio, "leftVolume"), 0.001f);

        // The music panel's delete removes the song and hides the volume bar.
        AppFlow.click(editor, "toolbox_preset_music");
        AppFlow.click(editor, "rl_delete_music");
        assertTrue(project(editor).getSoundList().isEmpty());
        // Deleting the song empties the sound list and hides the volume bar.
        assertEquals(View.GONE, AppFlow.view(editor, "conf_ln_seek_volume").getVisibility());
    }

    @Test
    public void aSongFromAnotherAppIsListedBesideADeviceSongWhoseNameSharesItsLowBytes() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        File song = new File(EditorFlow.makeSong());
        // U+4E73 and 's' share their low byte: "\u4e73ong.mp3" is another name than "song.mp3".
        File picked = new File(song.getParent(), "\u4e73ong.mp3");
        // A copy with the same content, so only the name tells the two files apart.
        Files.copy(song.toPath(), picked.toPath());
        AppFlow.click(editor, "toolbox_preset_music");
        AppFlow.click(editor, "ln_click_add_music");
        MusicActivityNew picker = EditorFlow.nextForResult(editor, MusicActivityNew.class);
        ListView local = deviceSongs(picker);

        ViewPager pages = (ViewPager) AppFlow.view(picker, "viewpager_music");
        // The "other app" entry on the device page starts a content request for a result.
        AppFlow.tap(((FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView().findViewById(R.id.ll_OpenOtherApp_music));
        Intent getContent = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The picker is paused while the result is delivered and resumed afterwards, as it would
        // be while another app is in front.
        EditorFlow.controllers.get(picker).pause();
        shadowOf(picker).receiveResult(getContent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        EditorFlow.controllers.get(picker).resume();
        EditorFlow.waitFor(() -> local.getAdapter().getCount() == 2);
        // The file chosen in the other app is listed second, after the device song.
        assertEquals(picked.getPath(), ((SongInfo) local.getAdapter().getItem(1)).path);
    }

    /** Taps an entry of the editor's tool list (the "edit" tab). */
    private static void tool(EditorActivity editor, int position) {
        // Opens the edit tab, taps the entry at the given position, and waits for what it starts.
        AppFlow.click(editor, "toolbox_edit");
        HorizontalListView tools = (HorizontalListView) AppFlow.view(editor, "ln_editor_advance");
        AppFlow.tapItem(tools, position);
        AppFlow.idle(300);
    }

    @Test
    public void clipsAreAddedPaintedEditedPreviewedAndTheShapeSet() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        // Add a clip through the picker: a video, the newest item of the folder.
        String video = EditorFlow.makeVideo();
        // Position 10 opens a dialog, read as the latest dialog, that offers to pick clips or
        // paint a blank one.
        tool(editor, 10);
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rv_select_clips_editor));
        EditorChooseActivityTab picker = EditorFlow.nextForResult(editor, EditorChooseActivityTab.class);
        // Picks item 0 of the picker, which is the video just made.
        EditorFlow.pickPhotos(picker, 0);
        EditorFlow.returnResult(editor, picker);
        // "00:10" counts the two photos and the added video together.
        assertEquals("00:10", text(editor, "tx_bar_2"));
        // Add a painted clip.
        tool(editor, 10);
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rv_add_blank_clips_editor));
        PaintNewClipActivity paint = EditorFlow.nextForResult(editor, PaintNewClipActivity.class);
        shadowOf(paint).clickMenuItem(R.id.action_next_tick);
        EditorFlow.returnResult(editor, paint);
        assertEquals(4, project(editor).getClipArray().size());
        // The painted clip adds 2 s, taking the total from 10 s to 12 s.
        assertEquals("00:12", text(editor, "tx_bar_2"));
        assertEquals(video, project(editor).getClip(2).path);
        String painted = project(editor).getClip(3).path;
        // The painted clip is a file written with some content.
        assertTrue(new File(painted).length() > 0);

        // The clip editor left without saving: the editor plays the project again.
        tool(editor, 0);
        EditorClipActivity left = EditorFlow.nextForResult(editor, EditorClipActivity.class);
        left.onBackPressed();
        EditorFlow.returnResult(editor, left);
        assertEquals(4, project(editor).getClipArray().size());
        // Leaving the clip editor with back keeps all four clips, and the editor plays again.
        assertTrue(player(editor).isPlaying());

        // The clip editor: the video trimmed; the painted clip turned, made longer and moved up;
        // the first photo deleted.
        tool(editor, 0);
        EditorClipActivity clips = EditorFlow.nextForResult(editor, EditorClipActivity.class);
        ListView list = (ListView) AppFlow.view(clips, "lv_editor_clips");
        // Selects the video at index 2 and trims both of its ends.
        AppFlow.tapItem(list, 2);
        AppFlow.idle(100);
        drag(AppFlow.view(clips, "sb_clip_trim_start"), 0.3f);
        drag(AppFlow.view(clips, "sb_clip_trim_end"), 0.7f);
        AppFlow.tapItem(list, 3);
        // The painted clip at index 3 is not a video, so the trim bar is hidden.
        assertFalse(AppFlow.view(clips, "sb_clip_trim_start").isShown());
        AppFlow.click(clips, "bt_clip_rotate");
        drag(AppFlow.view(clips, "sb_clip_duration"), 0.5f);
        AppFlow.click(clips, "bt_clip_move_up");
        AppFlow.tapItem(list, 0);
        // After the move up, the list is photo 0, photo 1, painted, video. Deleting index 0 leaves
        // photo 1, painted, video.
        AppFlow.click(clips, "bt_clip_delete");
        shadowOf(clips).clickMenuItem(R.id.action_next_tick);
        EditorFlow.returnResult(editor, clips);
        MediaDatabase edited = project(editor);
        assertEquals(EditorFlow.photos[1], edited.getClip(0).path);
        MediaClip turned = edited.getClip(1);
        assertEquals(painted, turned.path);
        assertEquals(90, turned.lastRotation);
        assertTrue(turned.duration > 2000);
        MediaClip trimmed = edited.getClip(2);
        assertEquals(video, trimmed.path);
        assertTrue(trimmed.getTrimStartTime() > 0 && trimmed.getTrimEndTime() < 6000);
        // The new total is the remaining photo's 2000 ms, plus the painted clip's length, plus the
        // video's trimmed span.
        int total = 2000 + turned.duration + trimmed.getTrimEndTime() - trimmed.getTrimStartTime();
        assertEquals(total, edited.getTotalDuration());

        // The full-screen preview plays the project and gives it back.
        AppFlow.click(editor, "bt_video_fullscreen");
        EditorPreviewActivity preview = EditorFlow.nextForResult(editor, EditorPreviewActivity.class);
        AppFlow.idle(1000);
        // The preview's length label is that same total, formatted as minutes and seconds.
        assertEquals(SystemUtility.getTimeMinSecFormt(total), text(preview, "conf_text_length"));
        preview.onBackPressed();
        EditorFlow.returnResult(editor, preview);
        assertEquals(3, project(editor).getClipArray().size());

        // The settings screen: a square video.
        shadowOf(editor).clickMenuItem(R.id.action_settings);
        EditorSettingsActivity settings = EditorFlow.nextForResult(editor, EditorSettingsActivity.class);
        AppFlow.click(settings, "rb_video_mode_square");
        choose((RadioGroup) AppFlow.view(settings, "rg_background"), settings.getString(R.string.setting_video_background_white));
        shadowOf(settings).clickMenuItem(R.id.action_next_tick);
        EditorFlow.returnResult(editor, settings);
        // Square mode stores 1 as the project's video mode; the white background also stores 1.
        assertEquals(1, project(editor).videoMode);
        assertEquals(1, project(editor).background_color);
        assertEquals(Color.WHITE, hl.productor.fxlib.b_2.W);
    }

    /** Taps the button of the group that shows the given word. */
    private static void choose(RadioGroup group, String word) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (word.contentEquals(((RadioButton) group.getChildAt(i)).getText())) {
                AppFlow.tap(group.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no button shows " + word);
    }

    @Test
    public void durationsAreSetInBatchAndForTheSelectedClip() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        // The duration tab sets every photo's length at once.
        AppFlow.click(editor, "toolbox_preset_time");
        assertEquals(View.VISIBLE, AppFlow.view(editor, "ln_editor_duration").getVisibility());
        // Photos start at 2 s each, shown with one decimal.
        assertEquals("2.0s", text(editor, "select_duration_textview"));
        drag(AppFlow.view(editor, "seekbar_duration_bottom"), 0.3f);
        int each = project(editor).getClip(0).duration;
        assertTrue(each > 2000);
        // The bar sets the same length on every photo.
        assertEquals(each, project(editor).getClip(1).duration);
        assertEquals(MathUtil.formatOneDecimal(each / 1000f) + "s", text(editor, "select_duration_textview"));
        // At the bar's end a length of one's own is typed in.
        drag(AppFlow.view(editor, "seekbar_duration_bottom"), 1.2f);
        Dialog custom = ShadowDialog.getLatestDialog();
        assertTrue(custom.isShowing());
        ((EditText) custom.findViewById(R.id.dialog_edit)).setText("12.5");
        AppFlow.tap(custom.findViewById(R.id.bt_dialog_ok));
        AppFlow.idle(500);
        assertEquals(12500, project(editor).getClip(0).duration);
        assertEquals(12500, project(editor).getClip(1).duration);
        // 12.5 s on each photo makes 25 s, shown as "00:25".
        assertEquals("00:25", text(editor, "tx_bar_2"));

        // Seeking into the second photo selects it; the clip editor opens on it and sets its
        // length alone.
        AppFlow.click(editor, "fm_editor");
        // 0.75 of 25 s is 18.75 s, which falls past the first photo's 12.5 s and so selects the
        // second photo.
        seek(editor, 0.75f);
        assertEquals(1, project(editor).getClipArray().indexOf(project(editor).getCurrentClip()));
        tool(editor, 0);
        EditorClipActivity clips = EditorFlow.nextForResult(editor, EditorClipActivity.class);
        // The clip editor opens with that second clip checked.
        assertEquals(1, ((ListView) AppFlow.view(clips, "lv_editor_clips")).getCheckedItemPosition());
        drag(AppFlow.view(clips, "sb_clip_duration"), 0.2f);
        shadowOf(clips).clickMenuItem(R.id.action_next_tick);
        EditorFlow.returnResult(editor, clips);
        assertEquals(12500, project(editor).getClip(0).duration);
        int second = project(editor).getClip(1).duration;
        assertTrue(second < 12500);
        // Only the second photo changes; the first keeps 12500.
        assertEquals(12500 + second, project(editor).getTotalDuration());
    }

    @Test
    public void leavingSavesADraftThatMyStudioOpensAgain() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        AppFlow.click(editor, "toolbox_preset_time");
        drag(AppFlow.view(editor, "seekbar_duration_bottom"), 0.3f);
        int each = project(editor).getClip(0).duration;
        AppFlow.click(editor, "fm_editor");

        // Back saves the draft and goes through the picker, whose back goes home.
        editor.onBackPressed();
        EditorChooseActivityTab picker = EditorFlow.nextForResult(editor, EditorChooseActivityTab.class);
        picker.onBackPressed();
        Intent home = AppFlow.nextIntent(picker, MainActivity.class);
        // The picker's back goes home with CLEAR_TOP set, and the picker finishes.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(picker.isFinishing());
        // The editor is taken through pause, stop and destroy before the draft count is read.
        EditorFlow.controllers.get(editor).pause().stop().destroy();
        DraftDao drafts = VideoEditorApplication.getInstance().getDraftDao();
        // Waits for one draft that is two photos long, each at the length set above.
        EditorFlow.waitFor(() -> drafts.getDraftCount() == 1 && drafts.getDraftList(0, 1).get(0).drafDuration == 2 * each);

        // My Studio lists the draft; its picture opens it in the editor as it was left.
        AppFlow.click(EditorFlow.home, "btn_video_play");
        MyStudioActivity studio = AppFlow.next(EditorFlow.home, MyStudioActivity.class);
        AppFlow.click(studio, "studio_nav_draft");
        AppFlow.slide((ViewPager) AppFlow.view(studio, "viewPager"));
        ListView list = null;
        // Finds the draft page among the studio's fragments and takes its draft list.
        for (Fragment page : studio.getSupportFragmentManager().getFragments()) {
            if (page instanceof MyStudioFragment2) {
                list = (ListView) page.getView().findViewById(R.id.draftbox_listview);
            }
        }
        final ListView draftList = list;
        EditorFlow.waitFor(() -> draftList.getAdapter() != null && draftList.getAdapter().getCount() == 1);
        AppFlow.tap(draftList.getChildAt(0).findViewById(R.id.iv_thumb));
        Intent open = AppFlow.nextIntent(studio, EditorActivity.class);
        // The reopened editor is given window focus and a second to run, before the test checks
        // that it is playing.
        EditorActivity again = Robolectric.buildActivity(EditorActivity.class, open).setup().windowFocusChanged(true).get();
        AppFlow.idle(1000);
        MediaDatabase reopened = project(again);
        // The reopened project is marked as a draft and keeps the clips and lengths it had when it
        // was left.
        assertTrue(reopened.isDraft);
        assertEquals(EditorFlow.photos[0], reopened.getClip(0).path);
        assertEquals(EditorFlow.photos[1], reopened.getClip(1).path);
        assertEquals(each, reopened.getClip(0).duration);
        assertEquals(each, reopened.getClip(1).duration);
        assertTrue(player(again).isPlaying());
    }

    @Test
    public void theExportMenuHandsTheProjectToTheShareScreen() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        // The export entry is enabled 2 s after the editor opens.
        AppFlow.idle(2000);
        shadowOf(editor).clickMenuItem(R.id.action_export);
        AppFlow.idle(500);
        Intent share = AppFlow.nextIntent(editor, ShareActivity.class);
        MediaDatabase handed = (MediaDatabase) share.getSerializableExtra("serializableImgData");
        assertEquals(2, handed.getClipArray().size());
        assertEquals(EditorFlow.photos[1], handed.getClip(1).path);
        assertEquals("4", share.getStringExtra("exporttype"));
        // Two photos of 2 s are exported as 4.0 s, labelled "00:04.0".
        assertEquals(4.0f, share.getFloatExtra("exportVideoTotalTime", 0), 0.0f);
        assertEquals("00:04.0", share.getStringExtra("videoLength"));
        assertTrue(editor.isFinishing());
    }

    /** Opens the duration tool and drags its bar past the end, which opens the dialog for a typed length. */
    private static Dialog openTypedDurationDialog(EditorActivity editor) throws Exception {
        AppFlow.click(editor, "toolbox_preset_time");
        drag(AppFlow.view(editor, "seekbar_duration_bottom"), 1.2f);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aTypedLengthOutOfRangeIsRefusedWithATip() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        Dialog custom = openTypedDurationDialog(editor);
        int before = project(editor).getClip(0).duration;
        // Both a very short length and a very long one are refused. Each shows the tip, leaves the
        // dialog open and keeps the clip's length.
        for (String length : new String[] {"0.05", "4000"}) {
            ((EditText) custom.findViewById(R.id.dialog_edit)).setText(length);
            AppFlow.tap(custom.findViewById(R.id.bt_dialog_ok));
            AppFlow.idle(300);
            TextView tip = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content);
            assertEquals(editor.getString(R.string.dialog_duration_more_setting_tip), tip.getText().toString());
            assertTrue(custom.isShowing());
            assertEquals(before, project(editor).getClip(0).duration);
        }
    }

    @Test
    public void aLoneDecimalPointStepsFromTenSeconds() throws Exception {
        EditorActivity editor = EditorFlow.openEditor();
        Dialog custom = openTypedDurationDialog(editor);
        EditText edit = (EditText) custom.findViewById(R.id.dialog_edit);
        edit.setText(".");
        AppFlow.tap(custom.findViewById(R.id.iv_plus));
        // A lone "." counts as 10 s, so the plus button steps it to 11.0.
        assertEquals("11.0", edit.getText().toString());
    }
}
