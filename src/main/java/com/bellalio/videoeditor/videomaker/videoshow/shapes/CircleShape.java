/*
 * Draws a circle whose diameter is the drag segment. For (0,0) to (60,80) the centre is (30,40)
 * and the radius is half of 100, i.e. 50. A null canvas or paint skips drawing.
 */
package com.bellalio.videoeditor.videomaker.videoshow.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bellalio.videoeditor.videomaker.videoshow.drawing.ShapeData;

public class CircleShape extends BaseShape {
    public CircleShape(ShapeData shape) {
        super(shape);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if(canvas==null||paint==null)
        	return;
    	
    	super.draw(canvas,paint );
        canvas.drawCircle((x1 + x2) / 2, (y1 + y2) / 2, (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2)) / 2, paint);
    }

    @Override
    public String toString() {
        return " circle";
    }
}
