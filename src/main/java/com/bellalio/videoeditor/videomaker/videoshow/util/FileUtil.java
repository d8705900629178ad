package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;

import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;

import java.io.FileReader;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File and path helpers, and the manifest meta-data.
 */
public class FileUtil {

    /** Where the device id is kept, in the app's hidden folder on shared storage. */
    public static final String deviceIdFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + ".1Bellalio" + File.separator + "deviceid";

    /** A manifest meta-data value of the application, or defaultValue when it is absent. */
    public static String getMetaData(Context context, String key, String defaultValue) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls through to the default
        }
        return defaultValue;
    }

    /** The folder of the app's own resources (preset music, themes, effects), without a trailing separator. */
    public static String getResourceRoot() {
        return VideoEditorApplication.applicationContext.getFilesDir().getAbsolutePath();
    }

    // ─── Folders ───

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean makeDirs(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Creates the folder that holds the device id file. */
    public static void createAppDirs() {
        makeDirs(getParentPath(deviceIdFilePath));
    }

    /** Deletes the file, or the folder with everything in it. */
    public static boolean deleteFile(String path) {
        return path != null && deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    // ─── Files ───

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Creates the file (and its folder); true when it exists afterwards. */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        makeDirs(file.getParent());
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** The size in bytes; 0 when the file does not exist. */
    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /** The last change of the file, as text: it changes whenever the file does. */
    public static String getFileStamp(String path) {
        return String.valueOf(new File(path).lastModified());
    }

    /**
     * True when the file can't be taken in: it is missing or empty. The flag is passed by the
     * callers and not used.
     */
    public static boolean isFileRejected(Context context, String path, boolean flag) {
        return path == null || !new File(path).isFile() || new File(path).length() == 0;
    }

    public static boolean copyFile(String source, String target) {
        InputStream in = null;
        try {
            in = new FileInputStream(source);
            return writeStream(in, target);
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * Copies the file; each time the copied share grows by a percent the handler gets message 0
     * with the longs "progress" and "total" (bytes).
     */
    public static boolean copyFile(String source, String target, Handler handler) {
        long total = new File(source).length();
        long done = 0;
        int percent = -1;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            makeDirs(getParentPath(target));
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (done * 100 / total != percent) {
                    percent = (int) (done * 100 / total);
                    Message msg = handler.obtainMessage(0);
                    msg.getData().putLong("progress", done);
                    msg.getData().putLong("total", total);
                    handler.sendMessage(msg);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** Copies a raw resource of the app to the path. */
    public static boolean copyRawResource(Context context, int resId, String path) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(resId);
            return writeStream(in, path);
        } catch (Exception e) {
            return false;
        } finally {
            close(in);
        }
    }

    /** Moves the file, copying it when it can't simply be renamed (e.g. to another storage). */
    public static boolean renameFile(String source, String target) {
        File from = new File(source);
        if (from.renameTo(new File(target))) {
            return true;
        }
        return copyFile(source, target) && from.delete();
    }

    public static boolean writeText(String path, String text, boolean append) {
        OutputStream out = null;
        try {
            makeDirs(getParentPath(path));
            out = new FileOutputStream(path, append);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /** Writes the version number to the file, as text. */
    public static boolean saveVersion(String path, int version) {
        return writeText(path, String.valueOf(version), false);
    }

    /** The version saveVersion wrote to the file; 0 when there is none. */
    public static int readVersion(String path) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            try {
                return Integer.parseInt(reader.readLine().trim());
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean writeStream(InputStream in, String target) throws IOException {
        makeDirs(getParentPath(target));
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } finally {
            close(out);
        }
    }

    /** Closes a stream if there is one, ignoring a failure to close. */
    public static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ─── Names ───

    /** True for the app's own background-music output, e.g. "videoShowBgMusic.aac". */
    public static boolean isExcludedName(String name) {
        return name != null && name.startsWith("videoShowBgMusic.");
    }

    /** The name after the last separator. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf(File.separatorChar);
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /** The file name without its folder and extension: "/a/b.mp4" gives "b". */
    public static String getNameWithoutExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension without the dot, "" when there is none. */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /** The folder part of the path, without a trailing separator. */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf(File.separatorChar);
        return slash > 0 ? path.substring(0, slash) : "";
    }

    /** The folder path ending with a separator, as the app's folder paths do; null for null. */
    public static String resolveDirectory(String path) {
        if (path == null || path.endsWith(File.separator)) {
            return path;
        }
        return path + File.separator;
    }

    /** True when the name holds a character that file names may not hold. */
    public static boolean containsSpecialChars(String name) {
        return name != null && name.matches(".*[\\\\/:*?\"<>|].*");
    }

    /** The file path behind a file:// or content:// uri, or null when there is none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    return column >= 0 ? cursor.getString(column) : null;
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    // ─── Sizes ───

    /** The size in the given unit (1024^n bytes) with two decimals and the unit's name, e.g. "1.50GB". */
    public static String formatSize(long size, long unit) {
        String name = unit >= 1L << 30 ? "GB" : unit >= 1L << 20 ? "MB" : unit >= 1L << 10 ? "KB" : "B";
        return String.format(Locale.US, "%.2f%s", size / (double) unit, name);
    }

    /** Free space on the storage that holds the path, in MB. */
    public static double getAvailableMb(String path) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBlocksLong() * (double) stat.getBlockSizeLong() / (1024 * 1024);
    }

    // ─── Bitmaps ───

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** Saves the bitmap as a JPEG of the given quality (0 to 100). */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        OutputStream out = null;
        try {
            makeDirs(getParentPath(path));
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /** Draws the overlay, stretched, over a copy of the base; recycles the base when asked. */
    public static Bitmap composeBitmap(Bitmap base, Bitmap overlay, boolean recycleBase) {
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        if (overlay != null) {
            new Canvas(result).drawBitmap(overlay, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        }
        if (recycleBase && result != base) {
            base.recycle();
        }
        return result;
    }
}
