package com.bellalio.videoeditor.videomaker.videoshow.control;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Tells the media store about a new or changed file, so that galleries show it: creating one
 * starts the scan, and the connection closes when the scan is done.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection connection;
    private final File file;

    public MediaScanner(Context context, File file) {
        this.file = file;
        this.connection = new MediaScannerConnection(context.getApplicationContext(), this);
        this.connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
