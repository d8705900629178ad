/*
 * Draws a straight segment from the drag's start point to its end point, after super.draw
 * refreshes both from the style.
 */
package com.bellalio.videoeditor.videomaker.videoshow.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bellalio.videoeditor.videomaker.videoshow.drawing.ShapeData;

public class LineShape extends BaseShape {

    public LineShape(ShapeData shape) {
        super(shape);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas,paint );
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    @Override
    public String toString() {
        return " line";
    }

}
