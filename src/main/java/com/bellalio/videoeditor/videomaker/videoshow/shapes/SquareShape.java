/*
 * Draws a square anchored at the start point whose side is the shorter of the horizontal and
 * vertical drag spans, extending toward the end point.
 */
package com.bellalio.videoeditor.videomaker.videoshow.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bellalio.videoeditor.videomaker.videoshow.drawing.ShapeData;

public class SquareShape extends BaseShape {
    public SquareShape(ShapeData shape) {
        super(shape);
    }

   @Override
   public void draw(Canvas canvas, Paint paint) {
	   super.draw(canvas,paint );
        // Same-sign deltas (down-right or up-left) add the signed shorter delta directly;
        // otherwise it is negated so the square still grows toward the end point. Example: (0,0)
        // to (100,40) draws (0,0)-(40,40); a zero delta on either axis yields a zero-size
        // rectangle.
        if ((y2 > y1 && x2 > x1) || ((y2 < y1) && (x2 < x1))) {

            if ((Math.abs(x2 - x1) > Math.abs(y2 - y1))) {
                canvas.drawRect(x1, y1, x1 + (y2 - y1), y2, paint);
            } else {
                canvas.drawRect(x1, y1, x2, y1 + (x2 - x1), paint);
            }

        } else {
            if ((Math.abs(x2 - x1) > Math.abs(y2 - y1))) {
                canvas.drawRect(x1, y1, x1 + (y1 - y2), y2, paint);
            } else {
                canvas.drawRect(x1, y1, x2, y1 + (x1 - x2), paint);
            }

        }
    }

    @Override
    public String toString() {
        return "Square";
    }
    
}
