/*
 * Builds a white drawing page, hands it to a PaintPadView, and returns the painting to the caller
 * as a PNG file when the tick is tapped. onCreate reads the extras and creates the single
 * paintView. The color bar, the undo and redo buttons and saveAndFinish all act on that one view,
 * so saveAndFinish can only run after onCreate. The cross closes the screen without setResult, so
 * the caller sees a cancel and gets no clip. A write error ends the screen the same way.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.paintviews.ColorPickerSeekBar;
import com.bellalio.videoeditor.videomaker.videoshow.paintviews.PaintPadView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * A new blank clip for the editor (request 5): the user paints on a white page of the project's
 * shape. The tick saves the page as a picture and returns it as the one clip (made in the editor,
 * clipType 1) of a MediaDatabase ("serializableImgData"), which the editor appends to the project.
 */
public class PaintNewClipActivity extends BaseActivity {
    private static final String TAG = "PaintNewClipActivity";
    // Clip type of a clip made in the editor.
    private static final int CLIP_TYPE_PAINTED = 1;

    /**
     * Frame size of the editor's project from the extras, 0 when the extra is absent; only the
     * ratio of the two is used, to shape the page.
     */
    private int glWidthEditor;
    private int glHeightEditor;
    /**
     * Number of clips already in the project; it is used only to number the saved file's name.
     */
    private int clipsNumber;
    private PaintPadView paintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint_new_clip);
        Intent intent = getIntent();
        glWidthEditor = intent.getIntExtra("glWidthEditor", 0);
        glHeightEditor = intent.getIntExtra("glHeightEditor", 0);
        clipsNumber = intent.getIntExtra("clips_number", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_add_blank_clip));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        // The page has the project's shape, as large as the screen width allows.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // The height starts equal to the width, a square page, and stays so when either editor
        // dimension is missing or zero.
        int height = metrics.widthPixels;
        if (glWidthEditor > 0 && glHeightEditor > 0) {
            // Integer math keeps the project's ratio and multiplies before dividing to avoid
            // losing precision: a 1080-pixel-wide screen with a 1280x720 project gives
            // 1080*720/1280 = 607.
            height = width * glHeightEditor / glWidthEditor;
        }
        FrameLayout paintLayout = (FrameLayout) findViewById(R.id.fl_paint_new_clip);
        paintView = new PaintPadView(this, width, height);
        paintView.setBackGroundColor(Color.WHITE);
        // The view is added at exactly the computed size and centered, so its on-screen size
        // matches the size given to the PaintPadView constructor.
        paintLayout.addView(paintView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));

        ColorPickerSeekBar colorSeekBar = (ColorPickerSeekBar) findViewById(R.id.cpsb_color_picker_seekbar);
        colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean byPick) {
                // Every color change becomes the pen color at once, whether or not it came from a
                // pick.
                paintView.setPenColor(color);
            }
        });
        ((Button) findViewById(R.id.bt_paint_undo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking canUndo first makes a tap with nothing to undo do nothing; the redo
                // button below follows the same rule.
                if (paintView.canUndo()) {
                    paintView.undo();
                }
            }
        });
        ((Button) findViewById(R.id.bt_paint_redo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paintView.canRedo()) {
                    paintView.redo();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu supplies the tick item that onOptionsItemSelected maps to saveAndFinish.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // No result is set here, so the caller receives a cancel.
                finish();
                return true;
            case R.id.action_next_tick:
                saveAndFinish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saves the page as the project's next picture clip and returns it.
     */
    private void saveAndFinish() {
        String dir = FileManager.getTempDir();
        // The result of mkdirs is not checked; if the directory cannot be made, opening the stream
        // below throws and is handled there.
        new File(dir).mkdirs();
        // The name joins the next clip number and the current time: with 3 clips it starts
        // "paint_clip_4_" followed by the milliseconds and ".png", so saves made at different
        // moments get different names.
        String path = dir + "paint_clip_" + (clipsNumber + 1) + "_" + System.currentTimeMillis() + ".png";
        Bitmap bitmap = paintView.getSnapShoot();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // Closing without a result means no clip that points at a half-written file reaches
            // the caller.
            finish();
            return;
        } finally {
            // The stream is closed in finally on both paths; a close error is only logged, and the
            // clip is still returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A fresh database holds only this one picture, so the caller's "serializableImgData"
        // contains a single clip.
        MediaDatabase clipDatabase = new MediaDatabase(FileManager.getOutputDirDefault(), dir);
        clipDatabase.addClip(path, CLIP_TYPE_PAINTED);
        Intent intent = new Intent();
        intent.putExtra("serializableImgData", clipDatabase);
        setResult(RESULT_OK, intent);
        finish();
    }
}
