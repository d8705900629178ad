// Stand-in for the video engine's GL texture (an outside native library that no registry serves). It
// keeps the size and rotation it is given and reports every upload as done; nothing reaches the GPU.
package hl.productor.fxlib;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class BitmapTexture {

    /** Surface format of the render thread: 1 RGB565, 2 RGBA8888, 0 none. */
    public static int graphicsMode = 0;

    private int textureId;
    private int width;
    private int height;
    private float rotation;
    private boolean ready;
    private BitmapTexture backgroundTexture;

    public BitmapTexture() {
        this(0);
    }

    /** Wraps a texture name made by the caller. */
    public BitmapTexture(int textureId) {
        this.textureId = textureId;
        this.ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public void setBackgroundTexture(BitmapTexture texture) {
        backgroundTexture = texture;
    }

    public boolean loadBitmap(Bitmap bitmap, boolean recycle) {
        return uploadBitmap(bitmap, recycle);
    }

    public boolean loadBitmap(Bitmap bitmap, int x, int y, int regionWidth, int regionHeight) {
        if (bitmap == null) {
            return false;
        }
        width = regionWidth;
        height = regionHeight;
        return true;
    }

    public boolean uploadBitmap(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return false;
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return true;
    }

    public void loadBuffer(int bufferWidth, int bufferHeight, ByteBuffer buffer) {
        width = bufferWidth;
        height = bufferHeight;
    }

    public void loadBufferRegion(ByteBuffer buffer, int bufferWidth, int bufferHeight, int x, int y,
                                 int regionWidth, int regionHeight) {
        width = regionWidth;
        height = regionHeight;
    }

    public void drawTexture(BitmapTexture source, float[] matrix, int sourceWidth, int sourceHeight) {
        width = sourceWidth;
        height = sourceHeight;
    }

    public void drawTextureRegion(BitmapTexture source, float[] matrix, int sourceWidth, int sourceHeight,
                                  int x, int y, int regionWidth, int regionHeight) {
        width = regionWidth;
        height = regionHeight;
    }

    public void reset() {
        width = 0;
        height = 0;
        rotation = 0;
    }

    public void release() {
        reset();
        backgroundTexture = null;
        ready = false;
    }
}
