package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.facebook.CallbackManager;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxSoundService;
import com.bellalio.videoeditor.videomaker.videoshow.service.VoiceClipService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.MSeekbarNew;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.PerfLog;
import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.FxConfig;
import java.util.List;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Editor screen that holds the working MediaDatabase, drives the preview player and keeps three
 * audio services (music, voice-over, sound effects) in step with it. Most child screens return an
 * edited MediaDatabase in the "serializableImgData" extra, and onActivityResult swaps it in.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {
    public static Context appContext;
    /**
     * Static, so the playback position survives across instances. onResume only auto-plays when
     * both this and currentClipPosition are non-zero.
     */
    public static int currentClipIndex = 0;
    public static int currentClipPosition = 0;
    public static EditorActivity instance;
    public static int screenWidth;
    public static int[] musicIcons = {R.drawable.icon_music_local, R.drawable.icon_effect_none};
    /**
     * Static and shared. onResume turns it off while the watermark dialog is showing, and several
     * results turn it back on.
     */
    public static boolean autoPlayEnabled = true;
    final Handler uiHandler;
    Dialog exportDialog;
    Dialog watermarkDialog;
    float scaleFactor;
    int savedIndex;
    private boolean forceReloadFlag;
    int auxIndexA;
    int auxIndexB;
    int glHeight;
    int auxIndexD;
    int activeVideoMode;
    boolean isDestroyed;
    boolean initPending;
    private final String logTag;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private boolean hasUnsavedChanges;
    private ClipManager clipManager;
    private PreviewPlayer videoPlayer;
    private int activeAspectIndex;
    private boolean fullscreenMode;
    private boolean activityVisible;
    private boolean isFinishingFlag;
    private boolean isMuted;
    private boolean isPaused;
    private float editorDuration;
    private RelativeLayout bottomBar;
    private RelativeLayout controlsLayout;
    private Button playButton;
    private Button adButton;
    private RelativeLayout deleteMusicLayout;
    private RelativeLayout glContainer;
    private MSeekbarNew progressBar;
    private LinearLayout fxToolsLayout;
    private LinearLayout addMusicLayout;
    private SeekBar durationSeekBar;
    private String mediaType;
    private TextView musicNameView;
    private TextView musicDurationView;
    private FxSoundService fxSoundService;
    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private boolean isExporting;
    private Button actionButton;
    private String autoSaveFlag;
    private PowerManager.WakeLock wakeLock;
    private Handler delayHandler;
    private CallbackManager callbackManager;
    private boolean isEditorToChooseToEditorMusic;
    private int chooseMode;
    private boolean exportReady;
    private ServiceConnection audioConnection;
    private ServiceConnection voiceConnection;
    private ServiceConnection fxConnection;
    private BroadcastReceiver watermarkReceiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.logInfo("EditorActivity", "onActivityResult===========");
        callbackManager.onActivityResult(requestCode, resultCode, data);
        MediaClip mediaClip;
        exportReady = false;
        invalidateOptionsMenu();
        // Export stays off for two seconds after any child screen returns. The menu is rebuilt
        // when the flag drops and again when it comes back, so the visible menu always matches
        // exportReady.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exportReady = true;
                invalidateOptionsMenu();
            }
        }, 2000L);

        switch (requestCode) {
            case 18:
                if (data != null) {
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    initPending = true;
                    isExporting = false;
                    currentClipIndex = 0;
                    currentClipPosition = 0;
                    forceReloadFlag = true;
                    mediaDatabase.setCurrentClip(0);
                    FxConfig.refreshRequested = true;
                    saveMediaDatabase();
                }
                break;

            case 5:
                if (data != null) {
                    LogUtil2.logInfo("cxs", "手绘图片返回");
                    // Take the old length before the database changes, so a theme sound can be
                    // compared with it below. editorDuration is in seconds: 12.5 becomes 12500 ms.
                    // If it is 0, the saved total is used.
                    int duration = 0;
                    if (editorDuration > 0) {
                        duration = ((int) (editorDuration * 1000));
                    } else if (mediaDatabase != null) {
                        duration = mediaDatabase.getTotalDuration();
                    }

                    MediaDatabase tmpDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    LogUtil2.logInfo("cxs", "list size = " + tmpDatabase.getClipArray().size());

                    // A trailing clip marked isAppendClip is held out while the new clips are
                    // added, then put back so it stays last. Example: [A, B, End] plus [C, D]
                    // gives [A, B, C, D, End]. The clip array must not be empty here.
                    MediaClip lastClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
                    if (lastClip.isAppendClip) {
                        mediaDatabase.getClipArray().remove(mediaDatabase.getClipArray().size() - 1);
                    } else {
                        lastClip = null;
                    }
                    for (int i = 0; i < tmpDatabase.getClipArray().size(); i++) {
                        mediaDatabase.addClip(tmpDatabase.getClip(i).path, tmpDatabase.getClip(i).clipType);
                    }
                    if (lastClip != null) {
                        mediaDatabase.getClipArray().add(lastClip);
                    }

                    // The "true" flag only holds for a one-clip project and is dropped once a
                    // second clip exists.
                    if (autoSaveFlag.equals("true") && mediaDatabase.getClipArray().size() > 1) {
                        autoSaveFlag = "false";
                    }

                    // The theme is rebuilt only when the user came from the editor and a real
                    // theme (id > 0) is set. The second flag is true only for the "image" media
                    // type.
                    if (EditorChooseActivityTab.fromEditor && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean flag911 = false;
                        if ("image".equals(mediaType)) {
                            flag911 = true;
                        }
                        mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(),
                                false, flag911, false);
                    }
                    if (mediaDatabase.getClipArray().size() > 0) {
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        int sumDu = mediaDatabase.getTotalDuration();
                        duration = duration == 0 ? sumDu : duration;
                        progressBar.setList(mediaDatabase);
                        // The progress bar works in seconds while durations are in ms: 15000 ms
                        // gives a max of 15.0.
                        progressBar.setMax(sumDu / 1000f);

                        // A single theme sound (not camera audio) that ended within 150 ms of the
                        // old length is treated as covering the whole video and is stretched to
                        // the new total. Example: old 10000, end 9900 ≥ 9850, so end becomes
                        // sumDu. An end of 5000 is left alone.
                        if (EditorChooseActivityTab.fromEditor && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
                                && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1
                                && mediaDatabase.getSoundList().get(0).isCamera == false && mediaDatabase.getSoundList().get(0).isTheme == true) {
                            int st = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                            if (st >= duration - 150) {
                                mediaDatabase.getSoundList().get(0).gVideoEndTime = sumDu;
                            }
                        }
                        saveMediaDatabase();
                    }
                }
                break;
            case 13:
                // On success the chosen track count is copied into background_color and the GL
                // side is asked to refresh. On cancel, FxConfig.maxTracks is put back from the
                // saved database, which undoes any change made in the settings screen.
                if (data != null && data.getBooleanExtra("is_complete_setting_video", false)) {
                    currentClipIndex = 0;
                    currentClipPosition = 0;
                    initPending = true;
                    forceReloadFlag = true;
                    mediaDatabase.background_color = FxConfig.maxTracks;
                    mediaDatabase.setCurrentClip(0);
                    if (FxConfig.maxTracks == 1) {
                        FxConfig.noIndex = -1;
                    } else if (FxConfig.maxTracks == 2) {
                        FxConfig.noIndex = 0xFF000000;
                    } else if (FxConfig.maxTracks == 3) {
                        FxConfig.noIndex = 0xFF000000;
                    }
                    FxConfig.refreshRequested = true;
                    saveMediaDatabase();
                } else {
                    forceReloadFlag = false;
                    FxConfig.maxTracks = mediaDatabase.background_color;
                }
                break;
            case 4:
                if (data != null) {
                    LogUtil2.logInfo("cxs", "选取图片返回");
                    int duration = 0;
                    if (editorDuration > 0) {
                        duration = ((int) (editorDuration * 1000));
                    } else if (mediaDatabase != null) {
                        duration = mediaDatabase.getTotalDuration();
                    }

                    // Unlike the hand-drawn result above, this replaces the whole database instead
                    // of appending to it.
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    isEditorToChooseToEditorMusic = data.getBooleanExtra("isEditorToChooseToEditor", false);
                    LogUtil2.logInfo("cxs", "list size = "
                            + mediaDatabase.getClipArray().size());
                    // Goes back to the first tab only when the choose-then-edit round trip left no
                    // picture and chooseMode is 1.
                    if (isEditorToChooseToEditorMusic && !mediaDatabase.hasPicture() && chooseMode == 1) {
                        selectFirstTab();
                    }
                    if (autoSaveFlag.equals("true") && mediaDatabase.getClipArray().size() > 1) {
                        autoSaveFlag = "false";
                    }
                    if (EditorChooseActivityTab.fromEditor && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean flag911 = false;
                        if ("image".equals(mediaType)) {
                            flag911 = true;
                        }
                        mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(), false, flag911, false);
                    }
                    if (mediaDatabase.getClipArray().size() > 0) {
                        int sumDu = mediaDatabase.getTotalDuration();
                        duration = duration == 0 ? sumDu : duration;
                        // Coming back from the editor always marks the project "image/video" and
                        // hides the action button.
                        if (EditorChooseActivityTab.fromEditor) {
                            mediaType = "image/video";
                            mediaDatabase.load_type = mediaType;
                            actionButton.setVisibility(View.GONE);
                            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
                                    && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1
                                    && mediaDatabase.getSoundList().get(0).isCamera == false && mediaDatabase.getSoundList().get(0).isTheme == true) {
                                int st = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                if (st >= duration - 150) {
                                    mediaDatabase.getSoundList().get(0).gVideoEndTime = sumDu;
                                }
                            }
                        }
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;

                        progressBar.setList(mediaDatabase);
                        progressBar.setMax(sumDu / 1000f);
                        saveMediaDatabase();
                    }
                }
                break;
            case 2:
                // only these result codes carry an edited media database back
                if (resultCode != 2 && resultCode != 6 && resultCode != 7 && resultCode != 8 && resultCode != 9) {
                    break;
                }
                autoPlayEnabled = true;
                FxConfig.sAllowFlag = false;
                mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");

                if (mediaDatabase.getClipArray().size() > 0) {
                    activeVideoMode = -1;
                    initPending = true;
                    isExporting = false;
                    currentClipIndex = 0;
                    currentClipPosition = 0;
                    mediaDatabase.setCurrentClip(0);

                    currentClip = mediaDatabase.getCurrentClip();
                    mediaDatabase.isExecution = true;
                    progressBar.setList(mediaDatabase);
                    progressBar.setMax(mediaDatabase.getTotalDuration()
                            / 1000f);

                    saveMediaDatabase();
                }
                break;
            case 10:
                if (data != null) {
                    int duration = 0;
                    if (editorDuration > 0) {
                        duration = ((int) (editorDuration * 1000));
                    } else if (mediaDatabase != null) {
                        duration = mediaDatabase.getTotalDuration();
                    }

                    // The only case where the returned database is null-checked before use.
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    if (mediaDatabase != null) {
                        LogUtil2.logInfo("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = " + mediaDatabase.getClipArray().size());
                        if (autoSaveFlag.equals("true") && mediaDatabase.getClipArray().size() > 1) {
                            autoSaveFlag = "false";
                        }
                        if (mediaDatabase.getClipArray().size() > 0) {
                            autoPlayEnabled = true;
                            activeVideoMode = -1;
                            initPending = true;
                            isExporting = false;
                            currentClipIndex = 0;
                            currentClipPosition = 0;
                            mediaDatabase.setCurrentClip(0);

                            currentClip = mediaDatabase.getCurrentClip();
                            mediaDatabase.isExecution = true;

                            progressBar.setList(mediaDatabase);
                            int sumDu = mediaDatabase.getTotalDuration();
                            duration = duration == 0 ? sumDu : duration;
                            progressBar.setMax(sumDu / 1000f);

                            if (isEditorToChooseToEditorMusic && !mediaDatabase.hasPicture() && chooseMode == 1) {
                                selectFirstTab();
                            }
                            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
                                    && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1
                                    && mediaDatabase.getSoundList().get(0).isCamera == false && mediaDatabase.getSoundList().get(0).isTheme == true) {
                                int st = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                if (st >= duration - 150) {
                                    mediaDatabase.getSoundList().get(0).gVideoEndTime = sumDu;
                                }
                            }

                            saveMediaDatabase();
                        }
                    }
                }
                break;
            case 11:
                if (resultCode == 11) {
                    autoPlayEnabled = true;
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");

                    saveMediaDatabase();
                    if (mediaDatabase.getClipArray().size() > 0) {
                        activeVideoMode = -1;
                        initPending = true;
                        isExporting = false;
                        currentClipIndex = 0;
                        currentClipPosition = 0;
                        mediaDatabase.setCurrentClip(0);

                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressBar.setList(mediaDatabase);
                        progressBar.setMax(mediaDatabase.getTotalDuration() / 1000f);
                        saveMediaDatabase();
                    }
                }
                break;

            case 12:
                // The music screen returns one of two shapes. A mute toggle carries the database
                // plus isVideosMute. Otherwise an "item" SoundEntity comes with the database.
                if (data != null && data.getBooleanExtra("isVideosMuteFlag", false)) {
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute", false);
                }
                SoundEntity se = null;
                if (data != null) {
                    if (!data.getBooleanExtra("isVideosMuteFlag", false)) {
                        se = (SoundEntity) data.getSerializableExtra("item");
                        mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    }
                } else if (resultCode == 0 && data == null && MusicActivityNew.pendingSound != null) {
                    se = MusicActivityNew.pendingSound;
                    MusicActivityNew.pendingSound = null;
                }
                if (mediaDatabase != null && se != null) {
                    // Existing sounds are cleared first, so at most one background track is kept
                    // after this case.
                    if (mediaDatabase.getSoundList() != null) {
                        mediaDatabase.getSoundList().clear();
                        mediaDatabase.upCameraClipAudio();
                    }
                    // The new track spans the whole video, from 0 to the total in ms. If the total
                    // is 0, the timeline length and then editorDuration are used instead: 8.2 s
                    // gives 8200.
                    se.gVideoStartTime = 0;
                    se.gVideoEndTime = mediaDatabase.getTotalDuration();
                    if (se.gVideoEndTime == 0) {
                        if (clipManager != null && clipManager.getTimeline() != null) {
                            se.gVideoEndTime = (int) (clipManager.getTimeline().getDurationSeconds() * 1000);
                        } else if (editorDuration > 0) {
                            se.gVideoEndTime = ((int) (editorDuration * 1000));
                        }
                    }
                    mediaDatabase.addSoundEntity(se);
                }
                if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
                    autoPlayEnabled = true;
                    activeVideoMode = -1;
                    initPending = true;
                    isExporting = false;
                    currentClipIndex = 0;
                    currentClipPosition = 0;
                    mediaDatabase.setCurrentClip(0);

                    currentClip = mediaDatabase.getCurrentClip();
                    mediaDatabase.isExecution = true;
                    progressBar.setList(mediaDatabase);
                    progressBar.setMax(mediaDatabase.getTotalDuration() / 1000f);
                    saveMediaDatabase();
                }

                // The volume controls follow the first sound, or reset when there is none.
                if (mediaDatabase != null &&
                        mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                    updateVolumeUi(mediaDatabase.getSoundList().get(0));
                } else {
                    updateVolumeUi(null);
                }
                // The add-music entry and the music tools are shown one or the other, never both.
                if (mediaDatabase != null &&
                        mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                    addMusicLayout.setVisibility(View.GONE);
                    fxToolsLayout.setVisibility(View.VISIBLE);
                    musicDurationView.setVisibility(View.VISIBLE);
                    deleteMusicLayout.setVisibility(View.VISIBLE);
                    SoundEntity entity = mediaDatabase.getSoundList().get(0);
                    musicNameView.setText(entity.name);
                    musicDurationView.setText(SystemUtility.getTimeMinSecFormt(entity.duration));
                } else {
                    addMusicLayout.setVisibility(View.VISIBLE);
                    fxToolsLayout.setVisibility(View.GONE);
                    musicDurationView.setVisibility(View.GONE);
                    deleteMusicLayout.setVisibility(View.GONE);
                }
                // Sent after the database and views are updated, so the handler sees the new
                // state.
                Message msg = new Message();
                msg.what = 44;
                uiHandler.sendMessage(msg);
                break;
            case 3:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The filter is stored on the database and applied only to clips whose
                        // mediaType is 0. Other clips keep their own filter.
                        int filter_mode = bundle.getInt("filtermode");
                        mediaDatabase.setmFilterMode(filter_mode);
                        if (mediaDatabase != null) {
                            List<MediaClip> mediaClips = mediaDatabase.getClipArray();
                            for (int i = 0; i < mediaClips.size(); i++) {
                                mediaClip = mediaClips.get(i);
                                if (mediaClip.mediaType == 0) {
                                    mediaClip.setFilterMode(filter_mode);
                                }
                            }
                        }
                        TimedToast.showResourceAt(R.string.editor_fx_info, -1, 1);
                    }
                }
                break;
            case 16:
                // With no data this stays false and the view is just resized. With data but no
                // "exportend" extra, it defaults to true and the screen closes.
                boolean isExport = false;
                if (data != null) {
                    isExport = data.getBooleanExtra("exportend", true);
                }
                if (isExport) {
                    finish();
                } else {
                    refreshGlViewSize();
                }
                break;
            case 14:
                if (data != null) {
                    // A missing theme id is passed as 0. isExporting is cleared whether or not
                    // data came back.
                    switchTheme(data.getIntExtra("apply_new_theme_id", 0));
                }
                isExporting = false;
                break;
            case 15:
                // The database is swapped in here but saveMediaDatabase is not called.
                if (resultCode == 15) {
                    autoPlayEnabled = true;
                    mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    if (mediaDatabase.getClipArray().size() > 0) {
                        activeVideoMode = -1;
                        initPending = true;
                        isExporting = false;
                        currentClipIndex = 0;
                        currentClipPosition = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        progressBar.setList(mediaDatabase);
                        progressBar.setMax(mediaDatabase.getTotalDuration() / 1000f);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 绑定音频剪辑服务
     */
    private synchronized void bindAudioClipService() {
        // If already connected, playback is restarted and the player re-attached. Otherwise this
        // only requests the bind, and nothing plays from this call.
        if (audioClipService != null) {
            audioClipService.startPlay();
            audioClipService.setPlayer(videoPlayer);
        } else {
            Intent intent = new Intent(this, AudioClipService.class);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 绑定解说剪辑服务
     */
    private synchronized void bindVoiceClipService() {
        if (voiceClipService != null) {
            voiceClipService.startPlay();
            voiceClipService.setPlayer(videoPlayer);
        } else {
            Intent intent = new Intent(this, VoiceClipService.class);
            bindService(intent, voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Same pattern as the music and voice-over services, for sound effects.
     */
    private synchronized void bindFxSoundService() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setPlayer(videoPlayer);
        } else {
            Intent intent = new Intent(this, FxSoundService.class);
            bindService(intent, fxConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 销毁音频剪辑服务
     */
    private synchronized void unbindAudioClipService() {
        // The field is nulled before unbinding, so a later bind call takes the bind path.
        // unbindService throws if the connection is not registered; that is caught and logged.
        if (audioClipService != null) {
            try {
                audioClipService.stopPlay();
                audioClipService = null;
                unbindService(audioConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 销毁解说剪辑服务
     */
    private synchronized void unbindVoiceClipService() {
        if (voiceClipService != null) {
            try {
                voiceClipService.stopPlay();
                voiceClipService = null;
                unbindService(voiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same teardown order as the music and voice-over services.
     */
    private synchronized void unbindFxSoundService() {
        if (fxSoundService != null) {

            try {

                fxSoundService.stopPlay();
                fxSoundService = null;
                unbindService(fxConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All service methods lock on the activity, so the null checks and field changes here cannot
     * interleave.
     */
    private synchronized void bindAllServices() {
        bindAudioClipService();
        bindVoiceClipService();
        bindFxSoundService();
    }

    private synchronized void unbindAllServices() {
        unbindAudioClipService();
        unbindVoiceClipService();
        unbindFxSoundService();
    }

    private synchronized void pauseServices() {
        if (audioClipService != null) {
            audioClipService.pausePlay();
        }

        if (voiceClipService != null) {
            voiceClipService.pausePlay();
        }

        if (fxSoundService != null) {
            fxSoundService.pausePlay();
        }
    }

    /**
     * Every held service is first synced to the player position in ms (3.25 s gives 3250) and to
     * its playing state. State 0 then binds or starts all services, 1 pauses them, and any other
     * value only syncs. videoPlayer must be non-null while any service is held.
     */
    private synchronized void updateServicesForState(int state) {
        if (audioClipService != null) {
            audioClipService.syncPlayback((int) (videoPlayer.getPlayPosition() * 1000), videoPlayer.isPlaying());
        }
        if (voiceClipService != null) {
            voiceClipService.syncPlayback((int) (videoPlayer.getPlayPosition() * 1000), videoPlayer.isPlaying());
        }
        if (fxSoundService != null) {
            fxSoundService.syncPlayback((int) (videoPlayer.getPlayPosition() * 1000), videoPlayer.isPlaying());
        }
        switch (state) {
            case 0:
                bindAllServices();
                break;
            case 1:
                pauseServices();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil2.logInfo("VIDEOEDIT", "EditorActivity onPause");
        // These are set before the isDestroyed return, so they apply even to a destroyed screen.
        activityVisible = false;
        isMuted = true;
        PerfLog.log("EditorActivity onPause before:");
        MobclickAgent.onPause(this);
        if (isDestroyed) {
            return;
        }

        // While exporting, the preview view is removed and the player released and nulled, leaving
        // the export the only user of the player.
        if (isExporting) {
            if (videoPlayer != null) {
                showEditorControls();
                glContainer.removeView(videoPlayer.getView());
                videoPlayer.release();
                videoPlayer = null;
            }
            playButton.setVisibility(View.GONE);
        } else if (videoPlayer != null && videoPlayer.isPlaying()) {
            // Set true only when playback was running at pause time, and false otherwise.
            hasUnsavedChanges = true;
            videoPlayer.pause();
            videoPlayer.pauseRendering();
            pauseServices();
        } else {
            hasUnsavedChanges = false;
        }
        try {
            // WakeLock.release throws when the lock is not held, hence the isHeld check and the
            // catch.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The player is marked inactive on every pause but released only when the activity is
        // finishing.
        if (videoPlayer != null) {
            videoPlayer.setActive(false);
            if (isFinishing() || isFinishingFlag == true) {
                videoPlayer.release();
            }
        }
        PerfLog.log("EditorActivity onPause after:");
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter watermarkFilter = new IntentFilter();
        watermarkFilter.addAction("ad_install_watermark");
        // Registered on every start to listen for "ad_install_watermark".
        registerReceiver(watermarkReceiver, watermarkFilter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        FxConfig.isBackground = false;
        fullscreenMode = false;
        VideoEditorApplication.getInstance().currentActivity = this;
        LogUtil2.logInfo("TimeTag", "EditorActivity.onResume begin");
        LogUtil2.logInfo("EditorActivity", "onResume=====");
        PerfLog.log("EditorActivity onResume before:");
        MobclickAgent.onResume(this);
        if (isDestroyed) {
            return;
        }

        if (wakeLock != null) {
            // Acquired on every resume. The matching release is in onPause.
            wakeLock.acquire();
        }

        // Auto-play on resume needs a saved position, no export in progress, no pending pause, no
        // return from the chooser and no visible export dialog.
        if (currentClipIndex != 0 && currentClipPosition != 0 && !isExporting) {
            if (!isPaused && !EditorChooseActivityTab.fromEditor &&
                    (exportDialog == null || !exportDialog.isShowing())
                    ) {

                // The clip manager is created lazily, with the player range covering every clip: 5
                // clips give 0..4.
                if (clipManager == null && videoPlayer != null) {
                    videoPlayer.setClipRange(0, mediaDatabase.getClipArray().size() - 1);
                    clipManager = new ClipManager(this, videoPlayer, uiHandler);
                }

                // A visible watermark dialog stops auto-play so playback does not start behind it.
                if (watermarkDialog != null && watermarkDialog.isShowing()) {
                    autoPlayEnabled = false;
                } else {
                    autoPlayEnabled = true;
                }
                if (!isDestroyed) {
                    if (autoPlayEnabled && !videoPlayer.isPlaying()) {
                        togglePlayback(videoPlayer.isPlaying(), true);
                    }
                }
            }
        }
        if (videoPlayer != null) {
            videoPlayer.setActive(true);
        }

        // A pause request is honoured once on resume, then cleared.
        if (isPaused) {
            if (videoPlayer != null && !videoPlayer.isPlaying()) {
                togglePlayback(videoPlayer.isPlaying(), true);
            }
            isPaused = false;
        }
        PerfLog.log("EditorActivity onResume after:");
        LogUtil2.logInfo("TimeTag", "EditorActivity.onResume end");

        // Pro or ad-free users have the ad button hidden. Nothing here shows it again.
        if (AppSettings.isProUser(appContext)
                || AppSettings.isAdFree(appContext)) {
            adButton.setVisibility(View.GONE);
        }
    }

    /**
     * Topics 6 to 9 refresh the theme list. All other topics are ignored.
     */
    private class PlaybackEventListener implements MessageListener {
        @Override
        public void onMessage(PublishedMessage msg) {
            switch (msg.getTopic()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshThemeAdapter();
                    break;
                default:
                    break;
            }
        }
    }
}
