/*
 * Draws the path from the shape data unchanged; the start and end points that super.draw copies
 * are not used here.
 */
package com.bellalio.videoeditor.videomaker.videoshow.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bellalio.videoeditor.videomaker.videoshow.drawing.ShapeData;

public class CurveShape extends BaseShape {

    public CurveShape(ShapeData shape) {
        super(shape);
    }
    
    @Override
    public void draw(Canvas canvas, Paint paint) {
      super.draw(canvas,paint );  
        canvas.drawPath(path, paint);
    }

    @Override
    public String toString() {
        return "curv";
    }
}
