/*
 * Android service that queues material downloads and reports their failures. Each start intent
 * carries a serialized SiteInfoBean, which onStart wraps in a SiteFileFetchTask and runs on a
 * one-thread executor. It then records the bean in the application's task map and downloading-id
 * list, keyed by materialID for category 0 or materialGiphyId otherwise. The service sets itself
 * as the bean's notification target. onError2 turns an error into a toast request handled on the
 * handler, and onFinish decrements the shared activeCount.
 */
package com.bellalio.videoeditor.videomaker.videoshow.materialdownload;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloaderService extends Service implements
        DownloadListener2 {
    /**
     * Shared across instances; onFinish decrements it and nothing in this file increments it.
     */
    public static int activeCount = -1;
    /**
     * Read by the error thread in onError2; while true, errors are not reported.
     */
    public static boolean stopped = false;

    /**
     * A single worker thread, so queued downloads run one after another in submission order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Created with no explicit looper, so it binds to the looper of the thread that constructs the
     * service; onError2 posts to it from a background thread so the toast is shown from that
     * looper's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 3:
                    String materialName = msg.getData().getString(
                            "materialName");
                    String msg1 = msg.getData().getString("msg");
                    // A null or empty message shows nothing, so a toast never carries the material
                    // name alone.
                    if ((msg1 != null) && (!msg1.equals(""))) {
                        TimedToast.showTextAt(materialName + msg1,
                                -1, 0);
                    }
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Stops accepting new downloads; tasks already handed to the executor are not cancelled by
        // shutdown.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            SiteInfoBean bean = (SiteInfoBean) intent
                    .getSerializableExtra("download_bean");
            LogUtil2.logInfo(
                    "FileDownloaderService",
                    "bean" + bean.state
                            + ((bean.materialCategory == 0) ? bean.materialID
                            : bean.materialGiphyId) +
                            bean.materialIcon + bean.materialName +
                            bean.downloadLength + "  " + bean.downloadstateHeader + "  " + bean.fileSize + "  "
                            + bean.nSplitter + "  "
                            + bean.place + "  " + bean.sFileName + "  " + bean.sFilePath);

            // Sets this service as the bean's notification target before the task is built from
            // the bean.
            bean.notification = this;
            // Resets the state before queuing; onError2 later sets it to 6.
            bean.state = -1;

            // An application-level listener, when present, is attached to the bean; otherwise
            // bean.listener is left unchanged.
            if (VideoEditorApplication.getInstance().downloadListener != null) {
                bean.listener = VideoEditorApplication.getInstance().downloadListener;
            }
            SiteFileFetchTask downloader = new SiteFileFetchTask(bean);
            // If the task is already aborted right after construction, the bean is neither queued
            // nor recorded in the task map or downloading ids.
            if (downloader.aborted) {
                return;
            }

            bean.siteFileFecth = downloader;
            executor.execute(downloader);
            MobclickAgent.onEvent(this, "MATERIAL_DOWNLOAD_START");
            // Only category 0 beans are saved to the download manager's store.
            if (bean.materialCategory == 0) {
                VideoEditorApplication.getInstance().getDownloadManager().store.saveSiteInfo(bean);
            }
            VideoEditorApplication
                    .getInstance()
                    .taskList
                    .put(((bean.materialCategory == 0) ? bean.materialID
                                    : bean.materialGiphyId),
                            bean);
            // The contains check keeps the same id from being added twice to the downloading-id
            // list.
            if (!VideoEditorApplication.getInstance().getDownloadingIds()
                    .contains(((bean.materialCategory == 0) ? bean.materialID
                            : bean.materialGiphyId))) {
                VideoEditorApplication
                        .getInstance()
                        .getDownloadingIds()
                        .add(((bean.materialCategory == 0) ? bean.materialID
                                : bean.materialGiphyId));
            }
        }
        super.onStart(intent, startId);
    }

    @Override
    public void onStart2(Object arg0) {
    }

    @Override
    public synchronized void onError2(Exception e,
                                      final String msg, final Object arg1) {
        // The synchronized lock covers only starting this thread; the stopped check and message
        // building run on the new thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (!stopped) {
                    SiteInfoBean bean = (SiteInfoBean) arg1;
                    bean.state = 6;
                    Message msg1 = new Message();
                    msg1.what = 3;
                    msg1.getData().putString("materialName", bean.materialName);
                    // Category 0 ids are parsed to an int; other categories send 0.
                    msg1.getData()
                            .putInt("materialID",
                                    ((bean.materialCategory == 0) ? Integer
                                            .parseInt(bean.materialID) : 0));
                    msg1.getData().putString("msg", msg);
                    // Passing the message to the handler moves the toast off this worker thread;
                    // what = 3 selects the toast case.
                    handler.sendMessage(msg1);
                }
            }
        }).start();

    }

    @Override
    public void onFinish(Object arg0) {
        LogUtil2.logInfo("FileDownloaderService", "updateFinish");
        activeCount--;
    }

}
