// Stand-in for the video engine's effect engine (an outside native library that no registry serves).
// It keeps the engine's switches; nothing is drawn.
package hl.productor.fxlib;

public class EffectEngine {

    public static boolean flagY2 = false;

    public static boolean previewEnabled = true;

    private static RenderMode renderMode = RenderMode.Preview;

    /** The stand-in keeps no output state, so there is never anything to sync. */
    public static boolean needsSync() {
        return false;
    }

    public static void setRenderMode(RenderMode mode) {
        renderMode = mode;
    }
}
