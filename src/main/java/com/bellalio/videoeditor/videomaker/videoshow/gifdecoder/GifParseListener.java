package com.bellalio.videoeditor.videomaker.videoshow.gifdecoder;

/**
 * Progress of a GifDecoderThread. After each decoded frame it reports (true, n) with n the
 * 1-based number of that frame; at the end (true, -1). A stream that is not a GIF, or breaks off
 * before a frame is complete, gives (false, -1) and nothing after it.
 */
public interface GifParseListener {

    void onParsed(boolean parseStatus, int frameIndex);
}
