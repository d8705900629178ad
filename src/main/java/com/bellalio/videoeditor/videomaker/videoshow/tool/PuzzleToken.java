package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;

/**
 * One cell placed on FreePuzzleView, such as a text. The cell is cellWidth x cellHeight in its
 * own coordinates and the matrix maps it onto the view. startTime and endTime are the
 * milliseconds in which the cell is shown.
 */
public class PuzzleToken {

    public interface OnInitCellListener {
        void onInitCell(float[] values, Matrix m);
    }

    public interface OnMatrixChangeListener {
        void onMatrixChanged(float[] matrixValues, Matrix matrix);
    }

    public int id;
    public int type;
    public int effectMode;
    public int startTime;
    public int endTime;

    /**
     * Current rotation of the cell in degrees, and the rotation it had when it was set up.
     */
    public float rotation;
    public float initRotation;
    /**
     * While true, initRotation is taken from the matrix when the cell is set up.
     */
    public boolean autoRotate = true;

    public String title;
    public int highlightLines;

    private final Matrix matrix = new Matrix();
    private float cellWidth;
    private float cellHeight;
    private final PointF offset = new PointF();

    private Typeface typeface;
    private String fontType;
    private int textColor;
    private float textSize;

    private boolean active = true;
    private boolean selected;
    private boolean initializing = true;
    private boolean matrixSet;

    private OnInitCellListener onInitCellListener;
    private OnMatrixChangeListener onMatrixChangeListener;

    public PuzzleToken(String title, int type, int effectMode, float cellWidth, float cellHeight) {
        this.title = title;
        this.type = type;
        this.effectMode = effectMode;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        highlightLines = title == null ? 0 : title.split("\n", -1).length;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix m) {
        matrix.set(m);
        matrixSet = true;
        rotation = rotationOf(matrix);
    }

    boolean isMatrixSet() {
        return matrixSet;
    }

    /**
     * Middle of the cell in view coordinates.
     */
    public PointF getCenter() {
        float[] pts = {cellWidth / 2f, cellHeight / 2f};
        matrix.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    /**
     * Size of the cell on the view under m.
     */
    public PointF getCellSize(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        float sx = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
        float sy = (float) Math.hypot(v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y]);
        return new PointF(cellWidth * sx, cellHeight * sy);
    }

    public PointF getCellSize() {
        return getCellSize(matrix);
    }

    float getCellWidth() {
        return cellWidth;
    }

    float getCellHeight() {
        return cellHeight;
    }

    void setCellSize(float width, float height) {
        cellWidth = width;
        cellHeight = height;
    }

    public void setFont(Typeface typeface, String fontType) {
        this.typeface = typeface;
        this.fontType = fontType;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTokenId(int id) {
        this.id = id;
    }

    public void setTimeRange(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public boolean isShownAt(int msec) {
        return msec >= startTime && msec < endTime;
    }

    public void setOffset(float x, float y) {
        offset.set(x, y);
    }

    public PointF getOffset() {
        return new PointF(offset.x, offset.y);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * True asks the view to set the cell up again, and to tell the listeners, at its next draw.
     */
    public void setInitializing(boolean initializing) {
        this.initializing = initializing;
    }

    boolean isInitializing() {
        return initializing;
    }

    public void setOnInitCellListener(OnInitCellListener listener) {
        onInitCellListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangeListener listener) {
        onMatrixChangeListener = listener;
    }

    /**
     * True when the view point (x, y) lies inside the cell.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] pts = {x, y};
        inverse.mapPoints(pts);
        return pts[0] >= 0 && pts[0] <= cellWidth && pts[1] >= 0 && pts[1] <= cellHeight;
    }

    /**
     * The four corners on the view: top left, top right, bottom right, bottom left.
     */
    float[] getCorners() {
        float[] pts = {0, 0, cellWidth, 0, cellWidth, cellHeight, 0, cellHeight};
        matrix.mapPoints(pts);
        return pts;
    }

    /**
     * Moves the cell so that its middle lies at (x, y).
     */
    public void moveCenterTo(float x, float y) {
        PointF c = getCenter();
        matrix.postTranslate(x - c.x, y - c.y);
        offset.set(x, y);
    }

    /**
     * Puts the cell at (x, y) at scale sx, sy and rotation degrees.
     */
    void setTransform(float x, float y, float sx, float sy, float degrees) {
        matrix.reset();
        matrix.postTranslate(-cellWidth / 2f, -cellHeight / 2f);
        matrix.postScale(sx, sy);
        matrix.postRotate(degrees);
        matrix.postTranslate(x, y);
        rotation = degrees;
        offset.set(x, y);
    }

    void updateRotation() {
        rotation = rotationOf(matrix);
    }

    /**
     * Called by the view the first time it lays the cell out, and again after
     * setInitializing(true).
     */
    void initCell() {
        if (autoRotate) {
            initRotation = rotation;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        if (onInitCellListener != null) {
            onInitCellListener.onInitCell(values, matrix);
        }
        if (onMatrixChangeListener != null) {
            onMatrixChangeListener.onMatrixChanged(values, matrix);
        }
    }

    static float rotationOf(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }
}
