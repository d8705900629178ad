/*
 * Decodes a small in-memory GIF on a GifDecoderThread, then checks the callbacks it reported, the
 * frame count, the per-frame delays and the pixels of each composed frame. A second test checks
 * the failure path for bytes that are not a GIF. The decode helper starts the thread and waits for
 * it before any assertion reads its results.
 */
package com.bellalio.videoeditor.videomaker.videoshow.gifdecoder;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderThreadTest {

    /**
     * An interlaced 8x6 GIF written by the JDK's GIF writer. Frame 1 (1/10 s) fills the screen
     * with colours 0..47 row by row; frame 2 (1/4 s, disposal "restore to background") paints
     * x 2..4, y 1..2 green; frame 3 (no delay) paints (0,0) blue.
     */
    private static final String GIF = "R0lGODlhCAAGAPUAAAD/BwX6Cgr1DQ/wEBTrExnmFh7hGSPcHCjXHy3SIjLNJTfIKDzDK0G+Lka5MUu0NFCvN1WqOlqlPV+gQGSbQ2mWRm6RSXOMTHiHT32CUoJ9VYd4WIxzW5FuXpZpYZtkZKBfZ6VaaqpVba9QcLRLc7lGdr5BecM8fMg3f80ygtIthdcoiNwji+EejuYZkesUlADIAAAA3AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAACH5BAAKAAAALAAAAAAIAAYARQg5AAEEEDCAQAEDB0CEEDGCRAkTJyBEkDCBQgULFxAkULCAQQMHDzBk0LCBQwcPH1CkULGCRQsXLwICACH5BAgZAAAALAIAAQADAAIARQgGAGEIHBgQACH5BAAAAAAALAAAAAABAAEARQgEAGMEBAA7";

    /**
     * Expected colour of palette entry i in the fixture; for example, i = 13 gives rgb(65, 190,
     * 46).
     */
    private static int paletteColor(int i) {
        return Color.rgb(i * 5, 255 - i * 5, i * 3 + 7);
    }

    /**
     * The callback runs on the decoder thread, hence the synchronized list. decoderOut hands the
     * thread back beside the list. join waits at most 10 s, so a stalled decode fails the
     * assertions instead of hanging the test.
     */
    private static List<String> decode(byte[] bytes, GifDecoderThread[] decoderOut) throws Exception {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        GifDecoderThread decoder = new GifDecoderThread(new ByteArrayInputStream(bytes),
                (ok, index) -> calls.add(ok + ":" + index));
        decoder.start();
        decoder.join(10000);
        decoderOut[0] = decoder;
        return calls;
    }

    @Test
    public void framesAreComposedWithTheirDelaysAndReportedOneByOne() throws Exception {
        GifDecoderThread[] d = new GifDecoderThread[1];
        List<String> calls = decode(Base64.getDecoder().decode(GIF), d);
        GifDecoderThread decoder = d[0];

        // One success callback per frame, numbered 1 to 3, then a final one with index -1 marking
        // the end.
        assertEquals(Arrays.asList("true:1", "true:2", "true:3", "true:-1"), calls);
        assertEquals(3, decoder.getFrameCount());
        // Delays are in milliseconds: 1/10 s gives 100 and 1/4 s gives 250.
        assertEquals(100, decoder.getDelay(0));
        assertEquals(250, decoder.getDelay(1));
        assertEquals(100, decoder.getDelay(2)); // no delay is shown as 100 ms

        Bitmap first = decoder.getFrame(0).bitmap;
        assertEquals(8, first.getWidth());
        assertEquals(6, first.getHeight());
        assertEquals(paletteColor(0), first.getPixel(0, 0));
        // Row-major index of (5,5) on an 8-wide screen is 5*8+5 = 45.
        assertEquals(paletteColor(45), first.getPixel(5, 5));

        Bitmap second = decoder.getFrame(1).bitmap;
        assertEquals(Color.rgb(0, 200, 0), second.getPixel(3, 2));
        // (5,1) lies outside frame 2's rectangle at x 2..4, so it keeps frame 1's colour, index
        // 1*8+5 = 13.
        assertEquals(paletteColor(13), second.getPixel(5, 1));

        Bitmap third = decoder.getFrame(2).bitmap;
        assertEquals(Color.rgb(0, 0, 220), third.getPixel(0, 0));
        assertEquals(0, third.getPixel(3, 2)); // frame 2's area was cleared
        // (7,5) is untouched by frames 2 and 3, so it keeps index 5*8+7 = 47.
        assertEquals(paletteColor(47), third.getPixel(7, 5));
    }

    @Test
    public void aStreamThatIsNoGifFails() throws Exception {
        GifDecoderThread[] d = new GifDecoderThread[1];
        List<String> calls = decode("PNG or anything else".getBytes("UTF-8"), d);

        // Input that is not a GIF yields exactly one failure callback, with -1, and no frames.
        assertEquals(Collections.singletonList("false:-1"), calls);
        assertEquals(0, d[0].getFrameCount());
    }
}
