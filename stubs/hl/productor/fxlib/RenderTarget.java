// Stand-in for the video engine's render target interface (an outside native library that no registry
// serves).
package hl.productor.fxlib;

public interface RenderTarget {

    default void prepareTarget() {
    }

    default boolean isReady() {
        return true;
    }

    default void markEnded() {
    }

    default boolean isEnded() {
        return false;
    }
}
