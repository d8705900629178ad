/*
 * Draws an axis-aligned rectangle with the start and end points as opposite corners, refreshed
 * from the style by super.draw on each call.
 */
package com.bellalio.videoeditor.videomaker.videoshow.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bellalio.videoeditor.videomaker.videoshow.drawing.ShapeData;

public class RectangleShape extends BaseShape {
    public RectangleShape(ShapeData shape) {
        super(shape);
    }
    
    @Override
    public void draw(Canvas canvas, Paint paint) {
       super.draw(canvas,paint );
       canvas.drawRect(x1, y1, x2, y2, paint);
    }

    @Override
    public String toString() {
        return "rectangle";
    }
}
