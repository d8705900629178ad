package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.SlidingThemeFilterAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.event.Event;
import com.bellalio.videoeditor.videomaker.videoshow.event.EventListener;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.MSeekbarNew;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ToastHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TipPopup;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.view.HorizontalListView;
import hl.productor.player.VideoPlayer;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2 {
    /**
     * Static fields are shared by every instance of this activity, across launches.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static Context appContext = null;
    public static Intent launchIntent = null;
    private int pendingIndex;
    private RelativeLayout controlsLayout;
    private RadioGroup modeRadioGroup;
    private ImageView navIndicator;
    private RelativeLayout bottomBar;
    private LinearLayout bottomContainer;
    private RelativeLayout glContainer;
    private HorizontalListView effectList;
    private SlidingThemeFilterAdapter effectAdapter;
    private HorizontalListView advanceList;
    private String mediaType;
    private RelativeLayout overlayLayout;
    private MSeekbarNew progressBar;
    private TextView curTimeText;
    private TextView endTimeText;
    private Button playButton;
    private Button adButton;
    private Button muteButton;
    private Button editButton;
    private boolean isExporting;
    private Handler delayHandler;
    private HorizontalListView effectListView;
    private Button actionButton;
    private boolean isTrimming;
    private boolean isDirty;
    private HorizontalListView effectListView2;
    private RelativeLayout durationContainer;
    private Toolbar actionToolbar;
    private CallbackManager callbackManager;
    private ShareDialog facebookShareDialog;
    private RadioButton firstTabButton;
    private RadioButton fillRadioButton;
    private RadioButton presetMusicRadio;
    private RadioButton cropRadioButton;
    int glWidth = 0;
    int glHeight = 0;
    private AudioClipService audioClipService;
    private int indicatorOffset;
    private ClipManager clipManager;
    private VideoPlayer videoPlayer;
    private int defaultMusicVolume;
    private MediaDatabase mediaDatabase;
    private boolean activityVisible;
    private boolean fullscreenMode;
    Dialog watermarkDialog = null;
    private int chooseMode;
    private boolean exportReady;
    private int clickCount;

    private UMShareListener shareListener;
    float downY;
    float scaleFactor;

    /**
     * Being final with no initializer, this must be assigned in every constructor.
     */
    final Handler uiHandler;

    boolean initPending = false;

    private boolean editorReady;
    private boolean isMusicEnabled;
    int auxIndexA = 0;
    int bottomBound;
    boolean pendingUpdate;
    boolean updateApplied;

    /**
     * Event codes 6 to 9 all refresh the theme list. Other codes are ignored.
     */
    private class ThemeEventListener implements EventListener {
        @Override
        public void onEvent(Event event) {
            switch (event.getCode()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorActivity.this.refreshThemeAdapter();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds the editor views and listeners. delayHandler and uiHandler must be set and the layout
     * inflated before this runs.
     */
    public void init() {
        LogUtil2.logInfo("TimeTag", "EditorActivity.init() begin");
        getTransparencyBitmap();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // These statics are overwritten on every init and shared by all instances. screenWidth
        // also sizes the square preview below.
        EditorActivity.screenWidth = metrics.widthPixels;
        EditorActivity.screenHeight = metrics.heightPixels;

        this.actionToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.actionToolbar.setTitle(this.getResources().getText(R.string.editor));
        this.setSupportActionBar(this.actionToolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.actionToolbar.setNavigationIcon(R.drawable.ic_back_white);
        // Export stays off in the options menu for 2000 ms. invalidateOptionsMenu rebuilds the
        // menu in both places. The runnable is never removed, so it still runs if the activity
        // finishes within that time.
        this.exportReady = false;
        this.invalidateOptionsMenu();
        this.delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditorActivity.this.exportReady = true;
                EditorActivity.this.invalidateOptionsMenu();
            }
        }, 2000L);
        this.bottomBar = (RelativeLayout) this.findViewById(R.id.fm_float_container);
        this.bottomContainer = (LinearLayout) this.findViewById(R.id.editor_toolbox_container);
        this.effectListView = (HorizontalListView) this.findViewById(R.id.ln_editor_theme);
        this.effectList = (HorizontalListView) this.findViewById(R.id.ln_editor_fx);
        this.effectListView2 = (HorizontalListView) this.findViewById(R.id.ln_editor_music);
        this.advanceList = (HorizontalListView) this.findViewById(R.id.ln_editor_advance);
        this.durationContainer = (RelativeLayout) this.findViewById(R.id.ln_editor_duration);
        this.bindMusicViews();
        this.effectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditorActivity.this.onThemeItemClick(parent, view, position, id);
            }
        });
        this.effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Filter taps are ignored with no player or while fullscreenMode is set.
                if (EditorActivity.this.videoPlayer != null && !fullscreenMode) {
                    effectAdapter.setSelectedIndex(position);
                    MobclickAgent.onEvent(EditorActivity.this, EffectConfig.getEventName(EffectConfig.getEffectId(position), 3));
                    applyFilter(position, EffectConfig.ApplyMode.SET_ALL_SELECT_VALUES, false, true);
                }

            }
        });
        this.effectListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditorActivity.this.onMusicItemClick(parent, view, position, id);
            }
        });
        this.advanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditorActivity.this.onToolboxItemSelected(parent, view, position, id);
            }
        });
        this.navIndicator = (ImageView) this.findViewById(R.id.editor_nav_indicator);
        // Four tabs share the width, so the indicator is a quarter of the screen: 1080 px gives
        // 270 px.
        int indicatorWidth = this.getResources().getDisplayMetrics().widthPixels / 4;
        android.widget.LinearLayout.LayoutParams indicatorParams = (android.widget.LinearLayout.LayoutParams) this.navIndicator.getLayoutParams();
        indicatorParams.width = indicatorWidth;
        this.navIndicator.setLayoutParams(indicatorParams);
        this.modeRadioGroup = (RadioGroup) this.findViewById(R.id.toolbox_group);
        this.firstTabButton = (RadioButton) this.findViewById(R.id.toolbox_theme);
        this.fillRadioButton = (RadioButton) this.findViewById(R.id.toolbox_preset_time);
        this.presetMusicRadio = (RadioButton) this.findViewById(R.id.toolbox_preset_music);
        this.cropRadioButton = (RadioButton) this.findViewById(R.id.toolbox_edit);
        // appContext must be set before init, or these lookups throw NullPointerException. The
        // theme tab starts highlighted to match the tab checked first.
        this.fillRadioButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        this.presetMusicRadio.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        this.firstTabButton.setTextColor(appContext.getResources().getColor(R.color.theme_color));
        this.cropRadioButton.setTextColor(appContext.getResources().getColor(R.color.toolbox_edit_text_color));
        // This click listener fires on every tap, including a tap on an already checked button,
        // which gives no check change. The check-change listener below also runs on a change. Only
        // video projects open the clip editor from here.
        this.fillRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EditorActivity.this.videoPlayer != null) {
                    if (EditorActivity.this.videoPlayer.isPlaying()) {
                        EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                    }

                    // mediaDatabase has to be set whenever the player exists.
                    if (EditorActivity.this.mediaDatabase.hasPicture()) {
                        MobclickAgent.onEvent(EditorActivity.appContext, "CLICK_EDITOR_SCREEN_DURATION_PICTRUE");
                    } else {
                        MobclickAgent.onEvent(EditorActivity.appContext, "CLICK_EDITOR_SCREEN_DURATION_VIDEO");
                        EditorActivity.this.openClipEditor();
                    }

                }
            }
        });
        this.modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // tabIndex is both the child slot for the indicator and the value saved as
                // chooseMode. A value of -1 skips the indicator move.
                int tabIndex = 0;
                EditorActivity.this.isMusicEnabled = false;
                switch (checkedId) {
                    case R.id.toolbox_theme:
                        EditorActivity.this.firstTabButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.theme_color));
                        EditorActivity.this.fillRadioButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.cropRadioButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.showToolPanel(0, true);
                        MobclickAgent.onEvent(EditorActivity.appContext, "CLICK_EDITOR_SCREEN_THEME");
                        break;
                    case R.id.toolbox_preset_time:
                        // With no player this case returns before the shared tail, so chooseMode
                        // and the indicator stay unchanged. Only picture projects get a duration
                        // panel, at panel 5 with indicator slot 1.
                        tabIndex = -1;
                        if (EditorActivity.this.videoPlayer != null) {
                            if (EditorActivity.this.videoPlayer.isPlaying()) {
                                EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                            }

                            if (EditorActivity.this.mediaDatabase.hasPicture()) {
                                MobclickAgent.onEvent(EditorActivity.appContext, "CLICK_EDITOR_SCREEN_DURATION_PICTRUE");
                                EditorActivity.this.firstTabButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                EditorActivity.this.fillRadioButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.theme_color));
                                EditorActivity.this.presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                EditorActivity.this.cropRadioButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                                EditorActivity.this.showToolPanel(5, true);
                                tabIndex = 1;
                            } else {
                                // Videos have no duration panel: go back to the previously chosen tab
                                switch (EditorActivity.this.chooseMode) {
                                    case -1:
                                    case 0:
                                        EditorActivity.this.firstTabButton.setChecked(true);
                                        break;
                                    case 2:
                                        EditorActivity.this.presetMusicRadio.setChecked(true);
                                        break;
                                    case 3:
                                        EditorActivity.this.cropRadioButton.setChecked(true);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            MobclickAgent.onEvent(EditorActivity.appContext, "CLICK_EDITOR_SCREEN_DURATION");
                            break;
                        }
                        return;
                    case R.id.toolbox_preset_music:
                        tabIndex = 2;
                        EditorActivity.this.firstTabButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.fillRadioButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.theme_color));
                        EditorActivity.this.cropRadioButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.showToolPanel(2, true);
                        break;
                    case R.id.toolbox_edit:
                        tabIndex = 3;
                        EditorActivity.this.firstTabButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.fillRadioButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.presetMusicRadio.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.toolbox_edit_text_color));
                        EditorActivity.this.cropRadioButton.setTextColor(EditorActivity.appContext.getResources().getColor(R.color.theme_color));
                        EditorActivity.this.showToolPanel(3, true);
                        MobclickAgent.onEvent(EditorActivity.appContext, "CLICK_EDITOR_SCREEN_ADVACNE");
                        break;
                    default:
                        break;
                }

                EditorActivity.this.chooseMode = tabIndex;
                if (tabIndex != -1) {
                    // The animation moves the indicator from its last slot to the left edge of the
                    // chosen child. fillAfter keeps it there because the view's layout never
                    // moves. getChildAt(tabIndex) needs the group's children ordered 0 to 3 as the
                    // tabs.
                    TranslateAnimation animation = new TranslateAnimation(EditorActivity.this.indicatorOffset, EditorActivity.this.modeRadioGroup.getChildAt(tabIndex).getLeft(), 0.0F, 0.0F);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    animation.setDuration((long) EditorActivity.this.getResources().getInteger(R.integer.slider_anim_duration));
                    animation.setFillAfter(true);
                    EditorActivity.this.navIndicator.startAnimation(animation);
                    // This becomes the start point of the next animation. For a tab left at 540
                    // px, the next move starts at 540.
                    EditorActivity.this.indicatorOffset = EditorActivity.this.modeRadioGroup.getChildAt(tabIndex).getLeft();
                }

            }
        });
        this.glContainer = (RelativeLayout) this.findViewById(R.id.rl_fx_openglview);
        this.initPending = true;
        this.controlsLayout = (RelativeLayout) this.findViewById(R.id.fm_editor);
        // -1 is MATCH_PARENT. The height equals the screen width, so the preview is square, 1080 x
        // 1080 on a 1080 px wide screen.
        RelativeLayout.LayoutParams editorParams = new RelativeLayout.LayoutParams(-1, EditorActivity.screenWidth);
        this.controlsLayout.setLayoutParams(editorParams);
        this.controlsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap pauses only while playing. The play button shows but stays disabled for
                // delay_response_time so the same tap can't resume at once.
                if (EditorActivity.this.videoPlayer != null && EditorActivity.this.videoPlayer.isPlaying()) {
                    EditorActivity.this.playButton.setVisibility(0);
                    EditorActivity.this.playButton.setEnabled(false);
                    EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EditorActivity.this.playButton.setEnabled(true);
                        }
                    }, (long) EditorActivity.this.getResources().getInteger(R.integer.delay_response_time));
                    EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                }

            }
        });
        this.overlayLayout = (RelativeLayout) this.findViewById(R.id.rl_seekbar);
        this.curTimeText = (TextView) this.findViewById(R.id.tx_bar_1);
        this.endTimeText = (TextView) this.findViewById(R.id.tx_bar_2);
        this.progressBar = (MSeekbarNew) this.findViewById(R.id.editor_seekbar);
        this.progressBar.setTouchable(true);
        this.progressBar.setProgress(0.0F);
        this.progressBar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekBarChangeListener() {
            @Override
            public void onProgressChanging(float value) {
                LogUtil2.logInfo("cxs", "OnSeekBarChange value=" + value);
                // Drag and release both send what 5 with the progress in obj. They differ only by
                // "state": 2 while dragging, 1 on release.
                Message message = new Message();
                message.what = 5;
                Bundle data = new Bundle();
                data.putInt("state", 2);
                message.setData(data);
                message.obj = Float.valueOf(value);
                EditorActivity.this.uiHandler.sendMessage(message);
            }

            @Override
            public void onStartTracking(float value) {
                // isDirty is set on any drag with a player. isTrimming is set only when playback
                // was running as the drag began.
                if (EditorActivity.this.videoPlayer != null) {
                    EditorActivity.this.isDirty = true;
                    if (EditorActivity.this.videoPlayer.isPlaying()) {
                        EditorActivity.this.isTrimming = true;
                        EditorActivity.this.videoPlayer.pause();
                        EditorActivity.this.videoPlayer.pauseRender();
                        EditorActivity.this.pauseServices();
                    }

                }
            }

            @Override
            public void onStopTracking(float value) {
                Message message = new Message();
                message.what = 5;
                Bundle data = new Bundle();
                data.putInt("state", 1);
                message.setData(data);
                message.obj = Float.valueOf(value);
                EditorActivity.this.uiHandler.sendMessage(message);
            }
        });
        this.muteButton = (Button) this.findViewById(R.id.bt_video_sound_mute);
        // The mute button starts hidden; this method never shows it.
        this.muteButton.setVisibility(View.INVISIBLE);
        this.editButton = (Button) this.findViewById(R.id.bt_video_fullscreen);
        this.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EditorActivity.this.videoPlayer != null) {
                    if (EditorActivity.this.fullscreenMode) {
                        // Fullscreen mode is cleared only after a few more clicks
                        if (EditorActivity.this.clickCount > 2) {
                            EditorActivity.this.fullscreenMode = false;
                        }

                        ++EditorActivity.this.clickCount;
                    } else {
                        EditorActivity.this.clickCount = 0;
                        MobclickAgent.onEvent(EditorActivity.appContext, "EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");
                        // isExporting is set before the preview starts. Its result comes back with
                        // request code 15.
                        EditorActivity.this.isExporting = true;
                        Intent intent = new Intent(EditorActivity.this, EditorPreviewActivity.class);
                        float renderTime = EditorActivity.this.videoPlayer.getRenderTime();
                        intent.putExtra("editorRenderTime", renderTime);
                        // The clip index is taken from the same render time that is sent, so the
                        // two extras agree.
                        int clipIndex = EditorActivity.this.clipManager.clipIndexAt(renderTime);
                        intent.putExtra("editorClipIndex", clipIndex);
                        intent.putExtra("serializableImgData", EditorActivity.this.mediaDatabase);
                        intent.putExtra("glWidthEditor", EditorActivity.this.glWidth);
                        intent.putExtra("glHeightEditor", EditorActivity.this.glHeight);
                        if (EditorActivity.this.videoPlayer != null) {
                            intent.putExtra("isPlaying", EditorActivity.this.videoPlayer.isPlaying());
                        } else {
                            intent.putExtra("isPlaying", false);
                        }

                        EditorActivity.this.startActivityForResult(intent, 15);
                    }
                }

            }
        });
        this.actionButton = (Button) this.findViewById(R.id.bt_time_batch_editor);
        if (this.mediaType != null && this.mediaType.equals("image")) {
            this.actionButton.setVisibility(0);
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (EditorActivity.this.videoPlayer != null) {
                        MobclickAgent.onEvent(EditorActivity.appContext, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");
                        if (EditorActivity.this.videoPlayer.isPlaying()) {
                            EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                        }

                        EditorActivity.this.showDurationBatchDialog();
                    }

                }
            });
        }

        this.actionButton.setVisibility(View.GONE);
        this.muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EditorActivity.this.videoPlayer != null) {
                    MobclickAgent.onEvent(EditorActivity.appContext, "CLICK_EDITOR_SCREEN_CANCEL_SOUND");
                    // The button is off for 1000 ms so repeated taps can't toggle twice while the
                    // save below runs.
                    EditorActivity.this.muteButton.setEnabled(false);
                    EditorActivity.this.muteButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EditorActivity.this.muteButton.setEnabled(true);
                        }
                    }, 1000L);
                    // The tip is offered only when the click is about to mute. At run time it is
                    // shown only if the activity is still visible and not finishing.
                    if (!EditorActivity.this.muteButton.isSelected() && SettingsUtil.isMuteTipAllowed(EditorActivity.this)) {
                        EditorActivity.this.delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!EditorActivity.this.isFinishing() && EditorActivity.this.activityVisible) {
                                    TipPopup.showAnchored(EditorActivity.this, EditorActivity.this.muteButton, R.string.click_to_video_mute, 0, 10, 3);
                                }

                            }
                        }, (long) EditorActivity.this.getResources().getInteger(R.integer.popup_delay_time));
                    }

                    // Playback stops and rewinds to 0 so the next run uses the new volumes from
                    // the start.
                    if (EditorActivity.this.videoPlayer.isPlaying()) {
                        EditorActivity.this.videoPlayer.pause();
                        EditorActivity.this.videoPlayer.pauseRender();
                        EditorActivity.this.pauseServices();
                    }

                    EditorActivity.this.videoPlayer.setRenderTime(0.0F);
                    EditorActivity.this.videoPlayer.resetRender();
                    // isSelected() still holds the state from before this click. Not selected
                    // means mute every entry; selected means restore defaultMusicVolume. The first
                    // entry's volume is saved only when nonzero, because a zero there is the muted
                    // value.
                    ArrayList<SoundEntity> soundList = EditorActivity.this.mediaDatabase.getSoundList();
                    if (soundList != null && soundList.size() > 0) {
                        int soundVolume = soundList.get(0).musicset_video;
                        if (soundVolume != 0) {
                            EditorActivity.this.defaultMusicVolume = soundVolume;
                        }

                        for (int index = 0; index < soundList.size(); ++index) {
                            SoundEntity sound = (SoundEntity) soundList.get(index);
                            if (!EditorActivity.this.muteButton.isSelected()) {
                                sound.musicset_video = 0;
                            } else {
                                sound.musicset_video = EditorActivity.this.defaultMusicVolume;
                            }
                        }
                    }

                    // defaultMusicVolume is shared with the sound list and this list is read last.
                    // For example, sound at 50 and voice at 80 both come back as 80 after mute
                    // then unmute.
                    List voiceList = EditorActivity.this.mediaDatabase.getVoiceList();
                    if (voiceList != null && voiceList.size() > 0) {
                        int voiceVolume = ((SoundEntity) voiceList.get(0)).musicset_video;
                        if (voiceVolume != 0) {
                            EditorActivity.this.defaultMusicVolume = voiceVolume;
                        }

                        for (int index = 0; index < voiceList.size(); ++index) {
                            SoundEntity voice = (SoundEntity) voiceList.get(index);
                            if (!EditorActivity.this.muteButton.isSelected()) {
                                voice.musicset_video = 0;
                            } else {
                                voice.musicset_video = EditorActivity.this.defaultMusicVolume;
                            }
                        }
                    }

                    // The flip comes after both loops because they branch on the old selection.
                    EditorActivity.this.updateSelectedState(!EditorActivity.this.muteButton.isSelected(), true);
                    (new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            EditorActivity.this.clipManager.saveDatabase(EditorActivity.this.mediaDatabase);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), false);
                        }
                    }).execute(new Void[0]);
                }

            }
        });
        this.playButton = (Button) this.findViewById(R.id.bt_video_play);
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EditorActivity.this.videoPlayer != null) {
                    // The button hides at once and stays disabled for delay_response_time to drop
                    // double taps while playback toggles.
                    EditorActivity.this.editorReady = false;
                    EditorActivity.this.isMusicEnabled = false;
                    EditorActivity.this.playButton.setVisibility(View.GONE);
                    EditorActivity.this.playButton.setEnabled(false);
                    EditorActivity.this.togglePlayback(EditorActivity.this.videoPlayer.isPlaying(), true);
                    EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EditorActivity.this.playButton.setEnabled(true);
                        }
                    }, (long) EditorActivity.this.getResources().getInteger(R.integer.delay_response_time));
                }

            }
        });
        this.adButton = (Button) this.findViewById(R.id.bt_watermark);
        if (VideoEditorApplication.isChinaBuild()) {
            this.adButton.setBackgroundResource(R.drawable.watermark_3d_btn_cn);
        } else {
            this.adButton.setBackgroundResource(R.drawable.watermark_3d_btn);
        }

        this.adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Premium users go straight to the watermark screen. Others get the dialog, and
                // only when a player exists.
                if (VideoEditorApplication.isPremiumUser()) {
                    MobclickAgent.onEvent(appContext, "SUB_PAGE_WATERMARK_CLICK");
                    Intent intent = new Intent(appContext, WatermarkPlayOrAdActivity.class);
                    startActivity(intent);
                } else {
                    if (VideoEditorApplication.isChinaBuild()) {
                        MobclickAgent.onEvent(appContext, "WATERMARK_CLICK_IN_EDITORACTIVITY_CN");
                    } else {
                        MobclickAgent.onEvent(appContext, "WATERMARK_CLICK_IN_EDITORACTIVITY");
                    }

                    if (EditorActivity.this.videoPlayer != null) {
                        // Playback stops first and the play button comes back, so the dialog never
                        // covers a running preview.
                        if (EditorActivity.this.videoPlayer.isPlaying()) {
                            EditorActivity.this.playButton.setVisibility(View.VISIBLE);
                            EditorActivity.this.stopVideo();
                            EditorActivity.this.pauseServices();
                        }

                        View.OnClickListener shareClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MobclickAgent.onEvent(EditorActivity.appContext, "WEIXIN_CIRCLE_SHARE_CLICK_IN_EDITORACTIVITY");
                                Bitmap icon = BitmapFactory.decodeResource(EditorActivity.this.getResources(), R.drawable.ic_umeng_share_app_icon);
                                UMImage image = new UMImage(EditorActivity.this, icon);
                                (new ShareAction((Activity) EditorActivity.appContext)).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .setCallback(EditorActivity.this.shareListener).withMedia(image)
                                        .withTitle(EditorActivity.this.getString(R.string.share_to_weixin_circle_title))
                                        .withText(EditorActivity.this.getString(R.string.share_to_weixin_circle_title))
                                        .withTargetUrl("https://app.example/share")
                                        .share();
                            }
                        };
                        // The dialog is built once and reused, so it keeps the share listener from
                        // its first build.
                        if (EditorActivity.this.watermarkDialog == null) {
                            EditorActivity.this.watermarkDialog = DialogUtils.showWatermarkAdDialog(EditorActivity.appContext, shareClickListener, -1000002);
                        }

                        // adShown is a static flag read after the dialog is built or reused.
                        if (DialogUtils.adShown) {
                            MobclickAgent.onEvent(appContext, "WATERMARK_CLICK_IN_EDITORACTIVITY_SHOW_AD");
                        }

                        EditorActivity.this.watermarkDialog.show();
                    }

                }
            }
        });
        // The share callback fires only when onActivityResult results are forwarded to this
        // CallbackManager.
        this.callbackManager = CallbackManager.Factory.create();
        this.facebookShareDialog = new ShareDialog(this);
        this.facebookShareDialog.registerCallback(this.callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // This calls the method of this anonymous callback, not of the activity.
                this.onShareSuccess(result);
            }

            public void onShareSuccess(Sharer.Result result) {
                MobclickAgent.onEvent(EditorActivity.this, "THEME_UNLOCK_SUCCESS");
                ToastHelper.showImageToast(R.drawable.ic_theme_unlock, R.string.share_facebook_unlocked, 17, 1);
                // A successful share unlocks themes for good and refreshes the list. Cancel and
                // error show the same message and change nothing.
                AppSettings.setThemeUnlocked(EditorActivity.appContext, true);
                EditorActivity.this.refreshThemeAdapter();
            }

            @Override
            public void onCancel() {
                TimedToast.showResourceText(R.string.share_facebook_unlock_fail);
            }

            @Override
            public void onError(FacebookException error) {
                TimedToast.showResourceText(R.string.share_facebook_unlock_fail);
            }
        });
        // Volume controls are set up last, after every view above is bound.
        this.initVolumeControls();
        LogUtil2.logInfo("TimeTag", "EditorActivity.init() end");
    }
}
