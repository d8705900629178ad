/*
 * Callbacks marking the start and end of a shape operation.
 */
package com.bellalio.videoeditor.videomaker.videoshow.drawing;

public interface ShapeListener {
    void onStart();
    void onEnd();
}
