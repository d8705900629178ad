package com.bellalio.videoeditor.videomaker.videoshow.util;

import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Checks that the current storage root can be written.
 */
public class StorageChecker {

    /**
     * Writes and deletes a probe file in the storage root. On failure the error message (for
     * example one containing "EACCES") is added to errors and false is returned.
     */
    public static boolean checkStorage(List<String> errors) {
        File probe = new File(FileManager.getStorageRoot(), ".storage_check");
        try {
            FileOutputStream out = new FileOutputStream(probe);
            try {
                out.write(0);
            } finally {
                out.close();
            }
            probe.delete();
            return true;
        } catch (Exception e) {
            errors.add(String.valueOf(e.getMessage()));
            return false;
        }
    }
}
