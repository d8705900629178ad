package text.layout.measure;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.File;

/**
 * Measures the cell a text needs on the preview.
 */
public class TextMeasurer {
    // Text size the editor gives a new text, in pixels.
    private static final float TEXT_SIZE = 40.0f;

    /**
     * Width and height in pixels of text laid out in lines of at most maxWidth, in the font file
     * fontType (the default font when there is no such file).
     */
    public static int[] measure(String text, float maxWidth, String fontType) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        if (fontType != null && new File(fontType).isFile()) {
            paint.setTypeface(Typeface.createFromFile(fontType));
        }
        if (text == null) {
            text = "";
        }
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        if (maxWidth > 0 && width > maxWidth) {
            width = (int) maxWidth;
        }
        StaticLayout layout = new StaticLayout(text, paint, Math.max(width, 1),
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        return new int[] { width, layout.getHeight() };
    }
}
