package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The storage folders the device mounts. "externalSdCard" is the first readable folder named in
 * the SECONDARY_STORAGE variable that is not the primary storage; it is absent when there is none.
 */
public class StorageVolumes {

    public static Map<String, File> getStorageLocations() {
        Map<String, File> locations = new HashMap<String, File>();
        File primary = Environment.getExternalStorageDirectory();
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null) {
            for (String path : secondary.split(File.pathSeparator)) {
                File dir = new File(path);
                if (dir.isDirectory() && dir.canRead() && !dir.equals(primary)) {
                    locations.put("externalSdCard", dir);
                    break;
                }
            }
        }
        return locations;
    }
}
