package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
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
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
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
            row.put(MediaStore.MediaColumns.WIDTH, 64);
            row.put(MediaStore.MediaColumns.HEIGHT, 48);
            row.put(MediaStore.Images.ImageColumns.BUCKET_ID, 7);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        return paths;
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
            MatrixCursor cursor = new MatrixCursor(projection);
            List<ContentValues> rows = tables.get(uri);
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

    /** The system's part in binding the editor's sound services: each one created, its binder handed over. */
    static void runSoundServices() {
        for (Class<? extends Service> cls : Arrays.asList(AudioClipService.class, VoiceClipService.class, FxSoundService.class)) {
            Service service = Robolectric.buildService(cls).create().get();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, intent.getComponent(), service.onBind(intent));
        }
    }

    /** Lets the app's worker threads and the main looper run until the condition holds (at most 3 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            AppFlow.idle(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Home, the "video editor" button, the photos' folder, both photos in order, "next": the editor. */
    static EditorActivity openEditor() throws Exception {
        makePhotos();
        runSoundServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = AppFlow.startHome();
        AppFlow.click(main, "btn_preview_conf_sticker");
        EditorChooseActivityTab picker = AppFlow.next(main, EditorChooseActivityTab.class);
        final ListView folders = (ListView) AppFlow.view(picker, "editor_list");
        waitFor(() -> folders.getAdapter().getCount() > 1);
        folders.performItemClick(null, 0, 0);
        final GridView grid = (GridView) AppFlow.view(picker, "gv_choose_media");
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        AppFlow.click(picker, "bt_choose_next");
        // The window gets focus once shown: the editor builds its preview then.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, AppFlow.nextIntent(picker, EditorActivity.class))
                .setup().windowFocusChanged(true).get();
        AppFlow.idle(1000);
        return editor;
    }
}
