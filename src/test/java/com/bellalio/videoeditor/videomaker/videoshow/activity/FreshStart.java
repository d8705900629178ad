package com.bellalio.videoeditor.videomaker.videoshow.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSCommunityConfig;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdsInitUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;

import org.robolectric.shadows.ShadowEnvironment;

import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.LocalServer;

/**
 * For the tests that start the app from the launcher: the local server, and the state a new
 * process has (these tests share one JVM, and the app keeps its start-up state in static fields).
 */
final class FreshStart {

    private FreshStart() {
    }

    static LocalServer startServer() throws Exception {
        LocalServer server = new LocalServer(Paths.get(LocalServer.DEFAULT_MATERIALS));
        server.start(new InetSocketAddress("127.0.0.1", 0));
        System.setProperty(VSCommunityConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        return server;
    }

    static void stopServer(LocalServer server) {
        System.clearProperty(VSCommunityConfig.SERVER_PROPERTY);
        server.stop();
        MainActivity.homeFragment = null;
        VideoEditorApplication.homeAppList.clear();
        VideoEditorApplication.shareAppList.clear();
    }

    /** A new process on a phone with its storage mounted, whose drafts were converted on an earlier run. */
    static void newProcess(Context app) {
        AdsInitUtil.is_ads_init = false;
        VideoEditorApplication.isInited = false;
        MainActivity.homeFragment = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingsUtil.setNeedDraftConvert(app, false);
    }

    /** Runs the main looper until the condition holds, while the server answers on its threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
