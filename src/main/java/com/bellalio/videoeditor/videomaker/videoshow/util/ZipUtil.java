/*
 * Packs a file or folder tree into a zip archive and extracts an archive into a folder, moving
 * bytes through one shared copy loop with an 8 KB buffer. zip walks folders recursively through
 * addFolder, which calls addFile to write one entry per regular file. unzip reads entries in order
 * and writes each one to a canonical path checked against the destination root. Both close their
 * streams in finally blocks, so a failed read or write still releases the archive file.
 */
package com.bellalio.videoeditor.videomaker.videoshow.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder (or one file) into a zip, and unpacks a zip into a folder.
 */
public class ZipUtil {

    /**
     * Writes srcPath into the zip at zipPath. A folder is packed with its contents, named relative
     * to the folder; a single file under its own name.
     */
    public static void zip(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)));
        try {
            if (src.isDirectory()) {
                // An empty prefix names entries relative to the folder: for a folder src holding
                // a/b.txt, the entry is a/b.txt, without src.
                addFolder(out, src, "");
            } else {
                addFile(out, src, src.getName());
            }
        } finally {
            out.close();
        }
    }

    private static void addFolder(ZipOutputStream out, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        // listFiles returns null when a folder can't be listed, and such a folder adds no entries
        // instead of failing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Only files become entries, so an empty subfolder leaves nothing in the zip.
                addFolder(out, file, prefix + file.getName() + "/");
            } else {
                addFile(out, file, prefix + file.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    /**
     * Unpacks the zip at zipPath into destDir (created when missing), keeping the entries' folders.
     * An entry whose name leads outside destDir is skipped.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        // The trailing separator stops a sibling such as /data/out2 from passing the prefix check
        // for /data/out.
        String destRoot = dest.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dest, entry.getName());
                // Canonical paths resolve "..", so an entry named ../x resolves outside destRoot
                // and is skipped.
                if (!target.getCanonicalPath().startsWith(destRoot)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // this copy writes exactly one entry's bytes.
                    copy(in, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
