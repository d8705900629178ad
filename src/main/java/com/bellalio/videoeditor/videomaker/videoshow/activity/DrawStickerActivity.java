/*
 * Lets the user draw a sticker with pen and eraser on a PaintPadView sized to a captured video
 * frame, then saves the drawing as a PNG and returns its path and size to the caller. onCreate
 * decodes the capture to get its size and runs setupViews, which builds the layout, toolbar and
 * pad and wires the color, pen-size and eraser panels. A radio group switches between those panels
 * and slides an indicator under the chosen tab, while the undo and redo buttons follow the pad's
 * history. Saving and leaving both store the three seek bar positions in the "drawsticker_info"
 * preferences, which the init methods read back on the next launch.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.common.BitmapUtil;
import com.bellalio.videoeditor.videomaker.videoshow.common.PaintColors;
import com.bellalio.videoeditor.videomaker.videoshow.util.TimeUtil;
import com.bellalio.videoeditor.videomaker.videoshow.drawing.ShapeListener;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.paintviews.ColorPickerOvalView;
import com.bellalio.videoeditor.videomaker.videoshow.paintviews.ColorPickerSeekBar;
import com.bellalio.videoeditor.videomaker.videoshow.paintviews.PaintPadView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;

import java.io.File;

/**
 * Acts as the click listener for the undo and redo buttons and as the checked-change listener for
 * the tool radio group.
 */
public class DrawStickerActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private int screenWidth;
    /**
     * Size of the decoded capture; when decoding fails both are set to screenWidth, giving a
     * square.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Size of the pad and of the saved sticker, derived from the bitmap size in setupLayout.
     */
    private int paintWidth;
    private int paintHeight;
    private ImageView indicatorView;
    private Toolbar toolbar;

    private PaintPadView paintView = null;
    private RadioGroup toolGroup;
    private LinearLayout paintViewLayout = null;

    /**
     * Painter type the pad goes back to when leaving the eraser; the eraser itself uses type 2.
     */
    private int painterType = 1;
    private String backgroundName = "transparent";
    private int drawMode = 1;

    /**
     * Pen width in pixels, always 6 plus the pen seek bar progress.
     */
    private int penSize = 10;
    /**
     * Eraser width in pixels, equal to the eraser seek bar progress with no offset.
     */
    private int eraserSize = 40;
    private int penColor = PaintColors.DEFAULT_COLOR;
    private int backGroundColor = PaintColors.DEFAULT_COLOR;

    /**
     * Left x of the last selected tool tab, used as the start point of the next indicator slide.
     */
    private int sliderOffset = 0;

    private RadioButton colorSelectButton;
    private RadioButton penSizeButton;
    private RadioButton eraserSizeButton;
    private RadioButton undoButton;
    private RadioButton redoButton;

    private LinearLayout penLayout;
    private LinearLayout eraserLayout;
    private RelativeLayout colorPickerLayout;

    /**
     * Square preview resized to the current pen or eraser size and shown only while a size seek
     * bar is being dragged.
     */
    private View sizePreview;

    private SeekBar penSizeSeekBar;
    private SeekBar eraserSizeSeekBar;
    private ColorPickerOvalView colorPanel;
    private ColorPickerSeekBar colorSeekBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawsticker);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // A missing capture file only logs an analytics event; decodeFile then gives null and the
        // square screen-width fallback is used.
        Bitmap bitmap = BitmapFactory.decodeFile(FileManager.getVideoCapturePath());
        File file = new File(FileManager.getVideoCapturePath());
        if (!file.exists()) MobclickAgent.onEvent(this, "DRAW_STICKER_CAPTURE_FAILED");
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        } else {
            bitmapWidth = screenWidth;
            bitmapHeight = screenWidth;
        }

        // Runs only after bitmapWidth and bitmapHeight are set, because setupLayout derives the
        // pad size from them.
        setupViews();

        LogUtil2.logDebug("DrawSticker", ("FileManager.getCaptureVideoSaveFilePath()==" + FileManager.getVideoCapturePath()));

        // The capture is set as background at pad size, which can be smaller than the bitmap when
        // setupLayout scaled it to the screen width.
        if (bitmap != null) paintView.setBackgroundBitmap(bitmap, paintWidth, paintHeight);
        VideoEditorApplication.needCaptureFrame = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Order matters: setupLayout computes the pad size and finds the container and sizePreview
     * that createPaintView and the seek bar listeners use, setupToolbars assigns the undo and redo
     * buttons the paint callback toggles, and the init methods all call the pad, so they come
     * after createPaintView.
     */
    private void setupViews() {
        setupLayout();
        setupToolbars();
        createPaintView();
        setupPaintCallback();
        initColorPicker();
        initPenSizeControls();
        initEraserControls();
    }

    public void initColorPicker() {
        colorPickerLayout = (RelativeLayout) findViewById(R.id.rl_color_picker_drawsticker);

        colorPanel = (ColorPickerOvalView) findViewById(R.id.color_panel);
        colorSeekBar = (ColorPickerSeekBar) findViewById(R.id.cpsb_color_picker_seekbar);
        // Each color change is pushed to penColor, the pad's pen and the swatch together, so the
        // three stay in step.
        colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean byPick) {
                penColor = color;
                paintView.setPenColor(color);
                colorPanel.setColor(color);
                LogUtil2.logInfo("pencolor", paintView.getPenColor() + "onColorChanged");
            }
        });

        SharedPreferences preference = getSharedPreferences("drawsticker_info", MODE_PRIVATE);
        // Restores the saved color seek bar position, or the stored default when none was saved.
        int colorPercent = preference.getInt("penColorProgress", 1386);
        colorSeekBar.setProgress(colorPercent);
        // The swatch reads the color back from the pad rather than from penColor, so it shows what
        // the pad will actually draw with.
        colorPanel.setColor(paintView.getPenColor());
    }

    public void initPenSizeControls() {
        penLayout = (LinearLayout) findViewById(R.id.ll_setpenlayout_drawsticker);
        penSizeSeekBar = (SeekBar) findViewById(R.id.sb_penSizeSeekBar_drawsticker);

        SharedPreferences preference = getSharedPreferences("drawsticker_info", MODE_PRIVATE);
        // With the default progress of 12 the pen starts at 6 + 12 = 18 pixels.
        int lastProgress = preference.getInt("penSizeProgress", 12);

        // the pen size is the seek bar progress plus a minimum of 6
        penSize = 6 + lastProgress;
        // Progress is set before the listener is attached, so this start value does not pass
        // through onProgressChanged; the size reaches the pad at the end of this method.
        penSizeSeekBar.setProgress(lastProgress);
        penSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setVisibility(View.GONE);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
                sizePreview.setVisibility(View.VISIBLE);
            }
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                penSize = 6 + progress;
                applyPenSettings();

                // The preview becomes a centered square of the pen size, for example progress 20
                // gives a 26 by 26 pixel square.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(penSize, penSize);
                params.gravity = Gravity.CENTER;
                sizePreview.setLayoutParams(params);
            }
        });

        paintView.setPenSize(penSize);
    }

    private void applyPenSettings() {
        // Besides applying the size, refreshes penColor from the pad.
        penColor = paintView.getPenColor();
        paintView.setPenSize(penSize);
    }

    public void initEraserControls() {
        eraserLayout = (LinearLayout) findViewById(R.id.ll_seteraserlayout_drawsticker);
        eraserSizeSeekBar = (SeekBar) findViewById(R.id.sb_eraserSizeSeekBar_drawsticker);

        SharedPreferences preference = getSharedPreferences("drawsticker_info", MODE_PRIVATE);
        // The saved progress is used directly as the eraser size, 40 pixels by default.
        eraserSize = preference.getInt("eraserSizeProgress", 40);
        // As with the pen, this is set before the listener exists, so the eraser size is applied
        // to the pad at the end of the method.
        eraserSizeSeekBar.setProgress(eraserSize);
        eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setVisibility(View.GONE);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
                sizePreview.setVisibility(View.VISIBLE);
            }
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eraserSize = progress;
                applyEraserSize();

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(eraserSize, eraserSize);
                params.gravity = Gravity.CENTER;
                sizePreview.setLayoutParams(params);
            }
        });

        paintView.setEraserSize(eraserSize);
    }

    private void applyEraserSize() {
        paintView.setEraserSize(eraserSize);
    }

    private void setupPaintCallback() {
        // Each new stroke enables undo and disables redo directly, without asking the pad for its
        // history.
        paintView.setCallBack(new ShapeListener() {
            public void onEnd() { }
            public void onStart() {
                DrawStickerActivity.this.enableUndo();
                DrawStickerActivity.this.disableRedo();
            }
        });
    }

    private void createPaintView() {
        // Uses the size from setupLayout; both values are still zero if this runs before it.
        paintView = new PaintPadView(this, paintWidth, paintHeight);
        paintViewLayout.addView(paintView);
        // The pad starts on the resource background color; saveHandler swaps it to transparent
        // just before taking the snapshot.
        paintView.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
    }

    private void setupLayout() {
        paintWidth = bitmapWidth;
        paintHeight = bitmapHeight;
        // Only square captures wider than the screen are shrunk, for example 1080 by 1080 on a
        // 720-pixel-wide screen becomes 720 by 720, while a 1280 by 720 capture keeps its size.
        if ((bitmapWidth == bitmapHeight) && (bitmapWidth > screenWidth)) {
            paintWidth = screenWidth;
            paintHeight = screenWidth;
        }

        paintViewLayout = (LinearLayout) findViewById(R.id.paintViewLayout_drawsticker);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(paintWidth, paintHeight);
        params.gravity = Gravity.CENTER;
        paintViewLayout.setLayoutParams(params);

        indicatorView = (ImageView) findViewById(R.id.editor_nav_indicator);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The indicator is 10/45 of the screen width, for example 240 pixels on a 1080-pixel-wide
        // screen.
        int indicatorWidth = 10 * displayMetrics.widthPixels / 45;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)indicatorView.getLayoutParams();
        layoutParams.width = indicatorWidth;
        indicatorView.setLayoutParams(layoutParams);

        sizePreview = findViewById(R.id.view_size);
    }

    private void restorePenPainter() {
        // If the eraser (type 2) is active, the pad goes back to painterType so that picking a
        // color leaves the user drawing with the pen.
        if (paintView.getCurrentPainter() == 2) {
            paintView.setCurrentPainterType(painterType);
        }
    }

    private void setupToolbars() {
        setupToolbar();
        setupUndoRedo();
    }
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_draw));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        toolGroup = (RadioGroup) findViewById(R.id.rg_btnlist_drawsticker);
        toolGroup.setOnCheckedChangeListener(this);

        colorSelectButton = (RadioButton) findViewById(R.id.rb_color_select_drawsticker);
        penSizeButton = (RadioButton) findViewById(R.id.rb_pen_size_drawsticker);
        eraserSizeButton = (RadioButton) findViewById(R.id.rb_eraser_size_drawsticker);
        undoButton = (RadioButton) findViewById(R.id.rb_undo_drawsticker);
        redoButton = (RadioButton) findViewById(R.id.rb_redo_drawsticker);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    public void onBackPressed() {
        confirmExit();
    }

    /**
     * The home arrow goes through the same exit confirmation as the back key, and the tick item
     * starts the save.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if(id == R.id.action_next_tick) {
            saveAndFinish();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Both buttons start disabled and turn on only once a stroke starts or the pad reports
     * history.
     */
    private void setupUndoRedo() {
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
    }

    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        int itemIndex = -1;
        switch (id) {
            case R.id.rb_color_select_drawsticker:
                MobclickAgent.onEvent(this, "CLICK_DRAW_STICKER_COLORLAYOUT");
                itemIndex = 0;
                showColorPicker();
                break;
            case R.id.rb_pen_size_drawsticker:
                MobclickAgent.onEvent(this, "CLICK_DRAW_STICKER_PEN");
                itemIndex = 1;
                showPenPanel();
                break;
            case R.id.rb_eraser_size_drawsticker:
                MobclickAgent.onEvent(this, "CLICK_DRAW_STICKER_ERASER");
                itemIndex = 2;
                showEraserPanel();
                break;
            default:
                break;
        }

        // Slides the indicator from the previous tab's left edge to the new one's; fillAfter keeps
        // it at the end point and sliderOffset records that point for the next slide.
        if ((itemIndex != -1) && (itemIndex != 3)) {
            TranslateAnimation animation = new TranslateAnimation(this.sliderOffset, toolGroup.getChildAt(itemIndex).getLeft(), 0.0F, 0.0F);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
            animation.setFillAfter(true);
            indicatorView.startAnimation(animation);
            sliderOffset = toolGroup.getChildAt(itemIndex).getLeft();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rb_undo_drawsticker:
                undo();
                break;
            case R.id.rb_redo_drawsticker:
                redo();
                break;
            default:
                break;
        }
    }

    /**
     * On key-up the back key opens the exit confirmation and the event is reported as handled; all
     * other keys go to the superclass.
     */
    @Override
    public boolean onKeyUp(int code, KeyEvent event) {
        boolean left = true;
        if (code != KeyEvent.KEYCODE_BACK)  {
            left = super.onKeyUp(code, event);
            return left;
        } else {
            confirmExit();
        }
        return left;
    }

    private void showColorPicker() {
        MobclickAgent.onEvent(this, "CLICK_PAINTPAD_PEN_COLOR_PICKER");
        restorePenPainter();
        colorPickerLayout.setVisibility(View.VISIBLE);
        penLayout.setVisibility(View.INVISIBLE);
        eraserLayout.setVisibility(View.INVISIBLE);

    }

    private void redo() {
        paintView.redo();
        updateUndoRedoState();
    }

    private void undo() {
        paintView.undo();
        updateUndoRedoState();
    }

    /**
     * Called after every undo and redo so both buttons match what the pad can still undo and redo.
     */
    private void updateUndoRedoState() {
        if (paintView.canUndo())
            enableUndo();
        else
            disableUndo();

        if (paintView.canRedo())
            enableRedo();
        else
            disableRedo();
    }

    private void enableRedo() {
        redoButton.setEnabled(true);
    }
    private void disableUndo() {
        undoButton.setEnabled(false);
    }

    private void showPenPanel() {
        // Selecting the pen tab always puts the pad back on painterType, undoing any eraser mode.
        paintView.setCurrentPainterType(painterType);
        colorPickerLayout.setVisibility(View.INVISIBLE);
        penLayout.setVisibility(View.VISIBLE);
        eraserLayout.setVisibility(View.INVISIBLE);
    }

    private void showEraserPanel() {
        colorPickerLayout.setVisibility(View.INVISIBLE);
        penLayout.setVisibility(View.INVISIBLE);
        eraserLayout.setVisibility(View.VISIBLE);
        // Painter type 2 is the eraser, the same value restorePenPainter checks for.
        paintView.setCurrentPainterType(2);
    }

    private void saveAndFinish() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so saving stops with a toast when
        // external storage is not writable.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            TimedToast.showTextAt(getResources().getString(R.string.error_sd), -1, 1);
            return;
        }

        // With no undo or redo history there are no strokes, so nothing is saved and the activity
        // stays open.
        if (!paintView.canUndo() && !paintView.canRedo()) {
            TimedToast.showTextAt(getResources().getString(R.string.paintpad_no_operation), -1, 0);
            return;
        }

        // Stores the seek bar positions under the same keys the init methods read, so the next
        // session starts with the same color and sizes.
        SharedPreferences preference = getSharedPreferences("drawsticker_info", MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("penColorProgress", colorSeekBar.getProgress());
        editor.putInt("penSizeProgress", penSizeSeekBar.getProgress());
        editor.putInt("eraserSizeProgress", eraserSizeSeekBar.getProgress());
        editor.commit();
        TimedToast.showTextAt(getResources().getString(R.string.paintdraft_saving), -1, 0);
        // Message 1 is the only code saveHandler acts on.
        postSaveMessage(1);
    }

    /**
     * The worker thread only posts a message to saveHandler after 50 ms; the snapshot and file
     * write run in handleMessage on the handler's thread, which is the main thread because the
     * handler is built while the activity is constructed.
     */
    private void postSaveMessage(final int what) {
        new Thread(new Runnable() {
            public void run() {
                Message msg = Message.obtain();
                msg.what = what;
                DrawStickerActivity.this.saveHandler.sendMessageDelayed(msg, 50L);
            }
        }).start();
    }

    @SuppressLint({"HandlerLeak"})
    public Handler saveHandler = new Handler() {
        private String stickerPath;
        private long timestamp;
        private String timeTag;

        public void handleMessage(Message msg) {
            DrawStickerActivity.this.backGroundColor = DrawStickerActivity.this.paintView.getBackGroundColor();
            timestamp = TimeUtil.getCurrentTime();
            timeTag = TimeUtil.formatTime(timestamp, false);
            String saveDir = FileManager.getMaterialDir() + File.separator + "UserSticker" + File.separator;

            // Storage is checked again because it may have been unmounted between saveAndFinish
            // and this message.
            if (!Environment.getExternalStorageState().equals("mounted")) {
                TimedToast.showText(getResources().getString(R.string.error_sd));
                return;
            }

            File desDir = new File(saveDir);
            if (!desDir.exists()) desDir.mkdirs();
            // Files are named "sticker" plus the formatted current time with a ".png" extension
            // inside the "UserSticker" folder.
            this.stickerPath = saveDir + "sticker" + timeTag + ".png";
            switch (msg.what) {
                case 1:
                    MobclickAgent.onEvent(DrawStickerActivity.this, "DRAW_STICKER_SAVE_SUCCESS");
                    // Before the snapshot the background color and the captured frame are both
                    // replaced with a transparent image scaled to the pad size, so the saved PNG
                    // holds the strokes without the video frame.
                    DrawStickerActivity.this.paintView.setBackGroundColor(DrawStickerActivity.this.getResources().getColor(R.color.transparent));
                    Bitmap stickerBmp = ((BitmapDrawable) DrawStickerActivity.this.getResources().getDrawable(R.drawable.paintpad_bg_transparent)).getBitmap();
                    Bitmap transparentBg = Bitmap.createScaledBitmap(stickerBmp, DrawStickerActivity.this.paintWidth, DrawStickerActivity.this.paintHeight, false);
                    DrawStickerActivity.this.paintView.setBackgroundBitmap(transparentBg, DrawStickerActivity.this.paintWidth, DrawStickerActivity.this.paintHeight);
                    Bitmap stickerBitmap = DrawStickerActivity.this.paintView.getSnapShoot();
                    BitmapUtil.saveBitmap(this.stickerPath, stickerBitmap);

                    Intent intent = new Intent();
                    intent.putExtra("draw_sticker_path", this.stickerPath);
                    intent.putExtra("draw_sticker_width", DrawStickerActivity.this.paintWidth);
                    intent.putExtra("draw_sticker_height", DrawStickerActivity.this.paintHeight);
                    // -1 is RESULT_OK; the extras carry the PNG path and the pad width and height
                    // the sticker was drawn at.
                    setResult(-1, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void enableUndo() {
        undoButton.setEnabled(true);
    }

    private void disableRedo() {
        redoButton.setEnabled(false);
    }

    private void confirmExit() {
        // Leaving only happens after the user confirms; the confirm action stores the seek bar
        // positions like a save does, then returns result code 100 without writing a sticker.
        DialogUtils.showMessageDialog(this, getString(R.string.editor_exit_title),
                getString(R.string.confirm_exit_editor), true, new View.OnClickListener() {
                    public void onClick(View v) {
                        SharedPreferences preference = getSharedPreferences("drawsticker_info", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preference.edit();
                        editor.putInt("penColorProgress", colorSeekBar.getProgress());
                        editor.putInt("penSizeProgress", penSizeSeekBar.getProgress());
                        editor.putInt("eraserSizeProgress", eraserSizeSeekBar.getProgress());
                        editor.commit();
                        setResult(100);
                        finish();
                    }
                });
    }
}
