package com.bellalio.videoeditor.videomaker.videoshow.materialdownload;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.ZipUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one material over HTTP into sFilePath/sFileName and makes it usable. A partial file is
 * continued with a Range request; the bytes written so far are kept in the ".size" file next to
 * it. When complete, a store material (category 0) is unpacked into sFilePath/&lt;materialID&gt;material/
 * and the archive is removed; a Giphy sticker (category 1) becomes sFileName + ".gif". The
 * material is then recorded in the download table and marked downloaded (3). Progress goes to
 * listener.onStart2, the end to onFinish and a failure to onError2 of listener and notification.
 * After stop() it ends without reporting.
 */
public class SiteFileFetchTask implements Runnable {

    private static final String TAG = "SiteFileFetchTask";

    /** Set when the target folder cannot be made: such a task is never run. */
    public boolean aborted = false;

    private final SiteInfoBean bean;
    private volatile boolean stopped = false;
    private volatile HttpURLConnection connection;

    public SiteFileFetchTask(SiteInfoBean bean) {
        this.bean = bean;
        File dir = new File(bean.sFilePath);
        if (!dir.exists() && !dir.mkdirs()) {
            aborted = true;
        }
    }

    /** Stops the transfer; the partial file and its ".size" stay for a later resume. */
    public void stop() {
        stopped = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    @Override
    public void run() {
        String key = (bean.materialCategory == 0) ? bean.materialID : bean.materialGiphyId;
        File file = new File(bean.sFilePath, bean.sFileName);
        File sizeFile = new File(file.getPath() + ".size");
        try {
            VideoEditorApplication.getInstance().getMaterialStateMap().put(key, 1);
            fetch(file, sizeFile);
            if (stopped) {
                return;
            }
            if (bean.materialCategory == 0) {
                File materialDir = new File(bean.sFilePath, bean.materialID + "material");
                deleteAll(materialDir);
                ZipUtil.unzip(file.getPath(), materialDir.getPath());
                file.delete();
            } else {
                File gif = new File(bean.sFilePath, bean.sFileName + ".gif");
                gif.delete();
                if (!file.renameTo(gif)) {
                    throw new IOException("cannot rename " + file);
                }
            }
            sizeFile.delete();
        } catch (Exception e) {
            if (stopped) {
                return;
            }
            LogUtil2.logError(TAG, "download failed: " + bean.sURL + " " + e);
            bean.state = 6;
            VideoEditorApplication.getInstance().getDownloadingIds().remove(key);
            String msg = VideoEditorApplication.getInstance().getString(R.string.download_fail_try_again);
            if (bean.notification != null) {
                bean.notification.onError2(e, msg, bean);
            }
            if (bean.listener != null) {
                bean.listener.onError2(e, msg, bean);
            }
            return;
        }

        bean.state = 3;
        bean.downloadLength = bean.fileSize;
        VideoEditorApplication.getInstance().getDownloadManager().store.saveSiteInfo(bean);
        if (VideoEditorApplication.getInstance().siteInfoMap != null) {
            VideoEditorApplication.getInstance().siteInfoMap.put(key, bean);
        }
        VideoEditorApplication.getInstance().getMaterialStateMap().put(key, 3);
        VideoEditorApplication.getInstance().getDownloadingIds().remove(key);
        if (bean.listener != null) {
            bean.listener.onFinish(bean);
        }
        if (bean.notification != null) {
            bean.notification.onFinish(bean);
        }
    }

    /**
     * Downloads into file, continuing after the bytes it already holds. A 416 answer means the
     * file is already whole.
     */
    private void fetch(File file, File sizeFile) throws IOException {
        long start = file.exists() ? file.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(bean.sURL).openConnection();
        connection = conn;
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            if (code == 416 && start > 0) {
                bean.fileSize = (int) start;
                bean.downloadLength = (int) start;
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + bean.sURL);
            }
            int length = conn.getContentLength();
            if (length > 0) {
                bean.fileSize = (int) (start + length);
            }
            bean.downloadLength = (int) start;

            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, start > 0);
            try {
                byte[] buffer = new byte[8192];
                int lastProgress = -1;
                int n;
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    bean.downloadLength += n;
                    int progress = bean.getProgress() / 10;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        writeSize(sizeFile, bean.downloadLength);
                        if (bean.listener != null) {
                            bean.listener.onStart2(bean);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
                writeSize(sizeFile, bean.downloadLength);
            }
        } finally {
            conn.disconnect();
            connection = null;
        }
    }

    private static void writeSize(File sizeFile, int size) {
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(sizeFile));
            try {
                out.writeInt(size);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
