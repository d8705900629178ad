/*
 * Draws a ten-vertex star outline fitted to the box between the start and end points, each vertex
 * placed at fixed fractions of the box width and height. For a box from (0,0) to (100,100) the
 * path starts at the top centre (50,0), reaches the right edge at (100,36.3) and the bottom at
 * (86.327,100), then returns to (50,0) and closes.
 */
package com.bellalio.videoeditor.videomaker.videoshow.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.bellalio.videoeditor.videomaker.videoshow.drawing.ShapeData;

public class StarShape extends BaseShape {
    public StarShape(ShapeData shape) {
        super(shape);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas,paint );
        float width = x2 - x1;
        float height = y2 - y1;
        Path path = new Path();
        path.moveTo(x1 + width / 2, y1);
        path.lineTo(x1 + width * 0.61803f, y1 + height * 0.363f);
        path.lineTo(x2, y1 + height * 0.363f);
        path.lineTo(x1 + width * 0.691f, y1 + height * 0.58778f);
        path.lineTo(x1 + width * 0.86327f, y2);
        path.lineTo(x1 + width / 2, y1 + height * 0.736f);
        path.lineTo(x1 + width * 0.1367f, y2);
        path.lineTo(x1 + width * 0.309f, y1 + height * 0.58778f);
        path.lineTo(x1, y1 + height * 0.363f);
        path.lineTo(x1 + width * 0.38197f, y1 + height * 0.363f);
        path.lineTo(x1 + width / 2, y1);
        path.close();
        canvas.drawPath(path, paint);
           }
}
