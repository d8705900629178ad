// Stand-in for the video engine's system media player (an outside native library that no registry
// serves); AbsMediaPlayer does the work.
package org.stagex.danmaku.player;

public class DefMediaPlayer extends AbsMediaPlayer {
}
