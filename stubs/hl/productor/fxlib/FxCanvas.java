// Stand-in for the video engine's canvas (an outside native library that no registry serves).
package hl.productor.fxlib;

import android.opengl.GLES20;

public class FxCanvas {

    public static int canvasWidth = 0;

    public static int canvasHeight = 0;

    /** Sets the GL viewport to the canvas size. */
    public static void applyViewport() {
        GLES20.glViewport(0, 0, canvasWidth, canvasHeight);
    }
}
