/*
 * Decodes a GIF from a raw resource or a file on a GifDecoderThread and fills a GifHeader as the
 * thread reports progress through onParsed. The constructor empties the header's frame list. Each
 * load stops any running decoder before starting a new one, and stopDecoding releases it. Frame
 * callbacks append frames and add up their delays in the header, while a failed parse marks the
 * header and stops decoding.
 */
package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bellalio.videoeditor.videomaker.videoshow.gifdecoder.GifDecoderThread;
import com.bellalio.videoeditor.videomaker.videoshow.gifdecoder.GifFrame;
import com.bellalio.videoeditor.videomaker.videoshow.gifdecoder.GifParseListener;
import com.bellalio.videoeditor.videomaker.videoshow.gifinfo.GifHeader;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import java.io.FileInputStream;
import java.io.InputStream;

public class GifStickerLoader implements GifParseListener {

    private Context context;
    /**
     * Volatile so that a replacement, or the null set by stopDecoding, is visible to other threads
     * that read the field, such as in onParsed.
     */
    private volatile GifDecoderThread decoder = null;
    GifHeader sticker;

    public GifStickerLoader(Context context, GifHeader sticker) {
        this.context = context;
        this.sticker = sticker;
        // Clearing here keeps frames from an earlier decode of the same header out of the new
        // result. Later loads on this loader do not clear the list again.
        this.sticker.frames.clear();
    }

    public void stopDecoding() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }

    private void startDecoding(InputStream inputStream) {
        stopDecoding();
        decoder = new GifDecoderThread(inputStream, this);
        decoder.start();
    }

    public void loadFromResource(int resId) {
        if (context != null) {
            LogUtil2.logInfo((String) null, "GifStickerUtil setGifImage resId:" + resId);
            startDecoding(context.getResources().openRawResource(resId));
        }
    }

    public void loadFromFile(String filePath) {
        if (context != null) {
            try {
                // The stream is opened before startDecoding runs. A missing file is therefore
                // printed and leaves any decoder that is already running in place.
                startDecoding(new FileInputStream(filePath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onParsed(boolean parseStatus, int frameIndex) {
        LogUtil2.logInfo((String) null, "GifStickerUtil.parseOk parseStatus:" + parseStatus + " frameIndex:" + frameIndex);
        if (parseStatus == true) {
            // Copied to a local so the null check and the later calls use the same decoder, even
            // if the field is cleared meanwhile.
            GifDecoderThread current = decoder;
            if (current != null) {
                int frameCount = current.getFrameCount();
                LogUtil2.logInfo((String) null, "GifStickerUtil.parseOk frameCount:" + frameCount);
                if (sticker != null) {
                    if (frameCount > 0) {
                        // A frameIndex of -1 carries no frame. It stores the parse status in
                        // globalColorTableFlag, sets hasTransparency and records the frame count.
                        if (frameIndex == -1) {
                            sticker.globalColorTableFlag = parseStatus;
                            sticker.hasTransparency = true;
                            sticker.frameCount = frameCount;
                        } else {
                            // Other indexes are 1-based, so frameIndex 1 reads decoder frame 0.
                            GifFrame frame = current.getFrame(frameIndex - 1);
                            if (frame != null) {
                                if (frame.bitmap != null) {
                                    int w = frame.bitmap.getWidth();
                                    int h = frame.bitmap.getHeight();
                                    // Odd widths are trimmed by one pixel
                                    if (w % 2 != 0) {
                                        // The frame is scaled, not cropped, to one pixel narrower
                                        // at the same height, so 101x60 becomes 100x60. The old
                                        // bitmap is then recycled.
                                        Bitmap image = Bitmap.createScaledBitmap(frame.bitmap, w - 1, h, false);
                                        if (!frame.bitmap.isRecycled()) {
                                            frame.bitmap.recycle();
                                        }
                                        frame.bitmap = image;
                                        if (image != null) {
                                            LogUtil2.logInfo((String) null, "GifStickerUtil.parseOk w:" + w + " h:" + h + " w2:" + image.getWidth() + " h2:" + image.getHeight());
                                        }
                                    }
                                }
                                sticker.frames.add(frame);
                                // backgroundColorIndex collects each added frame's delay, so
                                // delays of 100 and 80 leave it 180 higher.
                                sticker.backgroundColorIndex += current.getDelay(frameIndex - 1);
                            }
                        }
                    }
                }
            }
        } else {
            // On failure the header is marked and the decoder is released, so no more frames are
            // added.
            sticker.globalColorTableFlag = parseStatus;
            sticker.hasTransparency = true;
            stopDecoding();
        }
    }
}
