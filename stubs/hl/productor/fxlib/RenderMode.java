// Stand-in for the video engine's render mode (an outside native library that no registry serves).
package hl.productor.fxlib;

public enum RenderMode {
    Output, Preview
}
