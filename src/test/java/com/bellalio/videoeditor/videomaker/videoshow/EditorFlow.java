package com.bellalio.videoeditor.videomaker.videoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.bellalio.videoeditor.videomaker.videoshow.activity.EditorActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.EditorChooseActivityTab;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MainActivity;
import com.bellalio.videoeditor.videomaker.videoshow.listener.VideoShowDBOpenHelper;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxSoundService;
import com.bellalio.videoeditor.videomaker.videoshow.service.VoiceClipService;
import com.bellalio.videoeditor.videomaker.videoshow.view.HorizontalListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.draft.DraftEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * The way into the editor for the tools' tests: two pictures made here, listed by the media store,
 * picked on the home screen's picker, then the editor with them.
 */
public final class EditorFlow {

    private EditorFlow() {
    }

    /** The media store's pictures: the files made by makePictures. */
    public static class PictureStore extends ContentProvider {
        static File[] pictures = new File[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (File f : pictures) {
                    cursor.addRow(new Object[] {f.getAbsolutePath(), f.length(), f.getName(), "image/jpeg",
                            f.lastModified() / 1000, 320, 240, 7, f.lastModified()});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    /** Two 320x240 pictures under DCIM/Camera, listed by the media store. */
    private static void makePictures() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File[] files = {new File(dir, "a.jpg"), new File(dir, "b.jpg")};
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < files.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            FileOutputStream out = new FileOutputStream(files[i]);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        PictureStore.pictures = files;
        Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY);
    }

    /**
     * Home → "video editor" → the picker's folder → both pictures → next → the editor, on a device
     * with mounted storage, the storage permission given, and the editor's sound services.
     */
    public static EditorActivity openEditor() throws Exception {
        makePictures();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (Class<? extends Service> cls : new Class[] {AudioClipService.class, VoiceClipService.class, FxSoundService.class}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
            IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        }
        // A new process: no home page is left from an earlier test, its database is made anew.
        ReflectionHelpers.setStaticField(MainActivity.class, "homeFragment", null);
        new File(VideoShowDBOpenHelper.dataFilePath).delete();
        MainActivity main = AppFlow.startHome();
        AppFlow.click(main, "btn_preview_conf_sticker");
        EditorChooseActivityTab picker = AppFlow.next(main, EditorChooseActivityTab.class);
        // The folders are read on a thread of their own, and the chosen one comes back through the
        // message bus, from another thread.
        final ListView folders = (ListView) AppFlow.view(picker, "editor_list");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return folders.getAdapter().getCount() > 1;
            }
        });
        folders.performItemClick(null, 0, 0);
        final GridView grid = (GridView) AppFlow.view(picker, "gv_choose_media");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(null, i, i);
        }
        AppFlow.click(picker, "bt_choose_next");
        EditorActivity editor = next(picker, EditorActivity.class);
        AppFlow.idle(1000);
        return editor;
    }

    /** The editor's "advanced" tab, then the tool at the given place of its list: the tool's screen. */
    public static <T extends Activity> T openTool(EditorActivity editor, int position, Class<T> cls) {
        AppFlow.view(editor, "toolbox_edit").performClick();
        AppFlow.idle(300);
        HorizontalListView tools = (HorizontalListView) AppFlow.view(editor, "ln_editor_advance");
        tools.performItemClick(null, position, position);
        AppFlow.idle(300);
        return next(editor, cls);
    }

    /** The screen that {@code from} started, created, resumed and given the window's focus. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        T activity = Robolectric.buildActivity(cls, AppFlow.nextIntent(from, cls)).setup().windowFocusChanged(true).get();
        AppFlow.idle(500);
        return activity;
    }

    /** The tool's result handed back to the editor, which takes the project and saves it. */
    public static MediaDatabase backToEditor(EditorActivity editor, Activity tool) {
        assertTrue(tool.isFinishing());
        ShadowActivity shadow = shadowOf(tool);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
        AppFlow.idle(500);
        return project(editor);
    }

    /** The project the editor holds. */
    public static MediaDatabase project(EditorActivity editor) {
        return ReflectionHelpers.getField(editor, "mediaDatabase");
    }

    /** Runs the main looper until the condition holds (work of other threads lands there), at most 10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            AppFlow.idle(20);
        }
        assertTrue(condition.call());
    }

    /** Checks the project of the newest saved draft; the editor saves on a thread of its own, so a while is given. */
    public static void assertDraft(Consumer<MediaDatabase> check) throws Exception {
        for (int i = 0; ; i++) {
            Thread.sleep(50);
            AppFlow.idle(50);
            List<DraftEntity> drafts = VideoEditorApplication.getInstance().getDraftDao().getDraftList(0, 1);
            try {
                assertEquals(1, drafts.size());
                check.accept(VideoEditorApplication.getInstance().getDraftDao().getDraftData(drafts.get(0).filePath).getMediaDatabase());
                return;
            } catch (AssertionError e) {
                if (i == 100) {
                    throw e;
                }
            }
        }
    }
}
