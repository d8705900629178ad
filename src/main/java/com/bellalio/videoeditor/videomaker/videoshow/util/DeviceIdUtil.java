/*
 * Returns one device id per process, cached in a static field and kept in step between a file at
 * FileUtil.deviceIdFilePath and a DeviceIdStore. The file is read first. When it is missing, the
 * store's id is copied into it. When both are empty, a random UUID is written to the file and
 * saved in the store.
 */
package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.content.Context;

import com.bellalio.videoeditor.videomaker.videoshow.activity.DeviceIdStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceIdUtil {
    private static String deviceId = null;
    private static DeviceIdStore idStore = null;
    private static Context context = null;

    /**
     * Synchronized so that two concurrent first calls cannot both create an id. Any exception is
     * printed and the current deviceId is returned, which may be null. A null value lets the next
     * call try again.
     */
    public synchronized static String getDeviceId(Context ctx) {
        // The context is replaced on every call, but it is only used when the store is first
        // built.
        context = ctx;
        if (deviceId == null) {
            File idFile = new File(FileUtil.deviceIdFilePath);
            try {
                if (!idFile.exists()) {
                    deviceId = getIdStore().getStoredId();
                    if (deviceId != null) {
                        writeIdFile(idFile, deviceId);
                        return deviceId;
                    } else {
                        writeIdFile(idFile, null);
                        deviceId = readIdFile(idFile);
                    }
                } else {
                    deviceId = readIdFile(idFile);
                    getIdStore().saveId(deviceId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deviceId;
    }

    private static DeviceIdStore getIdStore() {
        if (idStore == null) {
            idStore = new DeviceIdStore(context);
        }
        return idStore;
    }

    private static String readIdFile(File idFile) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(idFile, "r");
        try {
            // Reads the whole file, decoded with the platform default charset.
            byte[] bytes = new byte[(int) raf.length()];
            raf.readFully(bytes);
            return new String(bytes);
        } finally {
            raf.close();
        }
    }

    private static void writeIdFile(File idFile, String id) throws IOException {
        FileUtil.createAppDirs();
        FileOutputStream out = new FileOutputStream(idFile);
        // A null id means a new random UUID is written. Only that new id is pushed to the store;
        // in the shown caller a non-null id was just read from the store.
        String uuid = id != null ? id : UUID.randomUUID().toString();
        try {
            out.write(uuid.getBytes());
        } finally {
            out.close();
        }
        if(id == null) {
            getIdStore().saveId(uuid);
        }
    }
}
