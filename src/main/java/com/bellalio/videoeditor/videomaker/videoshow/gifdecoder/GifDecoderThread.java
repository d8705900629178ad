package com.bellalio.videoeditor.videomaker.videoshow.gifdecoder;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF (87a or 89a) on its own thread and reports each frame to the listener as soon as
 * it is ready, so a caller can show the first frame while the rest is still decoding. Frames are
 * composed the way a browser shows them: each one is drawn over the previous picture after the
 * previous frame's disposal (keep, clear its area, or restore what was under it).
 * <p>
 * The frame bitmaps belong to whoever takes them with getFrame: release() only stops decoding and
 * closes the stream, it does not recycle them.
 */
public class GifDecoderThread extends Thread {

    /** Delays of 10 ms or less (or none) are shown as 100 ms, as browsers do. */
    private static final int SHORTEST_DELAY = 10;
    private static final int DEFAULT_DELAY = 100;
    private static final int MAX_STACK_SIZE = 4096;

    private InputStream in;
    private GifParseListener listener;
    private final List<GifFrame> frames = new ArrayList<GifFrame>();
    private volatile boolean released;

    // logical screen
    private int width;
    private int height;
    private int[] globalColorTable;

    // graphic control of the next image
    private int delay;
    private int dispose;
    private boolean transparency;
    private int transIndex;

    // the picture so far, and what the previous frame asks to be done with its area
    private int[] canvas;
    private int[] restoreCanvas;
    private int lastDispose;
    private int lastX;
    private int lastY;
    private int lastW;
    private int lastH;

    // LZW tables
    private short[] prefix;
    private byte[] suffix;
    private byte[] pixelStack;

    private final byte[] block = new byte[256];
    /** Set when the image data ended on its terminator, so skipBlocks must not read further. */
    private boolean pushBackTerminator;

    public GifDecoderThread(InputStream in, GifParseListener listener) {
        this.in = in;
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean ok;
        try {
            ok = decode();
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
        } catch (RuntimeException e) {
            e.printStackTrace();
            ok = false;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ok = false;
        } finally {
            closeStream();
        }
        if (!released) {
            listener.onParsed(ok, -1);
        }
    }

    /**
     * Stops decoding; the listener hears nothing more.
     */
    public void release() {
        released = true;
        closeStream();
    }

    /** Number of frames decoded so far. */
    public int getFrameCount() {
        synchronized (frames) {
            return frames.size();
        }
    }

    /** The frame at a 0-based index, or null if it is not decoded (yet). */
    public GifFrame getFrame(int n) {
        synchronized (frames) {
            if (n < 0 || n >= frames.size()) {
                return null;
            }
            return frames.get(n);
        }
    }

    /** Delay of the frame at a 0-based index in ms, or 0 if it is not decoded (yet). */
    public int getDelay(int n) {
        GifFrame frame = getFrame(n);
        return frame == null ? 0 : frame.delay;
    }

    private void closeStream() {
        InputStream stream = in;
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the trailer is reached with at least one frame decoded.
     */
    private boolean decode() throws IOException {
        in = new BufferedInputStream(in);
        String id = "";
        for (int i = 0; i < 6; i++) {
            id += (char) read();
        }
        if (!id.startsWith("GIF")) {
            return false;
        }
        width = readShort();
        height = readShort();
        int packed = read();
        read(); // background colour index: disposed areas become transparent
        read(); // pixel aspect ratio
        if ((packed & 0x80) != 0) {
            globalColorTable = readColorTable(2 << (packed & 7));
        }
        canvas = new int[width * height];

        while (!released) {
            int code = read();
            switch (code) {
                case 0x2C: // image descriptor
                    readImage();
                    break;
                case 0x21: // extension
                    if (read() == 0xF9) {
                        readGraphicControl();
                    } else {
                        skipBlocks();
                    }
                    break;
                case 0x3B: // trailer
                    return getFrameCount() > 0;
                default:
                    // A stray byte after the last frame ends the file as far as it can be read.
                    return getFrameCount() > 0;
            }
        }
        return false;
    }

    private void readGraphicControl() throws IOException {
        read(); // block size, 4
        int packed = read();
        dispose = (packed & 0x1C) >> 2;
        transparency = (packed & 1) != 0;
        delay = readShort() * 10;
        transIndex = read();
        read(); // block terminator
    }

    private void readImage() throws IOException {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = read();
        boolean interlace = (packed & 0x40) != 0;
        int[] colorTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalColorTable;
        if (colorTable == null) {
            throw new IOException("GIF image without a colour table");
        }
        byte[] indices = decodeImageData(iw * ih);
        skipBlocks();

        // the previous frame's disposal
        if (lastDispose == 2) {
            for (int y = lastY; y < lastY + lastH && y < height; y++) {
                for (int x = lastX; x < lastX + lastW && x < width; x++) {
                    canvas[y * width + x] = 0;
                }
            }
        } else if (lastDispose == 3 && restoreCanvas != null) {
            System.arraycopy(restoreCanvas, 0, canvas, 0, canvas.length);
        }
        if (dispose == 3) {
            if (restoreCanvas == null) {
                restoreCanvas = new int[canvas.length];
            }
            System.arraycopy(canvas, 0, restoreCanvas, 0, canvas.length);
        }

        int pass = 1;
        int inc = 8;
        int line = 0;
        for (int row = 0; row < ih; row++) {
            int y = row;
            if (interlace) {
                // rows 0, 8, 16.. then 4, 12.. then 2, 6.. then 1, 3..; small images skip passes
                while (line >= ih && pass < 4) {
                    pass++;
                    switch (pass) {
                        case 2:
                            line = 4;
                            break;
                        case 3:
                            line = 2;
                            inc = 4;
                            break;
                        default:
                            line = 1;
                            inc = 2;
                            break;
                    }
                }
                y = line;
                line += inc;
            }
            int cy = iy + y;
            if (cy >= height) {
                continue;
            }
            for (int col = 0; col < iw; col++) {
                int cx = ix + col;
                if (cx >= width) {
                    break;
                }
                int index = indices[row * iw + col] & 0xFF;
                if (transparency && index == transIndex) {
                    continue;
                }
                if (index < colorTable.length) {
                    canvas[cy * width + cx] = colorTable[index];
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
        GifFrame frame = new GifFrame(bitmap, delay <= SHORTEST_DELAY ? DEFAULT_DELAY : delay);
        int count;
        synchronized (frames) {
            frames.add(frame);
            count = frames.size();
        }

        lastDispose = dispose;
        lastX = ix;
        lastY = iy;
        lastW = iw;
        lastH = ih;
        delay = 0;
        dispose = 0;
        transparency = false;

        if (!released) {
            listener.onParsed(true, count);
        }
    }

    /**
     * LZW-decodes the image data sub-blocks into colour indices. Codes missing at the end leave
     * index 0.
     */
    private byte[] decodeImageData(int npix) throws IOException {
        byte[] pixels = new byte[npix];
        if (prefix == null) {
            prefix = new short[MAX_STACK_SIZE];
            suffix = new byte[MAX_STACK_SIZE];
            pixelStack = new byte[MAX_STACK_SIZE + 1];
        }
        int dataSize = read();
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }

        int datum = 0;
        int bits = 0;
        int count = 0;
        int bi = 0;
        int first = 0;
        int top = 0;
        int pi = 0;
        while (pi < npix) {
            if (top == 0) {
                if (bits < codeSize) {
                    if (count == 0) {
                        count = readBlock();
                        if (count <= 0) {
                            // the terminator was read here, so none is left to skip
                            pushBackTerminator = true;
                            break;
                        }
                        bi = 0;
                    }
                    datum += (block[bi] & 0xFF) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;

                if (code > available || code == endOfInformation) {
                    break;
                }
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                if (oldCode == -1) {
                    pixelStack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                while (code > clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xFF;
                pixelStack[top++] = (byte) first;
                if (available < MAX_STACK_SIZE) {
                    prefix[available] = (short) oldCode;
                    suffix[available] = (byte) first;
                    available++;
                    if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                        codeSize++;
                        codeMask += available;
                    }
                }
                oldCode = inCode;
            }
            top--;
            pixels[pi++] = pixelStack[top];
        }
        return pixels;
    }

    private int[] readColorTable(int ncolors) throws IOException {
        byte[] c = new byte[3 * ncolors];
        readFully(c, c.length);
        int[] table = new int[ncolors];
        for (int i = 0, j = 0; i < ncolors; i++) {
            int r = c[j++] & 0xFF;
            int g = c[j++] & 0xFF;
            int b = c[j++] & 0xFF;
            table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    /** Reads one data sub-block into block; returns its size, 0 for the terminator. */
    private int readBlock() throws IOException {
        int size = read();
        if (size > 0) {
            readFully(block, size);
        }
        return size;
    }

    /** Skips data sub-blocks up to and including the terminator. */
    private void skipBlocks() throws IOException {
        if (pushBackTerminator) {
            pushBackTerminator = false;
            return;
        }
        while (readBlock() > 0) {
            // skip
        }
    }

    private void readFully(byte[] buffer, int length) throws IOException {
        int n = 0;
        while (n < length) {
            int r = in.read(buffer, n, length - n);
            if (r < 0) {
                throw new EOFException("GIF stream ends early");
            }
            n += r;
        }
    }

    private int readShort() throws IOException {
        return read() | (read() << 8);
    }

    private int read() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException("GIF stream ends early");
        }
        return b;
    }
}
