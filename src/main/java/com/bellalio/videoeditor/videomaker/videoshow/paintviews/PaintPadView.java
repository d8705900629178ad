/*
 * A drawing surface of fixed size. Each touch gesture from ACTION_DOWN to ACTION_UP or
 * ACTION_CANCEL becomes one Painter. A Painter holds a Path, a ShapeStyle with start and end
 * points, and a Paint fixed from the tool, colour and size current at touch down; a Drawable2
 * chosen by tool type renders it. After every touch event and every undo or redo, redrawStrokes
 * clears the transparent stroke bitmap and replays each stroke on the undo stack plus the one in
 * progress. onDraw and getSnapShoot then layer the background colour, the optional background
 * bitmap and that stroke bitmap. Finishing a stroke pushes it on the undo stack and empties the
 * redo stack.
 */
package com.bellalio.videoeditor.videomaker.videoshow.paintviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.bellalio.videoeditor.videomaker.videoshow.drawing.Drawable2;
import com.bellalio.videoeditor.videomaker.videoshow.drawing.ShapeController;
import com.bellalio.videoeditor.videomaker.videoshow.drawing.ShapeData;
import com.bellalio.videoeditor.videomaker.videoshow.drawing.ShapeListener;
import com.bellalio.videoeditor.videomaker.videoshow.shapes.CircleShape;
import com.bellalio.videoeditor.videomaker.videoshow.shapes.CurveShape;
import com.bellalio.videoeditor.videomaker.videoshow.shapes.LineShape;
import com.bellalio.videoeditor.videomaker.videoshow.shapes.OvalShape;
import com.bellalio.videoeditor.videomaker.videoshow.shapes.RectangleShape;
import com.bellalio.videoeditor.videomaker.videoshow.shapes.SquareShape;
import com.bellalio.videoeditor.videomaker.videoshow.shapes.StarShape;
import com.bellalio.videoeditor.videomaker.videoshow.shapestyle.ShapeStyle;

import java.util.ArrayList;

/**
 * Drawing pad of a fixed size. Each touch from down to up adds one stroke: a free pen line, an
 * eraser line, or one of the shapes, drawn by the classes in shapes. Strokes sit on their own
 * layer over the background colour and bitmap, so the eraser only takes strokes away. Undo and
 * redo move whole strokes between two stacks.
 */
public class PaintPadView extends View {

    /**
     * Tool ids for setCurrentPainterType; in createPainter any other value falls back to a free
     * pen curve, like PAINTER_PEN.
     */
    public static final int PAINTER_PEN = 1;
    public static final int PAINTER_ERASER = 2;
    public static final int PAINTER_LINE = 3;
    public static final int PAINTER_RECTANGLE = 4;
    public static final int PAINTER_SQUARE = 5;
    public static final int PAINTER_CIRCLE = 6;
    public static final int PAINTER_OVAL = 7;
    public static final int PAINTER_STAR = 8;

    /**
     * One stroke: its points, its paint and the shape that draws it.
     */
    private static class Painter implements ShapeController, ShapeData {
        /**
         * The Painter is passed to its shape's constructor as both ShapeController and ShapeData.
         * style keeps the gesture's first and latest points, and path keeps the smoothed trail.
         */
        private final ShapeStyle style = new ShapeStyle();
        private final Path path = new Path();
        private final Paint paint;
        private Drawable2 drawer;
        private boolean finished;
        /**
         * The previous touch point, used as the control point of the next quadratic segment.
         */
        private float lastX;
        private float lastY;

        Painter(Paint paint) {
            this.paint = paint;
        }

        @Override
        public void setDrawer(Drawable2 drawer) {
            this.drawer = drawer;
        }

        @Override
        public ShapeStyle getStyle() {
            return style;
        }

        @Override
        public Path getPath() {
            return path;
        }

        @Override
        public void onTouchDown(float x, float y) {
            // Start and end both begin at the down point, so the stroke spans no area until a move
            // arrives.
            style.startX = style.endX = x;
            style.startY = style.endY = y;
            path.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        @Override
        public void onTouchMove(float x, float y) {
            style.endX = x;
            style.endY = y;
            // Curves through the previous point as control to the midpoint between it and the new
            // point, which smooths the trail; e.g. last (0,0) and new (10,0) add a segment ending
            // at (5,0).
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }

        @Override
        public void onTouchUp(float x, float y) {
            style.endX = x;
            style.endY = y;
            // The path stops at the last midpoint, so this line carries it on to the lift point.
            path.lineTo(x, y);
            finished = true;
        }

        @Override
        public void draw(Canvas canvas) {
            // createPainter sets a drawer in every branch of its switch, so this check only
            // matters for a Painter built some other way.
            if (drawer != null) {
                drawer.draw(canvas, paint);
            }
        }

        @Override
        public boolean isFinished() {
            return finished;
        }
    }

    /**
     * Width and height are clamped to at least 1 because Bitmap.createBitmap rejects zero sizes;
     * onMeasure reports them whatever the parent's spec asks for.
     */
    private final int width;
    private final int height;
    /**
     * Strokes live on this transparent layer, so the eraser's CLEAR mode wipes only strokes and
     * never the background colour or bitmap.
     */
    private final Bitmap strokeLayer;
    private final Canvas strokeCanvas;
    private Bitmap backgroundBitmap;
    private int backgroundColor = Color.WHITE;

    /**
     * Finished strokes in drawing order; the last entry is the one undo takes.
     */
    private final ArrayList<Painter> undoStack = new ArrayList<Painter>();
    private final ArrayList<Painter> redoStack = new ArrayList<Painter>();
    /**
     * The stroke being drawn, non-null only between a down and the following up or cancel.
     */
    private Painter current;

    private int painterType = PAINTER_PEN;
    private int penColor = Color.BLACK;
    private int penSize = 18;
    private int eraserSize = 40;
    private ShapeListener callBack;

    public PaintPadView(Context context, int width, int height) {
        super(context);
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        strokeLayer = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeLayer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    /**
     * Pen settings are read only by createPainter, so a change applies from the next stroke;
     * strokes already drawn keep their own Paint.
     */
    public void setPenColor(int color) {
        penColor = color;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenSize(int size) {
        penSize = size;
    }

    public void setEraserSize(int size) {
        eraserSize = size;
    }

    public void setCurrentPainterType(int type) {
        painterType = type;
    }

    public int getCurrentPainter() {
        return painterType;
    }

    public void setBackGroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public int getBackGroundColor() {
        return backgroundColor;
    }

    /**
     * Shows bitmap under the strokes, scaled to w x h.
     */
    public void setBackgroundBitmap(Bitmap bitmap, int w, int h) {
        // w and h are clamped to 1 because createScaledBitmap needs positive sizes. A bitmap
        // already w x h is kept as it is. It is drawn at 0,0 with no further scaling, so any part
        // beyond the pad's size is cut off.
        if (bitmap == null) {
            backgroundBitmap = null;
        } else if (bitmap.getWidth() == w && bitmap.getHeight() == h) {
            backgroundBitmap = bitmap;
        } else {
            backgroundBitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, w), Math.max(1, h), true);
        }
        invalidate();
    }

    public void setCallBack(ShapeListener listener) {
        callBack = listener;
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    /**
     * Undo moves the newest stroke to redo and redo moves it back. Both rebuild the layer from
     * scratch, because pixels that were erased or painted over can only come back by replaying the
     * strokes.
     */
    public void undo() {
        if (canUndo()) {
            redoStack.add(undoStack.remove(undoStack.size() - 1));
            redrawStrokes();
        }
    }

    public void redo() {
        if (canRedo()) {
            undoStack.add(redoStack.remove(redoStack.size() - 1));
            redrawStrokes();
        }
    }

    /**
     * The picture as it is shown: background colour, background bitmap and strokes.
     */
    public Bitmap getSnapShoot() {
        // A new bitmap on each call, drawn the same way as onDraw.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawPicture(new Canvas(bitmap));
        return bitmap;
    }

    private Painter createPainter() {
        // A fresh Paint per stroke, so later colour or size changes leave earlier strokes alone.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(penColor);
        paint.setStrokeWidth(penSize);
        Painter painter = new Painter(paint);
        switch (painterType) {
            case PAINTER_ERASER:
                // The eraser overrides the pen width with eraserSize. CLEAR makes the pixels under
                // the stroke transparent on the stroke layer, so the pen colour set above has no
                // visible effect.
                paint.setStrokeWidth(eraserSize);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                painter.setDrawer(new CurveShape(painter));
                break;
            case PAINTER_LINE:
                painter.setDrawer(new LineShape(painter));
                break;
            case PAINTER_RECTANGLE:
                painter.setDrawer(new RectangleShape(painter));
                break;
            case PAINTER_SQUARE:
                painter.setDrawer(new SquareShape(painter));
                break;
            case PAINTER_CIRCLE:
                painter.setDrawer(new CircleShape(painter));
                break;
            case PAINTER_OVAL:
                painter.setDrawer(new OvalShape(painter));
                break;
            case PAINTER_STAR:
                painter.setDrawer(new StarShape(painter));
                break;
            default:
                painter.setDrawer(new CurveShape(painter));
                break;
        }
        return painter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only down, move and up or cancel are handled; other actions, such as extra pointers,
        // fall to default but still cause a redraw. getX and getY read the first pointer.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new down replaces any stroke still in progress, which is dropped without being
                // pushed.
                current = createPainter();
                current.onTouchDown(x, y);
                if (callBack != null) {
                    callBack.onStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.onTouchMove(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is treated like up, so the stroke is kept.
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    current.onTouchUp(x, y);
                    undoStack.add(current);
                    // A new stroke clears redo, so redo can only restore strokes undone since the
                    // last stroke was drawn.
                    redoStack.clear();
                    current = null;
                    if (callBack != null) {
                        callBack.onEnd();
                    }
                }
                break;
            default:
                break;
        }
        // Every event, each move included, replays all strokes, so the cost grows with the number
        // of strokes.
        redrawStrokes();
        return true;
    }

    private void redrawStrokes() {
        // Clearing to transparent first makes undone strokes vanish, and each eraser stroke erases
        // only the strokes replayed before it.
        strokeLayer.eraseColor(Color.TRANSPARENT);
        for (Painter painter : undoStack) {
            painter.draw(strokeCanvas);
        }
        if (current != null) {
            current.draw(strokeCanvas);
        }
        invalidate();
    }

    private void drawPicture(Canvas canvas) {
        // SRC replaces every pixel with the background colour, so whatever the canvas held before,
        // such as the transparent pixels of a new snapshot bitmap, is overwritten.
        canvas.drawColor(backgroundColor, PorterDuff.Mode.SRC);
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        }
        // Strokes go last, on top of both backgrounds.
        canvas.drawBitmap(strokeLayer, 0, 0, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPicture(canvas);
    }
}
