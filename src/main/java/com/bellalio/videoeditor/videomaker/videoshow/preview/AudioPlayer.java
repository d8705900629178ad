package com.bellalio.videoeditor.videomaker.videoshow.preview;

import android.media.MediaPlayer;

/**
 * The player of one material's audio preview in the material audio list, which stops it when
 * another row is picked.
 */
public class AudioPlayer extends MediaPlayer {
}
