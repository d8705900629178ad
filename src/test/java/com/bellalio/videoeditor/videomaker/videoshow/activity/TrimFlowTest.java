/*
 * Exercises the video tools reached from home and videos shared in from other apps, with
 * Robolectric's media and package shadows. makeVideo writes a small file and registers it with the
 * player and metadata shadows and a media store provider, so each tool sees a video of the given
 * length and size. The static helpers drive the picker, fire surface callbacks, fill the range
 * dialog and open a tool directly, and other test classes reuse them. Most flows pass from the
 * tool screen to the export menu, the share screen and the result screen, and the tests read the
 * intents passed between them.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdsInitUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrimFlowTest {

    /** A video of the given length and size in the camera folder, known to the player, the media reader and the media store. */
    static String makeVideo(String name, int durationMs, int width, int height) throws IOException {
        // Saved under DCIM/Camera on external storage; a second call with the same name overwrites
        // the file.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        // 20000 bytes that count up and wrap every 256, so an output copied unchanged can be
        // compared byte for byte with its source.
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(file.toPath(), bytes);
        String path = file.getAbsolutePath();
        // The player shadow reports durationMs for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // The retriever returns strings, so each number is stored as text, and has-audio is given
        // as yes.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        // The media store provider is registered under MediaStore's authority before the insert,
        // so the row reaches it.
        Robolectric.setupContentProvider(EditorFlow.MediaStoreRows.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        row.put(MediaStore.MediaColumns.WIDTH, width);
        row.put(MediaStore.MediaColumns.HEIGHT, height);
        // Every video made here gets the same bucket id.
        row.put(MediaStore.Video.VideoColumns.BUCKET_ID, 7);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return path;
    }

    /** The home tool button opens the video picker; the first folder's first video goes to the tool's screen. */
    static <T extends Activity> T pickVideo(Activity home, String button, Class<T> screen) throws InterruptedException {
        // homeButton presses the named tool on home, and the picker opens directly without a
        // popup.
        AppFlow.homeButton(home, button);
        return pickVideo(home, screen);
    }

    /** The home tool button opens the tool's popup, whose start button opens the video picker. */
    static <T extends Activity> T pickVideoByPopup(Activity home, String button, Class<T> screen) throws InterruptedException {
        AppFlow.homeButton(home, button);
        // The popup window the application saw last is taken as the tool's popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        AppFlow.tap(popup.getContentView().findViewById(R.id.bt_popup_start));
        return pickVideo(home, screen);
    }

    static <T extends Activity> T pickVideo(Activity home, Class<T> screen) throws InterruptedException {
        // Home must already have started the picker; waitAndIdle gives the folder query time to
        // finish.
        EditorChooseActivityTab picker = AppFlow.next(home, EditorChooseActivityTab.class);
        waitAndIdle();
        // Position 0 of editor_list is the first folder.
        click((AdapterView<?>) AppFlow.view(picker, "editor_list"), 0);
        AdapterView<?> grid = (AdapterView<?>) AppFlow.view(picker, "gv_choose_media");
        // The folder's choice reaches the picker through the message bus, from its own thread.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            AppFlow.idle(50);
        }
        // After at most 100 rounds of a 50 ms sleep plus idle, about 5 s of real time, item 0 of
        // the grid is tapped.
        click(grid, 0);
        // Tapping the video starts the tool's screen, whose class the caller gives.
        return AppFlow.next(picker, screen);
    }

    static void click(AdapterView<?> list, int position) {
        // Each tap is followed by 500 ms of idle so the list's handlers run before the next step.
        AppFlow.tapItem(list, position);
        AppFlow.idle(500);
    }

    /** Lets worker threads (queries, copies) end, then runs what they posted. */
    static void waitAndIdle() throws InterruptedException {
        // Ten rounds of a real 100 ms sleep and AppFlow.idle(200) give the threads 1 s in all, and
        // what they post runs between rounds.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            AppFlow.idle(200);
        }
    }

    /** The shown player surface appears, as the device's window does; the player prepares. */
    static void showSurfaces(Activity activity) {
        // Both surface ids must exist in the layout; only the surfaces that are visible get
        // callbacks.
        for (String id : new String[] {"player_surface_def", "player_surface_vlc"}) {
            SurfaceView surface = (SurfaceView) AppFlow.view(activity, id);
            if (surface.getVisibility() == View.VISIBLE) {
                // Every callback registered on the shadow's surface holder is sent surfaceCreated
                // with the surface's own holder.
                for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(surface.getHolder());
                }
            }
        }
        // Idle so the player can prepare on the created surface.
        AppFlow.idle(500);
    }

    /** Types start and end seconds into the duration dialog and confirms. */
    static void setRange(Activity trim, String start, String end) {
        AppFlow.click(trim, "bt_duration_selection");
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> fields = new ArrayList<>();
        // Fields are found by type: the first EditText in tree order takes the start and the
        // second takes the end, so the dialog needs at least two.
        collect(dialog.getWindow().getDecorView(), fields);
        ((EditText) fields.get(0)).setText(start);
        ((EditText) fields.get(1)).setText(end);
        // OK turns the typed seconds into ms; in the fast trim test, 2 and 6 come back as 2000 and
        // 6000.
        AppFlow.tap(dialog.findViewById(R.id.bt_dialog_ok));
        AppFlow.idle(500);
    }

    private static void collect(View view, List<View> edits) {
        // Walks depth first through the children in index order; a view that is neither an
        // EditText nor a ViewGroup is skipped.
        if (view instanceof EditText) {
            edits.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), edits);
            }
        }
    }

    @Test
    public void fastTrimKeepsTheChosenRangeInANewFile() throws Exception {
        // A 10 s clip, whose range is set to 2 to 6 s in the dialog below.
        String clip = makeVideo("holiday.mp4", 10000, 640, 360);
        TrimActivity trim = pickVideo(AppFlow.startHome(), "fast_trim_layout", TrimActivity.class);
        showSurfaces(trim);
        AppFlow.click(trim, "img_video");
        setRange(trim, "2", "6");
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        // rb_0 in the export dialog picks the export mode, and that choice starts the share
        // screen.
        AppFlow.tap(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb_0)));
        AppFlow.idle(500);

        Intent toShare = AppFlow.nextIntent(trim, ShareActivity.class);
        assertEquals(2000, toShare.getBundleExtra("trim_bundle").getInt("startTime"));
        assertEquals(6000, toShare.getBundleExtra("trim_bundle").getInt("endTime"));
        String out = saveOnShareScreen(toShare);
        assertNotEquals(clip, out);
        assertTrue(out.endsWith(".mp4"));
        // The output is a new .mp4 path whose bytes equal the source's.
        assertArrayEquals(Files.readAllBytes(new File(clip).toPath()), Files.readAllBytes(new File(out).toPath()));
    }

    /** OK on the range dialog without an edit keeps a range that is not in whole seconds. */
    @Test
    public void theRangeDialogKeepsAnUneditedRange() {
        // A bare Activity is enough to host the dialog; no app screen is needed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[][] range = new int[1][];
        // The listener stores the int[] that the tapped view carries as its tag.
        DialogUtils.showDurationInputDialog(activity, v -> range[0] = (int[]) v.getTag(), null, 9500, 0, 1500, 9500, 2);
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok));
        // 1500 and 9500 ms are not whole seconds, yet they come back unchanged because nothing was
        // typed.
        assertArrayEquals(new int[] {1500, 9500}, range[0]);
    }

    /** Drags a trim bar thumb (0 left, 1 right) from one fraction of the video to another. */
    static void dragThumb(View bar, int thumb, float from, float to) {
        // t is 14 dp in pixels. The thumbs' strip is the bar width less t on each side, and a
        // fraction f maps to x = t + f × strip.
        float t = 14 * bar.getResources().getDisplayMetrics().density;
        float strip = bar.getWidth() - 2 * t;
        // The press starts half a t off the fraction, to the left for thumb 0 and to the right for
        // thumb 1. For example, at density 1 and width 328 the strip is 300, so thumb 0 pressed at
        // 0.2 is at 14 + 60 − 7 = 67.
        float fromX = t + from * strip + (thumb == 0 ? -t / 2 : t / 2);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        // Move and up both land at the target fraction, with no offset.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, t + to * strip, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, t + to * strip, 5, 0));
    }

    @Test
    public void multiCutPutsEachRangeIntoTheEditorAsAClip() throws Exception {
        String clip = makeVideo("party.mp4", 10000, 640, 360);
        TrimMultiSelectClipActivity cut = pickVideo(AppFlow.startHome(), "ultra_cut_layout", TrimMultiSelectClipActivity.class);
        // The video view's shadow must hold the picked clip as its path.
        ShadowVideoView video = shadowOf((VideoView) AppFlow.view(cut, "video_view"));
        assertEquals(clip, video.getVideoPath());
        // The duration and the onPrepared call are supplied by hand, and the trim bar below works
        // in fractions of these 10 s.
        video.setDuration(10000);
        video.getOnPreparedListener().onPrepared(null);
        View bar = AppFlow.view(cut, "tool_video_seekbar");
        // First range: left from 0 to 0.2 and right from 1 to 0.5 of 10 s, which is 2000 to 5000
        // ms.
        dragThumb(bar, 0, 0f, 0.2f);
        dragThumb(bar, 1, 1f, 0.5f);
        AppFlow.click(cut, "bt_trim_multi_add");
        // Second range: the right thumb moves from 0.5 to 0.9 before the left moves from 0.2 to
        // 0.6, so the left never passes the right; this gives 6000 to 9000 ms.
        dragThumb(bar, 1, 0.5f, 0.9f);
        dragThumb(bar, 0, 0.2f, 0.6f);
        AppFlow.click(cut, "bt_trim_multi_add");
        AppFlow.click(cut, "bt_trim_multi_next");

        // The project reaches the editor as a serialized MediaDatabase extra.
        MediaDatabase project = (MediaDatabase) AppFlow.nextIntent(cut, EditorActivity.class)
                .getSerializableExtra("serializableImgData");
        List<MediaClip> clips = project.getClipArray();
        assertEquals(2, clips.size());
        // Both clips point to the same source file; only their ranges differ.
        assertEquals(clip, clips.get(1).path);
        assertArrayEquals(new int[] {2000, 5000, 6000, 9000}, new int[] {clips.get(0).startTime, clips.get(0).endTime,
                clips.get(1).startTime, clips.get(1).endTime});
    }

    /** The share screen started by the tool exports on "save" and hands the new file to the result screen. */
    static String saveOnShareScreen(Intent toShare) throws InterruptedException {
        // Built from the intent the tool started, as the system would start it.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        AppFlow.click(share, "btn_save_to_my_studio");
        // Waits for the export worker before reading the intent for the result screen.
        waitAndIdle();
        String out = AppFlow.nextIntent(share, ShareResultActivity.class).getStringExtra("path");
        assertTrue(new File(out).length() > 0);
        return out;
    }

    @Test
    public void videoSharedFromAnotherAppIsCompressedToTheChosenSize() throws Exception {
        String clip = makeVideo("trip.mp4", 8000, 1280, 720);
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(clip)));
        List<String> receivers = new ArrayList<>();
        // The manifest must route a video SEND to the compress receiver.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0)) {
            receivers.add(info.activityInfo.name);
        }
        assertTrue(receivers.contains(TrimCompressSendActivity.class.getName()));

        // Built with the same SEND intent, so the receiver reads its stream extra.
        TrimCompressSendActivity receiver = Robolectric.buildActivity(TrimCompressSendActivity.class, send).setup().get();
        TrimActivity trim = AppFlow.next(receiver, TrimActivity.class);
        assertEquals("compress_send", trim.getIntent().getStringExtra("editor_type"));
        showSurfaces(trim);
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        RadioGroup sizes = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.compress_radio_group);
        // Three sizes are offered for this 1280×720 source.
        assertEquals(3, sizes.getChildCount());
        sizes.check(2);
        AppFlow.idle(500);

        Intent toShare = AppFlow.nextIntent(trim, ShareActivity.class);
        Bundle job = toShare.getBundleExtra("trim_bundle");
        // The bundle carries the target width and height for the chosen size, and the edit type.
        assertArrayEquals(new int[] {848, 480, 1}, new int[] {job.getInt("compressWidth"), job.getInt("compressHeight"),
                job.getInt("editTypeNew")});
        assertNotEquals(clip, saveOnShareScreen(toShare));
    }

    @Test
    public void reversePopupReversesTheVideoIntoANewFile() throws Exception {
        String clip = makeVideo("dance.mp4", 6000, 640, 360);
        TrimActivity trim = pickVideoByPopup(AppFlow.startHome(), "video_reverse_layout", TrimActivity.class);
        // The popup route opens the trim screen in video_reverse mode.
        assertEquals("video_reverse", trim.getIntent().getStringExtra("editor_type"));
        showSurfaces(trim);
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        Intent toShare = AppFlow.nextIntent(trim, ShareActivity.class);
        assertEquals(6, toShare.getBundleExtra("trim_bundle").getInt("editType"));

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        AppFlow.click(share, "btn_save_to_my_studio");
        // Saving goes through the tools export screen, which is built here and given window focus;
        // the intent it starts names the output.
        FullScreenExportToolsActivity export = Robolectric.buildActivity(FullScreenExportToolsActivity.class,
                AppFlow.nextIntent(share, FullScreenExportToolsActivity.class)).setup().windowFocusChanged(true).get();
        waitAndIdle();
        String out = AppFlow.nextIntent(export, ShareResultActivity.class).getStringExtra("path");
        assertNotEquals(clip, out);
        // The reversed output has the source's byte length but a new path.
        assertEquals(new File(clip).length(), new File(out).length());
    }

    @Test
    public void videoToMp3PopupWritesTheChosenRangeAsAnMp3() throws Exception {
        makeVideo("song.mp4", 9000, 640, 360);
        TrimActivity trim = pickVideoByPopup(AppFlow.startHome(), "video_to_mp3_layout", TrimActivity.class);
        showSurfaces(trim);
        // A range of 3 to 7 s gives the 4000 ms export duration checked below.
        setRange(trim, "3", "7");
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        Intent toShare = AppFlow.nextIntent(trim, ShareActivity.class);
        assertEquals("mp3", toShare.getStringExtra("editor_type"));
        assertEquals(4000, toShare.getIntExtra("exportduration", 0));
        assertTrue(saveOnShareScreen(toShare).endsWith(".mp3"));
    }

    /** The tool's screen for a clip, as the picker opens it, with its player prepared. */
    static TrimActivity openTool(String editorType, String clip) {
        // A one-item playlist that holds the clip.
        ArrayList<String> playlist = new ArrayList<>();
        playlist.add(clip);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimActivity.class).putExtra("editor_type", editorType)
                .putExtra("playlist", playlist).putExtra("path", clip).putExtra("name", new File(clip).getName());
        TrimActivity trim = Robolectric.buildActivity(TrimActivity.class, intent).setup().get();
        showSurfaces(trim);
        return trim;
    }

    /** The text of the toast shown last. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown; otherwise the toast must use the app's view
        // with tv_toast_content.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    /** True when the dialog shown last has the text. */
    static boolean dialogShows(String text) {
        ArrayList<View> shown = new ArrayList<>();
        // Searches the latest dialog's views for the text, so a dialog must have been shown.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(shown, text, View.FIND_VIEWS_WITH_TEXT);
        return !shown.isEmpty();
    }

    /** Taps export; nothing may be exported, and the given message (a toast or a dialog) tells why. */
    static void exportIsRefused(TrimActivity trim, int message) {
        shadowOf(trim).clickMenuItem(R.id.action_video_export);
        AppFlow.idle(100);
        // A refused export must not have started any screen.
        assertNull(shadowOf(trim).getNextStartedActivity());
        String text = trim.getString(message);
        // The toast is checked first, and the dialog is searched only when the toast differs; the
        // expected text also serves as the failure message.
        assertTrue(text, text.equals(lastToast()) || dialogShows(text));
    }

    @Test
    public void toolsRefuseWhatTheyCannotExport() throws Exception {
        String clip = makeVideo("a.mp4", 10000, 640, 360);
        // A trim tool exported at once, with no range set, is refused with export_info.
        exportIsRefused(openTool("trim", clip), R.string.export_info);
        TrimActivity mp3 = openTool("mp3", clip);
        // 2 to 2.05 s is a 50 ms range, which is refused as an invalid parameter.
        setRange(mp3, "2", "2.05");
        exportIsRefused(mp3, R.string.invalid_param);
        // A 320×240 video is refused as too small to compress.
        exportIsRefused(openTool("compress", makeVideo("tiny.mp4", 5000, 320, 240)), R.string.video_size_too_small);
        // reversing more than 180 s is for the paid app: the unpaid one is asked to buy
        exportIsRefused(openTool("video_reverse", makeVideo("long.mp4", 200000, 640, 360)), R.string.reverse_gt120s_buypro_title);
    }

    @Test
    public void sharedVideosTheEditorCannotTakeAreTurnedAway() throws Exception {
        AdsInitUtil.is_ads_init = true; // set up by an earlier start: no ad messages come between
        // Started with a SEND that has no stream: the screen finishes at once with the
        // unavailable-video toast.
        TrimCompressSendActivity nothing = Robolectric.buildActivity(TrimCompressSendActivity.class,
                new Intent(Intent.ACTION_SEND).setType("video/*")).setup().get();
        assertTrue(nothing.isFinishing());
        assertEquals(nothing.getString(R.string.unvailable_video), lastToast());

        // a format the converter app takes: not installed, so its store page opens
        File rmvb = new File(makeVideo("old.rmvb", 5000, 640, 360));
        // The .rmvb file arrives as the data Uri of a VIEW; only the action of the intent it
        // starts is checked.
        TrimCompressSendActivity old = Robolectric.buildActivity(TrimCompressSendActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(rmvb))).setup().get();
        assertEquals(old.getString(R.string.unregnizeformat), lastToast());
        assertEquals(Intent.ACTION_VIEW, shadowOf(old).getNextStartedActivity().getAction());

        // 4K is for the paid app: the unpaid one is asked to buy, and nothing opens
        File uhd = new File(makeVideo("uhd.mp4", 5000, 3840, 2160));
        TrimCompressSendActivity big = Robolectric.buildActivity(TrimCompressSendActivity.class,
                new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(uhd))).setup().get();
        assertNull(shadowOf(big).getNextStartedActivity());
        assertTrue(dialogShows(big.getString(R.string.choose_4k_buypro_title)));
    }

    @Test
    public void sharedVideoToConvertOpensTheInstalledConverterAndLeaves() throws Exception {
        AdsInitUtil.is_ads_init = true; // set up by an earlier start: no ad messages come between
        Uri rmvb = Uri.fromFile(new File(makeVideo("old.rmvb", 5000, 640, 360)));
        // The converter is not yet installed, so this first screen finishes at once.
        TrimMultiViewActivity toStore = Robolectric.buildActivity(TrimMultiViewActivity.class,
                new Intent(Intent.ACTION_VIEW, rmvb)).setup().get();
        assertTrue(toStore.isFinishing());

        // The converter is registered as an installed package with one activity, named Main.
        ComponentName converter = new ComponentName("com.bellalio.videoeditor.videomaker.videocompress", "Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = converter.getPackageName();
        packages.installPackage(app);
        packages.addActivityIfNotPresent(converter);
        // A MAIN/LAUNCHER filter lets the package manager build a launch intent for the package.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(converter, launcher);
        // checkActivities(true) makes starting an activity that nothing resolves throw, so the
        // launch below must reach the converter registered here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TrimMultiViewActivity toConverter = Robolectric.buildActivity(TrimMultiViewActivity.class,
                new Intent(Intent.ACTION_VIEW, rmvb)).setup().get();
        // The second screen starts the converter's launcher component and then finishes.
        assertEquals(converter, shadowOf(toConverter).getNextStartedActivity().getComponent());
        assertTrue(toConverter.isFinishing());
    }
}
