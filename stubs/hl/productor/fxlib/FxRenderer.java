// Stand-in for the video engine's renderer (an outside native library that no registry serves).
package hl.productor.fxlib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FxRenderer implements GLSurfaceView.Renderer {

    private int outputWidth;
    private int outputHeight;
    private RenderMode renderMode = RenderMode.Preview;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public RenderMode getRenderMode() {
        return renderMode;
    }
}
