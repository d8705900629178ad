// Stand-in for the Xinmei font SDK (com.xinmei365.fontsdk, not served by any registry here): a small working
// replacement that serves fonts from local folders (see FontCenter) instead of the SDK's font server.
package com.xinmei365.fontsdk;

import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.bean.FontStatus;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.xinmei365.fontsdk.callback.IHttpCallBack;
import com.xinmei365.fontsdk.download.DownloadInfo;
import com.xinmei365.fontsdk.download.DownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The font service. The code passes no folder, so two fixed folders on the shared storage
 * (Environment.getExternalStorageDirectory()) stand for the SDK's server and its download folder:
 * - FontSDK/store: the store; getFontListByTag lists its .ttf/.otf files by name, page by page (the tags
 *   are not looked at);
 * - FontSDK/fonts: the fonts on the device; getLocalFontList lists them, and downloadFont "downloads" a
 *   store font by copying it here.
 * Lists and download steps are answered on the main thread; a copy runs on a thread of its own.
 */
public class FontCenter {
    private static FontCenter instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Download state and listeners by font id; a font with no entry is not being fetched. */
    private final Map<String, FontStatus> states = new HashMap<String, FontStatus>();
    private final Map<String, List<DownloadListener>> listeners = new HashMap<String, List<DownloadListener>>();

    private FontCenter() {
    }

    public static synchronized FontCenter getInstance() {
        if (instance == null) {
            instance = new FontCenter();
        }
        return instance;
    }

    static File storeDir() {
        return new File(Environment.getExternalStorageDirectory(), "FontSDK/store");
    }

    static File localDir() {
        return new File(Environment.getExternalStorageDirectory(), "FontSDK/fonts");
    }

    /** The font files of a folder, by name; null when the folder cannot be read. */
    private static File[] fontFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return dir.exists() ? null : new File[0];
        }
        List<File> fonts = new ArrayList<File>();
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".ttf") || name.endsWith(".otf"))) {
                fonts.add(file);
            }
        }
        File[] sorted = fonts.toArray(new File[0]);
        Arrays.sort(sorted);
        return sorted;
    }

    /** Lists the fonts on the device (the local folder). */
    public void getLocalFontList(final FontScanCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File[] files = fontFiles(localDir());
                final List<Font> fonts = new ArrayList<Font>();
                if (files != null) {
                    for (File file : files) {
                        File storeFile = new File(storeDir(), file.getName());
                        fonts.add(new Font(file, storeFile.isFile() ? storeFile : null));
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (files == null) {
                            callBack.onFailure("cannot read " + localDir());
                        } else {
                            callBack.onSuccess(fonts);
                        }
                    }
                });
            }
        }).start();
    }

    /** Lists a page (from 1) of the store's fonts, pageSize fonts a page. */
    public void getFontListByTag(String[] tags, final int page, final int pageSize, final IHttpCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File[] files = fontFiles(storeDir());
                final ArrayList<Font> fonts = new ArrayList<Font>();
                if (files != null) {
                    int from = Math.max(0, (page - 1) * pageSize);
                    for (int i = from; i < files.length && i < from + pageSize; i++) {
                        fonts.add(new Font(new File(localDir(), files[i].getName()), files[i]));
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (files == null) {
                            callBack.onErr(-1, "cannot read " + storeDir());
                        } else {
                            callBack.onSuccess(fonts);
                        }
                    }
                });
            }
        }).start();
    }

    /** Loads a font file's typeface; answers at once, on the calling thread. */
    public static void loadTypeface(Font font, File file, FontTypefaceCallBack callBack) {
        Typeface typeface = null;
        String error = null;
        if (file == null || !file.isFile()) {
            error = "no font file " + file;
        } else {
            try {
                typeface = Typeface.createFromFile(file);
            } catch (RuntimeException e) {
                error = e.toString();
            }
        }
        if (typeface != null) {
            callBack.onSuccess(font.getFontIdNo(), typeface);
        } else {
            callBack.onFailure(new FailureInfo(error != null ? error : "cannot read " + file));
        }
    }

    /** The typeface to show a store font's name in: the store's copy of the font. */
    public void getPreviewTypeface(Font font, FontTypefaceCallBack callBack) {
        loadTypeface(font, font.isLocalFont() ? new File(font.getFontLocalPath()) : font.getStoreFile(), callBack);
    }

    /** Where the download of a font that is not on the device stands. */
    public synchronized FontStatus getDownloadState(Font font) {
        FontStatus state = states.get(font.getFontIdNo());
        return state != null ? state : FontStatus.NONE;
    }

    public synchronized void addDownloadFontListener(Font font, DownloadListener listener) {
        List<DownloadListener> list = listeners.get(font.getFontIdNo());
        if (list == null) {
            list = new ArrayList<DownloadListener>();
            listeners.put(font.getFontIdNo(), list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeDownloadFontListener(Font font, DownloadListener listener) {
        List<DownloadListener> list = listeners.get(font.getFontIdNo());
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Stops a running download; its partial copy is dropped, and a later downloadFont starts over. */
    public synchronized void pauseDownloadFont(Font font) {
        FontStatus state = states.get(font.getFontIdNo());
        if (state == FontStatus.PREPARE || state == FontStatus.PROCESS) {
            states.put(font.getFontIdNo(), FontStatus.PAUSE);
        }
    }

    /** "Downloads" a store font: copies it from the store folder to the local folder, telling the listeners each step. */
    public void downloadFont(final Font font, DownloadListener listener) {
        final String id = font.getFontIdNo();
        addDownloadFontListener(font, listener);
        synchronized (this) {
            FontStatus state = states.get(id);
            if (state == FontStatus.PREPARE || state == FontStatus.PROCESS) {
                return;
            }
            states.put(id, FontStatus.PREPARE);
        }
        notifyStep(id, FontStatus.PREPARE, 0, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                copy(font);
            }
        }).start();
    }

    private void copy(Font font) {
        String id = font.getFontIdNo();
        File source = font.getStoreFile();
        File target = new File(font.getFontLocalPath());
        File part = new File(target.getPath() + ".part");
        boolean paused = false;
        int errorCode = 0;
        InputStream in = null;
        OutputStream out = null;
        try {
            if (source == null || !source.isFile()) {
                throw new IOException("no store file for " + id);
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            long total = Math.max(1, source.length());
            long done = 0;
            int lastPercent = -1;
            in = new FileInputStream(source);
            out = new FileOutputStream(part);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                synchronized (this) {
                    if (states.get(id) == FontStatus.PAUSE) {
                        paused = true;
                        break;
                    }
                    states.put(id, FontStatus.PROCESS);
                }
                out.write(buffer, 0, n);
                done += n;
                int percent = (int) (done * 100 / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    notifyStep(id, FontStatus.PROCESS, percent, 0);
                }
            }
        } catch (IOException e) {
            errorCode = -1;
        } finally {
            close(in);
            close(out);
        }
        if (paused) {
            part.delete();
            notifyStep(id, FontStatus.PAUSE, 0, 0);
        } else if (errorCode == 0 && part.renameTo(target)) {
            synchronized (this) {
                states.remove(id);
            }
            notifyStep(id, FontStatus.LOCAL, 100, 0);
        } else {
            part.delete();
            synchronized (this) {
                states.remove(id);
            }
            notifyStep(id, FontStatus.NONE, 0, errorCode != 0 ? errorCode : -1);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Tells the font's listeners, on the main thread, that its download reached a step (NONE: failed). */
    private void notifyStep(final String id, final FontStatus step, final int percent, final int errorCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadListener> current;
                synchronized (FontCenter.this) {
                    List<DownloadListener> list = listeners.get(id);
                    current = list == null ? new ArrayList<DownloadListener>() : new ArrayList<DownloadListener>(list);
                }
                DownloadInfo info = new DownloadInfo(percent);
                for (DownloadListener listener : current) {
                    if (step == FontStatus.PREPARE) {
                        listener.prepared(info);
                    } else if (step == FontStatus.PROCESS) {
                        listener.processing(info);
                    } else if (step == FontStatus.PAUSE) {
                        listener.paused(info);
                    } else if (step == FontStatus.LOCAL) {
                        listener.successed(info);
                    } else {
                        listener.failed(info, errorCode);
                    }
                }
            }
        });
    }
}
