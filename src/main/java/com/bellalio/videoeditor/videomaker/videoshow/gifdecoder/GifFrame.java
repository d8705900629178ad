package com.bellalio.videoeditor.videomaker.videoshow.gifdecoder;

import android.graphics.Bitmap;

/**
 * One decoded GIF frame: the whole picture as it looks at that frame (earlier frames already
 * composed in) and how long it stays, in ms.
 */
public class GifFrame {

    public Bitmap bitmap;

    public int delay;

    public GifFrame(Bitmap bitmap, int delay) {
        this.bitmap = bitmap;
        this.delay = delay;
    }
}
