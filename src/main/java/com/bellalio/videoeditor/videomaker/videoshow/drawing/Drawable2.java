/*
 * Contract for anything that renders itself onto a Canvas using a caller-supplied Paint.
 */
package com.bellalio.videoeditor.videomaker.videoshow.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface Drawable2 {
    void draw(Canvas canvas, Paint paint);
}
