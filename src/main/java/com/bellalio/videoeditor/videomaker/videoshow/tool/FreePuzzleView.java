/*
 * Keeps named lists of tokens, one list current at a time, and paints only the dashed outlines of
 * its tokens and the handles of the selected one, not the texts or stickers. A press is hit-tested
 * on ACTION_DOWN in this order: delete handle, drag-path point, scale/rotate handle, body. Later
 * events follow that choice. Each move rebuilds the selected token's matrix from a copy taken at
 * the press, so scale and angle are totals since the press. The listener hears of the press, each
 * move, the end of a transform and a plain tap, and callers can also set the selected token's
 * size, middle, scale and rotation.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Overlay on the preview on which texts and stickers are placed as PuzzleTokens. The selected
 * token shows its frame with three handles: delete at the top left, the drag-path point at the
 * bottom left and scale/rotate at the bottom right. Dragging inside the frame moves the token.
 */
public class FreePuzzleView extends View {

    /**
     * Every callback comes from onTouchEvent or resetSelection, so on the thread that delivers
     * touches, and none is made while no listener is set.
     */
    public interface PuzzleListener {
        /**
         * actionCode 1 is a move, 3 a scale or rotation. Scales are relative to the start of the
         * gesture; point, posX and posY give the middle of the cell.
         */
        void onMatrixChanged(int actionCode, Matrix matrix, float last_scale_sx, float last_scale_sy, float scale_sx, float scale_sy, float rotation, float[] point, float posX, float posY, float rotationChange, double radius, float deltaX, boolean editable);

        /**
         * Called on up or cancel after a press that started a move or scale/rotate, unless the
         * delete handle was pressed. Both edit scales get the gesture's total scale (1 for a
         * move), the true transform gets the token's middle, and isUpDate is false when no move
         * event came between press and release.
         */
        void onTransformEnd(int actionCode, Matrix matrix, float editScaleTransformX, float editScaleTransformY, float rotationChange, float trueTransformX, float trueTransformY, boolean isEditable, boolean isUpDate);

        /**
         * Called right after onSelectedChanged when a press lands on the scale/rotate handle or
         * inside the body, with the current drag-path flag.
         */
        void onDragStart(boolean editable);

        /**
         * Called when a move or scale/rotate gesture begins on the token that is already selected;
         * no touch here changes which token is selected.
         */
        void onSelectedChanged();

        /**
         * Called on up or cancel when the delete handle was not pressed and no move changed a
         * token, which includes presses with no token selected or outside every token.
         */
        void onTouchUp();

        /**
         * Called first on every press, before any hit test, even with no token selected or with
         * the handles hidden.
         */
        void onTouchDownAt(float x, float y);

        /**
         * Called when the drag-path point toggles the flag, and from resetSelection only when the
         * flag was on.
         */
        void onDragSelectChanged(boolean editable);
    }

    public interface OnTokenDeleteListener {
        /**
         * Called on ACTION_UP when both the press and the release are near the delete handle; the
         * view does not remove the token, so the listener must call removeToken.
         */
        void onTokenDelete(PuzzleToken token);
    }

    /**
     * The tokens of one kind, with the one being edited.
     */
    public class TokenList {
        /**
         * Kept in the order of adding; findToken and findTokenAt treat later tokens as lying on
         * top.
         */
        private final ArrayList<PuzzleToken> tokens = new ArrayList<PuzzleToken>();
        /**
         * Null when nothing is selected; after setSelected it is the only token in this list whose
         * selected and active flags are set.
         */
        private PuzzleToken selected;

        public PuzzleToken getSelectedToken() {
            return selected;
        }

        /**
         * Makes the token of this type and id the one being edited.
         */
        public void selectToken(int type, int id) {
            // No break, so among tokens with the same type and id the last one wins; when none
            // match, found stays null and every token is deselected.
            PuzzleToken found = null;
            for (PuzzleToken token : tokens) {
                if (token.type == type && token.id == id) {
                    found = token;
                }
            }
            setSelected(found);
            invalidate();
        }

        void setSelected(PuzzleToken token) {
            // Clears the flags of every other token in this list, so at most one is selected here;
            // other lists keep their own selections.
            for (PuzzleToken t : tokens) {
                t.setSelected(t == token);
                t.setActive(t == token);
            }
            selected = token;
        }

        void add(PuzzleToken token) {
            // Adding also selects the new token, so editing always moves to the newest one.
            tokens.add(token);
            setSelected(token);
        }

        public void removeToken(PuzzleToken token) {
            // Removes the first equal entry only and tells no listener; the invalidate below is
            // the outer view's.
            tokens.remove(token);
            if (selected == token) {
                selected = null;
            }
            invalidate();
        }

        /**
         * The token of this type shown at msec; the selected one when it is among them, else the
         * last added.
         */
        public PuzzleToken findToken(int type, int msec) {
            // Example: tokens A, B and C of the type all shown at msec, with B selected, return B
            // at once; with none of them selected, the loop ends on C.
            PuzzleToken found = null;
            for (PuzzleToken token : tokens) {
                if (token.type == type && token.isShownAt(msec)) {
                    if (token == selected) {
                        return token;
                    }
                    found = token;
                }
            }
            return found;
        }

        /**
         * The token of this type shown at msec under the point (x, y). The token with currentId
         * wins when it is under the point; otherwise the topmost, that is the last added.
         */
        public PuzzleToken findTokenAt(int type, int currentId, int msec, float x, float y) {
            // Example: A and C lie under the point and C is last; with currentId equal to A's id,
            // A is returned, otherwise C.
            PuzzleToken found = null;
            for (PuzzleToken token : tokens) {
                if (token.type == type && token.isShownAt(msec) && token.contains(x, y)) {
                    if (token.id == currentId) {
                        return token;
                    }
                    found = token;
                }
            }
            return found;
        }

        ArrayList<PuzzleToken> getTokens() {
            // The live list, not a copy; onDraw, onSizeChanged and release iterate or clear it
            // directly.
            return tokens;
        }
    }

    /**
     * Middle of the view, and the last middle any instance had.
     */
    public static float centerTmpX;
    /**
     * Static, so written by onSizeChanged of any instance and read as the last middle any of them
     * had.
     */
    public static float centerTmpY;
    /**
     * Set to the middle of the view by onSizeChanged, or to a given point by setCellCenter when
     * nothing is selected; addTextToken places new tokens here.
     */
    public float centerX;
    public float centerY;

    /**
     * Rotation in degrees of the gesture in progress.
     */
    public float rotateAngle;

    /**
     * These values are sent as the listener's actionCode, so they must keep matching the codes in
     * PuzzleListener's comment.
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_MOVE = 1;
    private static final int ACTION_ROTATE = 3;

    /**
     * Keyed by the name given to setTokenList; each list keeps its own tokens and its own
     * selection.
     */
    private final HashMap<String, TokenList> tokenLists = new HashMap<String, TokenList>();
    /**
     * Null until setTokenList or addTextToken runs, and again after release; getSelected and
     * onDraw check for it.
     */
    private TokenList tokenList;

    private PuzzleListener puzzleListener;
    private OnTokenDeleteListener onTokenDeleteListener;

    /**
     * Shows the selected token's frame and handles, and gates all hit-testing on a press.
     */
    private boolean isDrawShow;
    private boolean isDrawShowAll;
    private boolean resetLayout;
    /**
     * Drag-path mode, toggled by the bottom-left handle and passed to the listener as the editable
     * flag.
     */
    private boolean dragSelect;

    private Paint framePaint;
    private Paint handlePaint;
    private Paint markPaint;
    /**
     * Touches count as on a handle within 1.5 times this radius: at density 2 the radius is 24 px
     * and the touch radius 36 px.
     */
    private float handleRadius;

    // The gesture in progress.
    private int action = ACTION_NONE;
    /**
     * Set by a press on the delete handle; it blocks the transform end and the tap callback on
     * release.
     */
    private boolean deletePressed;
    /**
     * Set by the first move event of a gesture and cleared only on the next press.
     */
    private boolean changed;
    /**
     * Copy of the token's matrix at the press, taken before the first move of each gesture; every
     * move resets the token's matrix to it.
     */
    private final Matrix startMatrix = new Matrix();
    private float downX;
    private float downY;
    private float lastX;
    /**
     * The total scale of the previous move event, while gestureScale holds the current one; both
     * start at 1 on each press.
     */
    private float lastScale = 1;
    private float gestureScale = 1;

    public FreePuzzleView(Context context) {
        super(context);
        init();
    }

    public FreePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FreePuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        // Dashes of 6 dp drawn and 4 dp left out.
        framePaint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.FILL);
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setColor(Color.WHITE);
    }

    public TokenList getTokenList() {
        // Null before any list is chosen and after release.
        return tokenList;
    }

    /**
     * Switches to the token list of this name, making it when it is new.
     */
    public void setTokenList(String name) {
        // The previous list keeps its tokens and its selection, so switching back restores them.
        TokenList list = tokenLists.get(name);
        if (list == null) {
            list = new TokenList();
            tokenLists.put(name, list);
        }
        tokenList = list;
        invalidate();
    }

    /**
     * Adds a cell of border[2] x border[3] with its middle at (offsetX, offsetY), or at the middle
     * of the view when both are 0, and selects it.
     */
    public PuzzleToken addTextToken(String title, int[] border, int type, int effectMode, float offsetX, float offsetY) {
        // With no list chosen yet, one named "FreePuzzleView" is made and made current.
        if (tokenList == null) {
            setTokenList("FreePuzzleView");
        }
        // border is read as left, top, right, bottom: {10, 20, 110, 70} gives a 100 x 50 cell; a
        // null or shorter array gives 0 x 0.
        float w = border != null && border.length > 3 ? border[2] - border[0] : 0;
        float h = border != null && border.length > 3 ? border[3] - border[1] : 0;
        PuzzleToken token = new PuzzleToken(title, type, effectMode, w, h);
        float x = offsetX;
        float y = offsetY;
        // Both must be zero, so a requested middle of exactly (0, 0) also lands on the middle of
        // the view.
        if (x == 0 && y == 0) {
            x = centerX;
            y = centerY;
        }
        // Starts at scale 1 with no rotation, and the offset gets the same middle.
        token.setTransform(x, y, 1, 1, 0);
        token.setOffset(x, y);
        // Selects the new token too, so it gets the handles on the next draw.
        tokenList.add(token);
        invalidate();
        return token;
    }

    /**
     * Sets the cell size of the selected token, keeping its middle.
     */
    public void setBorder(int[] border) {
        PuzzleToken token = getSelected();
        if (token == null || border == null || border.length < 4) {
            return;
        }
        // The middle is read before the size changes and moved back after, so the cell grows or
        // shrinks around its middle.
        PointF c = token.getCenter();
        token.setCellSize(border[2] - border[0], border[3] - border[1]);
        token.moveCenterTo(c.x, c.y);
        invalidate();
    }

    /**
     * Moves the selected token's middle to (x, y). Without a selected token, (x, y) becomes the
     * place where new tokens go.
     */
    public void setCellCenter(float x, float y) {
        PuzzleToken token = getSelected();
        // With nothing selected the point is only stored for the next added token; nothing is
        // redrawn.
        if (token == null) {
            centerX = x;
            centerY = y;
            return;
        }
        token.moveCenterTo(x, y);
        invalidate();
    }

    /**
     * Scales the selected token by sx, sy and turns it by degrees, around its middle.
     */
    public void scaleCell(float sx, float sy, float degrees) {
        PuzzleToken token = getSelected();
        if (token == null) {
            return;
        }
        PointF c = token.getCenter();
        // Both steps are applied on top of the current matrix around the same middle, so calls add
        // up, unlike setCellTransform, which replaces the whole transform.
        token.getMatrix().postScale(sx, sy, c.x, c.y);
        token.getMatrix().postRotate(degrees, c.x, c.y);
        token.updateRotation();
        invalidate();
    }

    /**
     * Gives the selected token the scale sx, sy and the rotation degrees, keeping its middle.
     */
    public void setCellTransform(float sx, float sy, float degrees) {
        PuzzleToken token = getSelected();
        if (token == null) {
            return;
        }
        PointF c = token.getCenter();
        // Absolute: the scale and rotation given replace the current ones, and the middle is kept.
        token.setTransform(c.x, c.y, sx, sy, degrees);
        invalidate();
    }

    public float getTokenRotation(PuzzleToken token) {
        return token.rotation;
    }

    public float getTokenInitRotation(PuzzleToken token) {
        return token.initRotation;
    }

    public void setIsDrawShow(boolean show) {
        isDrawShow = show;
        invalidate();
    }

    /**
     * False hides every frame, the selected one too.
     */
    public void setIsDrawShowAll(boolean show) {
        isDrawShowAll = show;
        if (!show) {
            // Frames of the selected token go too, so showing them again also needs
            // setIsDrawShow(true).
            isDrawShow = false;
        }
        invalidate();
    }

    /**
     * When set, a change of the view size puts every token in the middle again.
     */
    public void setResetLayout(boolean reset) {
        // Read only in onSizeChanged.
        resetLayout = reset;
    }

    /**
     * Leaves the drag-path mode.
     */
    public void resetSelection() {
        // The listener is only told when the mode really changes from on to off.
        if (dragSelect) {
            dragSelect = false;
            if (puzzleListener != null) {
                puzzleListener.onDragSelectChanged(false);
            }
        }
        invalidate();
    }

    /**
     * Drops the gesture in progress and leaves the drag-path mode.
     */
    public void resetTokens() {
        // Only the gesture state is dropped; the token's matrix keeps what the last move gave it.
        action = ACTION_NONE;
        deletePressed = false;
        rotateAngle = 0;
        resetSelection();
    }

    public void refreshTokens() {
        invalidate();
    }

    public void setOnPuzzleListener(PuzzleListener listener) {
        puzzleListener = listener;
    }

    public void setOnTokenDeleteListener(OnTokenDeleteListener listener) {
        onTokenDeleteListener = listener;
    }

    public void release() {
        // After this every list is gone; a later addTextToken makes a fresh list named
        // "FreePuzzleView".
        for (TokenList list : tokenLists.values()) {
            list.getTokens().clear();
        }
        tokenLists.clear();
        tokenList = null;
        puzzleListener = null;
        onTokenDeleteListener = null;
    }

    private PuzzleToken getSelected() {
        return tokenList == null ? null : tokenList.getSelectedToken();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Overwrites any middle set by setCellCenter, so new tokens go to the middle of the view
        // again.
        centerX = w / 2f;
        centerY = h / 2f;
        centerTmpX = centerX;
        centerTmpY = centerY;
        if (resetLayout) {
            for (TokenList list : tokenLists.values()) {
                for (PuzzleToken token : list.getTokens()) {
                    // Marked as initializing so the next onDraw calls initCell on each of them.
                    token.moveCenterTo(centerX, centerY);
                    token.setInitializing(true);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tokenList == null) {
            return;
        }
        // Copied, since the listeners may add or remove tokens.
        for (PuzzleToken token : new ArrayList<PuzzleToken>(tokenList.getTokens())) {
            // Tokens added before the view has a width stay initializing until it has one.
            if (token.isInitializing() && getWidth() > 0) {
                token.setInitializing(false);
                token.initCell();
            }
        }
        PuzzleToken selected = getSelected();
        // Unselected frames depend on isDrawShowAll, the selected one on isDrawShow, so either can
        // show without the other.
        if (isDrawShowAll) {
            for (PuzzleToken token : tokenList.getTokens()) {
                if (token != selected) {
                    drawFrame(canvas, token);
                }
            }
        }
        if (isDrawShow && selected != null) {
            // Handles are drawn after the frame so they lie over it: corner 0 gets delete, corner
            // 3 the drag-path point, corner 2 scale/rotate.
            float[] c = drawFrame(canvas, selected);
            drawDeleteHandle(canvas, c[0], c[1]);
            drawDragHandle(canvas, c[6], c[7]);
            drawRotateHandle(canvas, c[4], c[5]);
        }
    }

    private float[] drawFrame(Canvas canvas, PuzzleToken token) {
        float[] c = token.getCorners();
        Path path = new Path();
        path.moveTo(c[0], c[1]);
        path.lineTo(c[2], c[3]);
        path.lineTo(c[4], c[5]);
        path.lineTo(c[6], c[7]);
        path.close();
        canvas.drawPath(path, framePaint);
        return c;
    }

    private void drawDeleteHandle(Canvas canvas, float x, float y) {
        handlePaint.setColor(0xFFE53935);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        float d = handleRadius / 2.5f;
        canvas.drawLine(x - d, y - d, x + d, y + d, markPaint);
        canvas.drawLine(x - d, y + d, x + d, y - d, markPaint);
    }

    private void drawDragHandle(Canvas canvas, float x, float y) {
        handlePaint.setColor(dragSelect ? 0xFFFF6D00 : 0xFF1E88E5);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        canvas.drawCircle(x, y, handleRadius / 3f, markPaint);
    }

    private void drawRotateHandle(Canvas canvas, float x, float y) {
        handlePaint.setColor(0xFF43A047);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        canvas.drawCircle(x, y, handleRadius / 2f, markPaint);
    }

    private boolean near(float x, float y, float px, float py) {
        // Straight-line distance, so the touch area of a handle is a circle and does not turn with
        // the token.
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Every branch returns true, so the view takes the whole touch stream even when nothing is
        // hit; other pointers' events go to the default branch, and x, y come from the first
        // pointer.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (puzzleListener != null) {
                    puzzleListener.onTouchDownAt(x, y);
                }
                PuzzleToken token = getSelected();
                action = ACTION_NONE;
                deletePressed = false;
                changed = false;
                // With nothing selected or the handles hidden no hit test is made, but the release
                // still reaches onTouchUp.
                if (token == null || !isDrawShow) {
                    return true;
                }
                float[] c = token.getCorners();
                // The order decides which handle wins: on a small cell where handles overlap,
                // delete is checked first, then the drag-path point, then scale/rotate.
                if (near(x, y, c[0], c[1])) {
                    deletePressed = true;
                    return true;
                }
                if (near(x, y, c[6], c[7])) {
                    // The drag-path point toggles recording of the path the next move draws.
                    dragSelect = !dragSelect;
                    if (puzzleListener != null) {
                        puzzleListener.onDragSelectChanged(dragSelect);
                    }
                    invalidate();
                    // The toggle leaves action at none, so the rest of this touch moves nothing.
                    return true;
                }
                if (near(x, y, c[4], c[5])) {
                    action = ACTION_ROTATE;
                } else if (token.contains(x, y)) {
                    action = ACTION_MOVE;
                } else {
                    // A press outside the selected token's body and handles starts no gesture.
                    return true;
                }
                startMatrix.set(token.getMatrix());
                downX = x;
                downY = y;
                lastX = x;
                lastScale = 1;
                gestureScale = 1;
                rotateAngle = 0;
                if (puzzleListener != null) {
                    puzzleListener.onSelectedChanged();
                    puzzleListener.onDragStart(dragSelect);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                PuzzleToken token = getSelected();
                if (token == null || action == ACTION_NONE) {
                    return true;
                }
                Matrix m = token.getMatrix();
                // Starting from the matrix of the press each time keeps the steps from adding up:
                // the move and the scale/rotate are totals since the press.
                m.set(startMatrix);
                float[] start = {token.getCellWidth() / 2f, token.getCellHeight() / 2f};
                // The cell middle, mapped through the matrix at the press, is the fixed pivot for
                // the scale and rotation.
                startMatrix.mapPoints(start);
                double radius = 0;
                if (action == ACTION_MOVE) {
                    m.postTranslate(x - downX, y - downY);
                } else {
                    // Example: pressed 100 px from the middle and now 150 px away gives scale 1.5;
                    // a press exactly on the middle gives r0 0, and the scale stays 1.
                    double r0 = Math.hypot(downX - start[0], downY - start[1]);
                    radius = Math.hypot(x - start[0], y - start[1]);
                    float scale = r0 > 0 ? (float) (radius / r0) : 1;
                    // The angle between the press and the finger, as seen from the middle; with y
                    // pointing down, a positive value turns clockwise on screen.
                    float degrees = (float) Math.toDegrees(Math.atan2(y - start[1], x - start[0])
                            - Math.atan2(downY - start[1], downX - start[0]));
                    m.postScale(scale, scale, start[0], start[1]);
                    m.postRotate(degrees, start[0], start[1]);
                    // For a move gesture both scales stay 1, since only this branch changes them.
                    lastScale = gestureScale;
                    gestureScale = scale;
                    rotateAngle = degrees;
                }
                token.updateRotation();
                PointF center = token.getCenter();
                // The offset follows the token's middle after every move, so it holds where the
                // gesture left it.
                token.setOffset(center.x, center.y);
                changed = true;
                // Horizontal change since the previous move event, not since the press.
                float deltaX = x - lastX;
                lastX = x;
                invalidate();
                if (puzzleListener != null) {
                    // The scale is uniform, so x and y get the same values; point, posX and posY
                    // are the same middle, and rotationChange is the rotation relative to
                    // initRotation.
                    puzzleListener.onMatrixChanged(action, m, lastScale, lastScale, gestureScale, gestureScale,
                            token.rotation, new float[]{center.x, center.y}, center.x, center.y,
                            token.rotation - token.initRotation, radius, deltaX, dragSelect);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                PuzzleToken token = getSelected();
                // Deletion needs a real ACTION_UP near the handle: sliding off it before release,
                // or a cancel, deletes nothing.
                if (deletePressed && token != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    float[] c = token.getCorners();
                    if (near(x, y, c[0], c[1]) && onTokenDeleteListener != null) {
                        onTokenDeleteListener.onTokenDelete(token);
                    }
                } else if (action != ACTION_NONE && token != null && puzzleListener != null) {
                    PointF center = token.getCenter();
                    puzzleListener.onTransformEnd(action, token.getMatrix(), gestureScale, gestureScale,
                            token.rotation - token.initRotation, center.x, center.y, dragSelect, changed);
                }
                // Copied before the reset below, since the tap check must still see whether this
                // touch began on the delete handle.
                boolean deleting = deletePressed;
                action = ACTION_NONE;
                deletePressed = false;
                // A press on the delete handle, a move or a resize is no tap on the token.
                if (puzzleListener != null && !deleting && !changed) {
                    puzzleListener.onTouchUp();
                }
                return true;
            }
            default:
                // Other actions, such as second-pointer presses, are taken without changing
                // anything.
                return true;
        }
    }
}
