package com.bellalio.videoeditor.videomaker.videoshow.common;

import android.graphics.Color;

/**
 * Colours of the drawing pad.
 */
public class PaintColors {
    public static final int DEFAULT_COLOR = Color.BLACK;
}
