// Stand-in for the video engine's render view interface (an outside native library that no registry
// serves): what the render thread reads from the view it draws for.
package hl.productor.fxlib;

import java.nio.ByteBuffer;

public interface RenderView {

    FxRenderer getRenderer();

    int getWidth();

    int getHeight();

    float getFPS();

    ByteBuffer getBuffer();

    boolean isPaused();

    boolean isPlaying();
}
