// Stand-in for the video engine's GL frame buffer (an outside native library that no registry serves).
package hl.productor.fxlib;

public class FrameBuffer {

    /** Drawing order among buffers, lowest first. */
    public int sortOrder = 0;

    private final BitmapTexture texture = new BitmapTexture();
    private int width;
    private int height;

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The stand-in has no GL target to bind; {@code clear} is ignored. */
    public void bind(boolean clear) {
    }

    public void unbind() {
    }

    public BitmapTexture getTexture() {
        return texture;
    }
}
