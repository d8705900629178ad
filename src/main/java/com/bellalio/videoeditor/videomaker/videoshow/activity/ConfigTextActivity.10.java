package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipRenderInfo;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxSoundService;
import com.bellalio.videoeditor.videomaker.videoshow.service.VoiceClipService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.FreePuzzleView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.PuzzleToken;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TextTimelineView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import hl.productor.fxlib.MediaType;
import hl.productor.player.PreviewPlayer;
import java.util.ArrayList;
import java.util.List;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements DownloadListener2, TextTimelineView.OnTimelineListener {

    private static final int MSG_RESET_PLAYBACK = 0;
    private static final int MSG_RESTORE_FOCUS = 8;
    private static final int MSG_UPDATE_PLAY_STATE = 25;
    private static final int MSG_REDRAW_TIMELINE = 26;
    private static final int MSG_REFRESH = 13;


    private boolean isModified;
    private MediaDatabase mediaDatabase;
    private ClipManager clipManager;

    private Handler handler;
    private PreviewPlayer mediaPlayer;
    private FreePuzzleView puzzleView;
    private RelativeLayout containerLayout;

    private Button saveButton;
    private TextView currentTimeView;
    private TextTimelineView timelineView;

    private boolean hasRestoredFocus;
    private boolean cellInitialized;

    private boolean isDragging;

    List<String> stringList;
    List<String> otherStringList;

    // 拖拽时 记录 拖拽片段的 fxMoveDrag 列表
    private List<FxMoveDragEntity> fxMoveDragList;
    // 拖拽中获取当前拖拽的 MoveDrag 实体
    private FxMoveDragEntity currentMoveDrag;

    int selectedIndex2;
    int offsetY;
    float lastRenderTime;

    private Button addFontButton;
    private TextEntity currentText;

    private VoiceClipService voiceClipService;
    private AudioClipService audioClipService;

    private FxSoundService fxSoundService;

    private int headClipDuration;

    /**
     * Runs on the handler's thread. It drives the preview from player callbacks and keeps the
     * timeline, clock, text overlay and sound services in step.
     */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped until both the player and the clip manager exist.
            PreviewPlayer mp = mediaPlayer;
            if (mp == null || clipManager == null)
                return;

            switch (msg.what) {
                case MSG_RESET_PLAYBACK:

                    // cellInitialized marks preview of a single text. Ending it pauses all sound
                    // and returns to the text's start, e.g. startTime 1.25 s gives 1250 ms.
                    if( cellInitialized && currentText != null ){
                        cellInitialized = false;
                        final int startMsec = (int) (currentText.startTime * 1000);

                        mediaPlayer.pause();
                        pauseAllServices();
                        seekToTime(currentText.startTime);
                        timelineView.seekTo(startMsec,true);
                        currentTimeView.setText(SystemUtility.getTimeMinSecFormt(startMsec));
                        // Re-checks after 250 ms. If the timeline is no longer at the text start,
                        // it seeks again without the first call's flag and redraws the text
                        // controls.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(timelineView.getMsecForTimeline() != startMsec){
                                    timelineView.seekTo(startMsec,false);
                                    showTextControls(currentText);
                                }
                            }
                        },250);

                    }else{
                        if(isDragging) {
                            LogUtil2.logDebug("isMoveDrag", isDragging + "  是isMoveDrag");
                            isDragging = false;
                            puzzleView.setVisibility(View.GONE);

                            // A text that already has drag points only gains the current one.
                            // Otherwise the whole list recorded during this drag is copied in.
                            if (currentText.moveDragList.size() > 0) {
                                currentText.moveDragList.add(currentMoveDrag);
                            } else {
                                currentText.moveDragList.addAll(fxMoveDragList);
                            }

                            // The end is kept 0.01 s inside the total duration and mirrored in
                            // milliseconds, e.g. a total of 10.0 s gives 9.99 s and 9990 ms.
                            currentText.endTime = clipManager.getRenderData().getTotalDuration() - 0.01f;
                            currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
                            puzzleView.resetTokens();
                            PuzzleToken puzzleToken = puzzleView.getTokenList().getCurrentToken();
                            if (puzzleToken != null) {
                                puzzleToken.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                            }

                            TimedToast.showResourceText(com.bellalio.videoeditor.videomaker.videoshow.R.string.move_drag_video_play_stop);
                            fxMoveDragList = null;
                            currentMoveDrag = null;
                        }

                        // Playback finished, so every audio service is rewound to 0 before the
                        // player stops.
                        if(audioClipService != null) {
                            audioClipService.seekTo(0,false);
                        }

                        if(voiceClipService != null){
                            voiceClipService.seekTo(0,false);
                        }

                        if (fxSoundService != null){
                            fxSoundService.seekTo(0, false);
                        }

                        cellInitialized = false;
                        mediaPlayer.stop();
                        puzzleView.setVisibility(View.VISIBLE);


                        // After the reset, the text found at 0 ms becomes current. If there is
                        // none, nothing is drawn on the puzzle view.
                        currentText = timelineView.findTextAt(0);
                        if (currentText != null) {
                            puzzleView.getTokenList().selectToken(0, currentText.TextId);
                            applyCellMatrix(true);
                            isPlaybackSeeking = true;
                            puzzleView.setIsDrawShow(true);
                        } else {
                            puzzleView.setIsDrawShowAll(false);
                        }

                        timelineView.isPlaying = false;
                        timelineView.setCurTextEntity(currentText);
                        showTextControls(currentText);
                    }

                    break;
                // Render-time tick. The bundle carries "cur_time" and "total_time" in seconds.
                case 3:
                    Bundle bData = msg.getData();
                    float render_time = bData.getFloat("cur_time");
                    float err_time = bData.getFloat("total_time");
                    int render_time_msec = (int) (render_time * 1000);
                    // The player can report the final frame one millisecond short of the total,
                    // e.g. cur_time 4.999 and total_time 5.0 give 4999 == 5000 - 1, so the time is
                    // snapped to 5000 and the clock reads the full length.
                    if (render_time_msec == ((int) (err_time * 1000)) - 1) {
                        render_time_msec = (int) (err_time * 1000);
                    }

                    final int msecForTimeline = timelineView.getMsecForTimeline();
                    if (audioClipService != null) {
                        // Service positions use the timeline position plus headClipDuration, e.g.
                        // 2000 + 500 = 2500 ms. Audio clips are chosen by render time instead.
                        audioClipService.updatePosition(msecForTimeline+headClipDuration);
                        audioClipService.updateClips(clipManager,render_time_msec + headClipDuration);
                    }
                    if (voiceClipService != null ){
                        voiceClipService.updatePosition(msecForTimeline + headClipDuration );
                    }

                    if (fxSoundService != null){
                        fxSoundService.updatePosition(msecForTimeline + headClipDuration);
                    }
                    currentTimeView.setText("" + SystemUtility.getTimeMinSecFormt(render_time_msec));
                    LogUtil2.logDebug("ConfigTextActivity", "================>" + render_time + "--->" + render_time_msec);

                    // A render time of 0 means playback is at the start. Services are paused only
                    // when the player has also stopped.
                    if (render_time == 0.0f) {

                        // 如果不处于播放状态，就停止
                        if(!mediaPlayer.isPlaying()){

                            if(voiceClipService != null){
                                voiceClipService.pause();
                            }

                            if (audioClipService != null) {
                                audioClipService.pause();
                            }

                            if (fxSoundService != null) {
                                fxSoundService.pause();
                            }
                        }


                        timelineView.seekTo(0, false);
                        currentTimeView.setText("" + SystemUtility.getTimeMinSecFormt(0));



                        if(mediaPlayer.isPlaying()){
                            addFontButton.setVisibility(View.GONE);
                        }else {
                            addFontButton.setVisibility(View.VISIBLE);
                        }
                        onPlaybackTime(render_time);
                    } else if (mediaPlayer.isPlaying()) {
                        LogUtil2.logDebug("myView.isPlaying()","myView.isPlaying()    is");
                        // Preview of a single text stops 100 ms before its end and jumps back to
                        // its start. For example, with gVideoEndTime 5000 the loop triggers once
                        // render time reaches 4.9 s.
                        if (cellInitialized && currentText != null
                                && render_time*1000 >= currentText.gVideoEndTime -100) {
                            LogUtil2.logDebug("myView.isPlaying()","myView.isPlaying()   no");
                            cellInitialized = false;
                            mediaPlayer.pause();
                            pauseAllServices();

                            isPlaybackSeeking = true;
                            currentText.subtitleIsFadeShow = 1;


                            seekToTime(currentText.startTime);
                            timelineView.seekTo((int) (currentText.startTime * 1000), false);


                            System.out.println(currentText.startTime + " ================>SubtitleByStyle");
                            System.out.println(mediaPlayer.getRenderTime() + " ================>" + "SubtitleByStyle");

                            puzzleView.setVisibility(View.VISIBLE);
                            puzzleView.setIsDrawShow(true);

                            currentTimeView.setText("" + SystemUtility.getTimeMinSecFormt((int) (currentText.startTime * 1000)));

                            showTextControls(currentText);
                        } else {
                            LogUtil2.logDebug("myView.isPlaying()","myView.isPlaying()  isyes ");
                            // While dragging, once render time plus 250 ms passes the end, the end
                            // becomes the render time. For example, render 4.8 s against end 5000
                            // gives 5050 > 5000, so the end is set to 4800.
                            if(isDragging && currentText != null && (render_time + 0.25f)*1000 > currentText.gVideoEndTime){
                                    currentText.gVideoEndTime = (int) (render_time * 1000);

                            }
                            timelineView.seekTo(render_time_msec, false);
                            LogUtil2.logDebug("render_time11", render_time_msec + "  render_time");
                            currentTimeView.setText("" + SystemUtility.getTimeMinSecFormt((int) (render_time_msec)));
                        }
                    }



                    // Clip-change handling runs only outside single-text preview, i.e. while
                    // cellInitialized is false.
                    if (!cellInitialized) {

                        // check whether current cell is same to earlier cell,
                        // and
                        // change ui
                        int cur_idx = Integer.valueOf(clipManager
                                .getClipIndex(render_time));
                        if (selectedIndex2 != cur_idx) {
                            ArrayList<ClipRenderInfo> clips = clipManager
                                    .getRenderData().getClipList();
                            if (clips != null) {

                                // Both the previous and the new index must fall inside the clip
                                // list before either is read.
                                if (selectedIndex2 >= 0
                                        && clips.size() - 1 >= selectedIndex2
                                        && cur_idx >= 0
                                        && clips.size() - 1 >= cur_idx) {

                                    ClipRenderInfo info1 = clips
                                            .get(selectedIndex2);
                                    ClipRenderInfo info2 = clips
                                            .get(cur_idx);
                                    // Going from video to image releases the video before the
                                    // image is redrawn. Going from image to image only redraws.
                                    // Other transitions need no action here.
                                    if (info1.type == MediaType.Video
                                            && info2.type == MediaType.Image) {
                                        mediaPlayer.releaseVideo();
                                        mediaPlayer.refreshImage();

                                    } else if (info1.type == MediaType.Image
                                            && info2.type == MediaType.Image) {
                                        mediaPlayer.refreshImage();
                                    }

                                }

                                // The index is recorded even when the bounds check fails, as long
                                // as the clip list exists.
                                selectedIndex2 = cur_idx;
                            }
                        }
                    }

                    break;
                case MSG_RESTORE_FOCUS:
                    // The clip manager is reloaded only once focus has been restored.
                    if (hasRestoredFocus) {
                        clipManager.setMediaDatabase(mediaDatabase);
                        clipManager.reload(true, 0);
                        mediaPlayer.refresh(1);
                    }
                    break;
                case MSG_REFRESH:
                    // isModified blocks a refresh while another rebuild is running. msg.obj must
                    // carry an Integer.
                    if (!isModified && clipManager != null) {

                        int type = ((Integer) msg.obj).intValue();
                        isModified = true;
                        switch (type) {
                            // Type 1 rebuilds the clips from the database. Any other type applies
                            // an incremental update.
                            case 1:
                                clipManager.rebuildFrom(mediaDatabase);
                                // In single-text preview, a rebuild restarts playback from the
                                // reset point and hides the text overlay.
                                if (cellInitialized) {
                                    mediaPlayer.play();
                                    resetPlayback();
                                    puzzleView.setVisibility(View.GONE);
                                    puzzleView.setIsDrawShow(false);

                                }

                                break;
                            default:
                                clipManager.updateFrom(mediaDatabase);
                                break;
                        }
                        isModified = false;
                    }
                    break;
                // Unlike MSG_REFRESH, this runs even while isModified is already set.
                case MSG_UPDATE_PLAY_STATE:
                    if (clipManager != null) {
                        isModified = true;
                        int type = ((Integer) msg.obj).intValue();
                        switch (type) {
                            case 1:
                                clipManager.rebuildFrom(mediaDatabase);
                                break;
                            default:
                                clipManager.updateFrom(mediaDatabase);
                                break;
                        }
                        isModified = false;
                    }
                    break;


                case MSG_REDRAW_TIMELINE:
                    msg.getData().getBoolean("state");
                    onPlaybackTime(mediaPlayer.getRenderTime());
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Static, so the value is shared by every instance of this activity.
     */
    public static boolean isPlaybackSeeking = false;

    public static boolean isActive2 = true;

}
