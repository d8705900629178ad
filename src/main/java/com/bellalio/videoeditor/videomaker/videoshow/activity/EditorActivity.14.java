package com.bellalio.videoeditor.videomaker.videoshow.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.entity.U3DThemeEffect;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxSoundService;
import com.bellalio.videoeditor.videomaker.videoshow.service.VoiceClipService;
import com.bellalio.videoeditor.videomaker.videoshow.theme.SubtitleWriter;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.MSeekbarNew;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TitleGuidePopup;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.overlay.OverlayView;
import hl.productor.player.PreviewPlayer;
import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {

    public static Intent launchIntent = null;

    public static boolean autoPlayEnabled = true;
    public static int screenWidth; //屏幕宽度
    public static int screenHeight;
    public static Context appContext;
    int mGLHeight;
    private final String logTag;

    private int fxCount;
    private FxSoundService fxSoundService;
    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog progressDialog;
    private PreviewPlayer videoPlayer;
    private MediaDatabase mediaDatabase;
    private ClipManager clipManager;
    private int selectedIndex;
    private int batchClipDuration;
    private int durationProgress;
    private int clipAdjustmentTotal;
    private int dragStartY;
    private int durationBatchType;
    private boolean editorReady;
    private boolean isExporting;
    private boolean tabSelected;
    private float lastVolume;
    private float lastTouchX;
    private float lastTouchY;
    float scaleFactor;

    private RelativeLayout controlsLayout;

    private RelativeLayout musicEditorLayout;
    private LinearLayout addMusicLayout;
    private LinearLayout fxToolsLayout;
    private RelativeLayout deleteMusicLayout;
    private TextView musicNameView;
    private TextView musicDurationView;
    private LinearLayout musicOptionsLayout;

    private MSeekbarNew progressBar;
    private TextView endTimeText;
    private OverlayView overlayView;

    private TextView selectDurationView;
    private LinearLayout moveLayout;
    private RelativeLayout.LayoutParams moveLayoutParams;
    private ImageView navIndicator;
    private int indicatorOffset;
    private RadioGroup modeRadioGroup;
    private int chooseMode;

    private SeekBar durationSeekBar;
    private RadioButton firstTabButton;
    private RadioButton fillRadioButton;
    private RadioButton presetMusicRadio;
    private RadioButton cropRadioButton;

    final Handler uiHandler;

    private void dismissProgressDialog() {
        try {
            // isFinishing guards against showing or dismissing a dialog on a window that is going
            // away, which Android rejects. Any other failure is only logged.
            if (this != null && !isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog() {
        try {
            if (this != null && !isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean effectsHintShown = false;

    public boolean hasFxThemeEffect() {
        effectsHintShown = false;
        // Only themes with an id above 1 are checked. The method returns true as soon as a start
        // (3) or end (4) title effect is found, and the field is reset on every call.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
            for (U3DThemeEffect u3dThemeEffect : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
                if (u3dThemeEffect.type == 3) {
                    effectsHintShown = true;
                } else if (u3dThemeEffect.type == 4) {
                    effectsHintShown = true;
                }
                if (effectsHintShown) {
                    return effectsHintShown;
                }
            }
        }
        return effectsHintShown;
    }

    boolean hintPending = false;

    private void bindMusicViews() {
        musicEditorLayout = findViewById(R.id.ln_editor_music_new);
        addMusicLayout = findViewById(R.id.ln_click_add_music);
        fxToolsLayout = findViewById(R.id.ln_click_replace_music);
        deleteMusicLayout = findViewById(R.id.rl_delete_music);
        musicNameView = findViewById(R.id.tv_music_name);
        musicDurationView = findViewById(R.id.tv_music_duration);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ln_click_add_music: {
                        openMusicPicker();
                        break;
                    }
                    case R.id.ln_click_replace_music: {
                        openMusicPicker();
                        break;
                    }
                    case R.id.rl_delete_music: {

                        StatisticsUtil.logEvent("点击删除已添加配乐", new JSONObject());
                        if (clipManager == null || videoPlayer == null) {
                            return;
                        }
                        // Playback is paused before the sound list is changed.
                        if (videoPlayer.isPlaying()) {
                            togglePlayback(videoPlayer.isPlaying(), true);
                        }
                        // This assumes the added track is the first entry of a non-empty sound
                        // list. The clips' audio is refreshed and the clip manager is handed the
                        // changed database before saving.
                        if (mediaDatabase.getSoundList() != null) {
                            mediaDatabase.getSoundList().remove(0);
                            mediaDatabase.upCameraClipAudio();
                            clipManager.refreshMediaDatabase(mediaDatabase);
                        }
                        addMusicLayout.setVisibility(View.VISIBLE);
                        fxToolsLayout.setVisibility(View.GONE);
                        musicDurationView.setVisibility(View.GONE);
                        deleteMusicLayout.setVisibility(View.GONE);
                        if (musicOptionsLayout.getVisibility() == View.VISIBLE) {
                            musicOptionsLayout.setVisibility(View.GONE);
                        }
                        saveMediaDatabase();
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        addMusicLayout.setOnClickListener(listener);
        fxToolsLayout.setOnClickListener(listener);
        deleteMusicLayout.setOnClickListener(listener);
    }

    private void openMusicPicker() {
        StatisticsUtil.logEvent("点击添加配乐", new JSONObject());
        MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_MUSIC");
        isExporting = true;
        autoPlayEnabled = false;
        updateVolumeUi(null);
        Intent intent = new Intent(appContext, MusicActivityNew.class);
        // Request code 12 is also sent as extras, so the picker can reply with the same code.
        intent.putExtra("REQUEST_CODE", 12);
        intent.putExtra("RESULT_CODE", 12);
        intent.putExtra("serializableImgData", mediaDatabase);
        startActivityForResult(intent, 12);
    }

    private void showThemeTitleDialog() {
        if (videoPlayer == null || mediaDatabase.getFxThemeU3DEntity() == null) {
            return;
        }
        // Both coordinates negative means no touch position is recorded, so no dialog opens.
        if (lastTouchX < 0 && lastTouchY < 0) {
            return;
        }

        if (videoPlayer.isPlaying()) {
            showEditorControls();
        }

        final U3DThemeEffect startTitleEffect;
        final U3DThemeEffect endTitleEffect;

        U3DThemeEffect startEffect = null;
        U3DThemeEffect endEffect = null;
        // If several start or end effects exist, the last of each type wins.
        for (U3DThemeEffect u3DThemeEffect : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
            if (u3DThemeEffect.type == 3)//START
            {
                startEffect = u3DThemeEffect;
            } else if (u3DThemeEffect.type == 4)//END
            {
                endEffect = u3DThemeEffect;
            }
        }

        final boolean clipStartFlag = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
        final boolean clipEndFlag = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;
        startTitleEffect = startEffect;
        endTitleEffect = endEffect;

        View.OnClickListener btnOkCall = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog tag is expected to hold the start title, end title, start flag and
                // end flag at indexes 0 to 3.
                Object[] params = (Object[]) v.getTag();
                boolean isChanged = false;
                boolean isTitleChanged = false;
                if (startTitleEffect != null) {
                    boolean flag = (Boolean) params[2];
                    // Flags are compared with the values captured when the dialog opened, not with
                    // the current entity.
                    if (clipStartFlag != flag) {
                        mediaDatabase.getFxThemeU3DEntity().clipStartFlag = flag;
                        isChanged = true;
                    }
                    String title = params[0].toString();
                    if (!title.equals(startTitleEffect.textTitle)) {
                        startTitleEffect.textTitle = title;
                        SubtitleWriter.writeTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, startTitleEffect);
                        isTitleChanged = true;
                        mediaDatabase.themeTitle = title;
                    }
                }

                if (endTitleEffect != null) {
                    boolean flag = (Boolean) params[3];
                    if (clipEndFlag != flag) {
                        mediaDatabase.getFxThemeU3DEntity().clipEndFlag = flag;
                        isChanged = true;
                    }

                    String title = params[1].toString();
                    if (!title.equals(endTitleEffect.textTitle)) {
                        endTitleEffect.textTitle = title;
                        SubtitleWriter.writeTitle(mediaDatabase.getFxThemeU3DEntity().u3dThemePath, endTitleEffect);
                        isTitleChanged = true;
                        mediaDatabase.themeTail = title;
                    }
                }
                if (isTitleChanged || isChanged) {
                    // Clip titles are rebuilt only when a start or end flag changed. A title-only
                    // change has already been written to the theme path above.
                    if (isChanged) {
                        mediaDatabase.initThemeU3DClipTitle(mediaDatabase.getFxThemeU3DEntity(), isTitleChanged);
                    }
                    //刷新
                    editorReady = true;

                    // Preview rewinds to time 0 and the first clip's trim start so the edited
                    // titles are rendered again.
                    videoPlayer.setRenderTime(0.0F);
                    videoPlayer.setStartTime(mediaDatabase.getClip(0).getTrimStartTime());
                    uiHandler.sendEmptyMessage(47);
                    MobclickAgent.onEvent(appContext, "THEME_TITLE_CHANGED");
                }
            }
        };

        String sTitle = null;
        // A title stays null when there is no such effect or its text ratio is not positive.
        if (startEffect != null) {
            if (startEffect.textWhRatio > 0) {
                sTitle = startEffect.textTitle == null ? "" : startEffect.textTitle;
            }
        }
        String eTitle = null;
        if (endEffect != null) {
            if (endEffect.textWhRatio > 0) {
                eTitle = endEffect.textTitle == null ? "" : endEffect.textTitle;
            }
        }

        MobclickAgent.onEvent(appContext, "CLICK_THEME_TITLE");

        DialogUtils.createThemeTitleDialog(appContext, btnOkCall, null, sTitle, eTitle, clipStartFlag, clipEndFlag);
    }

    public void showExportPopup() {
        if (SettingsUtil.isShowTitleGuide(appContext)) {
            // Playback is paused before the guide popup covers the screen.
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                togglePlayback(videoPlayer.isPlaying(), true);
            }
            TitleGuidePopup titleGuidePopup = new TitleGuidePopup(appContext);
            titleGuidePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }

    }

    public void remove(View v) {
        if (overlayView != null) {
            overlayView.removeSelected();
        }
    }

    /**
     * Computes the per-clip batch duration and sets up the duration seek bar.
     */
    private void updateDurationControls() {
        if (videoPlayer == null || clipManager == null) {
            return;
        }
        if (mediaDatabase == null) {
            return;
        }
        durationBatchType = mediaDatabase.durationBatchType;
        dragStartY = mediaDatabase.getTotalTransDuration();
        int staIndex = 0;
        int startClipDuration = 0;
        int endClipDuration = 0;
        int effectCount = 0;
        int clipCount = mediaDatabase.getClipArray().size();
        // The first and last clips are read directly, so the clip array must not be empty.
        // Appended clips at either end keep their own duration and are left out of the batch.
        MediaClip mediaClip = mediaDatabase.getClipArray().get(0);
        if (mediaClip.isAppendClip) {
            staIndex = 1;
            startClipDuration = mediaClip.duration;
            clipCount -= 1;
        }
        MediaClip endClip = (mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1));
        if (endClip.isAppendClip) {
            endClipDuration = endClip.duration;
            clipCount -= 1;
        }
        int clipTotalFull = 0;
        // Clips with mediaType 0 keep their trimmed length, or the full duration when the trim is
        // zero, negative or not shorter. They count towards the fixed time, and every other clip
        // in range counts as a batch clip.
        for (int i = staIndex; i < clipCount + staIndex; i++) {
            mediaClip = mediaDatabase.getClipArray().get(i);
            if (mediaClip.mediaType == 0) {
                int clipTime = mediaClip.getTrimEndTime() - mediaClip.getTrimStartTime();
                if (clipTime > 0 && clipTime < mediaClip.duration) {
                    clipTotalFull += clipTime;
                } else {
                    clipTotalFull += mediaClip.duration;
                }
                effectCount++;
            }
        }

        fxCount = clipCount - effectCount;

        clipAdjustmentTotal = startClipDuration + endClipDuration + clipTotalFull;

        int totalTime = mediaDatabase.getTotalDuration();

        int startTime = (int) (clipManager.getTimeline().getStartTime() * 1000);

        int clipDuration = totalTime - dragStartY - clipAdjustmentTotal;
        // The division is in float, so when fxCount is 0 the result is infinity or NaN, and
        // Math.round then gives Integer.MAX_VALUE or 0 rather than throwing. For example, 11000 ms
        // total minus 1000 ms of transitions minus 4000 ms of fixed clips, over 3 clips, gives
        // 2000 ms per clip.
        batchClipDuration = Math.round(clipDuration / (float) fxCount);

        TextView seekText = (TextView) findViewById(R.id.seek_text_2);

        // These sizes are scaled from a 1080 px wide layout. For example, at 720 px the marker is
        // 720*119/1080 = 79 px wide and the track is 524 px.
        int seekLayWidth = screenWidth * 119 / 1080;
        int seekLayHeight = screenWidth * 76 / 1080;
        int seekLayTop = screenWidth * 30 / 1080;
        int seekLayStart = screenWidth * 96 / 1080;

        int seekBgWidth = screenWidth * 786 / 1080;


        moveLayoutParams = new RelativeLayout.LayoutParams(seekLayWidth, seekLayHeight);
        moveLayoutParams.topMargin = seekLayTop;
        moveLayout = findViewById(R.id.move_layout);
        selectDurationView = findViewById(R.id.select_duration_textview);
        String selectDurationValue = MathUtil.formatOneDecimal(batchClipDuration / 1000f);
        selectDurationView.setText(selectDurationValue + "s");
        // This is pixels per seek step, kept in lastVolume so the listener can place the marker.
        // At 720 px it is 5.24.
        float scaleValue = seekBgWidth / 100f;
        lastVolume = scaleValue;

        float apr = batchClipDuration / (float) 1000;
        // The seek value is seconds times ten, capped at 100 (10 s). For example, 2500 ms gives
        // 25.
        int progress = (int) (apr * 10);
        if (progress >= 100) {
            progress = 100;
        }
        int scaleSeek = (int) (progress * scaleValue);
        moveLayoutParams.leftMargin = scaleSeek + seekLayStart;
        moveLayout.setLayoutParams(moveLayoutParams);


        durationSeekBar = findViewById(R.id.seekbar_duration_bottom);
        durationSeekBar.setMax(100);

        durationSeekBar.setProgress(progress);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Playback progress goes back to the start whenever the batch duration changes.
                progressBar.setProgress(0.0F);

                if (progress <= 99) {

                    // Seek positions 0..99 map to 0.1 s..10.0 s in tenths. For example, progress
                    // 24 gives durationProgress 25, which gives 2500 ms. Each unit of
                    // durationProgress is 100 ms.
                    durationProgress = progress + 1;
                    int val = durationProgress * 1000;
                    int seconds = val / 10;
                    batchClipDuration = seconds;

                    // This is the projected video length. For example, 3 clips at 2000 ms plus
                    // 1000 ms of transitions plus 4000 ms of fixed clips gives 11000 ms.
                    int duration = batchClipDuration * fxCount + dragStartY + clipAdjustmentTotal;
                    endTimeText.setText(SystemUtility.getTimeMinSecFormt(duration));

                    moveLayoutParams.leftMargin = (int) (progress * EditorActivity.this.lastVolume) + seekLayStart;
                    moveLayout.setLayoutParams(moveLayoutParams);
                    selectDurationView.setText(MathUtil.formatOneDecimal(batchClipDuration / 1000f) + "s");

                } else {

                    // The last position (100) sets the marker value 101 with 10 s per clip.
                    // onStopTrackingTouch reads 101 as a request for a custom duration and opens
                    // the dialog.
                    durationProgress = 101;
                    batchClipDuration = 10000;
                    int duration = batchClipDuration * fxCount + dragStartY + clipAdjustmentTotal;
                    endTimeText.setText(SystemUtility.getTimeMinSecFormt(duration));
                    selectDurationView.setText(MathUtil.formatOneDecimal(batchClipDuration / 1000f) + "s");

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                JSONObject object = new JSONObject();
                try {
                    object.put("时长", MathUtil.formatOneDecimal(batchClipDuration / 1000f) + "s");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                StatisticsUtil.logEvent("确认时长", object);
                boolean isDurationChanged = false;
                int total;
                if (durationBatchType == 0) {
                    // The 101 marker is reset to 100, so the total passed here is the 10
                    // s-per-clip length. The dialog then picks the final value.
                    if (durationProgress >= 101) {
                        durationProgress = 100;
                        int val = durationProgress * 1000;
                        int seconds = val / 10;

                        int maxTotal = seconds * fxCount + dragStartY + clipAdjustmentTotal;
                        applyBatchDuration(batchClipDuration, maxTotal, durationBatchType, false);
                        mediaDatabase.durationBatchType = durationBatchType;
                        showDurationDialog();
                        return;
                    }
                    total = batchClipDuration * fxCount + dragStartY + clipAdjustmentTotal;
                    MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                } else {
                    // Any type other than 0 fixes the video at 15 s and divides what remains after
                    // transitions and fixed clips among the batch clips.
                    total = 15 * 1000;
                    batchClipDuration = (total - dragStartY - clipAdjustmentTotal) / fxCount;

                    // When transitions leave under 1 s per clip, the 15 s is spread while ignoring
                    // what transitions and fixed clips take, and the change is flagged. For
                    // example, 3000 ms of transitions, 4000 ms fixed and 10 clips give 800 ms,
                    // which becomes 1500 ms.
                    if (dragStartY > 0 && batchClipDuration < 1000) {
                        isDurationChanged = true;
                        batchClipDuration = total / fxCount;
                    }
                    MobclickAgent.onEvent(appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                }
                applyBatchDuration(batchClipDuration, total, durationBatchType, isDurationChanged);

                mediaDatabase.durationBatchType = durationBatchType;
            }
        });
    }

    protected void showDurationDialog() {
        final Dialog dialog = DialogUtils.createDurationDialog(this, null, null);
        final EditText dialogEdit = (EditText) dialog.findViewById(R.id.dialog_edit);
        ImageView subDurationView = (ImageView) dialog.findViewById(R.id.iv_minus);
        ImageView addLayoutView = (ImageView) dialog.findViewById(R.id.iv_plus);

        final Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        durationProgress = 100;
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float durationSelect = 10;
                // An empty field or a lone "." falls back to 10 s, since "." would not parse.
                if (!TextUtils.isEmpty(dialogEdit.getText().toString()) && !dialogEdit.getText().toString().trim().equals(".")) {
                    durationSelect = Float.parseFloat(dialogEdit.getText().toString());
                }
                LogUtil2.logError("EditorActivity", "onClick duration为" + durationSelect);
                // Durations are accepted only from 0.1 s to 3600 s. Anything else shows a tip and
                // keeps the dialog open.
                if (durationSelect > 3600 || durationSelect < 0.1F) {
                    TimedToast.showResourceText(R.string.dialog_duration_more_setting_tip);
                    return;
                }
                // The entered seconds are truncated to tenths. For example, 2.55 becomes 25, which
                // gives 2500 ms.
                durationProgress = (int) (durationSelect * 10);
                int val = durationProgress * 1000;
                int seconds = val / 10;
                batchClipDuration = seconds;
                int duration = batchClipDuration * fxCount + dragStartY + clipAdjustmentTotal;
                applyBatchDuration(batchClipDuration, duration, durationBatchType, false);
                mediaDatabase.durationBatchType = durationBatchType;
                endTimeText.setText(SystemUtility.getTimeMinSecFormt(duration));
                selectDurationView.setText(MathUtil.formatOneDecimal(batchClipDuration / 1000f) + "s");
                // The seek bar only follows values it can show, up to 10.1 s. Larger values leave
                // it where it is.
                if (durationProgress <= 101) {
                    durationSeekBar.setProgress(durationProgress - 1);
                }
                dialog.dismiss();
            }
        });
        subDurationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Float durationValue = 10F;
                if (!TextUtils.isEmpty(dialogEdit.getText().toString())) {
                    durationValue = Float.parseFloat(dialogEdit.getText().toString());
                }
                // A step down happens only from 1.2 or more, so this button never goes below 0.2.
                if (durationValue >= 1.2F) {
                    durationValue -= 1;
                    dialogEdit.setText(String.valueOf(durationValue));
                }
            }
        });
        addLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Float durationValue = 10F;
                if (!TextUtils.isEmpty(dialogEdit.getText().toString())) {
                    durationValue = Float.parseFloat(dialogEdit.getText().toString());
                }
                // There is no upper limit here. The OK handler enforces 3600.
                durationValue += 1;
                dialogEdit.setText(String.valueOf(durationValue));
            }
        });
    }

    private void selectFirstTab() {
        tabSelected = true;
        chooseMode = 0;
        firstTabButton.setTextColor(appContext.getResources().getColor(R.color.theme_color));
        fillRadioButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        cropRadioButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        showToolPanel(View.VISIBLE, true);
        firstTabButton.setChecked(true);
        // The indicator slides from its last stored offset. Storing the new offset after the
        // animation starts makes the next slide begin here, and setFillAfter keeps it in place
        // meanwhile.
        TranslateAnimation animation = new TranslateAnimation(indicatorOffset, modeRadioGroup.getChildAt(0).getLeft(), 0, 0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
        animation.setFillAfter(true);
        navIndicator.startAnimation(animation);
        indicatorOffset = modeRadioGroup.getChildAt(0).getLeft();
    }

    private class PlaybackEventListener implements MessageListener {

        @Override
        public void onMessage(PublishedMessage message) {
            // Topics 6 to 9 all refresh the theme list, and other topics are ignored.
            switch (message.getTopic()) {
                case 6:
                case 7:
                case 8:
                case 9: {
                    refreshThemeAdapter();
                    break;
                }
                default:
                    break;
            }
        }
    }


}
