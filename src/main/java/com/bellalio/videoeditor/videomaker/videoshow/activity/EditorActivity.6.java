package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.EditAdvanceAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import hl.productor.player.PreviewPlayer;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Editor screen holding the preview player and the toolbox. Each toolbox entry opens a child
 * activity and passes it the project as the "serializableImgData" extra.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {
    /**
     * Request codes for tool results. Clip editing, transitions and filters pass the literal 10
     * instead. Text, FX, GIF, music, sticker, voice and drawing all share code 2.
     */
    private static final int INTENT_INT_EDITOR_RESULT_MUSIC_EFFECT = 2;
    private static final int INTENT_INT_EDITOR_RESULT_ADD_CLIPS_SELECT = 4;
    private static final int INTENT_INT_EDITOR_RESULT_ADD_CLIPS_CREATE = 5;
    /**
     * Used as the context for every tool Intent and for the add-clip dialog, so it must be set
     * before the toolbox is used.
     */
    public static Context appContext;
    static public int screenWidth;
    static public int screenHeight;
    /**
     * Cleared just before any tool activity is launched from the toolbox.
     */
    public static boolean autoPlayEnabled = true;
    Dialog watermarkDialog;
    int glWidth;
    int glHeight;
    private ClipManager clipManager;
    private float activityRenderTime;
    private String[] editClickEvents;
    private EditAdvanceAdapter materialAdapter;

    private boolean activityVisible;
    private int clickCount;
    private int requestCode;
    private String mediaType;
    private PreviewPlayer videoPlayer;
    private MediaDatabase mediaDatabase;
    private boolean fullscreenMode;
    /**
     * Set to true whenever a tool activity is launched from the toolbox, not only when exporting.
     */
    private boolean isExporting;

    /**
     * Topics 6 to 9 rebuild the theme adapter. Every other topic is ignored.
     */
    private class PlaybackEventListener implements MessageListener {
        @Override
        public void onMessage(PublishedMessage message) {
            switch (message.getTopic()) {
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
     * Does nothing until both the player and the clip manager exist. In fullscreen mode a click
     * only counts and never opens a tool. Starting from a count of 0, the fourth click clears
     * fullscreenMode, and the fifth opens the tool.
     */
    private void onToolboxItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
        if (videoPlayer == null || clipManager == null) {
            return;
        }

        // clickCount is reset only by a non-fullscreen click, so it keeps its value after
        // fullscreen ends until the next tool click.
        if (fullscreenMode) {
            if (clickCount > 2) {
                fullscreenMode = false;
            }
            clickCount++;
        } else {
            clickCount = 0;
            // position indexes editClickEvents directly, so the array needs an entry for every
            // adapter item.
            MobclickAgent.onEvent(this, editClickEvents[position]);
            materialAdapter.setSelectedPosition(position);
            try {
                JSONObject jsonObject = new JSONObject();
                // Positions 0 to 10 map to tools in adapter order. Any other position opens
                // nothing, but still sends the statistics event with an empty JSON object.
                switch (position) {
                    // Each launching case sets isExporting and clears autoPlayEnabled before
                    // starting the child. Position 10 sets neither, because it only shows a
                    // dialog.
                    case 0:
                        jsonObject.put("功能", "片段编辑");
                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        Intent editor_clip = new Intent(appContext, EditorClipActivity.class);
                        Bundle bundle0 = new Bundle();
                        bundle0.putSerializable("serializableImgData", mediaDatabase);
                        // The render time is read once, and the clip index is derived from that
                        // same value, so the child's time and clip index always agree.
                        float editor_clip_render_time = videoPlayer.getRenderTime();
                        editor_clip.putExtra("editorRenderTime", editor_clip_render_time);
                        editor_clip.putExtra("editorClipIndex", clipManager.getClipIndex(editor_clip_render_time));

                        editor_clip.putExtra("glWidthEditor", glWidth);
                        editor_clip.putExtra("glHeightEditor", glHeight);
                        editor_clip.putExtra("load_type", mediaType);
                        // Only the clip editor gets a startType extra.
                        editor_clip.putExtra("startType", "tab_pro_edit");
                        editor_clip.putExtras(bundle0);
                        startActivityForResult(editor_clip, 10);
                        break;
                    case 1:
                        jsonObject.put("功能", "字幕");
                        MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_TEXT");
                        LogUtil2.logInfo("cxs", "toolbox_text");
                        if (SettingsUtil.isTextToolNew(appContext)) {
                            SettingsUtil.setTextToolNew(appContext, false);
                        }

                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        Intent i = new Intent(appContext, ConfigTextActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        float text_render_time = videoPlayer.getRenderTime();
                        i.putExtra("editorRenderTime", text_render_time);
                        i.putExtra("editorClipIndex", clipManager.getClipIndex(text_render_time));

                        i.putExtra("glWidthEditor", glWidth);
                        i.putExtra("glHeightEditor", glHeight);
                        i.putExtra("editor_type", "editor_video_activity");
                        i.putExtras(bundle);
                        startActivityForResult(i,
                                INTENT_INT_EDITOR_RESULT_MUSIC_EFFECT);
                        break;
                    case 2:
                        jsonObject.put("功能", "特效");
                        MobclickAgent
                                .onEvent(this, "CLICK_EDITOR_SCREEN_FX_SOUND");

                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        LogUtil2.logInfo("EditorActivity", "entry FX activity");
                        Intent fx_intent = new Intent(appContext,
                                ConfigFxActivity.class);
                        Bundle fx_bundle = new Bundle();
                        fx_bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        fx_intent.putExtra("musicset_video", 50);
                        fx_intent.putExtra("musicset_voice", 50);
                        float fx_render_time = videoPlayer.getRenderTime();
                        fx_intent.putExtra("editorRenderTime", fx_render_time);
                        fx_intent.putExtra("editorClipIndex", clipManager.getClipIndex(fx_render_time));

                        fx_intent.putExtra("glWidthEditor", glWidth);
                        fx_intent.putExtra("glHeightEditor", glHeight);
                        fx_intent.putExtras(fx_bundle);
                        startActivityForResult(fx_intent,
                                INTENT_INT_EDITOR_RESULT_MUSIC_EFFECT);
                        // Only the FX and voice entries change the play state, and they do it
                        // after the child activity has been requested.
                        if (videoPlayer != null) {
                            videoPlayer.setPlayState(1);
                        }
                        break;
                    case 3:
                        jsonObject.put("功能", "GIF");
                        MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_GIF");
                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        LogUtil2.logInfo("cxs", "toolbox_gif");
                        Intent gif_intent = new Intent(appContext,
                                ConfigGifActivity.class);
                        Bundle gif_bundle = new Bundle();
                        gif_bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        float gif_render_time = videoPlayer.getRenderTime();
                        gif_intent.putExtra("editorRenderTime", gif_render_time);
                        gif_intent.putExtra("editorClipIndex", clipManager.getClipIndex(gif_render_time));

                        gif_intent.putExtra("glWidthEditor", glWidth);
                        gif_intent.putExtra("glHeightEditor", glHeight);
                        gif_intent.putExtras(gif_bundle);
                        startActivityForResult(gif_intent,
                                INTENT_INT_EDITOR_RESULT_MUSIC_EFFECT);
                        break;

                    case 4:
                        jsonObject.put("功能", "配乐");
                        MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_BG_MUSIC");

                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        LogUtil2.logInfo("cxs", "toolbox_music");
                        Intent music_intent = new Intent(appContext,
                                ConfigMusicActivity.class);
                        Bundle music_bundle = new Bundle();
                        music_bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        music_intent.putExtra("load_type", mediaType);
                        music_intent.putExtra("musicset_video", 50);
                        music_intent.putExtra("musicset_voice", 50);

                        float music_render_time = videoPlayer.getRenderTime();
                        music_intent.putExtra("editorRenderTime", music_render_time);
                        music_intent.putExtra("editorClipIndex", clipManager.getClipIndex(music_render_time));

                        music_intent.putExtra("glWidthEditor", glWidth);
                        music_intent.putExtra("glHeightEditor", glHeight);
                        music_intent.putExtras(music_bundle);
                        startActivityForResult(music_intent,
                                INTENT_INT_EDITOR_RESULT_MUSIC_EFFECT);
                        break;
                    case 5:
                        jsonObject.put("功能", "表情");
                        MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_STICKER");

                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        LogUtil2.logInfo("cxs", "toolbox_sticker");
                        Intent sticker_intent = new Intent(appContext,
                                ConfigStickerActivity.class);
                        Bundle sticker_bundle = new Bundle();
                        sticker_bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        float sticker_render_time = videoPlayer.getRenderTime();
                        sticker_intent.putExtra("editorRenderTime",
                                sticker_render_time);
                        sticker_intent.putExtra("editorClipIndex", clipManager.getClipIndex(sticker_render_time));

                        sticker_intent.putExtra("glWidthEditor", glWidth);
                        sticker_intent.putExtra("glHeightEditor", glHeight);
                        sticker_intent.putExtras(sticker_bundle);
                        startActivityForResult(sticker_intent,
                                INTENT_INT_EDITOR_RESULT_MUSIC_EFFECT);
                        break;
                    case 6:
                        jsonObject.put("功能", "转场");
                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        Intent trans_intent = new Intent(appContext,
                                ConfigTransActivity.class);
                        Bundle trans_bundle = new Bundle();
                        trans_bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        float trans_render_time = videoPlayer.getRenderTime();
                        trans_intent.putExtra("editorRenderTime",
                                trans_render_time);
                        trans_intent.putExtra("editorClipIndex", clipManager.getClipIndex(trans_render_time));

                        trans_intent.putExtra("glWidthEditor", glWidth);
                        trans_intent.putExtra("glHeightEditor", glHeight);
                        trans_intent.putExtras(trans_bundle);
                        startActivityForResult(trans_intent, 10);
                        break;
                    case 7:
                        jsonObject.put("功能", "滤镜");
                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        Intent filter_intent = new Intent(appContext,
                                ConfigFilterActivity.class);
                        Bundle filter_bundle = new Bundle();
                        filter_bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        float filter_render_time = videoPlayer.getRenderTime();
                        filter_intent.putExtra("editorRenderTime",
                                filter_render_time);
                        filter_intent.putExtra("editorClipIndex", clipManager.getClipIndex(filter_render_time));

                        filter_intent.putExtra("glWidthEditor", glWidth);
                        filter_intent.putExtra("glHeightEditor", glHeight);
                        filter_intent.putExtras(filter_bundle);
                        startActivityForResult(filter_intent, 10);
                        break;
                    case 8: //voice
                        jsonObject.put("功能", "配音");
                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        LogUtil2.logInfo("EditorActivity", "entry record activity");
                        Intent record_intent = new Intent(appContext, ConfigVoiceActivity.class);
                        Bundle record_bundle = new Bundle();
                        record_bundle.putSerializable("serializableImgData", mediaDatabase);
                        record_intent.putExtra("musicset_video", 50);
                        record_intent.putExtra("musicset_voice", 50);
                        float record_render_time = videoPlayer.getRenderTime();
                        record_intent.putExtra("editorRenderTime", record_render_time);
                        record_intent.putExtra("editorClipIndex", clipManager.getClipIndex(record_render_time));

                        record_intent.putExtra("glWidthEditor", glWidth);
                        record_intent.putExtra("glHeightEditor", glHeight);
                        record_intent.putExtras(record_bundle);
                        startActivityForResult(record_intent, INTENT_INT_EDITOR_RESULT_MUSIC_EFFECT);
                        if (videoPlayer != null) {
                            videoPlayer.setPlayState(1);
                        }
                        break;
                    case 9:
                        jsonObject.put("功能", "涂鸦");
                        isExporting = true;
                        EditorActivity.autoPlayEnabled = false;
                        LogUtil2.logInfo("cxs", "toolbox_draw");
                        Intent draw_intent = new Intent(appContext,
                                ConfigDrawActivity.class);
                        Bundle draw_bundle = new Bundle();
                        draw_bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        // Here the bundle is merged before the other extras rather than after. Its
                        // only key is "serializableImgData", which no putExtra call here reuses,
                        // so the order does not change the result.
                        draw_intent.putExtras(draw_bundle);
                        float draw_render_time = videoPlayer.getRenderTime();
                        draw_intent.putExtra("editorRenderTime",
                                draw_render_time);
                        draw_intent.putExtra("editorClipIndex", clipManager.getClipIndex(draw_render_time));
                        draw_intent.putExtra("glWidthEditor", glWidth);
                        draw_intent.putExtra("glHeightEditor", glHeight);
                        startActivityForResult(draw_intent,
                                INTENT_INT_EDITOR_RESULT_MUSIC_EFFECT);

                        break;
                    case 10:
                        jsonObject.put("功能", "添加片段");
                        // Adds clips through a bottom sheet with two choices: pick existing media
                        // (request code 4) or create a blank clip (request code 5).
                        LayoutInflater inflaterB = LayoutInflater.from(this);
                        View viewB = inflaterB.inflate(R.layout.dialog_add_clip_select, null);
                        final Dialog dialog = new Dialog(appContext, R.style.fade_dialog_style);
                        dialog.setContentView(viewB);
                        Window windowB = dialog.getWindow();
                        // Full width, height of its content, anchored to the bottom edge.
                        WindowManager.LayoutParams paramsB = windowB.getAttributes();
                        paramsB.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        paramsB.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        paramsB.gravity = Gravity.BOTTOM;
                        windowB.setAttributes(paramsB);
                        LinearLayout rv_select_clips_editor = (LinearLayout) viewB.findViewById(R.id.rv_select_clips_editor);
                        LinearLayout rv_add_blank_clips_editor = (LinearLayout) viewB.findViewById(R.id.rv_add_blank_clips_editor);

                        rv_select_clips_editor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Sets MainActivity.ready only when a pendingText exists and is
                                // anything other than "image/video". A null pendingText leaves
                                // ready unchanged.
                                if (MainActivity.pendingText != null && !MainActivity.pendingText.equals("image/video")) {
                                    MainActivity.ready = true;
                                }
                                Intent i = new Intent();
                                i.setClass(EditorActivity.this, EditorChooseActivityTab.class);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("serializableImgData", mediaDatabase);
                                i.putExtra("type", "output");

                                i.putExtra("load_type", "image/video");
                                i.putExtra("bottom_show", "true");
                                i.putExtra("isEditorAddClip", true);
                                // Treated as a moment project when square mode is on or videoMode
                                // equals 1.
                                i.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
                                i.putExtra("editortype", "editor_video");
                                i.putExtras(bundle);
                                startActivityForResult(i, INTENT_INT_EDITOR_RESULT_ADD_CLIPS_SELECT);
                            }
                        });

                        rv_add_blank_clips_editor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                MobclickAgent.onEvent(appContext, "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
                                Intent intent = new Intent();
                                intent.setClass(appContext, PaintNewClipActivity.class);
                                intent.putExtra("type", "isFromEditorActivity");
                                intent.putExtra("glWidthEditor", glWidth);
                                intent.putExtra("glHeightEditor", glHeight);
                                // The blank-clip screen receives the current clip count, taken at
                                // the moment of the click.
                                intent.putExtra("clips_number", mediaDatabase.getClipArray().size());
                                startActivityForResult(intent, INTENT_INT_EDITOR_RESULT_ADD_CLIPS_CREATE);

                            }
                        });

                        // If the activity is finishing or not visible, the dialog is built but
                        // never shown. The statistics event below is still sent.
                        if (!isFinishing() && activityVisible) {
                            dialog.show();
                        }
                        break;

                }

                // Sent for every non-fullscreen click, including the add-clip entry and unmapped
                // positions. The tool is named by the label stored under "功能".
                StatisticsUtil.trackEvent("点击高级编辑", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
