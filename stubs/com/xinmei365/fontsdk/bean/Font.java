// Stand-in for the Xinmei font SDK (com.xinmei365.fontsdk, not served by any registry here): a small working
// replacement that serves fonts from local folders (see FontCenter) instead of the SDK's font server.
package com.xinmei365.fontsdk.bean;

import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;

import java.io.File;

/**
 * A font file. Its id and name are the file name without the extension; its local path is where it is
 * (or will be, once downloaded) in the local fonts folder.
 */
public class Font {
    private final String fontIdNo;
    private final File localFile;
    private final File storeFile;

    /** A font in the local folder (localFile) or in the store (storeFile, fetched to localFile). */
    public Font(File localFile, File storeFile) {
        String fileName = localFile.getName();
        int dot = fileName.lastIndexOf('.');
        this.fontIdNo = dot > 0 ? fileName.substring(0, dot) : fileName;
        this.localFile = localFile;
        this.storeFile = storeFile;
    }

    public String getFontIdNo() {
        return fontIdNo;
    }

    public String getFontName() {
        return fontIdNo;
    }

    public String getFontLocalPath() {
        return localFile.getAbsolutePath();
    }

    /** The store's copy of the font, or null for a font only found in the local folder. */
    public File getStoreFile() {
        return storeFile;
    }

    public boolean isLocalFont() {
        return localFile.isFile();
    }

    public FontStatus getFontState() {
        return isLocalFont() ? FontStatus.LOCAL : FontCenter.getInstance().getDownloadState(this);
    }

    /** Loads the font's typeface from the local file; answers at once, on the calling thread. */
    public void getTypeface(FontTypefaceCallBack callBack) {
        FontCenter.loadTypeface(this, localFile, callBack);
    }

    /** The typeface to show the font's name in: the font itself. */
    public void getPreviewTypeface(FontTypefaceCallBack callBack) {
        getTypeface(callBack);
    }

    /** Removes the font from the device. */
    public boolean delete() {
        return localFile.delete();
    }
}
