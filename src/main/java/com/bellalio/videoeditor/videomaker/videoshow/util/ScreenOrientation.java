package com.bellalio.videoeditor.videomaker.videoshow.util;

/**
 * How the device is held, as the camera screen turns its controls: LANDSCAPE is turned right
 * (270 degrees), LANDSCAPE_REVERSE turned left (90 degrees).
 */
public enum ScreenOrientation {
    PORTRAIT,
    LANDSCAPE,
    LANDSCAPE_REVERSE
}
