/*
 * Draws an ellipse inscribed in the box spanned by the start and end points; one RectF is kept and
 * overwritten on every draw instead of a new one being allocated.
 */
package com.bellalio.videoeditor.videomaker.videoshow.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bellalio.videoeditor.videomaker.videoshow.drawing.ShapeData;

public class OvalShape extends BaseShape {
    RectF bounds = new RectF();

    public OvalShape(ShapeData shape) {
        super(shape);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
    	super.draw(canvas,paint );
        bounds.set(x1, y1, x2, y2);
        canvas.drawOval(bounds, paint);
    }

    @Override
    public String toString() {
        return " oval";
    }
    
}
