/*
 * Common base for shape renderers: each draw call pulls the current style and path from the
 * ShapeData and copies the start and end points into x1, y1, x2, y2. Subclasses call super.draw
 * first and then paint from those fields, so a subclass that skipped it would draw with stale or
 * zero coordinates.
 */
package com.bellalio.videoeditor.videomaker.videoshow.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.bellalio.videoeditor.videomaker.videoshow.drawing.Drawable2;
import com.bellalio.videoeditor.videomaker.videoshow.drawing.ShapeData;
import com.bellalio.videoeditor.videomaker.videoshow.shapestyle.ShapeStyle;

public class BaseShape implements Drawable2 {
    protected ShapeStyle style;
    Path path;
    protected ShapeData shape = null;
    protected float x1 = 0;
    protected float y1 = 0;
    protected float x2 = 0;
    protected float y2 = 0;

    BaseShape(ShapeData shape) {
        assert shape != null;
        this.shape = shape;
    }

    /**
     * Reads the current style and path from the shape data; subclasses draw afterwards.
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        style = shape.getStyle();
        path = shape.getPath();
        x1=style.startX;
        y1=style.startY;
        x2=style.endX;
        y2=style.endY;
    }


}
