// Stand-in for the video engine's GL object registry (an outside native library that no registry
// serves). It keeps the render targets; it creates no GL objects.
package hl.productor.fxlib;

import java.util.ArrayList;

public class GLObjectManager {

    private static final ArrayList<RenderTarget> objects = new ArrayList<RenderTarget>();

    public static synchronized void addObject(RenderTarget target) {
        objects.add(target);
    }
}
