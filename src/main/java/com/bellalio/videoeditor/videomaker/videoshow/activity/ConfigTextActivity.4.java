package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipRenderInfo;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxSoundService;
import com.bellalio.videoeditor.videomaker.videoshow.service.VoiceClipService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.FreePuzzleView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.PuzzleToken;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TextTimelineView;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

public class ConfigTextActivity extends BaseActivity implements DownloadListener2, TextTimelineView.OnTimelineListener {

    private String editorType;
    private Handler eventHandler;
    private final String cacheKey;
    private float renderTime;
    int cellIndex;
    int offsetY;
    private int editorClipIndex;
    private ConfigTextActivity activityContext;
    private ArrayList<TextEntity> textEntities;
    float lastRenderTime;
    private FrameLayout bottomFrame;
    private MediaDatabase mediaDatabase;
    private RelativeLayout containerLayout;
    private FrameLayout previewFrame;
    private int pendingMode;
    private boolean hasWindowFocus;
    List<String> subtitlePaths;
    private TextTimelineView timelineView;
    private TextView fontNameView;
    private TextView currentTimeView;
    private PreviewPlayer mediaPlayer;
    private FreePuzzleView puzzleView;
    private Button cancelButton;
    private Button applyButton;
    private Button addFontButton;
    private boolean isFollowingTimeline;
    private ClipManager clipManager;
    private ImageButton addTextButton;
    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    private ServiceConnection audioConnection;
    private ServiceConnection voiceConnection;
    private ServiceConnection fxConnection;
    private TextEntity currentText;

    private boolean cellInitialized;
    private Handler handler;
    public static boolean isPlaybackSeeking = false;
    int selectedIndex2;
    private PuzzleToken selectedToken;
    private Boolean cellReady;
    private ImageButton deleteTextButton;
    float totalDuration;
    private boolean isFontChanged;
    private MediaClip headClip;
    private MediaClip appendClip;
    List<String> fontFileNames;
    List<String> fontKeys;

    public static int glWidth = 0;
    public static int glHeight = 0;
    private boolean hasRestoredFocus;
    private boolean isFontEnabled;
    public static boolean isActive2 = true;

    private boolean centerPending;

    // called on timeline touch down
    @Override
    public void onTouchStart(TextTimelineView timeline) {
        if (null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.setSelectedIndex(-1);
                if (null != voiceClipService) {
                    voiceClipService.pausePlayback();
                }
                if (null != audioClipService) {
                    audioClipService.pausePlayback();
                }
                if (null != fxSoundService) {
                    fxSoundService.pausePlayback();
                }
                addFontButton.setVisibility(View.VISIBLE);
                puzzleView.setVisibility(View.VISIBLE);
            }
        }
        if (null != puzzleView) {
            ConfigTextActivity.isPlaybackSeeking = false;
            puzzleView.setIsDrawShowAll(false);
        }

        cancelButton.setVisibility(View.GONE);
        applyButton.setVisibility(View.GONE);
    }

    /**
     * called when use pick the position in the timeline view
     *
     * @param from_usr  user start to move the thumb mark
     * @param pos       in seconds
     */
    @Override
    public void onSeek(boolean from_usr, float pos) {
        LogUtil2.logInfo("xxw2", "onTouchTimelineUp:" + from_usr);
        if (from_usr) {
            this.currentText = findTextForRenderTime(pos);
            if (this.currentText != null) {
                // gVideoStartTime and gVideoEndTime are in milliseconds, while startTime and
                // endTime are in seconds. Refresh the seconds from the millisecond values before
                // using them.
                this.currentText.startTime = (float) this.currentText.gVideoStartTime / 1000.0F;
                this.currentText.endTime = (float) this.currentText.gVideoEndTime / 1000.0F;

                float renderTimeMs;
                // Snap the playhead to whichever edge of the found text is nearer, staying 1 ms
                // inside it so the text is still active at the new time. For a text from 2.0 s to
                // 6.0 s the midpoint is 4.0 s: a touch at 5.0 s seeks to 5.999 s, and a touch at
                // 3.0 s seeks to 2.001 s.
                if (pos >= (this.currentText.startTime + this.currentText.endTime) / 2.0F) {
                    renderTimeMs = this.currentText.endTime - 0.001F;
                } else {
                    renderTimeMs = this.currentText.startTime + 0.001F;
                }

                ConfigTextActivity.this.seekToTime(renderTimeMs);
                this.timelineView.seekTo((int) (renderTimeMs * 1000.0F), false);
                this.currentTimeView.setText(SystemUtility.getTimeMinSecFormt((int) (renderTimeMs * 1000.0F)));
                // The token lookup uses the raw touch position in milliseconds, not the snapped
                // time.
                this.selectedToken = this.puzzleView.getTokenList().findToken(0, (int) (pos * 1000.0F));
            }
        } else {
            this.selectedToken = null;
            if (ConfigTextActivity.this.mediaPlayer != null) {
                float renderTime = ConfigTextActivity.this.mediaPlayer.getRenderTime();
                this.currentText = timelineView.findTextAtTime(renderTime);
            }
        }
        if (this.currentText != null) {
            this.showTextControls(this.currentText);
            this.puzzleView.getTokenList().selectToken(0, this.currentText.TextId);
            ConfigTextActivity.isPlaybackSeeking = true;
            this.puzzleView.setIsDrawShow(true);

            // matrix_value is still null only before initPuzzleToken has run for this text, so a
            // null value means the text has no token yet.
            if (currentText.matrix_value == null) {
                this.initPuzzleToken();
            } else {
                this.selectedToken = this.puzzleView.getTokenList().getSelectedToken();
                if (this.selectedToken != null) {
                    this.applyCellMatrix(false);
                }
            }

            Message msg = new Message();
            msg.obj = currentText.effectMode;
            msg.what = 13;
            handler.sendMessage(msg);

            mediaDatabase.updateTextSort(this.currentText);
        }

        showTextControls(this.currentText);

        // Wait 200 ms so the player's render time has settled. Then resync the audio, voice and
        // sound-effect services to it, in milliseconds, and clear the player's seeking state.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ConfigTextActivity.this.audioClipService != null) {
                    ConfigTextActivity.this.audioClipService.syncPosition((int) (ConfigTextActivity.this.mediaPlayer.getRenderTime() * 1000.0F), ConfigTextActivity.this.mediaPlayer.isPlaying());
                }
                if (ConfigTextActivity.this.voiceClipService != null) {
                    ConfigTextActivity.this.voiceClipService.syncPosition((int) (ConfigTextActivity.this.mediaPlayer.getRenderTime() * 1000.0F), ConfigTextActivity.this.mediaPlayer.isPlaying());
                }
                if (ConfigTextActivity.this.fxSoundService != null) {
                    ConfigTextActivity.this.fxSoundService.syncPosition((int) (ConfigTextActivity.this.mediaPlayer.getRenderTime() * 1000.0F), ConfigTextActivity.this.mediaPlayer.isPlaying());
                }
                ConfigTextActivity.this.mediaPlayer.setSeeking(false);
            }
        }, 200);
    }

    /**
     * Pick the text under the playhead. After a timeline follow, use the cursor selection,
     * otherwise look up the text at pos.
     */
    private TextEntity findTextForRenderTime(float pos) {
        LogUtil2.logInfo("ConfigTextActivity", "====>findTextEntityForRenderTime");
        TextEntity textEntity;
        if (this.isFollowingTimeline) {
            // The follow flag is cleared here, so the cursor path is taken only once per follow.
            this.isFollowingTimeline = false;
            textEntity = this.timelineView.selectTextAtCursor(true);
            // A playhead sitting exactly on a text's end time is on the boundary between two
            // texts. Nudge it 1 ms forward, or 1 ms back when that would pass the total duration,
            // so it no longer sits on that boundary. Only the forward nudge looks the text up
            // again.
            if (textEntity != null && this.renderTime == textEntity.endTime) {
                if (this.renderTime < this.totalDuration) {
                    this.renderTime += 0.001F;
                    this.mediaPlayer.setRenderTime(this.renderTime);
                    LogUtil2.logInfo("ConfigTextActivity", "editorRenderTime=" + this.renderTime);
                    textEntity = this.timelineView.findTextAt((int) (this.renderTime * 1000.0F));
                } else {
                    this.renderTime -= 0.001F;
                    LogUtil2.logInfo("ConfigTextActivity", "editorRenderTime=" + this.renderTime);
                    this.mediaPlayer.setRenderTime(this.renderTime);
                }
            }
        } else {
            textEntity = this.timelineView.findTextAt((int) (pos * 1000.0F));
        }
        return textEntity;
    }

    // listener of timeline, called when user is moving the thumb on the timeline view
    @Override
    public void onEntityUpdated(int which, TextEntity textEntity) {
        float renderTime;
        if (which == 0) {
            if (this.selectedToken != null) {
                this.selectedToken.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
            }
            // startTime is kept one second before the millisecond start. A start of 3000 ms gives
            // startTime 2.0 s, while the preview seeks to 3.0 s.
            textEntity.startTime = (float) textEntity.gVideoStartTime / 1000.0F - 1.0F;
            renderTime = (float) textEntity.gVideoStartTime / 1000.0F;
            this.currentTimeView.setText(SystemUtility.getTimeMinSecFormt(textEntity.gVideoStartTime));
        } else {
            if (this.selectedToken != null) {
                this.selectedToken.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
            }
            // endTime is kept one second after the millisecond end. An end of 8000 ms gives
            // endTime 9.0 s.
            textEntity.endTime = (float) textEntity.gVideoEndTime / 1000.0F + 1.0F;
            renderTime = (float) textEntity.gVideoEndTime / 1000.0F;
            this.currentTimeView.setText(SystemUtility.getTimeMinSecFormt(textEntity.gVideoEndTime));
            // Never seek to or past the total duration. A 10 s timeline caps the seek at 9.999 s.
            if (renderTime >= this.totalDuration) {
                renderTime = this.totalDuration - 0.001F;
            }
        }
        ConfigTextActivity.isPlaybackSeeking = true;

        Message msg = new Message();
        msg.obj = textEntity.effectMode;
        msg.what = 13;
        ConfigTextActivity.this.seekToTime(renderTime);
    }

    // listener of timeline, called when user releases the thumb
    @Override
    public void onEntityReleased(int which, TextEntity textEntity) {

        if (this.mediaPlayer != null) {
            float renderTime;
            if (which == 0) {
                // Seek to the new start first, because the clip index it returns decides whether
                // the start is recomputed from the video's decode position.
                int clipIndex = ConfigTextActivity.this.seekToTime((float) textEntity.gVideoStartTime / 1000.0F);
                ClipRenderInfo renderInfo = this.clipManager.getRenderInfo(clipIndex);

                if (renderInfo != null && renderInfo.type == MediaType.Video) {
                    int curPlayingTime = MediaPin.getVideoPosition();
                    // Offset of the source video's head on the timeline, in seconds. The cast to
                    // int drops any fraction before the value is scaled to milliseconds.
                    int ms = (int) (renderInfo.gVideoClipStartTime - renderInfo.trimStartTime);

                    LogUtil2.logInfo("Text", "ConfigTextActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " render_time:" + this.mediaPlayer.getRenderTime() * 1000.0F);
                    // Clip at 5.0 s with trim start 2.0 s gives 3 s. With the video at 3400 ms
                    // this yields 6400 ms.
                    int render_time = ms * 1000 + curPlayingTime;

                    LogUtil2.logInfo("Text", "ConfigTextActivity onTouchThumbUp render_time:" + render_time);

                    // Keep the start at least 500 ms before the end. A start at or past an end of
                    // 9000 ms becomes 8500 ms.
                    if (render_time >= textEntity.gVideoEndTime) {
                        render_time = textEntity.gVideoEndTime - 500;
                    }

                    // Starts of 20 ms or less are treated as the very beginning.
                    if (render_time <= 20) {
                        render_time = 0;
                    }
                    ConfigTextActivity.this.seekToTime(render_time / 1000.0F);
                    textEntity.gVideoStartTime = render_time;
                }

                if (this.selectedToken != null) {
                    this.selectedToken.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
                }
                textEntity.startTime = (float) textEntity.gVideoStartTime / 1000.0F;
                this.puzzleView.getTokenList().selectToken(0, textEntity.TextId);
                renderTime = textEntity.startTime;
            } else {
                // For a text with drag positions, an end within 100 ms of the timeline's end is
                // pinned to 100 ms before it. On a 10 s timeline that is 9900 ms.
                if (textEntity.moveDragList.size() > 0 && this.clipManager != null && textEntity.gVideoEndTime >= this.clipManager.getTimeline().getDuration() * 1000.0F - 100.0F) {
                    textEntity.gVideoEndTime = (int) (this.clipManager.getTimeline().getDuration() * 1000.0F - 100.0F);
                }

                if (this.selectedToken != null) {
                    this.selectedToken.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
                }

                textEntity.endTime = (float) textEntity.gVideoEndTime / 1000.0F;
                this.puzzleView.getTokenList().selectToken(0, textEntity.TextId);
                // Seek 1 ms before the end so the text is still shown at the playhead.
                renderTime = textEntity.endTime - 0.001F;
                ConfigTextActivity.this.seekToTime(renderTime);
            }

            this.timelineView.seekTo((int) (renderTime * 1000.0F), false);
            this.currentTimeView.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000.0F)));
            this.showTextControls(textEntity);

            final PuzzleToken token = this.puzzleView.getTokenList().getSelectedToken();
            if (token != null) {
                token.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
            }

            if (textEntity.moveDragList.size() > 0) {
                this.applyCellMatrix(false);
            }

            // After 50 ms, show the token only if the player's render time falls in the token's
            // range, including its start and excluding its end.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ConfigTextActivity.this.mediaPlayer != null && token != null) {
                        int ms = (int) (ConfigTextActivity.this.mediaPlayer.getRenderTime() * 1000.0F);
                        if (ms >= token.startTime && ms < token.endTime) {
                            ConfigTextActivity.isPlaybackSeeking = true;
                            ConfigTextActivity.this.puzzleView.setIsDrawShow(true);
                        } else {
                            ConfigTextActivity.this.puzzleView.setIsDrawShow(false);
                        }
                    }
                }
            }, 50);

            cellReady = true;

            Message msg = new Message();
            msg.obj = textEntity.effectMode;
            msg.what = 13;
            handler.sendMessage(msg);
        }
    }

    /**
     * true pauses playback and opens the text under the cursor for editing. false hides the
     * editing views, rebinds the services and resumes playback.
     */
    private void setTextEditMode(boolean show_caption_edit) {
        if (show_caption_edit) {
            addFontButton.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.VISIBLE);
            mediaPlayer.pause();
            pauseAllServices();
            currentText = timelineView.selectTextAtCursor(true);
            this.showTextControls(currentText);
            if (currentText != null) {
                puzzleView.getTokenList().selectToken(0, currentText.TextId);
                applyCellMatrix(true);
                puzzleView.setIsDrawShow(true);
                mediaDatabase.updateTextSort(currentText);
            }
        } else {
            addFontButton.setVisibility(View.GONE);
            puzzleView.setVisibility(View.GONE);
            puzzleView.setIsDrawShowAll(false);
            cancelButton.setVisibility(View.GONE);
            applyButton.setVisibility(View.GONE);
            bindAllServices();
            mediaPlayer.play();
            if (mediaPlayer.getSelectedIndex() != -1) {
                mediaPlayer.setSelectedIndex(-1);
            }
            timelineView.onPlayStart();
        }
    }

    // save data for mediaDatabase and return to editor activity.
    private void saveAndFinish(final boolean savedata) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String path : ConfigTextActivity.this.subtitlePaths) {
                        boolean delete_cache = true;
                        // When saving, a file survives only if a saved text with effectMode 1
                        // still refers to it. When discarding, every listed file is deleted.
                        if (savedata) {
                            Iterator<TextEntity> iterator = ConfigTextActivity.this.mediaDatabase.getTextList().iterator();
                            while (iterator.hasNext()) {
                                TextEntity textEntity = iterator.next();
                                if (textEntity.effectMode == 1 && textEntity.subtitleTextPath.equals(path)) {
                                    delete_cache = false;
                                }
                            }
                        }
                        if ((delete_cache)) {
                            FileUtil.deleteFile(FileManager.getSubtitleTextPicDir() + path);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // When discarding, put back the text list held in textEntities.
        if (!savedata) {
            mediaDatabase.setTextList(textEntities);
        }

        // Put headClip back at the front and appendClip at the end of the clip list before the
        // database is handed back.
        if (null != this.headClip) {
            mediaDatabase.getClipArray().add(0, headClip);
        }
        if (null != this.appendClip) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), appendClip);
        }

        // The player is stopped and released before its views are removed and the services
        // unbound.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        this.containerLayout.removeAllViews();

        this.unbindAllServices();

        Intent editorIntent = new Intent(this, EditorActivity.class);
        editorIntent.putExtra("serializableImgData", mediaDatabase);
        editorIntent.putExtra("glWidthConfig", glWidth);
        editorIntent.putExtra("glHeightConfig", glHeight);
        editorIntent.putExtra("isConfigTextEditor", savedata);
        editorIntent.putExtra("isConfigStickerEditor", true);
        editorIntent.putExtra("isConfigDrawEditor", true);

        // Result code 8 carries the database and the GL size back to the caller.
        setResult(8, editorIntent);
        ConfigTextActivity.isPlaybackSeeking = false;
        this.finish();
    }

    @Override
    public void onDestroy() {

        if (this.timelineView != null) {
            this.timelineView.release();
        }
        if (this.puzzleView != null) {
            this.puzzleView.release();
        }

        ConfigTextActivity.isPlaybackSeeking = false;
        super.onDestroy();
    }

    // bind the audio services, or hand the player to them when they are already bound
    private synchronized void bindAudioService() {
        if (audioClipService != null) {
            audioClipService.resetPlayback();
            audioClipService.setPlayer(mediaPlayer);
        } else {
            Intent intent = new Intent(activityContext, AudioClipService.class);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (null != voiceClipService) {
            voiceClipService.resetPlayback();
            voiceClipService.setPlayer(mediaPlayer);
        } else {
            Intent intent = new Intent(activityContext, VoiceClipService.class);
            bindService(intent, voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindFxService() {
        if (null != fxSoundService) {
            fxSoundService.resetPlayback();
            fxSoundService.setPlayer(mediaPlayer);
        } else {
            Intent intent = new Intent(this, FxSoundService.class);
            bindService(intent, fxConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void unbindAudioService() {
        try {
            if (audioClipService != null) {
                audioClipService.stopPlayback();
                unbindService(audioConnection);
                // Clearing the field makes the next bindAudioService call bind again instead of
                // reusing the old instance. Failures while stopping or unbinding are logged and
                // otherwise ignored; the same holds for the voice and sound-effect services.
                audioClipService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindVoiceService() {
        try {
            if (voiceClipService != null) {
                voiceClipService.stopPlayback();
                unbindService(voiceConnection);
                voiceClipService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindFxService() {
        try {
            if (fxSoundService != null) {
                fxSoundService.stopPlayback();
                unbindService(fxConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxService();
    }

    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxService();
    }

    private synchronized void pauseAllServices() {
        if (audioClipService != null) {
            audioClipService.pausePlayback();
        }
        if (voiceClipService != null) {
            voiceClipService.pausePlayback();
        }
        if (fxSoundService != null) {
            fxSoundService.pausePlayback();
        }
    }

    /**
     * Seek only while paused, and only once pendingMode holds the total duration in milliseconds
     * (set in rebuildPlayer); 0 means it is not known yet.
     */
    private void seekToPosition(int ms) {
        if (!this.mediaPlayer.isPlaying()) {
            if (this.pendingMode != 0) {
                // A seek exactly to the total duration is pulled back 1 ms, so 10000 ms becomes
                // 9999 ms.
                if (ms == this.pendingMode) {
                    ms--;
                }

                float seek_time = ms / 1000.0F;

                this.mediaPlayer.setRenderTime(seek_time);
                ArrayList<ClipRenderInfo> list = this.clipManager.getTimeline().getRenderInfoList();
                if (list != null) {
                    int clipIndex = this.clipManager.getClipIndex(seek_time);
                    ClipRenderInfo render_info = list.get(clipIndex);
                    if (render_info.type == MediaType.Video) {
                        // clipStartTimeStamp: relative time in clips
                        float clipStartTimeStamp = seek_time - render_info.gVideoClipStartTime;
                        // videoSeekTimestamp: position from the video head
                        float videoSeekTimestamp = render_info.trimStartTime + clipStartTimeStamp;
                        if (videoSeekTimestamp >= 0.0F) {
                            mediaPlayer.seekVideo((int) (videoSeekTimestamp * 1000.0F));
                        }
                    }
                }
            }
        }
    }

    /**
     * A null entity hides cancel and apply. The add-text button is re-enabled in either case.
     */
    private void showTextControls(TextEntity textEntity) {
        if (textEntity != null) {
            textEntity.subtitleIsFadeShow = 1;
            this.cancelButton.setVisibility(View.VISIBLE);
            this.applyButton.setVisibility(View.VISIBLE);
            if (!this.isFontChanged) {
                this.showFontPanel();
            }
        } else {
            this.cancelButton.setVisibility(View.GONE);
            this.applyButton.setVisibility(View.GONE);
        }
        if (!this.addTextButton.isEnabled()) {
            this.addTextButton.setEnabled(true);
        }
    }

    private void rebuildPlayer() {

        // For the GIF editor types the GL size is recomputed. computeVideoSize returns the view
        // width first, then the GL width and height.
        if ((this.editorType != null && this.editorType.equalsIgnoreCase("gif_photo_activity")) ||
                (this.editorType != null && this.editorType.equalsIgnoreCase("gif_video_activity"))) {
            int[] render_size = this.computeVideoSize();
            int view_width = render_size[0];
            ConfigTextActivity.glWidth = render_size[1];
            ConfigTextActivity.glHeight = render_size[2];
        }

        // Release the previous player and drop its view before creating a new one, so only one
        // player view is ever in the container.
        if (null != this.mediaPlayer) {
            this.containerLayout.removeView(this.mediaPlayer.getView());
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        EffectConfig.reset();

        // Clearing clipManager makes the block below always run and build a new ClipManager for
        // the new player.
        this.clipManager = null;
        this.mediaPlayer = new PreviewPlayer(this, handler);

        RelativeLayout.LayoutParams player_params = new RelativeLayout.LayoutParams(glWidth, glHeight);
        mediaPlayer.getView().setLayoutParams(player_params);

        EffectConfig.setGlSize(ConfigTextActivity.glWidth, ConfigTextActivity.glHeight);

        this.mediaPlayer.getView().setVisibility(View.VISIBLE);

        containerLayout.removeAllViews();
        containerLayout.addView(this.mediaPlayer.getView());
        containerLayout.setVisibility(View.VISIBLE);

        this.puzzleView.setVisibility(View.VISIBLE);
        this.previewFrame.setLayoutParams(new FrameLayout.LayoutParams(ConfigTextActivity.glWidth, ConfigTextActivity.glHeight, Gravity.CENTER));

        if (this.clipManager == null) {
            this.mediaPlayer.setRenderTime(this.renderTime);
            // The range covers just the single clip at editorClipIndex.
            this.mediaPlayer.setClipRange(this.editorClipIndex, this.editorClipIndex + 1);
            this.clipManager = new ClipManager(this, this.mediaPlayer, this.handler);

            Message msg = new Message();
            msg.what = 8;
            this.handler.sendMessage(msg);

            // Read the duration in a posted task, after the new ClipManager has been created. The
            // timeline view, the duration label and pendingMode all take it from there.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ConfigTextActivity.this.clipManager.getTimeline() != null) {
                        ConfigTextActivity.this.totalDuration = ConfigTextActivity.this.clipManager.getTimeline().getDuration();
                        ConfigTextActivity.this.pendingMode = (int) (ConfigTextActivity.this.totalDuration * 1000.0F);
                        ConfigTextActivity.this.timelineView.setMediaDatabase(ConfigTextActivity.this.mediaDatabase, ConfigTextActivity.this.pendingMode);
                        ConfigTextActivity.this.timelineView.setMEventHandler(ConfigTextActivity.this.eventHandler);
                        ConfigTextActivity.this.fontNameView.setText("" + SystemUtility.getTimeMinSecFormt((int) (ConfigTextActivity.this.totalDuration * 1000.0F)));

                        LogUtil2.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + ConfigTextActivity.this.totalDuration);
                    }
                    ConfigTextActivity.this.deleteTextButton.setEnabled(true);
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        this.hasWindowFocus = true;
        // This block runs only while isFontEnabled is true, and clears it first. Later focus
        // changes therefore do not rebuild the player.
        if (this.isFontEnabled) {
            this.isFontEnabled = false;
            this.cellIndex = ConfigTextActivity.glHeight;
            this.offsetY = ConfigTextActivity.glWidth;

            this.currentText = this.mediaDatabase.findTextByTime(this.renderTime);
            if (this.currentText != null && this.currentText.effectMode == 1) {
                this.currentText.subtitleIsFadeShow = 1;
                isPlaybackSeeking = true;
            }

            this.rebuildPlayer();

            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Same mapping as seekToTime: for a video clip the source position in ms is
                    // the trim start plus the render time's offset into the clip.
                    MediaClip mediaClip = ConfigTextActivity.this.mediaDatabase.getClip(ConfigTextActivity.this.editorClipIndex);
                    if (mediaClip != null && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float start_time = ConfigTextActivity.this.clipManager.getClipStartTime(ConfigTextActivity.this.editorClipIndex);
                        ConfigTextActivity.this.mediaPlayer.seekVideo(mediaClip.getTrimStartTime() + (int) ((renderTime - start_time) * 1000.0F));
                    }

                    ConfigTextActivity.this.timelineView.seekTo((int) (ConfigTextActivity.this.renderTime * 1000.0F), false);
                    ConfigTextActivity.this.currentTimeView.setText(SystemUtility.getTimeMinSecFormt((int) (ConfigTextActivity.this.renderTime * 1000.0F)));

                    ConfigTextActivity.this.loadTextEntities();
                }
            });

            this.hasRestoredFocus = true;
        }
    }

    /**
     * Move the preview to time (seconds) and return the clip index at that time, or 0 when there
     * is no player.
     */
    private int seekToTime(float time) {
        int index = 0;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setRenderTime(time);

            index = this.clipManager.getClipIndex(time);
            MediaClip mediaClip = this.mediaDatabase.getClip(index);
            if (mediaClip != null && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                float start_time = this.clipManager.getClipStartTime(index);
                LogUtil2.logInfo("seekVideo", "renderTime:" + time + "  previewStatus:" + this.cellInitialized);
                // getTrimStartTime is in milliseconds here. For time 7.25 s, a clip starting at
                // 5.0 s and a trim start of 1500 ms, the video seeks to 1500 + 2250 = 3750 ms.
                this.mediaPlayer.seekVideo(mediaClip.getTrimStartTime() + (int) ((time - start_time) * 1000.0F));
            }
        }
        return index;
    }

    private void initPuzzleToken() {
        // The Thread is only used as a Runnable: the handler calls run() and never starts the
        // thread.
        this.handler.post(new Thread() {
            @Override
            public void run() {
                // Allocating matrix_value first marks the text as having a token, so onSeek will
                // not create a second one.
                currentText.matrix_value = new float[9];
                final PuzzleToken token = puzzleView.addTextToken(currentText.title,
                        currentText.border,
                        0,
                        currentText.effectMode,
                        currentText.offset_x,
                        currentText.offset_y);

                puzzleView.setOnTokenDeleteListener(new FreePuzzleView.OnTokenDeleteListener() {
                    @Override
                    public void onTokenDelete(PuzzleToken puzzleToken) {
                        confirmDeleteText(puzzleToken);
                    }
                });

                currentText.hightLines = token.highLines;
                token.setTextSize(currentText.size);
                token.setTextColor(currentText.color);
                token.setFont(null, currentText.font_type);
                // The token's range is in milliseconds, taken from the text's seconds, so 2.5 s
                // becomes 2500 ms.
                token.setTimeRange((int) (currentText.startTime * 1000.0F), (int) (currentText.endTime * 1000.0F));
                puzzleView.setVisibility(View.VISIBLE);
                token.setSelected(false);
                token.setTokenId(currentText.TextId);
                token.setOnInitCellListener(new PuzzleToken.OnInitCellListener() {
                    @Override
                    public void onInitCell(float[] values, Matrix m) {
                        if (currentText != null) {
                            token.setOffset(currentText.offset_x, currentText.offset_y);
                            // centerPending allows one correction: if the token's center y differs
                            // from the stored offset_y, the token is moved back to the stored
                            // position once.
                            if (centerPending && ((int) (token.getCenter().y) != currentText.offset_y)) {
                                centerPending = false;
                                LogUtil2.logDebug("xxw2", "OnInitCell centerY:" + token.getCenter().y + "  | textPosY:" + currentText.offset_y);

                                puzzleView.setTokenCenter((float) ((int) currentText.offset_x), (float) ((int) currentText.offset_y));
                            }

                            // Copy the token's matrix and center back into the text, so the stored
                            // matrix and offsets follow the token after every cell init.
                            token.getMatrix().getValues(currentText.matrix_value);

                            PointF pointF = token.getCenter();
                            currentText.offset_x = pointF.x;
                            currentText.offset_y = pointF.y;

                            Message msg = new Message();
                            msg.obj = currentText.effectMode;
                            msg.what = 13;
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
        });
    }
}
