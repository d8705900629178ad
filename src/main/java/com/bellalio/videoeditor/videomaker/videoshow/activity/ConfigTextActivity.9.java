package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.bean.MediaClipBean;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.subtitle.SubtitleWriter;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TextTimelineView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TrackDragGuidePopup;

import hl.productor.player.PreviewPlayer;
import hl.productor.fxlib.EffectEngine;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * 配置字幕类
 */
public class ConfigTextActivity extends BaseActivity implements DownloadListener2, TextTimelineView.OnTimelineListener {
    public static boolean isPlaybackSeeking = false;
    public static int glViewWidth = 0, glViewHeight = 0;
    private static int screenWidth;
    private static int screenHeight;
    public static boolean isActive2 = true;
    private ImageButton addTextButton;
    private TextView currentTimeView;
    private PreviewPlayer mediaPlayer;
    private ImageView boldButton, italicButton, italicIcon;
    int offsetY;
    float lastRenderTime;
    int cellIndex;
    int selectedIndex2;
    private ConfigTextActivity activityContext;
    private MediaDatabase mediaDatabase;
    private ServiceConnection serviceConnection;
    private Button confirmButton, addFontButton;
    List<String> subtitlePaths;
    private boolean isModified;
    private boolean cellInitialized;
    int draggedTextIndex;
    private Handler handler;
    private TextEntity currentText;
    private TextTimelineView timelineView;
    private FrameLayout previewFrame;

    /**
     * Returns {type, width, height} for the preview surface. With no database or no clip array it
     * returns {0, glViewWidth, glViewHeight}. Otherwise it may overwrite mediaDatabase.videoMode,
     * the FxConfig flags and draggedTextIndex as side effects.
     */
    private int[] computeVideoSize() {
        int[] params;
        if (mediaDatabase == null) {
            params = new int[]{0, glViewWidth, glViewHeight};
        } else {
            ArrayList<MediaClip> vcESs = mediaDatabase.getClipArray();
            if (vcESs == null) {
                params = new int[]{0, glViewWidth, glViewHeight};
            } else {
                int glVideoWidth = glViewWidth, glVideoHeight = glViewHeight;
                Object[] array = mediaDatabase.getClipType();
                int type = (int) array[0];
                ArrayList<MediaClipBean> mediaClipBeans = (ArrayList<MediaClipBean>) array[1];
                int videoMode = mediaDatabase.videoMode;
                // A videoMode of -1 is re-derived from the clip type. It is also re-derived when a
                // theme with id > 1 does not support size 3. Types 0 and 1 map to mode 0, 2 to
                // mode 2 and 3 to mode 1; any other type keeps the current mode.
                if (videoMode == -1
                        || mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && !mediaDatabase.getIsThemeSupportSize(3)) {
                    switch (type) {
                        case 0:
                            videoMode = 0;

                            break;
                        case 1:
                            videoMode = 0;
                            break;
                        case 2:
                            videoMode = 2;
                            break;
                        case 3:
                            videoMode = 1;
                            break;
                    }
                }
                // The derived mode is stored only when there is no theme or its id is <= 0. With a
                // theme, it is used for this calculation while the stored mode stays unchanged.
                if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
                    mediaDatabase.videoMode = videoMode;
                }
                System.out.println("videoMode:" + mediaDatabase.videoMode);
                vcESs.size();
                switch (videoMode) {
                    case 0:// original
                        // Type 2 in original mode is shown at full screen width in 16:9; 1080 wide
                        // gives 1080*9/16 = 607 (integer division).
                        if (type == 2) {
                            glVideoWidth = screenWidth;
                            glVideoHeight = glVideoWidth * 9 / 16;
                        } else {
                            // Mode 0 starts from offsetY as the width and sizes the height from
                            // the widest landscape clip (orientationType 0). If no clip qualifies,
                            // position stays 0 and the first clip is used.
                            FxConfig.flagV = true;
                            glVideoWidth = offsetY;
                            int i;
                            float max;
                            int position;
                            // With no clip beans, the width stays offsetY and the height stays
                            // glViewHeight.
                            if ((i = mediaClipBeans.size()) == 0) {
                                break;
                            }
                            MediaClipBean mediaClipBean;
                            int index;
                            for (max = 0, position = 0, index = 0; index < i; ++index) {
                                mediaClipBean = mediaClipBeans.get(index);
                                if (mediaClipBean.width != 0
                                        && mediaClipBean.orientationType == 0
                                        && mediaClipBean.width * 1.0f / mediaClipBean.height > max) {
                                    max = mediaClipBean.width * 1.0f / mediaClipBean.height;
                                    position = index;
                                }
                            }
                            mediaClipBean = mediaClipBeans.get(position);
                            if (0 == 0) {
                                max = mediaClipBean.width * 1.0f / mediaClipBean.height;
                                draggedTextIndex = -1;
                            } else if (0 != max) {
                                max = mediaClipBean.width * 1.0f / mediaClipBean.height;
                                draggedTextIndex = -1;
                            }
                            // If the clip width is 0, the height stays glViewHeight. Example:
                            // offsetY 1080 and a 1920x1080 clip give 1080*1080/1920 = 607.
                            if (mediaClipBean.width != 0)
                                glVideoHeight = mediaClipBean.height * glVideoWidth
                                        / mediaClipBean.width;
                            // Anything flatter than 16:9 gets height screenWidth*9/16, derived
                            // from screenWidth rather than glVideoWidth.
                            if ((float) glVideoHeight / glVideoWidth < 9f / 16f) {
                                glVideoHeight = screenWidth * 9 / 16;
                            }
                        }
                        break;
                    case 1: // square(1:1)
                        // Square mode uses the full screen width for both sides.
                        glVideoWidth = screenWidth;
                        glVideoHeight = glVideoWidth;
                        FxConfig.flagV = false;
                        FxConfig.flagN = true;
                        break;
                    case 2:
                        // Mode 2 starts from cellIndex as the height and takes the width from the
                        // clip with the largest width/height ratio among clips with a non-zero
                        // height. Example: cellIndex 1080 and a 1080x1920 clip give 1080*1080/1920
                        // = 607.
                        FxConfig.flagV = true;
                        glVideoHeight = cellIndex;
                        int i;
                        float max;
                        int position;
                        // With no clip beans, the height stays cellIndex and the width stays
                        // glViewWidth.
                        if ((i = mediaClipBeans.size()) == 0) {
                            break;
                        }
                        MediaClipBean mediaClipBean;
                        int index;
                        for (max = 0, position = 0, index = 0; index < i; ++index) {
                            mediaClipBean = mediaClipBeans.get(index);
                            if (mediaClipBean.height != 0
                                    && mediaClipBean.width * 1.0f / mediaClipBean.height > max) {
                                max = mediaClipBean.width * 1.0f / mediaClipBean.height;
                                position = index;
                            }
                        }
                        mediaClipBean = mediaClipBeans.get(position);
                        if (0 == 0) {
                            max = mediaClipBean.width * 1.0f / mediaClipBean.height;
                            draggedTextIndex = -1;
                        } else if (0 != max) {
                            max = mediaClipBean.width * 1.0f / mediaClipBean.height;
                            draggedTextIndex = -1;
                        }

                        // If the chosen clip's width is 0, glVideoWidth stays glViewWidth.
                        if (mediaClipBean.width != 0)
                            glVideoWidth = mediaClipBean.width * glVideoHeight
                                    / mediaClipBean.height;
                        break;
                    default:
                        break;
                }
                // 对于单张或者视频（16：9），上述逻辑算出大于最大值
                if (glVideoWidth > screenWidth) {
                    glVideoWidth = screenWidth;
                }
                if (glVideoHeight > screenHeight) {
                    glVideoHeight = screenHeight;
                }
                // compute output video size
                if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                    float aspectRatio = (float) (glVideoWidth) / glVideoHeight;
                    glVideoWidth = screenWidth;
                    // A ratio up to 10/9 (about 1.11) counts as square, up to 14/9 (about 1.56) as
                    // 4:3, and anything wider as 16:9. For example, 1920x1080 has a ratio of 1.78
                    // and becomes 16:9; at a width of 1080 the height is 1080*9/16 = 607.
                    if (aspectRatio <= 10.0 / 9) {
                        // A square output needs theme support for size 3; without it the
                        // near-square case falls back to 4:3.
                        if (mediaDatabase.getIsThemeSupportSize(3)) {
                            // aspectRatio = 1 : 1
                            glVideoHeight = glVideoWidth;
                            FxConfig.flagN = true;
                        } else {
                            // aspectRatio = 4 : 3
                            glVideoHeight = (int) (glVideoWidth * 3.0 / 4);
                            FxConfig.flagN = true;
                        }

                    } else if (aspectRatio <= 14.0 / 9) {// 4 : 3
                        glVideoHeight = (int) (glVideoWidth * 3.0 / 4);
                        FxConfig.flagN = true;

                    } else { // 16 : 9
                        glVideoHeight = (int) (glVideoWidth * 9.0 / 16);
                        FxConfig.flagN = true;
                    }
                } else if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1 && mediaDatabase.titleEntity != null && mediaDatabase.titleEntity.foldSize > 0) {
                    float aspectRatio = (float) (glVideoWidth) / glVideoHeight;
                    glVideoWidth = screenWidth;
                    if (mediaDatabase.titleEntity.foldSize == 1 && glVideoWidth != glVideoHeight) {
                        // aspectRatio = 1 : 1
                        glVideoHeight = glVideoWidth;
                        FxConfig.flagN = true;

                    } else if (aspectRatio <= 10.0 / 9) {
                        // aspectRatio = 1 : 1
                        glVideoHeight = glVideoWidth;
                        FxConfig.flagN = true;
                    } else if (aspectRatio <= 14.0 / 9) {// 4 : 3
                        glVideoHeight = (int) (glVideoWidth * 3.0 / 4);
                        FxConfig.flagN = true;
                        // The 4:3 and 16:9 choices need a directory at themeFilePath plus "4" or
                        // "16". If that directory does not exist, the height falls back to square.
                        String path = mediaDatabase.titleEntity.themeFilePath + "4";
                        File subFile = new File(path);
                        if (!subFile.isDirectory()) {
                            // aspectRatio = 1 : 1
                            glVideoHeight = glVideoWidth;
                        }
                    } else { // 16 : 9
                        glVideoHeight = (int) (glVideoWidth * 9.0 / 16);
                        FxConfig.flagN = true;
                        String path = mediaDatabase.titleEntity.themeFilePath + "16";
                        File subFile = new File(path);
                        if (!subFile.isDirectory()) {
                            // aspectRatio = 1 : 1
                            glVideoHeight = glVideoWidth;
                        }
                    }
                } else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
                    float aspectRatio = (float) (glVideoWidth) / glVideoHeight;
                    glVideoWidth = screenWidth;
                    if (aspectRatio <= 10.0 / 9) {
                        // aspectRatio = 1 : 1
                        glVideoHeight = glVideoWidth;
                        FxConfig.flagN = true;

                    } else if (aspectRatio <= 14.0 / 9) {// 4 : 3
                        glVideoHeight = (int) (glVideoWidth * 3.0 / 4);
                        FxConfig.flagN = true;

                    } else { // 16 : 9
                        glVideoHeight = (int) (glVideoWidth * 9.0 / 16);
                        FxConfig.flagN = true;

                    }
                }
                System.out.println("after videoMode:" + mediaDatabase.videoMode);
                params = new int[]{type, glVideoWidth, glVideoHeight};
            }
        }
        return params;
    }

    /**
     * Unbinds only if a connection was set, but always clears EffectEngine.flagY2.
     */
    public void unbindPreviewService() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        EffectEngine.flagY2 = false;
    }


    /**
     * The drag guide popup appears only when SettingsUtil.isAllowed returns true; it is anchored
     * at the bottom of the window.
     */
    public void showTextPopup() {
        if (SettingsUtil.isAllowed(activityContext)) {
            new TrackDragGuidePopup(activityContext)
                    .showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private class ActionClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Tapping the preview marks a seek in progress; it enters edit mode only while the
                // player is running.
                case R.id.fl_preview_container_conf_text:
                    if (mediaPlayer != null) {
                        isPlaybackSeeking = true;
                        if (mediaPlayer.isPlaying()) {
                            setTextEditMode(true);
                        }
                    }

                    break;
                // Leaves edit mode only when the player is not already playing.
                case R.id.btn_preview_conf_text:
                    if (mediaPlayer != null) {
                        isPlaybackSeeking = false;
                        cellInitialized = false;
                        if (!mediaPlayer.isPlaying()) {
                            // While the timeline is fast-scrolling, the scroll is stopped first
                            // and leaving edit mode waits 500 ms.
                            if (timelineView.getFastScrollMovingState()) {
                                timelineView.setFastScrollMoving(false);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setTextEditMode(false);
                                    }
                                }, 500);
                            } else {
                                setTextEditMode(false);
                            }
                        }
                    }
                    break;
                // The button stays disabled while the checks run and is re-enabled on every path.
                // It is re-enabled at once if the player is running.
                case R.id.ib_add_text_conf_text:
                    if (mediaPlayer != null) {
                        addTextButton.setEnabled(false);
                        if (mediaPlayer.isPlaying()) {
                            addTextButton.setEnabled(true);
                        }
                        // A text can be added only if the timeline has free space at the cursor
                        // within the total duration.
                        if (!mediaDatabase.requestMultipleSpace(
                                timelineView.getMsecForTimeline(), timelineView.getDurationMsec())) {
                            TimedToast.showResourceText(R.string.timeline_not_space);
                            addTextButton.setEnabled(true);
                        } else {
                            // getCurrentTime is in seconds, so it is scaled to ms for the timeline
                            // lookup.
                            int count = timelineView.countTextsAt((int) (mediaPlayer
                                    .getCurrentTime() * 1000));
                            // At most 5 texts may overlap at one moment; the 5th is still allowed,
                            // the 6th is refused.
                            if (count >= 5) {
                                TimedToast.showResourceText(R.string.text_count_limit_info);
                                addTextButton.setEnabled(true);
                                MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SHOW_TOAST");
                            } else {
                                // Logs how many texts will overlap once this one is added; a first
                                // text (count 0) logs nothing.
                                if (count + 1 == 2) {
                                    MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_2");
                                } else if (count + 1 == 3) {
                                    MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_3");
                                } else if (count + 1 == 4) {
                                    MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_4");
                                } else if (count + 1 == 5) {
                                    MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_5");
                                }
                                // Playback is paused before the dialog opens, so the text is
                                // placed at a fixed time.
                                mediaPlayer.pause();
                                showAddTextDialog();
                                addTextButton.setEnabled(true);
                                addFontButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class StyleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Style taps are ignored while the application reports busy.
            VideoEditorApplication.ensureReady();
            if (VideoEditorApplication.isBusy()) {
                return;
            }
            switch (v.getId()) {

                // Toggles bold, redraws the title with the new style and swaps the icon to match.
                case R.id.iv_text_bold:
                    if (currentText != null) {
                        MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_BOLD");
                        currentText.isBold = !currentText.isBold;
                        updateTextTitle(currentText.title);
                        if (currentText.isBold) {
                            boldButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold_press));
                        } else {
                            boldButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold));
                        }
                    }
                    break;
                // Align values: 1 left, 2 center, 3 right. Tapping the already active alignment
                // does nothing.
                case R.id.iv_text_align_left:
                    if (currentText != null && currentText.subtitleTextAlign != 1) {
                        MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_LEFT");
                        currentText.subtitleTextAlign = 1;
                        // For effectMode 1 the subtitle file is rewritten at glViewWidth. Its path
                        // is appended to subtitlePaths on every change, so the same path can
                        // appear more than once.
                        if (currentText.effectMode == 1) {
                            SubtitleWriter.writeSubtitle(currentText, glViewWidth);
                            subtitlePaths.add(currentText.subtitleTextPath);
                        }
                        // Message 13 carries effectMode in obj for the handler.
                        Message msg = new Message();
                        msg.obj = currentText.effectMode;
                        msg.what = 13;
                        handler.sendMessage(msg);
                        updateAlignIcons(currentText.effectMode == 1, currentText.subtitleTextAlign);
                        applyEntityChanges(currentText);
                    }
                    break;
                case R.id.iv_text_align_center:
                    if (currentText != null && currentText.subtitleTextAlign != 2) {
                        MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_MIDDLE");
                        currentText.subtitleTextAlign = 2;
                        if (currentText.effectMode == 1) {
                            SubtitleWriter.writeSubtitle(currentText, glViewWidth);
                            subtitlePaths.add(currentText.subtitleTextPath);
                        }
                        Message msg = new Message();
                        msg.obj = currentText.effectMode;
                        msg.what = 13;
                        handler.sendMessage(msg);
                        updateAlignIcons(currentText.effectMode == 1, currentText.subtitleTextAlign);
                        applyEntityChanges(currentText);

                    }
                    break;
                case R.id.iv_text_align_right:
                    if (currentText != null && currentText.subtitleTextAlign != 3) {
                        MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_RGHT");
                        currentText.subtitleTextAlign = 3;
                        if (currentText.effectMode == 1) {
                            SubtitleWriter.writeSubtitle(currentText, glViewWidth);
                            subtitlePaths.add(currentText.subtitleTextPath);
                        }
                        Message msg = new Message();
                        msg.obj = currentText.effectMode;
                        msg.what = 13;
                        handler.sendMessage(msg);
                        updateAlignIcons(currentText.effectMode == 1, currentText.subtitleTextAlign);
                        applyEntityChanges(currentText);
                    }
                    break;
                case R.id.iv_text_skew:
                    if (currentText != null) {
                        MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_ITALIC");
                        currentText.isSkew = !currentText.isSkew;
                        updateTextTitle(currentText.title);
                        if (currentText.isSkew) {
                            italicButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic_press));
                        } else {
                            italicButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic));
                        }
                    }
                    break;

                // Toggles the shadow; its icon is the italicIcon view, not italicButton.
                case R.id.iv_text_shadow:
                    if (currentText != null) {
                        MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_SHADOW");
                        currentText.isShadow = !currentText.isShadow;
                        updateTextTitle(currentText.title);
                        if (currentText.isShadow) {
                            italicIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow_press));
                        } else {
                            italicIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow));
                        }
                        break;
                    }
                default:
                    break;
            }
        }
    }

}
