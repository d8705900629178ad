/*
 * Builds, and usually creates, the app's storage paths. A storage root is chosen from mounted
 * primary storage or the second SD card. Most getters append a fixed subfolder to that root,
 * create it with FileUtil.makeDirs and return a separator-ended path. appFolderName is shared
 * mutable state: getAppRootDir may give it a numeric suffix, and later builders read the new name,
 * while the constants keep the starting one. When the application holds thirdPartParams, the temp
 * dir, output dir and output file name come from those parameters. The class also names export and
 * trim files and marks new users with a file.
 */
package com.bellalio.videoeditor.videomaker.videoshow.filter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.Md5Util2;
import com.bellalio.videoeditor.videomaker.videoshow.util.StorageVolumes;
import com.bellalio.videoeditor.videomaker.videoshow.util.TimeUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileManager {

    /**
     * Not final: getAppRootDir can replace it with a suffixed name, and every path built from it
     * afterwards follows that change. The public constants below were computed once, at class
     * load, from the starting name, so they never pick up a suffix.
     */
    private static String appFolderName = "1Bellalio";
    public static final String hiddenAppDir = "." + appFolderName;

    public static final String appDirPath = File.separator + appFolderName + File.separator;
    public static final String hiddenAppDirPath = File.separator + "." + appFolderName;
    public static final String hiddenAppDirSlashPath = File.separator + "." + appFolderName + File.separator;
    public static final String dcimAppDir = "DCIM" + File.separator + appFolderName;
    public static final String dcimAppDirPath = "DCIM" + File.separator + appFolderName + File.separator;
    public static final String dcimCameraDirName = "DCIM" + File.separator + "V Camera" + File.separator;
    public static final String tmpDirName = "tmp" + File.separator;
    /**
     * Filled lazily on the first getExternalSdCardPath call and never refreshed, so a volume
     * mounted later in the process is not seen.
     */
    static Map<String, File> storageVolumeCache = null;
    public static final String textPicDirName = "textPic" + File.separator;

    /**
     * Falls back in three steps: the cached "externalSdCard" volume, then Tools.getSdCardPath,
     * then the primary external storage root. A device without a card therefore still gets a
     * usable path.
     */
    public static String getExternalSdCardPath() {
        if (storageVolumeCache == null) {
            storageVolumeCache = StorageVolumes.getStorageLocations();
        }
        File sdcard = storageVolumeCache.get("externalSdCard");
        String path = null;
        if (sdcard == null) {
            path = Tools.getSdCardPath();
            if (path == null) {
                path = getExternalStorageRoot();
            }
        } else {
            path = sdcard.getAbsolutePath();
        }
        return path;
    }

    public static String getExternalStorageRoot() {
        return android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Read-only media counts as mounted too, so in that state getStorageRoot may still pick the
     * primary root for paths that are then written to.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The path ends in a separator, e.g. <root>/<app folder>/imagecache/. The result of makeDirs
     * is ignored, so the folder is not guaranteed to exist on return.
     */
    public static String getImageCacheDir() {
        String dir = null;
        String appRootDir = getAppRootDir();
        if (appRootDir != null) {
            dir = appRootDir + "imagecache" + File.separator;
            FileUtil.makeDirs(dir);
        }
        return dir;
    }

    /**
     * Lives under the visible app folder that getAppRootDir resolves, so any folder-name suffix
     * applies here.
     */
    public static String getWorkspaceDir() {

        String dir = null;
        String appRootDir = getAppRootDir();
        if (appRootDir != null) {
            dir = appRootDir + "workspace" + File.separator;
            FileUtil.makeDirs(dir);
        }
        return dir;
    }

    /**
     * Unlike getWorkspaceDir, this path sits under the hidden dot-prefixed folder from
     * getAppWorkspaceRoot, which always uses the starting name.
     */
    public static String getAppWorkspaceDir() {
        String dir = null;
        String appRootDir = getAppWorkspaceRoot();
        if (appRootDir != null) {
            dir = appRootDir + "workspace" + File.separator;
            FileUtil.makeDirs(dir);
        }
        return dir;
    }

    /**
     * Returns null only when the public DCIM folder is missing and mkdirs cannot create it.
     */
    public static File getDcimDir() {
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dcimDir.exists()) {
            if (!dcimDir.mkdirs()) {
                return null;
            }
        }
        return dcimDir;
    }

    /**
     * A caller-supplied temp path wins and is returned without creating the folder. Only a missing
     * trailing separator is added, e.g. "/x/tmp" becomes "/x/tmp/".
     */
    public static String getTempDir() {
        String tmpDirPath = null;
        if (VideoEditorApplication.getInstance().thirdPartParams != null) {
            tmpDirPath = VideoEditorApplication.getInstance().thirdPartParams
                    .getString("com.bellalio.videoeditor.videomaker.videoshow.param.temp_dir_path");
            if (tmpDirPath != null) {
                if (!tmpDirPath.endsWith(File.separator)) {
                    tmpDirPath += File.separator;
                }
                return tmpDirPath;
            }
        }
        String dir = null;
        String appRootDir = getAppRootDir();
        if (appRootDir != null) {
            dir = appRootDir + "tmp" + File.separator;
            FileUtil.makeDirs(dir);
        }
        return dir;
    }

    public static String getCameraDir() {
        String cameraDir = null;
        String rootDir = getStorageRoot();
        if (rootDir != null) {
            // The storage root has no trailing separator, so one is inserted before "DCIM/V
            // Camera/".
            cameraDir = rootDir + File.separator + dcimCameraDirName;
            FileUtil.makeDirs(cameraDir);
        }

        return cameraDir;
    }

    public static String getCameraDirPath() {
        return getCameraDir();
    }

    public static String getAppFolderName() {
        return appFolderName;
    }

    /**
     * Captured at class load from the unsuffixed name, so each retry builds "_2" or "_3" from it
     * rather than stacking suffixes.
     */
    private static final String baseAppFolderName = appFolderName;
    private static boolean rootDirFailureReported = false;

    /**
     * Makes at most three attempts: the starting name, then "_2", then "_3". If all three fail,
     * the "_3" path is returned anyway, and appFolderName keeps that suffix for the rest of the
     * process.
     */
    public static String getAppRootDir() {
        String rootDir = getStorageRoot() + File.separator + appFolderName + File.separator;
        int makeDirCount = 1;
        // If the root directory cannot be created, retry with a suffixed folder name, at most three times.
        while (!FileUtil.makeDirs(rootDir)) {
            makeDirCount++;
            if (makeDirCount > 3) {
                break;
            }
            // Suffixes are added to the starting name: "1Bellalio_2", then "1Bellalio_3". The
            // MAKE_APP_ROOT_DIR_FAILED analytics event is sent once per process.
            appFolderName = baseAppFolderName + "_" + makeDirCount;
            if (!rootDirFailureReported) {
                rootDirFailureReported = true;
                MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "MAKE_APP_ROOT_DIR_FAILED");
            }
            rootDir = getStorageRoot() + File.separator + appFolderName + File.separator;
        }
        return rootDir;
    }

    /**
     * Primary storage is used while it is mounted, unless the app is set to use the second SD
     * card. When it is not mounted, the getExternalSdCardPath chain is used, which can still end
     * at the primary root.
     */
    public static String getStorageRoot() {
        if (isExternalStorageMounted()) {
            if (!VideoEditorApplication.isUsingSecondSd()) {
                return getExternalStorageRoot();
            } else {
                return getExternalSdCardPath();
            }
        }
        else {
            return getExternalSdCardPath();
        }
    }

    /** Creates the app's main folders on the chosen storage. */
    public static void initDirs() {
        // Each getter creates its folder as a side effect, and the returned paths are discarded.
        // This first call goes through getAppRootDir, so any folder-name suffix is settled before
        // the later getters run.
        getWorkspaceDir();
        getTempDir();
        getOutputDirDefault();
        getImageCacheDir();
        getMaterialDir();
        getMusicDownloadDir();
        getAudioDir();
    }

    /** Where the automatic test copies its sample clips. */
    public static String getAutoTestDir() {
        // Built from getAppRootDir, so a suffixed folder name applies here as well.
        String dir = getAppRootDir() + "autotest" + File.separator;
        FileUtil.makeDirs(dir);
        return dir;
    }

    public static String getDumpDir() {
        String dir = getAppRootDir() + "dump" + File.separator;
        FileUtil.makeDirs(dir);
        return dir;
    }

    /**
     * Name priority: the third-party output name plus fileType; then "" when context is null; then
     * the caller's videoName; then a timestamped default chosen by language.
     */
    public static String buildOutputFileName(Context context, String fileType, String videoName) {
        if (VideoEditorApplication.getInstance().thirdPartParams != null) {
            String fileName = VideoEditorApplication.getInstance().thirdPartParams
                    .getString("com.bellalio.videoeditor.videomaker.videoshow.param.output_file_name");
            if (fileName != null) {
                return fileName + fileType;
            }
        }
        if (context == null) {
            return "";
        }
        // The export counter is raised before the name is chosen, even when videoName is given and
        // the count goes unused.
        DeviceInfo.increaseExportCount(context);
        int exportCount = DeviceInfo.getExportCount(context);
        String fileName="";
        if (!TextUtils.isEmpty(videoName)) {
            // Here ".mp4" is fixed and the fileType argument is ignored.
            fileName = videoName + ".mp4";
        }
        else {
            // The zh-CN and zh-TW names embed both the export count and the timestamp; every other
            // locale gets only the timestamp.
            if (DeviceInfo.getLanguageCountry(context).equals("zh-CN")) {
                fileName = String.format("Clipora视频第%d部_%s", exportCount, TimeUtil.formatTime(TimeUtil.getCurrentTime(), false)) + fileType;
            } else if (DeviceInfo.getLanguageCountry(context).equals("zh-TW")) {
                fileName = String.format("Clipora視頻第%d部_%s", exportCount, TimeUtil.formatTime(TimeUtil.getCurrentTime(), false)) + fileType;
            } else {
                fileName = String.format("Video_%s_by_clipora", TimeUtil.formatTime(TimeUtil.getCurrentTime(), false)) + fileType;
            }
            LogUtil2.logDebug("FileManager", "FileManager.getFileNameByCurrentLuanguge fileName = " + fileName);
        }

        return fileName;
    }

    public static String buildTrimFileName(Context context, String fileType, String filePath,
                                           int type) {
        if (context == null) {
            return "";
        }
        String videoName = "";
        if (filePath != null && filePath.length() > 0) {
            // The extension is cut only when a dot exists and is not the last character.
            // "/a/clip.mp4" gives "/a/clip", while "/a/clip." or "/a/clip" leaves videoName empty.
            // Any directory part is kept.
            int dotIndex = filePath.lastIndexOf(".");
            if (dotIndex > -1 && dotIndex < filePath.length() - 1) {
                videoName = filePath.substring(0, dotIndex);
            }
        }

        // type 0 marks a video trim, type 1 an audio trim
        String tag = "";
        if (type == 0) {
            tag = "_s";
        } else if (type == 1) {
            tag = "_a";
        }
        // Existing files in the output dir whose names contain the base plus tag decide the next
        // sequence number.
        List<String> filelists = FileManager.listMatchingFiles(videoName + tag);
        int index = nextTrimIndex(filelists, type);
        String name = "";

        // Numbers below 10 get a leading zero. With tag "_s" and ".mp4", index 3 gives
        // "/a/clip_s03.mp4" and index 12 gives "/a/clip_s12.mp4".
        if (index < 10) {
            name = videoName + tag + "0" + index + fileType;
        } else {
            name = videoName + tag + index + fileType;
        }

        LogUtil2.logDebug("FileManager", "getTrimFileName = " + name);
        return name;
    }

    private static List<String> matchedFileNames = new ArrayList<String>();

    /**
     * Always scans the automatic output dir (getOutputDir(3)), which may be the third-party path.
     * Only names that contain both a dot and the keyword are kept. The static list is replaced at
     * the start of each call, so one call's results are not mixed with an earlier call's.
     */
    public static List<String> listMatchingFiles(final String keyword) {
        matchedFileNames = new ArrayList<String>();
        File dir = new File(getOutputDir(3));

        // The filter collects the matching names as a side effect.
        dir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                int dotIndex = name.indexOf('.');
                if (dotIndex != -1 && name.contains(keyword)) {
                    matchedFileNames.add(name);
                    return true;
                }
                return false;
            }
        });

        return matchedFileNames;
    }

    /**
     * Returns one more than the largest number found between the last tag and the last dot, and 1
     * for a null or empty list. For example, ["x_s01.mp4", "x_s07.mp4"] with type 0 gives 8. For a
     * type other than 0 or 1, tagIndex stays 0, so the text from position 2 to the dot is parsed.
     */
    public static int nextTrimIndex(List<String> lists, int type) {
        if (lists == null || lists.size() == 0) {
            return 1;
        }
        int index = 0;
        for (int i = 0; i < lists.size(); i++) {
            String name = lists.get(i);

            int tagIndex = 0;
            if (type == 0) {
                tagIndex = name.lastIndexOf("_s");
            } else if (type == 1) {
                tagIndex = name.lastIndexOf("_a");
            }

            int dotIndex = name.lastIndexOf(".");
            // The dot must lie past the two-character tag, so at least one character sits between
            // them.
            if (tagIndex >= 0 && dotIndex > tagIndex + 2) {
                Integer num = 0;
                try {
                    // A part that is not an integer leaves num at 0, so that file does not raise
                    // the index.
                    num = Integer.valueOf(name.substring(tagIndex + 2, dotIndex));
                } catch (Exception e) {
                }

                if (index < num) {
                    index = num;
                }
            }
        }
        index = index + 1;
        return index;
    }

    public static String getEncodeVideoPath() {
        return getTempDir() + "encode.m4v";
    }

    public static String getBlankAudioPath() {
        return getAppRootDir() + "blank.aac";
    }

    public static String getVideoCapturePath() {
        return getAppRootDir() + "videoCapture.jpg";
    }

    public static void cleanTempDirsAsync() {
        // Deletion runs on a new background thread, and callers get no signal when it finishes.
        new Thread(new Runnable() {
            public void run() {
                FileUtil.deleteFile(getTempDir());
                clearPreviewAndTmpDirs();
                clearReverseTmpDir();
            }
        }).start();
    }

    public static void clearReverseTmpDir() {
        FileUtil.deleteFile(getReverseTmpDir(3));
    }

    public static void clearPreviewAndTmpDirs() {
        // Value 3 falls to the automatic storage choice in getFFVideoDir.
        FileUtil.deleteFile(getPreviewDir(3));
        FileUtil.deleteFile(getTmpDir(3));
    }

    public static void clearPreviewDir(int storageOrientation) {
        FileUtil.deleteFile(getPreviewDir(storageOrientation));
    }

    public static String getPreviewDir(int storageOrientation) {
        return getFFVideoDir(storageOrientation) + "Preview" + File.separator;
    }

    public static String getTmpDir(int storageOrientation) {
        return getFFVideoDir(storageOrientation) + "Tmp" + File.separator;
    }

    public static String getReverseTmpDir(int storageOrientation) {
        return getReverseVideoDir(storageOrientation, true) + "Tmp" + File.separator;
    }

    public static String getExportDir(int storageOrientation) {
        return getFFVideoDir(storageOrientation) + "Export" + File.separator;
    }

    public static String getReverseExportDir(int storageOrientation) {
        return getReverseVideoDir(storageOrientation, false) + "Export" + File.separator;
    }

    // storageOrientation: 1 = phone storage, 2 = SD card, anything else = automatic choice
    public static String getFFVideoDir(int storageOrientation) {
        // No folder is created here, so callers that write must create it first.
        String fFVideoDir = null;
        String storageRoot = null;
        if (1 == storageOrientation) {
            storageRoot = getExternalStorageRoot();
        } else if (2 == storageOrientation) {
            storageRoot = getExternalSdCardPath();
        } else {
            storageRoot = getStorageRoot();
        }
        // For example, root /storage/emulated/0 gives /storage/emulated/0/<app folder>/FFVideo/.
        fFVideoDir = storageRoot + File.separator + appFolderName + File.separator + "FFVideo"
                + File.separator;

        return fFVideoDir;
    }

    public static String getReverseVideoDir(int storageOrientation, boolean needHide) {
        String reverseVideoDir = null;
        String storageRoot = null;
        if (1 == storageOrientation) {
            storageRoot = getExternalStorageRoot();
        } else if (2 == storageOrientation) {
            storageRoot = getExternalSdCardPath();
        } else {
            storageRoot = getStorageRoot();
        }
        // needHide switches to the dot-prefixed folder. That folder keeps the starting name even
        // after getAppRootDir adds a suffix.
        String hide = appFolderName;
        if (needHide) {
            hide = hiddenAppDir;
        }
        reverseVideoDir = storageRoot + File.separator + hide + File.separator +

        "ReverseVideo" + File.separator;
        return reverseVideoDir;
    }

    public static String getOutputDirDefault() {
        return getOutputDir(3);
    }

    /**
     * A third-party output path wins and is not created. Otherwise <root>/DCIM/<starting folder
     * name>/ is built, created and returned.
     */
    public static String getOutputDir(int storageOrientation) {
        String outputDirPath = null;
        if (VideoEditorApplication.getInstance().thirdPartParams != null) {
            outputDirPath = VideoEditorApplication.getInstance().thirdPartParams
                    .getString("com.bellalio.videoeditor.videomaker.videoshow.param.output_dir_path");
            if (outputDirPath != null) {
                if (!outputDirPath.endsWith(File.separator)) {
                    outputDirPath += File.separator;
                }
                return outputDirPath;
            }
        }
        String storageRoot = null;
        if (1 == storageOrientation) {
            storageRoot = getExternalStorageRoot();
        } else if (2 == storageOrientation) {
            storageRoot = getExternalSdCardPath();
        } else {
            storageRoot = getStorageRoot();
        }
        outputDirPath = storageRoot + File.separator + dcimAppDirPath;
        FileUtil.makeDirs(outputDirPath);

        return outputDirPath;
    }

    /**
     * Builds the same path as getOutputDir, but with no third-party override and no folder
     * creation.
     */
    public static String getOutputDirNoCreate(int storageOrientation) {
        String outputDirPath = null;
        String storageRoot = null;
        if (1 == storageOrientation) {
            storageRoot = getExternalStorageRoot();
        } else if (2 == storageOrientation) {
            storageRoot = getExternalSdCardPath();
        } else {
            storageRoot = getStorageRoot();
        }
        outputDirPath = storageRoot + File.separator + dcimAppDirPath;

        return outputDirPath;
    }

    public static String getCacheRelativePath() {
        // A relative path with no leading or trailing separator; it follows any suffix that
        // getAppRootDir has set.
        return appFolderName + File.separator + "cache";
    }

    public static Bitmap loadAppBitmap(int resId) {
        return FileUtil.decodeResource(VideoEditorApplication.getInstance().getApplicationContext(), resId);
    }

    public static Bitmap decodeBitmapFile(String fileName) {
        return FileUtil.decodeFile(fileName, null);
    }

    public static Bitmap decodeBitmapWithOptions(String fileName, BitmapFactory.Options options) {
        return FileUtil.decodeFile(fileName, options);
    }

    public static String getVoiceDir() {
        // Uses the hidden folder on the storage root chosen by getStorageRoot, not always on
        // primary storage.
        String dir = getStorageRoot() + File.separator + hiddenAppDir + File.separator + "workspace"
                + File.separator + "voice" + File.separator;
        FileUtil.makeDirs(dir);
        return dir;
    }

    public static String getAudioDir() {
        // Always on primary storage, whatever getStorageRoot would pick. hiddenAppDirSlashPath
        // supplies both separators, and the result has no trailing separator.
        String dir = getExternalStorageRoot() + hiddenAppDirSlashPath + "audio";
        FileUtil.makeDirs(dir);
        return dir;
    }

    public static String getMaterialDir() {
        String dir = getExternalStorageRoot() + hiddenAppDirSlashPath + "material";
        FileUtil.makeDirs(dir);
        return dir;
    }

    public static String getMusicDownloadDir() {
        // The "/" inside "music/download" is a literal, not File.separator.
        String dir = getExternalStorageRoot() + hiddenAppDirSlashPath + "music/download";
        FileUtil.makeDirs(dir);
        return dir;
    }

    public static String getSubtitleDownloadDir() {
        // getSubtitleStyleDir already ends with a separator, so this gives
        // .../subtitle-style/download with no trailing one.
        String dir = getSubtitleStyleDir() + "download";
        FileUtil.makeDirs(dir);
        return dir;
    }

    /**
     * bit 1 selects the libffmpegv6.so name and any other value the x86 one, both in the "files"
     * folder of the app's private data dir.
     */
    public static String getFfmpegLibPath(int bit) {
        String path = null;
        PackageManager pm = VideoEditorApplication.getInstance().getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(VideoEditorApplication.getInstance().getPackageName(), 0);
            path = ai.dataDir + File.separator + "files";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (bit == 1) {
            path = path + File.separator + "libffmpegv6.so";
        } else {
            path = path + File.separator + "libffmpegx86.so";
        }
        return path;
    }

    /**
     * Fixed at class load with literal slashes, whereas getPreloadMusicDir recomputes the path
     * with File.separator on every call.
     */
    public static final String preloadMusicDir = FileUtil.getResourceRoot() + "/music/preload/";

    public static String getPreloadMusicDir() {
        return FileUtil.getResourceRoot() + File.separator + "music" + File.separator + "preload"
                + File.separator;
    }

    public static String getThemeDir() {
        return FileUtil.getResourceRoot() + File.separator + "theme" + File.separator;
    }

    public static String getThemeNewDir() {
        return FileUtil.getResourceRoot() + File.separator + "theme_new" + File.separator;
    }

    public static String getGiphyDir() {
        String dir = FileUtil.getResourceRoot() + File.separator + "giphy" + File.separator;
        FileUtil.makeDirs(dir);
        return dir;
    }

    public static String getTransNewDir() {
        return FileUtil.getResourceRoot() + File.separator + "trans_new" + File.separator;
    }

    public static String getSubtitleStyleDir() {
        return FileUtil.getResourceRoot() + File.separator + "subtitle-style" + File.separator;
    }

    public static String getSubtitleTextPicDir() {
        return FileUtil.getResourceRoot() + File.separator + "subtitle-style" + File.separator
                + textPicDirName;
    }

    public static String getFxSoundDir() {
        return FileUtil.getResourceRoot() + File.separator + "fx-sound" + File.separator;
    }

    public static String getDatabasesDir() {
        String dir = getStorageRoot() + File.separator + hiddenAppDir + File.separator + "workspace"
                + File.separator + "databases" + File.separator;
        FileUtil.makeDirs(dir);
        return dir;
    }

    public static File getUserDatabaseFile(Context c) {
        return c.getDatabasePath("BellalioUserDB.db");
    }

    public static String getAppWorkspaceRoot() {
        return getStorageRoot() + File.separator + hiddenAppDir + File.separator;
    }

    public static String getFontsDir() {
        // Uses the mutable appFolderName, so a suffix set by getAppRootDir applies here.
        String dir = getStorageRoot() + File.separator + appFolderName + File.separator + "fonts"
                + File.separator;
        FileUtil.makeDirs(dir);
        return dir;
    }

    public static String getSelfExportDir() {
        String dir = getStorageRoot() + File.separator + hiddenAppDir + File.separator + "selfexport"
                + File.separator;
        FileUtil.makeDirs(dir);
        return dir;
    }

    public static String getImageCachePath(String path) {
        // Uses the hidden imagecache folder on the chosen root, which can differ from
        // getImageCacheDir under the visible app folder.
        String dir = FileManager.getStorageRoot() + File.separator + FileManager.hiddenAppDir
                + File.separator + "imagecache" + File.separator;
        FileUtil.makeDirs(dir);
        // The timer only measures how long naming takes, for the debug log below.
        TimeUtil.startTimer();
        int maxSize = FxConfig.getDefaultCacheMaxWH(true);
        // The name joins the md5 of the source path, the max cache width/height and
        // FileUtil.getFileStamp with dots, so a different path, size limit or stamp gives a
        // different cache file.
        String name = Md5Util2.md5(path, null) + "." + maxSize + "." + FileUtil.getFileStamp(path);
        LogUtil2.logDebug(null, "Optimize imgcache getImageCachePath md5 file time:"+TimeUtil.getElapsedMillis());
        return dir + name;
    }

    /**
     * A user counts as new on first start (per AppSettings), when the hidden workspace root is
     * missing (it is created here), or when the newuser.bin marker already exists. A new user gets
     * the marker written, so later calls keep returning true for as long as it exists.
     */
    public static boolean isNewUser(Context c) {
        boolean isnew = false;
        String root = getAppWorkspaceRoot();
        if (AppSettings.isFirstStart(c)) {
            isnew = true;
            LogUtil2.logDebug("FileManager", "isNewUser-1:" + isnew);
        } else {
            if (!FileUtil.fileExists(root)) {
                FileUtil.makeDirs(root);
                isnew = true;
                LogUtil2.logDebug("FileManager", "isNewUser-2:" + isnew);
            } else {
                if (!FileUtil.fileExists(root + "newuser.bin")) {
                    isnew = false;
                } else {
                    isnew = true;
                    LogUtil2.logDebug("FileManager", "isNewUser-3:" + isnew);
                }
            }
        }
        LogUtil2.logDebug("FileManager", "isNewUser-4:" + isnew);
        if (isnew) {
            if (!FileUtil.fileExists(root + "newuser.bin")) {
                boolean ret = FileUtil.createFile(root + "newuser.bin");
                LogUtil2.logDebug("FileManager", "isNewUser ret:" + ret);
            }
        }
        LogUtil2.logDebug("FileManager", "isNewUser-5:" + isnew);
        return isnew;
    }

    public static String getWriteFilesDir() {
        // Another hidden-folder path on the chosen storage root, created before it is returned.
        String dir = getStorageRoot() + File.separator + hiddenAppDir + File.separator
                + "writefiles" + File.separator;
        FileUtil.makeDirs(dir);
        return dir;
    }
}
