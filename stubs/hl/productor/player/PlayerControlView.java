// Stand-in for the video engine's player controls as the text screen sees them (an outside native
// library that no registry serves). PreviewPlayer is the player behind it.
package hl.productor.player;

public interface PlayerControlView {

    float getRenderTime();

    boolean isPlaying();

    void stopVideo();

    void release();
}
