/*
 * Appends timestamped text lines to files, keeping one open FileOutputStream per path between
 * calls. openFile registers a stream under a positive id, writeFile finds or opens the id for a
 * path, and writeToStream formats and writes the line. writeShareFile only builds a path under
 * FileManager's write directory. The maps and the id counter are guarded by one lock object, and
 * the nested calls re-enter that monitor, which Java allows.
 */
package com.bellalio.videoeditor.videomaker.videoshow.util;

import com.bellalio.videoeditor.videomaker.config.AppConfigChecker;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class FileWriterUtil {
    private static FileWriterUtil instance = null;
    private String tag = "FileWriterUtil";
    /**
     * Open streams keyed by file id. Paired with fileIds, which maps a path to its id; openFile
     * updates both maps together.
     */
    private HashMap<Integer, FileOutputStream> streams = new HashMap<Integer, FileOutputStream>();
    private HashMap<String, Integer> fileIds = new HashMap<String, Integer>();
    /**
     * The last id handed out. Ids start at 1, so every method can use 0 to mean failure.
     */
    private int lastFileId = 0;
    private String filePath = null;
    /**
     * Append mode that writeFile uses when it opens a file, taken from Tools.isDebugMode. In debug
     * mode files grow across opens; otherwise each open truncates the file.
     */
    private boolean append = false;
    private final Boolean lock = false;

    static class TimeStamp {

        public static String now() {
            // A new formatter is made on each call, so no SimpleDateFormat instance is shared
            // between threads.
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            return sdfDate.format(new Date(System.currentTimeMillis()));
        }
    }

    /**
     * Created lazily without locking. The constructor is also public, so other instances with
     * their own maps can exist.
     */
    public static FileWriterUtil getInstance() {
        if (instance == null) {
            instance = new FileWriterUtil();
        }

        return instance;
    }

    public FileWriterUtil() {
        append = Tools.isDebugMode(VideoEditorApplication.getInstance());
    }

    /**
     * Reopening a path first closes and forgets its old stream, so one path never has two
     * registered streams. Returns the new id, or 0 when the parent directory or the file cannot be
     * made or the stream fails to open.
     */
    public int openFile(String path, boolean writeHeader, boolean append) {
        synchronized (lock) {
            if (fileIds.containsKey(path)) {
                int fileId = fileIds.get(path).intValue();
                if (streams.containsKey(fileId)) {
                    FileOutputStream stream = streams.get(fileId);
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    streams.remove(fileId);
                }
                fileIds.remove(path);
            }
            if (!FileUtil.makeDirs(FileUtil.getParentPath(path))) {
                return 0;
            }
            if ((FileUtil.fileExists(path) || FileUtil.createFile(path))) {
                FileOutputStream stream = null;
                try {
                    // The counter is raised before the stream opens, so a failed open uses up an
                    // id and ids can have gaps.
                    lastFileId++;
                    File file = new File(path);
                    stream = new FileOutputStream(file, append);
                    if (writeHeader) {
                        // The device summary header is written only when it is non-empty, and
                        // always before any line.
                        String header = AppConfigChecker.getDeviceSummary(null);
                        if (header != null && header.length() > 0) {
                            stream.write(header.getBytes());
                        }
                    }
                    streams.put(lastFileId, stream);
                    fileIds.put(path, lastFileId);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }
                    return 0;
                }

                return lastFileId;
            }
            return 0;
        }
    }

    public boolean writeShareFile(String fileName, String str) {
        synchronized (lock) {
            if (fileName == null) {
                fileName = "shareWriteFilePath.txt";
            }
            String filePath = FileManager.getWriteFilesDir() + fileName;
            return writeFile(filePath, str);
        }
    }

    public boolean writeFile(String path, String str) {
        synchronized (lock) {
            int fileId = 0;
            // A cached id is reused only while its file still exists. If the file was deleted,
            // openFile recreates it and writes the header again.
            if (fileIds.containsKey(path)) {
                if (FileUtil.fileExists(path)) {
                    fileId = fileIds.get(path).intValue();
                }
            }
            if (fileId == 0) {
                fileId = openFile(path, true, append);
            }
            return writeToStream(fileId, str);
        }
    }

    public boolean writeToStream(int fileId, String str) {
        synchronized (lock) {
            boolean result = false;
            LogUtil2.logInfo(tag, "FileWriterUtil write fileId:" + fileId + " [" + toString().substring(toString().indexOf("@")) + "] message:" + str);
            if (fileId > 0) {
                if (streams.containsKey(fileId)) {
                    try {
                        FileOutputStream stream = streams.get(fileId);
                        if (stream != null) {
                            // Each line becomes: timestamp, three spaces, the "@…" tail of
                            // Object.toString in brackets to tell instances apart, the text, and a
                            // newline. The method returns true only after the bytes reach a
                            // registered stream.
                            str = TimeStamp.now() + "   [" + toString().substring(toString().indexOf("@")) + "]" + str + "\n";
                            stream.write(str.getBytes());
                            result = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
    }


}
