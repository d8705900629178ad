package com.bellalio.videoeditor.videomaker.videoshow.activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.SlidingThemeFilterAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipTransform;
import com.bellalio.videoeditor.videomaker.videoshow.entity.FilterEntity;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ThemeEntity;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.PreviewPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        DownloadListener2 {
    public static int screenWidth;
    public static int screenHeight;
    public static Context mContext;
    public static int clipIndex = 0;
    public static int clipPosition = 0;
    public static boolean autoPlayEnabled = true;
    private String mediaType;
    private RelativeLayout overlayLayout;
    private SlidingThemeFilterAdapter themeAdapter;
    private ProgressWheelDialog progressDialog;
    int editMode;
    private AudioClipService audioClipService;
    private PreviewPlayer videoPlayer;
    private boolean isAutoPlayEnabled;
    private ClipManager clipManager;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    float currentTime;
    private boolean forceReloadFlag;
    final Handler uiHandler;
    private boolean pipPlaying;
    private boolean editorReady;
    int viewWidth;
    int viewHeight;
    private boolean hasAudio;

    /**
     * 收到指定事件时刷新主题列表
     */
    private class MaterialEventListener implements MessageListener {
        @Override
        public void onMessage(PublishedMessage event) {
            // Topics 6 to 9 refresh the theme list. All others are ignored.
            switch (event.getTopic()) {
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
     * 根据播放状态的变化，同步播放器状态，并在需要时从头重新预览
     *
     * @param playbackStatus 播放状态
     */
    private void onPlaybackStateChanged(int playbackStatus) {
        if (clipManager != null) {
            clipManager.setPlaybackState(playbackStatus);
        }
        if (videoPlayer != null) {
            videoPlayer.setPlaybackState(playbackStatus);
        }
        // The state is pushed to the clip manager and player even when the restart below cannot
        // run.
        if (currentClip == null || videoPlayer == null || clipManager == null) {
            return;
        }
        switch (playbackStatus) {
            case 4:
                overlayLayout.setVisibility(View.VISIBLE);
                // 回到第一个片段的开头
                if (autoPlayEnabled && !pipPlaying && hasAudio && !videoPlayer.isPlaying()) {
                    videoPlayer.reset();
                    videoPlayer.seekTo(0.0f);
                    selectClip(0, false);
                    togglePlayback(videoPlayer.isPlaying(), false);
                }
                // The flag is always reset here, so the false set by applyFilter suppresses only
                // one automatic restart, at the next state 4.
                autoPlayEnabled = true;
                break;
            default:
                break;
        }
    }

    /**
     * 应用过滤器
     *
     * @param filterIndex 过滤器的索引
     * @param flag        应用过滤器的模式，可以是全选值、自动值、空等
     * @param isTheme     是否为主题过滤器
     * @param isRandom    为主题过滤器时，是否覆盖片段上已有的滤镜
     */
    public void applyFilter(int filterIndex, EffectConfig.ApplyMode flag, boolean isTheme, boolean isRandom) {
        if (flag == EffectConfig.ApplyMode.SET_ONE_SELECT_VALUES) {
            //点击单个滤镜
            FilterEntity fxFilterEntity = new FilterEntity();
            fxFilterEntity.index = filterIndex;
            fxFilterEntity.startTime = 0;
            // An end time of 1E10 seconds makes the filter span the whole clip.
            fxFilterEntity.endTime = 1E10F;
            fxFilterEntity.filterId = EffectConfig.getFilterId(filterIndex);
            fxFilterEntity.isTheme = isTheme;
            //如果currentClip为空，就重新获取
            if (currentClip == null) {
                // This falls back to the database's current clip. If that is also null, nothing is
                // applied.
                currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null) {
                    return;
                }
            }
            currentClip.setFxFilter(fxFilterEntity);
            // This blocks the automatic restart from the first clip the next time playback reaches
            // state 4.
            autoPlayEnabled = false;
            mediaDatabase.setFX_CURRENT_VALUES(fxFilterEntity.filterId);
        } else if (flag == EffectConfig.ApplyMode.SET_ALL_AUTO_VALUES) {
            //默认应用的滤镜主题
            int[] values = EffectConfig.buildAutoValues(
                    mediaDatabase.getClipArray().size(), EffectConfig.AutoType.FX_AUTO, isTheme);
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip mediaClip = mediaDatabase.getClipArray().get(i);
                if (isTheme) {
                    // In theme mode without isRandom, clips that already carry a filter (index
                    // above -1) keep it.
                    if (!isRandom && mediaClip.fxFilterEntity != null
                            && mediaClip.fxFilterEntity.index > -1) {
                        continue;
                    }
                }
                LogUtil2.logDebug("autoValues by FX", "" + values[i]);
                FilterEntity entity = new FilterEntity();
                entity.index = values[i];

                // getClipOffset returns milliseconds, and integer division truncates to whole
                // seconds. For example, clips of 2500 ms and 3000 ms before clip 2 give an offset
                // of 5500, so startTime is 5.
                entity.startTime = getClipOffset(i) / 1000;
                entity.endTime = entity.startTime + mediaDatabase.getCurrentClip().duration / 1000;
                entity.filterId = EffectConfig.getFilterId(values[i]);
                entity.isTheme = isTheme;
                mediaClip.setFxFilter(entity);
            }
        } else if (flag == EffectConfig.ApplyMode.SET_ALL_SELECT_VALUES) {
            //应用单个滤镜到所有
            FilterEntity entity = new FilterEntity();
            entity.index = filterIndex;
            entity.startTime = 0;
            entity.endTime = 1E10F;
            entity.isTheme = isTheme;
            if (isTheme) {
                // Theme filters use the given index directly as the filter id. Other filters map
                // it through EffectConfig.
                entity.filterId = filterIndex;
            } else {
                entity.filterId = EffectConfig.getFilterId(filterIndex);
            }
            ArrayList<MediaClip> mMediaClipList = mediaDatabase.getClipArray();
            if (mMediaClipList != null) {
                for (int i = 0; i < mMediaClipList.size(); i++) {
                    MediaClip mediaClip = mediaDatabase.getClipArray().get(i);
                    if (isTheme) {
                        if (!isRandom && mediaClip.fxFilterEntity != null
                                && mediaClip.fxFilterEntity.index > -1) {
                            continue;
                        }
                    }
                    mediaClip.setFxFilter(entity);
                }
            }
        } else if (flag == EffectConfig.ApplyMode.SET_ALL_NULL) {
            //filterId先分配0，作为占位符号，代表当前没有滤镜
            FilterEntity filterEntity = new FilterEntity();
            filterEntity.index = 0;
            filterEntity.filterId = EffectConfig.getFilterId(0);
            filterEntity.startTime = 0;
            filterEntity.endTime = 1E10F;
            filterEntity.isTheme = isTheme;
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                mediaDatabase.getClipArray().get(i).setFxFilter(filterEntity);
            }
            // -1 marks that no filter is selected. The per-clip placeholder keeps index 0.
            mediaDatabase.setFX_CURRENT_VALUES(-1);
        }
        // The filter mode is stored for every apply mode, including a cleared one.
        mediaDatabase.setmFilterMode(filterIndex);
        // Theme filters skip the restart here, because switchTheme restarts the preview itself.
        if (!isTheme) {
            // The player is paused, stopped and its services paused before seeking, so the restart
            // begins from a halted state.
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
                videoPlayer.stop();
                pauseServices();
            }
            videoPlayer.seekTo(0.0f);
            // Clip 0 must exist here, since its trim start is read without a check.
            videoPlayer.setTrimStart(mediaDatabase.getClip(0).getTrimStartTime());
            editorReady = true;
            Message msg = uiHandler.obtainMessage(10);
            uiHandler.sendMessage(msg);
            saveMediaDatabase();
        }
    }

    /**
     * 计算并返回指定 clip 在整个媒体序列中的偏移量。
     * 偏移量是从序列起始到目标 clip 之前所有 clip 的总时长（毫秒）。
     *
     * @param position 目标 clip 的位置索引，从 0 开始。
     * @return 从序列起始到目标 clip 之前所有 clip 的总时长（毫秒）。
     * 如果 position 为 0，则返回 0。
     */
    private int getClipOffset(int position) {
        int soFar = 0;
        // Position 0 returns 0 at once. A negative position also returns 0, because the loop never
        // runs.
        if (position == 0) {
            return soFar;
        }
        int i = 0;
        while (i < position) {
            // Durations are summed as int milliseconds over clips 0 to position - 1.
            soFar += mediaDatabase.getClip(i).duration;
            i++;
        }
        return soFar;
    }

    /**
     * 应用主题背景
     *
     * @param theme 主题实体对象，包含主题的背景颜色信息
     */
    private void applyThemeBackground(ThemeEntity theme) {
        if (theme == null) {
            // A null theme means code 2 with black, unless flagY is set.
            if (!FxConfig.flagY) {
                mediaDatabase.background_color = 2;
                FxConfig.maxTracks = 2;
                FxConfig.noIndex = Color.BLACK;
                SettingsUtil.saveBackgroundColor(mContext, FxConfig.maxTracks);
            }
        } else {
            if (!FxConfig.flagY) {
                mediaDatabase.background_color = theme.backgroundColor;
                FxConfig.maxTracks = theme.backgroundColor;
                // flagY is cleared first and set again only for code 3. The value saved below is
                // the final one, after any fallback to 2.
                FxConfig.flagY = false;
                if (FxConfig.maxTracks == 1) {
                    FxConfig.noIndex = Color.WHITE;
                } else if (FxConfig.maxTracks == 2) {
                    FxConfig.noIndex = Color.BLACK;
                } else if (FxConfig.maxTracks == 3) {
                    FxConfig.noIndex = Color.BLACK;
                    FxConfig.flagY = true;
                    // Code 3 is kept only while flagAb is set. Otherwise it falls back to code 2
                    // with black.
                    if (!FxConfig.flagAb) {
                        FxConfig.maxTracks = 2;
                        FxConfig.noIndex = Color.BLACK;
                        FxConfig.flagY = false;
                    }
                } else {
                    // Codes from 4 up read entry maxTracks - 4 of the clip transforms; for
                    // example, code 5 reads entry 1.
                    FxConfig.flagY = false;
                    FxConfig.noIndex = getResources().getColor(
                            ((ClipTransform) VideoEditorApplication.getInstance().getClipTransforms()
                                    .get(FxConfig.maxTracks - 4)).cropLeft);
                }
                SettingsUtil.saveBackgroundColor(mContext, FxConfig.maxTracks);
            } else {
                if (!FxConfig.flagAb) {
                    FxConfig.maxTracks = 2;
                    FxConfig.noIndex = Color.BLACK;
                    FxConfig.flagY = false;
                }
            }
        }
    }

    private void applyTheme(int fxThemeId) {
        if (mediaDatabase != null) {
            mediaDatabase.titleEntity = null;
            ThemeEntity fxThemeEntity = EffectConfig.getThemeEntity(fxThemeId, 0);
            boolean isimage = mediaType != null && mediaType.equals("image");
            mediaDatabase.initThemeU3D(fxThemeEntity, true, isimage, false);
            applyThemeBackground(fxThemeEntity);
            mediaDatabase.setThemeU3dEntity(fxThemeEntity);
            ArrayList<SoundEntity> list_sound = mediaDatabase.getSoundList();
            // Theme music is added only when there is no sound, or the only sound came from a
            // theme, so user-picked music is never replaced.
            if ((list_sound == null || list_sound.size() == 0 || (list_sound.size() == 1 && list_sound.get(0).isTheme))
                    && fxThemeEntity != null && !TextUtils.isEmpty(fxThemeEntity.musicConfig)) {
                try {
                    // A single non-camera sound passes its video volume on to the new theme music.
                    // A camera sound, or no sound, uses 50.
                    int volume = 50;
                    if (list_sound != null) {
                        if (list_sound.size() >= 1) {
                            if (list_sound.get(0).isCamera) {
                                volume = 50;
                            } else {
                                volume = list_sound.get(0).musicset_video;
                            }
                        }
                        list_sound.clear();
                        mediaDatabase.upCameraClipAudio();
                    }
                    // The mute setting overrides any carried-over volume.
                    if (mediaDatabase.isVideosMuteExceptSoundArea) {
                        volume = 0;
                    }
                    int totalDuration = mediaDatabase.getTotalDuration();
                    // A musicConfig wrapped in braces is JSON whose "path" is relative to the
                    // theme folder. Any other value is a key into the preloaded music map.
                    if (fxThemeEntity.musicConfig.startsWith("{") && fxThemeEntity.musicConfig.endsWith("}")) {
                        try {
                            JSONObject json = new JSONObject(fxThemeEntity.musicConfig);
                            String path = fxThemeEntity.u3dThemePath + json.getString("path");
                            File file = new File(path);
                            if (file.exists()) {
                                int duration = 0;
                                String sampleName = "";
                                String language = DeviceInfo.getLanguageKey();
                                String country = DeviceInfo.getCountryKey();
                                // The display name is looked up by language key, then country key,
                                // then "en". If none exists it stays empty.
                                if (json.isNull(language)) {
                                    if (json.isNull(country)) {
                                        if (!json.isNull("en")) {
                                            sampleName = json.getString("en");
                                        }
                                    } else {
                                        sampleName = json.getString(country);
                                    }
                                } else {
                                    sampleName = json.getString(language);
                                }
                                try {
                                    // MediaPlayer.create returns null when it cannot open the
                                    // file. The resulting exception falls through to the
                                    // setDataSource/prepare attempt below.
                                    MediaPlayer mediaPlayer = MediaPlayer.create(
                                            mContext, Uri.parse(path));
                                    duration = mediaPlayer.getDuration();
                                    mediaPlayer.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        MediaPlayer mediaPlayer = new MediaPlayer();
                                        mediaPlayer.setDataSource(path);
                                        mediaPlayer.prepare();
                                        duration = mediaPlayer.getDuration();
                                        mediaPlayer.release();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                // No sound is added if both probes fail and duration stays 0.
                                if (duration > 0) {
                                    mediaDatabase.addClipAudio(sampleName, path, 0, duration,
                                            duration, true, 0, totalDuration, false, true);
                                    // Index 0 is the entry just added, because the list was
                                    // cleared above when it existed.
                                    mediaDatabase.getSoundList().get(0).musicset_video = volume;
                                    if (audioClipService != null) {
                                        audioClipService.setSoundList(mediaDatabase.getSoundList());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Map musicMap = (Map) VideoEditorApplication.getMusicMap().get(fxThemeEntity.musicConfig);
                        if (musicMap != null) {
                            String path = FileManager.getPreloadMusicDir() + (String) musicMap.get("fileName");
                            File file = new File(path);
                            if (file.exists()) {
                                // A non-numeric duration throws here, and the outer catch skips
                                // adding the music.
                                int duration = Integer.valueOf((String) musicMap.get("duration"));
                                mediaDatabase.addClipAudio((String) musicMap.get("musicName"), path, 0, duration,
                                        duration, true, 0, totalDuration, false, true);
                                mediaDatabase.getSoundList().get(0).musicset_video = volume;
                                if (audioClipService != null) {
                                    audioClipService.setSoundList(mediaDatabase.getSoundList());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // When the theme has no music or user sound exists, a lone theme sound is dropped.
                // A lone non-camera sound is stretched to the new total duration, and any other
                // case calls addCameraClipAudio.
                if (list_sound != null && list_sound.size() > 0) {
                    if (list_sound.size() == 1 && list_sound.get(0).isTheme) {
                        mediaDatabase.getSoundList().clear();
                    } else if (list_sound.size() == 1 && !list_sound.get(0).isCamera) {
                        mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase
                                .getTotalDuration();
                    } else {
                        mediaDatabase.addCameraClipAudio();
                    }
                }
            }
        }
    }

    /**
     * 应用指定的主题
     *
     * @param fxThemeId 主题的ID，用于标识要应用的特定主题
     */
    private void switchTheme(final int fxThemeId) {
        //当前主题与传入的ID相同时，只恢复播放
        if (!isAutoPlayEnabled && mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId == fxThemeId) {
            if (videoPlayer != null && !videoPlayer.isPlaying()) {
                togglePlayback(videoPlayer.isPlaying(), true);
            }
        } else {
            themeAdapter.setSelectedId(fxThemeId);
            // The dialog is created once and reused for later theme switches.
            if (progressDialog == null) {
                progressDialog = ProgressWheelDialog.createAndShow(this);
            }
            progressDialog.show();
            // applyTheme and the player restart run on this worker thread. Screen updates are
            // posted through uiHandler messages rather than made here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    applyTheme(fxThemeId);
                    if (videoPlayer != null) {
                        int oldclipIndex = clipIndex;
                        int oldPosition = clipPosition;
                        int[] vlist = computeGlViewSize();
                        int newWidth = vlist[1];
                        int newHeight = vlist[2];
                        // The static clipIndex and clipPosition are compared with entries 1 and 2
                        // of the computed GL view size. When both match, the preview restarts in
                        // place and message 47 is posted. Otherwise forceReloadFlag is set and
                        // message 45 is posted. The database is saved in both cases.
                        if (clipIndex == newWidth && clipPosition == newHeight) {
                            // If dimensions didn't change, update immediately
                            if (videoPlayer.isPlaying()) {
                                videoPlayer.pause();
                                videoPlayer.stop();
                                pauseServices();
                            }
                            editorReady = true;
                            videoPlayer.seekTo(0.0f);
                            videoPlayer.setTrimStart(mediaDatabase.getClip(0).getTrimStartTime());
                            uiHandler.sendEmptyMessage(47);
                            VideoEditorApplication.getInstance().getMediaManager().saveDatabase(mediaDatabase);
                        } else {
                            forceReloadFlag = true;
                            uiHandler.sendEmptyMessage(45);
                            VideoEditorApplication.getInstance().getMediaManager().saveDatabase(mediaDatabase);
                        }
                    }
                }
            }).start();
        }

    }
}
