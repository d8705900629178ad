package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxSoundService;
import com.bellalio.videoeditor.videomaker.videoshow.service.VoiceClipService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Gets to the editor the way a person does: home, the picker, two photos made here, the editor.
 */
final class EditorFlow {

    private EditorFlow() {
    }

    /** Two JPEG photos in the app's workspace, added to the media store that the picker reads. */
    static String[] makePhotos() throws Exception {
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        File dir = new File(FileManager.getWorkspaceDir(), "photos");
        dir.mkdirs();
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            File file = new File(dir, "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths[i] = file.getAbsolutePath();
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, paths[i]);
            row.put(MediaStore.MediaColumns.SIZE, file.length());
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            row.put(MediaStore.MediaColumns.DATE_ADDED, 1000 - i);
            row.put(MediaStore.MediaColumns.WIDTH, 320);
            row.put(MediaStore.MediaColumns.HEIGHT, 240);
            row.put(MediaStore.Images.ImageColumns.BUCKET_ID, 7);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        return paths;
    }

    /**
     * A song of 10 s in the app's workspace, added to the media store's audio; the media player
     * knows its length.
     */
    static String makeSong() throws Exception {
        File file = new File(FileManager.getWorkspaceDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.TITLE, "song");
        row.put(MediaStore.Audio.AudioColumns.ARTIST, "me");
        row.put(MediaStore.MediaColumns.DURATION, 10000);
        row.put(MediaStore.MediaColumns._ID, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        return file.getAbsolutePath();
    }

    /**
     * A video of 6 s, 320 x 240, in the app's workspace, added to the media store's videos as the
     * newest item of the photos' folder; the metadata reader knows its length and size.
     */
    static String makeVideo() throws Exception {
        File file = new File(FileManager.getWorkspaceDir(), "photos/clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        row.put(MediaStore.MediaColumns.DATE_ADDED, 2000);
        row.put(MediaStore.MediaColumns.WIDTH, 320);
        row.put(MediaStore.MediaColumns.HEIGHT, 240);
        row.put(MediaStore.Images.ImageColumns.BUCKET_ID, 7);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return path;
    }

    /** The media store of this machine: rows kept per table, given back with the asked columns. */
    public static class MediaStoreRows extends ContentProvider {
        private final Map<Uri, List<ContentValues>> tables = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<ContentValues> rows = tables.get(uri);
            if (projection == null) {
                projection = rows == null ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; rows != null && i < rows.size(); i++) {
                Object[] values = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    values[c] = rows.get(i).get(projection[c]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = tables.get(uri);
            if (rows == null) {
                rows = new ArrayList<>();
                tables.put(uri, rows);
            }
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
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

    /** The home screen of the running test. */
    static MainActivity home;

    /** The photos of the running test, newest first as the picker lists them. */
    static String[] photos;

    /** The editor's sound services of the running test: music, voice, sound effects. */
    static final List<Service> soundServices = new ArrayList<>();

    /** The system's part in binding the editor's sound services: each one created, its binder handed over. */
    static void runSoundServices() {
        soundServices.clear();
        for (Class<? extends Service> cls : Arrays.asList(AudioClipService.class, VoiceClipService.class, FxSoundService.class)) {
            Service service = Robolectric.buildService(cls).create().get();
            soundServices.add(service);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, intent.getComponent(), service.onBind(intent));
        }
    }

    /** The screens of the running test that change state as a person moves between them. */
    static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** A screen started for a result: created from the intent the caller sent last. */
    static <T extends Activity> T nextForResult(Activity caller, Class<T> cls) {
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<?> callerController = controllers.get(caller);
        if (callerController != null) {
            callerController.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        if (callerController != null) {
            callerController.stop();
        }
        return controller.get();
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    static void returnResult(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        ShadowActivity.IntentForResult sent = shadowOf(caller).getNextStartedActivityForResult();
        ActivityController<?> callerController = controllers.get(caller);
        ActivityController<?> calleeController = controllers.remove(callee);
        if (calleeController != null) {
            calleeController.pause();
        }
        if (callerController != null) {
            callerController.restart();
        }
        shadowOf(caller).receiveResult(sent.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        if (callerController != null) {
            callerController.resume().windowFocusChanged(true);
        }
        if (calleeController != null) {
            calleeController.stop().destroy();
        }
        AppFlow.idle(500);
    }

    /** Lets the app's worker threads and the main looper run until the condition holds (at most 3 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            AppFlow.idle(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** In the picker: the photos' folder, the photos at the given places in order, "next". */
    static void pickPhotos(EditorChooseActivityTab picker, int... places) throws Exception {
        final ListView folders = (ListView) AppFlow.view(picker, "editor_list");
        waitFor(() -> folders.getAdapter().getCount() > 1);
        AppFlow.tapItem(folders, 0);
        final GridView grid = (GridView) AppFlow.view(picker, "gv_choose_media");
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        for (int place : places) {
            AppFlow.tapItem(grid, place);
        }
        AppFlow.click(picker, "bt_choose_next");
    }

    /** Home, the "video editor" button, the photos' folder, both photos in order, "next": the editor. */
    static EditorActivity openEditor() throws Exception {
        photos = makePhotos();
        runSoundServices();
        controllers.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = AppFlow.startHome();
        home = main;
        AppFlow.click(main, "btn_preview_conf_sticker");
        EditorChooseActivityTab picker = AppFlow.next(main, EditorChooseActivityTab.class);
        pickPhotos(picker, 0, 1);
        // The window gets focus once shown: the editor builds its preview then.
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class,
                AppFlow.nextIntent(picker, EditorActivity.class)).setup().windowFocusChanged(true);
        EditorActivity editor = controller.get();
        controllers.put(editor, controller);
        AppFlow.idle(1000);
        return editor;
    }
}
