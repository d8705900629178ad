package com.bellalio.videoeditor.videomaker.videoshow.activity;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.FreePuzzleView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TextTimelineView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.PuzzleToken;
import com.bellalio.videoeditor.videomaker.videoshow.util.TimeUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.player.PreviewPlayer;
import java.util.ArrayList;
import java.util.List;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements DownloadListener2, TextTimelineView.OnTimelineListener {

    /**
     * Static, so every instance shares them; onTouchDownAt compares them with the size each text
     * was edited at.
     */
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;
    private static int screenWidth;
    private FreePuzzleView puzzleView;
    private float minTextSize;
    private final String cacheKey;
    private Toolbar toolbar;
    private FrameLayout bottomFrame;
    private Button actionButton;
    private PreviewPlayer mediaPlayer;
    private FrameLayout previewFrame;
    private RelativeLayout containerLayout;
    private Button addFontButton;
    private TextTimelineView timelineView;
    private ImageButton addTextButton;
    private ImageButton deleteTextButton;
    private TextView fontNameView;
    private TextView currentTimeView;
    private Handler handler;
    private TextEntity currentText;
    private boolean hasSelectedText;
    private float textSize;
    private List<FxMoveDragEntity> fxMoveDragList;
    private FxMoveDragEntity currentMoveDrag;
    /**
     * 拖拽录制开始的时间，以及拖拽前字幕的结束时间
     */
    private float lastX;
    private float lastY;
    private boolean isDragging;
    private MediaDatabase mediaDatabase;
    private ConfigTextActivity activityContext;
    private String editorType;
    private ClipManager clipManager;

    int cellIndex;

    public static boolean isActive2 = true;

    List<String> fontKeys;
    List<String> fontFileNames;

    int offsetY = 0;
    int selectedIndex2;
    float seekPosition;
    private Boolean cellReady;
    private boolean cellInitialized = false;

    /**
     * 初始化控件
     */
    private void initViews() {
        bottomFrame = (FrameLayout) findViewById(R.id.fl_preview_container_conf_text);
        // The preview area is as high as the screen is wide, which makes it square.
        bottomFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth));

        addFontButton = (Button) findViewById(R.id.btn_preview_conf_text);
        fontNameView = (TextView) findViewById(R.id.tv_length_conf_text);
        currentTimeView = (TextView) findViewById(R.id.tv_seek_conf_text);
        timelineView = (TextTimelineView) findViewById(R.id.timeline_view_conf_text);
        addTextButton = (ImageButton) findViewById(R.id.ib_add_text_conf_text);
        deleteTextButton = (ImageButton) findViewById(R.id.ib_del_text_conf_text);


        containerLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_text);
        previewFrame = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        ActionClickListener clickListener = new ActionClickListener();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        bottomFrame.setOnClickListener(clickListener);
        addFontButton.setOnClickListener(clickListener);
        deleteTextButton.setOnClickListener(clickListener);
        addTextButton.setOnClickListener(clickListener);
        // Both buttons stay disabled until something enables them elsewhere.
        deleteTextButton.setEnabled(false);
        addTextButton.setEnabled(false);
        handler = new PlaybackHandler();
        timelineView.setOnTimelineListener(this);
        currentTimeView.setText(SystemUtility.getTimeMinSecFormt(0) + "");

        puzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_conf_text);
        puzzleView.setOnPuzzleListener(new FreePuzzleView.PuzzleListener() {
            @Override
            public void onMatrixChanged(final int actionCode, final Matrix matrix, final float last_scale_sx, final float last_scale_sy, final float scale_sx, final float scale_sy, final float rotation, final float[] point, final float posX, final float posY, final float rotationChange, final double radius, final float deltaX, final boolean editable2) {
                switch (actionCode) {
                    case 1: {
                        if (currentText == null) {
                            currentText = findTextForRenderTime(mediaPlayer.getPosition());
                            LogUtil2.logInfo("xxw3", "findText is null 找不到字幕");
                            if (currentText == null) {
                                break;
                            }
                        }
                        LogUtil2.logInfo("isMoveDrag是否", isDragging + "111111111111111111isMoveDrag");
                        if (isDragging) {
                            // While recording, each matrix change adds a segment from the previous
                            // end (or from lastX for the first) up to the current position, so
                            // segments tile the time covered by the drag.
                            int fxMoveDragListSize = fxMoveDragList.size();
                            if (fxMoveDragListSize == 0) {
                                currentMoveDrag = new FxMoveDragEntity(lastX, mediaPlayer.getPosition(), posX, posY);
                                fxMoveDragList.add(currentMoveDrag);
                            } else {
                                final float position = mediaPlayer.getPosition();
                                // At position 0 no segment is added, because it would end at or
                                // before the previous one.
                                if (position > 0) {
                                    currentMoveDrag = new FxMoveDragEntity(fxMoveDragList.get(fxMoveDragListSize - 1).endTime, position, posX, posY);
                                    fxMoveDragList.add(currentMoveDrag);
                                    // Add to the text's own list only if it already has entries;
                                    // an empty list is filled all at once in onTransformEnd.
                                    if (currentText.moveDragList.size() > 0) {
                                        currentText.moveDragList.add(currentMoveDrag);
                                    }
                                }
                            }
                        } else {
                            // Outside recording, only the segment covering the current time moves.
                            // A time before the first segment moves the first one, and a time past
                            // the last moves the last.
                            int size = currentText.moveDragList.size();
                            if (size > 0) {
                                float position = mediaPlayer.getPosition();
                                FxMoveDragEntity tempmoveDragFirst = currentText.moveDragList.get(0);
                                if (position <= tempmoveDragFirst.startTime) {
                                    tempmoveDragFirst.posX = posX;
                                    tempmoveDragFirst.posY = posY;
                                } else {
                                    FxMoveDragEntity tempmoveDragLast = currentText.moveDragList.get(size - 1);
                                    if (position >= tempmoveDragLast.endTime) {
                                        tempmoveDragLast.posX = posX;
                                        tempmoveDragLast.posY = posY;
                                    } else {
                                        // This assumes moveDragList is sorted by startTime; the
                                        // loop stops at the first segment that starts after the
                                        // position.
                                        for (FxMoveDragEntity fxMoveDragEntity : currentText.moveDragList) {
                                            if ((position >= fxMoveDragEntity.startTime) && (position < fxMoveDragEntity.endTime)) {
                                                fxMoveDragEntity.posX = posX;
                                                fxMoveDragEntity.posY = posY;
                                            } else if (fxMoveDragEntity.startTime > position) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        matrix.getValues(currentText.matrix_value);
                        currentText.offset_x = (int) posX;
                        currentText.offset_y = (int) posY;
                        // Cleared before message 13 is sent, so the cell state is set up again for
                        // the changed matrix.
                        cellInitialized = false;
                        Message message = new Message();
                        message.obj = currentText.effectMode;
                        message.what = 13;
                        handler.sendMessage(message);
                        break;
                    }
                    case 3:
                        if (currentText != null) {
                            if (puzzleView.getTokenList() != null) {
                                PuzzleToken token = puzzleView.getTokenList().getFocusedToken();
                                if (token != null) {
                                    currentText.rotate_init = token.rotation;
                                    PointF cellSize = token.getCellSize(matrix);
                                    currentText.cellWidth = cellSize.x;
                                    currentText.cellHeight = cellSize.y;
                                }
                            }
                            currentText.scale_sx = scale_sx;
                            currentText.scale_sy = scale_sy;
                            if (currentText.effectMode == 1) {
                                // minTextSize is taken when the gesture or selection starts, so
                                // the scale applies to that value and does not compound, e.g. 20 ×
                                // 1.5 = 30.
                                currentText.subtitleScale = minTextSize * scale_sx;
                                LogUtil2.logInfo("", "CENTER_ROTATE scale_sx: " + scale_sx + " | subtitleScale2: " + currentText.subtitleScale + " | findText.cellWidth:" + currentText.cellWidth);
                            }
                            // A scale of zero or less leaves size unchanged.
                            if (scale_sx > 0) {
                                currentText.size = Tools.scaledSize(textSize, currentText.scale_sx);
                            }
                            matrix.getValues(currentText.matrix_value);
                            if (actionCode == 3) {
                                LogUtil2.logInfo("Text", "rotate_init: " + currentText.rotate_init + " | rotationChange:" + rotationChange);
                                currentText.rotate_rest = rotationChange;
                            }
                            cellInitialized = false;
                            Message message = new Message();
                            message.obj = currentText.effectMode;
                            message.what = 13;
                            handler.sendMessage(message);
                        }
                        break;
                    default:
                        break;
                }
            }


            @Override
            public void onTransformEnd(int actionCode, Matrix matrix, float editScaleTransformX, float editScaleTransformY, float rotationChange, float trueTransformX, float trueTransformY, boolean isEditable, boolean isUpDate) {
                // Set even when no text is selected, so the flag reflects every finished gesture.
                cellReady = true;
                if (currentText == null)
                    return;
                if (actionCode == 3) {
                    LogUtil2.logInfo("Text", "onUpDateChanged rotate_init: " + currentText.rotate_init + " | rotationChange:" + currentText.rotate_rest);
                } else {
                    if (isDragging) {
                        isDragging = false;

                        puzzleView.resetSelection();
                        timelineView.setIsDragSelect(false);

                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }

                        if (fxMoveDragList != null && fxMoveDragList.size() > 0) {
                            final float position = mediaPlayer.getPosition();
                            if (position > 0) {
                                currentMoveDrag = new FxMoveDragEntity(0, position, trueTransformX, trueTransformY);

                                // The closing segment starts where the last recorded one ended, so
                                // the recorded segments stay back to back with no gap or overlap.
                                currentMoveDrag.startTime = fxMoveDragList.get(fxMoveDragList.size() - 1).endTime;

                                // The closing segment always ends at least 0.5 s after the text's
                                // start, e.g. start 2.0 and position 2.3 gives an end of 2.5.
                                if ((currentMoveDrag.endTime - currentText.startTime) < 0.5f) {
                                    currentMoveDrag.endTime = currentText.startTime + 0.5f;
                                }

                                fxMoveDragList.add(currentMoveDrag);
                            } else {
                                currentMoveDrag = fxMoveDragList.get(fxMoveDragList.size() - 1);
                            }

                            // Take the later of the recorded end and the end saved in onDragStart,
                            // so a drag never shortens the text, e.g. 6.0 and 4.5 give 6.0.
                            if (currentMoveDrag.endTime >= lastY) {
                                currentText.endTime = currentMoveDrag.endTime;
                            } else {
                                currentText.endTime = lastY;
                            }
                            // Seconds to milliseconds, truncated, e.g. 3.2505 s becomes 3250.
                            currentText.gVideoEndTime = (int) (currentText.endTime * 1000);

                            if (currentText.moveDragList.size() > 0) {
                                currentText.moveDragList.add(currentMoveDrag);
                            } else {
                                // An empty list gets the whole recording at once, because while
                                // recording, case 1 only appends to a list that already has
                                // entries.
                                currentText.moveDragList.addAll(fxMoveDragList);
                            }
                        } else {
                            currentText.endTime = lastY;
                            currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
                        }
                        fxMoveDragList = null;
                        currentMoveDrag = null;

                        // The runnable reads currentText when it runs, 100 ms later, so a
                        // selection change in that window makes it act on the newly selected text.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Seek 1 ms before the end, e.g. 5.0 s gives 4.999 s and 4999 ms,
                                // so the shown frame stays at the end of the text's range rather
                                // than past it.
                                float time = currentText.endTime - 0.001f;
                                seekToTime(time);
                                timelineView.seekTo((int) (time * 1000), false);
                                currentTimeView.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000)));
                                PuzzleToken token = puzzleView.getTokenList().getFocusedToken();
                                if (token != null) {
                                    token.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                                }

                                applyCellMatrix(false);
                            }
                        }, 100L);
                    } else {
                        // Without recording, the end position is written into the segment covering
                        // the current time, with the same first/last rules as in onMatrixChanged.
                        int size = currentText.moveDragList.size();

                        if (size > 0) {
                            float position = mediaPlayer.getPosition();
                            FxMoveDragEntity tempmoveDragFirst = currentText.moveDragList.get(0);
                            if (position <= tempmoveDragFirst.startTime) {
                                tempmoveDragFirst.posX = trueTransformX;
                                tempmoveDragFirst.posY = trueTransformY;
                            } else {
                                FxMoveDragEntity tempmoveDragLast = currentText.moveDragList.get(size - 1);
                                if (position >= tempmoveDragLast.endTime) {
                                    tempmoveDragLast.posX = trueTransformX;
                                    tempmoveDragLast.posY = trueTransformY;
                                } else {
                                    for (FxMoveDragEntity fxMoveDragEntity : currentText.moveDragList) {
                                        if ((position >= fxMoveDragEntity.startTime) && (position < fxMoveDragEntity.endTime)) {
                                            fxMoveDragEntity.posX = trueTransformX;
                                            fxMoveDragEntity.posY = trueTransformY;
                                        } else if (fxMoveDragEntity.startTime > position) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    currentText.offset_x = (int) trueTransformX;
                    currentText.offset_y = (int) trueTransformY;
                    matrix.getValues(currentText.matrix_value);

                    // Message 25 is sent only when the gesture was not editable.
                    if (!isEditable) {
                        Message message = new Message();
                        message.obj = currentText.effectMode;
                        message.what = 25;
                        handler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onDragStart(boolean editable2) {
                if (currentText != null && mediaPlayer != null && clipManager != null) {
                    // The base for scaling is taken only in effectMode 0; in other modes the
                    // previous textSize is kept.
                    if (currentText.effectMode == 0)
                        textSize = currentText.size;

                    minTextSize = currentText.subtitleScale;
                    if (editable2) {
                        fxMoveDragList = new ArrayList<FxMoveDragEntity>();

                        // lastX is the time recording starts and lastY the end time to fall back
                        // on when the drag ends.
                        lastX = mediaPlayer.getPosition();
                        lastY = currentText.endTime;

                        // Keep only segments that start at or before the current time; later ones
                        // are dropped and are recorded again by this drag.
                        if (currentText.moveDragList.size() > 0) {
                            List<FxMoveDragEntity> tempList = new ArrayList<FxMoveDragEntity>();
                            for (final FxMoveDragEntity moveDragEntity : currentText.moveDragList) {
                                if (moveDragEntity.startTime <= lastX) {
                                    tempList.add(moveDragEntity);
                                } else if (moveDragEntity.endTime > lastX) {
                                    break;
                                }
                            }
                            if (tempList.size() > 0) {
                                // Recording goes on from the end of the last kept segment, so the
                                // new segments join the old ones without a gap.
                                lastX = tempList.get(tempList.size() - 1).endTime;
                            } else {
                                // With no segment kept, the text's offset goes back to the focused
                                // token's current offset.
                                if (puzzleView.getTokenList() != null && puzzleView.getTokenList().getFocusedToken() != null) {
                                    PointF point = puzzleView.getTokenList().getFocusedToken().getOffset();
                                    currentText.offset_x = point.x;
                                    currentText.offset_y = point.y;
                                }
                            }
                            currentText.moveDragList = tempList;
                        }
                        // The text is stretched to 0.01 s before the clip's end so it stays
                        // visible while playback runs during the drag. onTransformEnd then sets
                        // the real end.
                        currentText.endTime = clipManager.getDatabase().getDuration() - 0.01f;

                        cellInitialized = false;
                        Message message = new Message();
                        message.obj = currentText.effectMode;
                        message.what = 13;
                        handler.sendMessage(message);
                        // Playback has to run so that the position moves on and each segment gets
                        // a nonzero span.
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.play();
                        }
                        // Set last, so matrix changes only record segments once the list and lastX
                        // are ready.
                        isDragging = true;
                    }
                }
            }

            @Override
            public void onSelectedChanged() {
                if (currentText != null) {
                    minTextSize = currentText.subtitleScale;
                    refreshTextControls(currentText);
                }
            }

            @Override
            public void onTouchUp() {
                // A touch that ends a drag is not handled as a tap.
                if (!isDragging) {
                    onPuzzleViewTap();
                }
            }

            @Override
            public void onTouchDownAt(float x, float y) {
                if (currentText != null && mediaPlayer != null && puzzleView.getTokenList() != null) {
                    PuzzleToken token;
                    final float position = mediaPlayer.getPosition();
                    // The search is limited to tokens active at the current time, given in
                    // milliseconds.
                    token = puzzleView.getTokenList().findTokenAt(0, currentText.TextId, (int) (position * 1000), x, y);
                    // Touching the text that is already selected changes nothing.
                    if (token != null && currentText.TextId != token.id) {
                        // The fade flag goes off on the old text and on for the new one, so only
                        // the selected text carries it.
                        currentText.subtitleIsFadeShow = 0;

                        currentText = timelineView.findTextById(token.id);
                        if (currentText != null) {
                            currentText.subtitleIsFadeShow = 1;
                            timelineView.setCurTextEntity(currentText);
                            puzzleView.getTokenList().select(0, currentText.TextId);
                            // On the first selection, a text last edited at another GL view size
                            // gets its matrix rebuilt for the current size before the
                            // mode-specific pass.
                            if (!hasSelectedText && (currentText.textModifyViewWidth != glViewWidth || currentText.textModifyViewHeight != glViewHeight)) {
                                applyCellMatrix(false);
                            }
                            applyCellMatrix(currentText.effectMode == 1);
                            hasSelectedText = true;
                            puzzleView.setIsDrawShow(true);
                            mediaDatabase.updateTextSort(currentText);
                            refreshTextControls(currentText);
                        }
                    }
                }
            }

            @Override
            public void onDragSelectChanged(boolean editable2) {
                timelineView.setIsDragSelect(editable2);
                if (editable2) {
                    MobclickAgent.onEvent(activityContext, "CLICK_TOUCH_EVENT_TEXT_DRAG_POINT");
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
        } else if (i == R.id.action_next_tick) {
            // The two GIF editors save through confirmAndSave, with taps less than 1000 ms apart
            // ignored; all other types call saveAndFinish.
            if (editorType != null && editorType.equals("gif_video_activity") || editorType != null && editorType.equals("gif_photo_activity")) {
                if (!TimeUtil.getInstance().isQuickClick(item.getActionView(), 1000L)) {
                    confirmAndSave(true);
                }
            } else {
                saveAndFinish(true);
            }
        } else { // 未识别按钮

            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showSaveDialog() {
        String message = getString(R.string.save_operation);
        DialogUtils.showMoreCutDialog(this, "", getString(R.string.save_operation), false, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoEditorApplication.exitApp(ConfigTextActivity.this);
            }
        }, new View.OnClickListener() {
            // Choosing this button leaves the app running.
            @Override
            public void onClick(View v) {

            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Any key event closes the dialog, and returning false lets the key go on to
                // normal handling.
                dialog.dismiss();
                return false;
            }
        }, true);
    }


}
