// Stand-in for the video engine's helper class (an outside native library that no registry serves). Its
// time formatting and format checks do their real work here.
package org.stagex.danmaku.helper;

import java.util.Locale;

public class SystemUtility {

    /** Video file extensions the editor opens. */
    private static final String[] SUPPORTED_VIDEO_EXTENSIONS = {
            "mp4", "3gp", "3g2", "3gpp", "m4v", "mov", "mkv", "webm", "ts", "mpg", "mpeg", "avi", "flv"
    };

    /** "mm:ss.S" with tenths of a second, e.g. 65300 ms gives "01:05.3". */
    public static String getTimeMinSecFormt(int ms) {
        if (ms < 0) {
            ms = 0;
        }
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d.%d", seconds / 60, seconds % 60, (ms % 1000) / 100);
    }

    /** "mm:ss" with whole seconds, e.g. 65300 ms gives "01:05". */
    public static String getTimeMinSecNoMilliFormt(int ms) {
        if (ms < 0) {
            ms = 0;
        }
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * True when the name's extension (the part after the last '.', or the whole name without one)
     * is a video format the editor opens, in any case. Example: "a.MP4" and "mp4" both give true.
     */
    public static boolean isSupVideoFormatPont(String name) {
        if (name == null) {
            return false;
        }
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (String supported : SUPPORTED_VIDEO_EXTENSIONS) {
            if (supported.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the file has a supported extension and its video info (from
     * Tools.getVideoRealWidthHeight: width, height, ...) shows a picture the encoder can take.
     */
    public static boolean isSupportVideoEnFormat(String path, int[] videoInfo) {
        return isSupVideoFormatPont(path) && videoInfo != null && videoInfo.length >= 2
                && videoInfo[0] > 0 && videoInfo[1] > 0;
    }
}
