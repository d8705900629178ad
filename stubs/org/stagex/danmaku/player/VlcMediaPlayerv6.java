// Stand-in for the video engine's own media player for ARMv6 devices (an outside native library that no
// registry serves). The code only compares its class name.
package org.stagex.danmaku.player;

public class VlcMediaPlayerv6 extends VlcMediaPlayer {
}
