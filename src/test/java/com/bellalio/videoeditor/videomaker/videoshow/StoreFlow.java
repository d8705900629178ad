package com.bellalio.videoeditor.videomaker.videoshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSCommunityConfig;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MainActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialActivity;
import com.bellalio.videoeditor.videomaker.videoshow.listener.VideoShowDBOpenHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.LocalServer;

/**
 * The material store's tests: the local server in-process, the way into the store from home, and
 * waiting for the answers that come back on other threads.
 */
public final class StoreFlow {

    private StoreFlow() {
    }

    /**
     * Starts the local server on a free port and points the app at it. Each test has new storage,
     * but the database's version file keeps the path of the first test's: it goes, so the tables
     * are made again.
     */
    public static LocalServer startServer() throws Exception {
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
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, adapter.getItemId(at));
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
