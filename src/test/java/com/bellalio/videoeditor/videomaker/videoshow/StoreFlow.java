package com.bellalio.videoeditor.videomaker.videoshow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSCommunityConfig;
import com.bellalio.videoeditor.videomaker.videoshow.activity.EditorActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.EditorChooseActivityTab;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialCategoryActivity;
import com.bellalio.videoeditor.videomaker.videoshow.listener.VideoShowDBOpenHelper;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.FileDownloaderService;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.SuperAbsListview;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.LocalServer;

/**
 * The material store's tests: the local server in-process, the way into the store and its pages,
 * downloads, the media picker, and waiting for the answers that come back on other threads.
 */
public final class StoreFlow {

    private StoreFlow() {
    }

    /**
     * Starts the local server on a free port and points the app at it. Each test has new storage,
     * but the database's version file keeps the path of the first test's: it goes, so the tables
     * are made again. The storage permission that the app asks for at its start is granted.
     */
    public static LocalServer startServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        new File(VideoShowDBOpenHelper.dataFilePath).delete();
        LocalServer server = new LocalServer(Paths.get(LocalServer.DEFAULT_MATERIALS));
        server.start(new InetSocketAddress("127.0.0.1", 0));
        System.setProperty(VSCommunityConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        return server;
    }

    public static void stopServer(LocalServer server) {
        System.clearProperty(VSCommunityConfig.SERVER_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the condition holds (at most 10 s), as server answers arrive. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            AppFlow.idle(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * A picture made on this machine, listed by the media store (a provider of the test's own
     * answers the picker's query with it).
     */
    public static File addPicture() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File picture = new File(dir, "sea.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.DATE_TAKEN});
        rows.addRow(new Object[]{picture.getPath(), picture.length(), picture.getName(), "image/jpeg", 1L, 64, 48, 7, 1L});
        ContentProvider media = new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? rows : null;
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
        };
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        return picture;
    }

    /** The media picker: the picture's folder, the picture, "next"; the intent of the editor it opens. */
    public static Intent pickPicture(EditorChooseActivityTab chooser) {
        AdapterView<?> folders = (AdapterView<?>) AppFlow.view(chooser, "editor_list");
        waitFor(() -> folders.getAdapter() != null && items(folders) > 0);
        clickItem(folders, 0);
        AdapterView<?> media = (AdapterView<?>) AppFlow.view(chooser, "gv_choose_media");
        waitFor(() -> items(media) > 0);
        clickItem(media, 0);
        AppFlow.click(chooser, "bt_choose_next");
        return AppFlow.nextIntent(chooser, EditorActivity.class);
    }

    /** Opens the store page of the row (1 theme ... 8 font) and waits for its list. */
    public static MaterialCategoryActivity openPage(MaterialActivity store, int row) {
        ListView rows = (ListView) ((SuperAbsListview<?>) AppFlow.view(store, "superlistview")).getList();
        AppFlow.tapItem(rows, row);
        MaterialCategoryActivity page = AppFlow.next(store, MaterialCategoryActivity.class);
        waitFor(() -> pageList(page) != null && items(pageList(page)) > 0);
        return page;
    }

    /**
     * Taps the download button of the item, runs the download service it starts, and waits until
     * the item's state icon is back; the item's view.
     */
    public static View download(Activity page, AdapterView<?> list, int position) {
        View item = list.getChildAt(position);
        View state = item.findViewById(R.id.iv_download_state_material_item);
        AppFlow.tap(item.findViewById(R.id.btn_download_material_item));
        runDownload(page);
        waitFor(() -> state.getVisibility() == View.VISIBLE);
        return item;
    }

    /** Runs the download service that the screen starts next, passing over other services started before it. */
    public static void runDownload(Activity page) {
        Intent[] download = new Intent[1];
        waitFor(() -> {
            Intent started = shadowOf(page).getNextStartedService();
            if (started != null && FileDownloaderService.class.getName().equals(started.getComponent().getClassName())) {
                download[0] = started;
            }
            return download[0] != null;
        });
        Robolectric.buildService(FileDownloaderService.class, download[0]).create().startCommand(0, 1);
    }

    /** The list (or grid) of the page that a MaterialCategoryActivity shows. */
    public static AdapterView<?> pageList(FragmentActivity activity) {
        ViewPager pager = (ViewPager) AppFlow.view(activity, "viewpager");
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        return firstList(page.getView());
    }

    /** The number of materials (or categories) an AdapterView shows, header cells left out. */
    public static int items(AdapterView<?> list) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
        }
        int items = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            items += adapter.isEnabled(i) ? 1 : 0;
        }
        return items;
    }

    /** Taps the item of the list at the position, header cells left out, the way a tap on it does. */
    public static void clickItem(AdapterView<?> list, int position) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        int at = 0;
        while (!adapter.isEnabled(at)) {
            at++;
        }
        at += position;
        AppFlow.tapItem(list, at);
        AppFlow.idle(100);
    }

    /** The first AdapterView with an adapter under the view, depth first. */
    public static AdapterView<?> firstList(View view) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> list = firstList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * The store as the charging screen's unlock opens it (PowerContScreenStatusAdActivity, started
     * by ScreenStatisReceiver); the home screen has no way into it.
     */
    public static MaterialActivity openStore() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialActivity.class).putExtra("type", "power");
        return Robolectric.buildActivity(MaterialActivity.class, intent).setup().get();
    }
}
