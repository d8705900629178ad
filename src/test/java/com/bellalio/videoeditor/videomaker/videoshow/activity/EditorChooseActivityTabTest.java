/*
 * Robolectric tests that drive the media picker from the home screen to the screen it opens next,
 * against an in-memory media store holding one photo and one video. Before each test, cameraFolder
 * writes a real JPEG and a second file under DCIM/Camera, registers video metadata with the shadow
 * retriever, installs MediaStoreProvider under the media store authority, and inserts one row per
 * file. The tests then use openPicker, tap and settle, which mix short sleeps with main-looper
 * idling before asserting. The folder list must be tapped before the media grid is read, because
 * the grid is read only after that tap.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ImageDetailInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EditorChooseActivityTabTest {

    /**
     * Set by cameraFolder before each test and compared against the paths the picker hands on.
     */
    private File photo;
    private File video;

    /** The media store: it keeps the rows inserted through the content resolver. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows are keyed by the exact content URI, so images and videos form separate tables.
         */
        private final Map<Uri, List<ContentValues>> rows = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The first insert into a URI creates its table.
            if (!rows.containsKey(uri)) {
                rows.put(uri, new ArrayList<ContentValues>());
            }
            rows.get(uri).add(values);
            // The returned URI ends in the 1-based row count of that table, so the first image and
            // the first video both get id 1.
            return Uri.withAppendedPath(uri, String.valueOf(rows.get(uri).size()));
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor has exactly the asked columns, and selection, args and order are ignored:
            // every row of the table comes back, in insertion order, and an unknown URI gives an
            // empty cursor.
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows.containsKey(uri) ? rows.get(uri) : new ArrayList<ContentValues>()) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // A column that the row lacks comes back as null.
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A photo and a video in the camera folder, added to the media store. */
    @Before
    public void cameraFolder() throws Exception {
        MainActivityTest.mountedStorageAndNewDatabaseFile();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        photo = new File(dir, "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        video = MainActivityTest.makeFile(dir.getPath(), "clip.mp4");
        // The 3000 ms duration is what the tool test later expects in the intent's duration extra.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // Must precede addToMediaStore, since its inserts reach this provider through the content
        // resolver.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, "image/jpeg", 64, 48);
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, "video/mp4", 640, 360);
    }

    private static void addToMediaStore(Uri uri, File file, String mime, int width, int height) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // Both rows get the same DATE_ADDED, so no file is newer than the other.
        row.put(MediaStore.MediaColumns.DATE_ADDED, 1000L);
        row.put(MediaStore.MediaColumns.WIDTH, width);
        row.put(MediaStore.MediaColumns.HEIGHT, height);
        // Both rows share bucket id 7, which matches the first test finding the photo and the
        // video together in the first folder.
        row.put(MediaStore.Images.ImageColumns.BUCKET_ID, 7);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, row);
    }

    /** Opens the picker from a home button and waits for its folder list. */
    static EditorChooseActivityTab openPicker(MainActivity main, String button) throws Exception {
        AppFlow.homeButton(main, button);
        EditorChooseActivityTab picker = AppFlow.next(main, EditorChooseActivityTab.class);
        ListView folders = (ListView) AppFlow.view(picker, "editor_list");
        // Waits until the adapter holds more rows than its footers, meaning at least one folder
        // has loaded. After 50 rounds it returns anyway, and the test's own asserts then fail.
        for (int i = 0; i < 50 && folders.getAdapter().getCount() <= folders.getFooterViewsCount(); i++) {
            Thread.sleep(20);
            AppFlow.idle(100);
        }
        return picker;
    }

    /** Taps a row of an adapter view as a finger does. */
    static void tap(AdapterView<?> list, int position) throws InterruptedException {
        AppFlow.tapItem(list, position);
        settle();
    }

    /** Lets the main looper run while the message bus hands a message on from its own thread. */
    static void settle() throws InterruptedException {
        // Runs a fixed 10 rounds rather than polling a condition, so each tap costs at least 200
        // ms of sleep.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            AppFlow.idle(50);
        }
    }

    @Test
    public void picksAPhotoAndAVideoAndOpensTheEditorWithThem() throws Exception {
        MainActivity main = AppFlow.startHome();
        // From this button the grid shows photos and videos and allows several picks confirmed
        // with next.
        EditorChooseActivityTab picker = openPicker(main, "btn_preview_conf_sticker");
        tap((ListView) AppFlow.view(picker, "editor_list"), 0);
        AdapterView<?> grid = (AdapterView<?>) AppFlow.view(picker, "gv_choose_media");
        // Two items, the photo and the video from cameraFolder.
        assertEquals(2, grid.getAdapter().getCount());
        tap(grid, 0);
        tap(grid, 1);
        AppFlow.click(picker, "bt_choose_next");

        // The editor is started with a new project of the two clips, in the order they were tapped.
        Intent open = AppFlow.nextIntent(picker, EditorActivity.class);
        MediaDatabase project = (MediaDatabase) open.getSerializableExtra("serializableImgData");
        assertEquals(2, project.getClipArray().size());
        // Paths are compared against the grid's own items, so the test holds whichever order the
        // grid uses for the photo and the video.
        assertEquals(((ImageDetailInfo) grid.getAdapter().getItem(0)).path, project.getClip(0).path);
        assertEquals(((ImageDetailInfo) grid.getAdapter().getItem(1)).path, project.getClip(1).path);
        assertEquals("image/video", open.getStringExtra("load_type"));
        assertTrue(open.getBooleanExtra("is_from_editor_choose", false));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theSlideshowListsPicturesAndEachToolTakesOneVideoToItsScreen() throws Exception {
        MainActivity main = AppFlow.startHome();
        // From this button the first folder lists pictures only, so the video is absent and the
        // count is 1.
        EditorChooseActivityTab slideshow = openPicker(main, "btn_preview_conf_text");
        tap((ListView) AppFlow.view(slideshow, "editor_list"), 0);
        AdapterView<?> pictures = (AdapterView<?>) AppFlow.view(slideshow, "gv_choose_media");
        assertEquals(1, pictures.getAdapter().getCount());
        assertEquals(photo.getPath(), ((ImageDetailInfo) pictures.getAdapter().getItem(0)).path);

        // Each row holds the home button, the expected editor_type extra and the expected screen.
        // Trim and compress both open TrimActivity and differ only by the extra.
        Object[][] tools = {{"fast_trim_layout", "trim", TrimActivity.class},
                {"compress_video_layout", "compress", TrimActivity.class},
                {"ultra_cut_layout", "multi_trim", TrimMultiSelectClipActivity.class}};
        for (Object[] tool : tools) {
            EditorChooseActivityTab picker = openPicker(main, (String) tool[0]);
            // In these tool modes the bottom bar with next is hidden, because one tap on a video
            // opens the tool screen directly.
            assertEquals(View.GONE, AppFlow.view(picker, "rl_choose_bottom").getVisibility());
            tap((ListView) AppFlow.view(picker, "editor_list"), 0);
            AdapterView<?> videos = (AdapterView<?>) AppFlow.view(picker, "gv_choose_media");
            // Only the video is listed, so the photo is filtered out in these modes.
            assertEquals(1, videos.getAdapter().getCount());
            tap(videos, 0);
            Intent trim = AppFlow.nextIntent(picker, (Class<?>) tool[2]);
            assertEquals(tool[1], trim.getStringExtra("editor_type"));
            assertEquals(video.getPath(), trim.getStringExtra("path"));
            // This value comes from the duration metadata registered for the video in
            // cameraFolder.
            assertEquals(3000, trim.getIntExtra("duration", 0));
        }
    }
}
