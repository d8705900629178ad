// Stand-in for the video engine's effect node (an outside native library that no registry serves): one
// effect placed on the timeline. It keeps its times and canvas; rendering draws nothing.
package hl.productor.fxlib;

public class FxNode {

    public int type;
    public int priority;
    public int resourceId;
    public int effectType;
    public float startPos;
    public float endPos;

    private BaseEffect filter;
    private FxCanvas canvas;
    private final FxCanvas defaultCanvas = new FxCanvas();
    private int canvasMode;

    public float getStartTime() {
        return startPos;
    }

    public float getEndTime() {
        return endPos;
    }

    public boolean isActive(float time) {
        return time >= startPos && time <= endPos;
    }

    public boolean isImage() {
        return false;
    }

    public int getEffectType() {
        return effectType;
    }

    public BaseEffect getFilter() {
        return filter;
    }

    public FxCanvas getDefaultCanvas() {
        return defaultCanvas;
    }

    public void setCanvas(FxCanvas canvas) {
        this.canvas = canvas;
    }

    public void setCanvasMode(int mode) {
        canvasMode = mode;
    }

    public void render(float time) {
        if (filter != null) {
            filter.render(time);
        }
    }

    /**
     * Returns the index (0..2) of the first-row buffer that holds the result; the stand-in leaves the
     * frame in buffer 0.
     */
    public int renderTransition(float time, FrameBuffer a0, FrameBuffer a1, FrameBuffer a2,
                                FrameBuffer b0, FrameBuffer b1, FrameBuffer b2) {
        return 0;
    }
}
