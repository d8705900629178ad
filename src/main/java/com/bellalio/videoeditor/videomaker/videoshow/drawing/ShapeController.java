/*
 * Touch-driven shape contract: down, move and up events shape it, draw renders it, and isFinished
 * reports completion.
 */
package com.bellalio.videoeditor.videomaker.videoshow.drawing;

import android.graphics.Canvas;

public interface ShapeController {
    void onTouchDown(float x, float y);

    void draw(Canvas canvas);

    void onTouchMove(float x, float y);

    void onTouchUp(float x, float y);

    boolean isFinished();
}
