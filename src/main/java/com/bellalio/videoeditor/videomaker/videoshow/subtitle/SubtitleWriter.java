package com.bellalio.videoeditor.videomaker.videoshow.subtitle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.bellalio.videoeditor.videomaker.videoshow.entity.U3DThemeEffect;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xvideo.videoeditor.database.TextEntity;

/**
 * Renders texts into PNG pictures for the engine: a subtitle-mode text of the editor, and the
 * start and end titles of a theme.
 */
public class SubtitleWriter {
    // Text size of a theme title, in pixels.
    private static final float TITLE_TEXT_SIZE = 60.0f;

    /**
     * Renders the text of a subtitle-mode entity in lines of at most width pixels into a new
     * picture, and sets its subtitleTextPath, subtitleWidth and subtitleHeight. The scale starts
     * at 1 for a text that has none yet. Alignment: 1 left, 2 centre, 3 right.
     */
    public static void writeSubtitle(TextEntity text, int width) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(text.size > 0 ? text.size : TITLE_TEXT_SIZE);
        paint.setColor(text.color);
        Typeface typeface = Typeface.DEFAULT;
        if (text.font_type != null && new File(text.font_type).isFile()) {
            typeface = Typeface.createFromFile(text.font_type);
        }
        paint.setTypeface(text.isBold ? Typeface.create(typeface, Typeface.BOLD) : typeface);
        if (text.isShadow) {
            paint.setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
        }
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        if (text.subtitleTextAlign == 1) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (text.subtitleTextAlign == 3) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        String path = FileManager.getSubtitleTextPicDir() + "subtitle_" + System.currentTimeMillis() + ".png";
        int[] size = render(text.title, paint, width, alignment, path);
        if (size != null) {
            text.subtitleTextPath = path;
            text.subtitleWidth = size[0];
            text.subtitleHeight = size[1];
            if (text.subtitleScale <= 0) {
                text.subtitleScale = 1.0f;
            }
        }
    }

    /**
     * Renders a theme title (its textTitle in its textColor) into the theme folder themePath, and
     * sets its textPath and its width to height ratio.
     */
    public static void writeTitle(String themePath, U3DThemeEffect effect) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TITLE_TEXT_SIZE);
        paint.setColor(effect.textColor == 0 ? Color.WHITE : effect.textColor);
        String path = effect.textPath;
        if (path == null) {
            path = themePath + File.separator + "title_" + effect.u3dEffectId + ".png";
        }
        int[] size = render(effect.textTitle, paint, 0, Layout.Alignment.ALIGN_CENTER, path);
        if (size != null) {
            effect.textPath = path;
            effect.textWhRatio = size[0] / (float) size[1];
        }
    }

    /**
     * Draws text in lines of at most maxWidth pixels (0: one line per paragraph) into a PNG file.
     * Returns the picture's width and height, or null when the file cannot be written.
     */
    private static int[] render(String text, TextPaint paint, int maxWidth, Layout.Alignment alignment, String path) {
        if (text == null) {
            text = "";
        }
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint)) + 1;
        if (maxWidth > 0 && width > maxWidth) {
            width = maxWidth;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, alignment, 1.0f, 0.0f, false);
        int height = Math.max(layout.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return new int[] { width, height };
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
