// Stand-in for the video engine's player interface as the editor's clip panel sees it (an outside native
// library that no registry serves). PreviewPlayer is the player behind it.
package hl.productor.player;

public interface VideoPlayer {

    float getRenderTime();

    void setRenderTime(float seconds);

    boolean isPlaying();

    void pause();

    void pauseVideo();

    void reset();
}
