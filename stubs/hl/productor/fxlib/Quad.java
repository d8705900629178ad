// Stand-in for the video engine's GL quad (an outside native library that no registry serves).
package hl.productor.fxlib;

public class Quad {

    private final float width;
    private final float height;

    public Quad(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** The stand-in draws nothing. */
    public void draw() {
    }
}
