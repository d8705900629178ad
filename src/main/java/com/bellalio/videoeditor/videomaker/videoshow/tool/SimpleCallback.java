package com.bellalio.videoeditor.videomaker.videoshow.tool;

/**
 * A callback with nothing to implement; holders make an empty anonymous one.
 */
public interface SimpleCallback {
}
