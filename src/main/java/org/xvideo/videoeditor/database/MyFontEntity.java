package org.xvideo.videoeditor.database;

import android.graphics.Typeface;

/**
 * A loaded font and its name, kept in the application's font cache.
 */
public class MyFontEntity {
    public Typeface typeface;
    public String fontName;

    public MyFontEntity(Typeface typeface, String fontName) {
        this.typeface = typeface;
        this.fontName = fontName;
    }
}
