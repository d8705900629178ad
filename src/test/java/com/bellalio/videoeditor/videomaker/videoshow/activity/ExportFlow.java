package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.os.IBinder;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.bellalio.videoeditor.videomaker.videoshow.AppFlow;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.listener.VideoShowDBOpenHelper;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxSoundService;
import com.bellalio.videoeditor.videomaker.videoshow.service.VoiceClipService;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The way to an export: pictures made here, listed by a media store, picked on home's video button into the editor.
 */
final class ExportFlow {

    private ExportFlow() {
    }

    /** The device's media store: the rows the test inserts. */
    public static class Media extends ContentProvider {
        static final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                if (uri.toString().contains("video") == row.getAsString("mime_type").startsWith("video")) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return uri;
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

    /** The home screen from the launcher, on a fresh install (see {@link #reset()}). */
    static MainActivity home() {
        reset();
        return AppFlow.startHome();
    }

    /**
     * Forgets what outlives a test in this process: MainActivity's home page (a static field) and the database's
     * version file, whose path VideoShowDBOpenHelper fixed in the storage of the test that loaded it first.
     */
    static void reset() {
        MainActivity.homeFragment = null;
        File version = new File(VideoShowDBOpenHelper.dataFilePath);
        version.delete();
        version.getParentFile().mkdirs();
    }

    /** A camera picture of the given colour. */
    static File picture(String name, int color) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /**
     * Home's video button, the picker's first folder, each of its pictures, then "next": the editor on them, its
     * window focused and its sound services bound (the device creates them).
     */
    static EditorActivity openEditor(MainActivity main, File... pictures) throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Media.rows.clear();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        for (File file : pictures) {
            main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rowOf(file));
        }
        for (Class<? extends Service> cls : Arrays.asList(AudioClipService.class, VoiceClipService.class, FxSoundService.class)) {
            Intent intent = new Intent(main, cls);
            IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
            shadowOf(main.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        }
        AppFlow.click(main, "btn_preview_conf_sticker");
        EditorChooseActivityTab picker = AppFlow.next(main, EditorChooseActivityTab.class);
        ListView folders = (ListView) picker.findViewById(R.id.editor_list);
        until("a folder listed", () -> folders.getAdapter().getCount() > 1);
        folders.performItemClick(null, 0, 0);
        GridView grid = (GridView) picker.findViewById(R.id.gv_choose_media);
        until("the folder opened", () -> grid.getCount() == pictures.length);
        for (int i = 0; i < pictures.length; i++) {
            grid.performItemClick(null, i, i);
        }
        AppFlow.click(picker, "bt_choose_next");
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                AppFlow.nextIntent(picker, EditorActivity.class)).setup().windowFocusChanged(true).get();
        AppFlow.idle(3000);
        return editor;
    }

    /** Lets the main looper and the app's threads run until the condition holds (at most 5 s). */
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            AppFlow.idle(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static ContentValues rowOf(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.WIDTH, 320);
        values.put(MediaStore.MediaColumns.HEIGHT, 240);
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.getParent().hashCode());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, file.lastModified());
        return values;
    }
}
