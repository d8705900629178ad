// Stand-in for the video engine's renderer state (an outside native library that no registry serves).
package hl.productor.fxlib;

public class FxRender {

    /** True while an export runs in the background service. */
    public static boolean bkExporting = false;
}
