package com.bellalio.videoeditor.videomaker.videoshow.util;

import java.io.File;
import java.util.Locale;

/**
 * Checks on audio files picked as music.
 */
public class AudioFileUtil {

    private static final String[] SUPPORTED_EXTENSIONS = {
            ".mp3", ".aac", ".m4a", ".wav", ".ogg", ".amr", ".flac", ".3gp", ".mp4"
    };

    /**
     * A non-empty file at the path.
     */
    public static boolean fileExists(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /**
     * An extension Android's media player decodes.
     */
    public static boolean isSupportedFormat(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        for (String extension : SUPPORTED_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
