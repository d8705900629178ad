// Stand-in for the video engine's own media player (an outside native library that no registry serves).
// It also hands on to android.media.MediaPlayer, through AbsMediaPlayer.
package org.stagex.danmaku.player;

public class VlcMediaPlayer extends AbsMediaPlayer {
}
