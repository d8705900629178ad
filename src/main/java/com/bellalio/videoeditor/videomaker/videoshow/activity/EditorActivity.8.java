package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.EditAdvanceAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.SlidingThemeFilterAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageBus;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.tool.WidthFitDialog;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.HorizontalListView;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.PreviewPlayer;
import java.util.Arrays;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {
    public static int screenWidth;
    public static int screenHeight;
    public static Context appContext;
    public static Bitmap cachedBitmap = null;
    public static int[] tabIcons = {R.drawable.icon_music_local, R.drawable.icon_effect_none};
    public static Intent launchIntent = null;
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;

    private int editState;

    private RelativeLayout musicEditorLayout;
    private LinearLayout addMusicLayout;
    private LinearLayout fxToolsLayout;
    private RelativeLayout deleteMusicLayout;
    private TextView musicNameView;
    private TextView musicDurationView;

    private HorizontalListView effectList;
    private SlidingThemeFilterAdapter effectAdapter;
    private HorizontalListView advanceList;
    private EditAdvanceAdapter materialAdapter;

    private Button playButton;
    private boolean isSeeking;
    private HorizontalListView themeListView;
    private SlidingThemeFilterAdapter themeAdapter;
    private Button actionButton;
    private HorizontalListView effectListView2;
    private RelativeLayout durationContainer;

    private PlaybackEventListener eventListener;

    private CallbackManager callbackManager;
    private ShareDialog facebookShareDialog;

    private final String logTag;

    private PreviewPlayer videoPlayer;
    private ClipManager clipManager;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private int exportQuality;
    private float editorDuration;
    Dialog loadingDialog;
    private boolean exportReady;
    float touchStartX;
    float touchStartY;
    float touchScale;
    private boolean editorReady;
    private boolean isMusicEnabled;
    private int bottomPanelMode;
    int clipIndex;
    boolean showEditMark;

    private View.OnClickListener clickListener;
    private View.OnTouchListener longPressListener;

    // 素材消息回调：主题列表变化时刷新主题适配器
    private class PlaybackEventListener implements MessageListener {
        @Override
        public void onMessage(PublishedMessage message) {
            switch (message.getTopic()) {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Export stays disabled until exportReady is set.
        if (exportReady) {
            menu.findItem(R.id.action_export).setEnabled(true);
        } else {
            menu.findItem(R.id.action_export).setEnabled(false);
        }

        // Once the settings item has been clicked, it keeps the icon without the marker.
        boolean isSettingMarked = AppSettings.isSettingMarked(appContext);
        if (isSettingMarked) {
            MenuItem settings = menu.findItem(R.id.action_settings);
            settings.setIcon(R.drawable.ic_edit_setting);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_settings) { // 点击编辑 页面右上角的的“设置”菜单
            MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_VIDEO_SETTING");
            boolean isSettingMarked = AppSettings.isSettingMarked(appContext);
            // Marks the setting and swaps the icon on the first click only; later clicks just open
            // settings.
            if (!isSettingMarked) { // 第一次点击后小圆点就不再显示
                AppSettings.setSettingMarked(appContext, Boolean.valueOf(true));
                item.setIcon(R.drawable.ic_edit_setting);
            }
            Intent intent = new Intent();
            intent.putExtra("glViewWidth", glViewWidth);
            intent.putExtra("glViewHeight", glViewHeight);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.setClass(EditorActivity.this, EditorSettingsActivity.class);
            // The result returns to this activity under request code 18.
            startActivityForResult(intent, 18);
            return true;
        } else if (id == R.id.action_export) {
            if (videoPlayer == null) {
                return true;
            }

            // Export silently does nothing without a player or project data.
            if (mediaDatabase == null) {
                return true;
            }

            if (isRapidClick()) { // 快速重复点击
                return true;
            }

            if (videoPlayer.isPlaying()) {
                // togglePlayback with true only brings back the play button and the editor
                // controls before the export dialog opens.
                togglePlayback(videoPlayer.isPlaying(), true);
            }

            // Only the theme returned by EffectConfig.getThemeId(2) is locked, and only for users
            // who have not unlocked it and are not paid. Export stops here and the Facebook share
            // dialog is offered instead.
            if (mediaDatabase.getFxThemeU3DEntity() != null
                    && mediaDatabase.getFxThemeU3DEntity().fxThemeId == EffectConfig
                    .getThemeId(2)
                    && !AppSettings.isThemeUnlocked(appContext)
                    && !VideoEditorApplication.isPaidUser()) {// 主题未解锁时需要先分享到facebook
                MobclickAgent.onEvent(this, "THEME_LOCK_EXPORT_THEME_HOLIDAY");
                View dialogView = LayoutInflater.from(appContext).inflate(
                        R.layout.dialog_facebook_share, null);
                final Dialog dialog = new WidthFitDialog(appContext, R.style.fade_dialog_style);
                dialog.setContentView(dialogView);
                LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.ll_share_facebook);
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        MobclickAgent.onEvent(EditorActivity.this, "THEME_UNLOCK_CLICK_SHARE_FACEBOOK");
                        shareToFacebook();
                    }
                });
                dialog.show();
                return true;
            }

            MobclickAgent.onEvent(this, "CLICK_EDITOR_SCREEN_EXPORT");

            boolean hasAudio = mediaDatabase.hasAudio();// 判断视频是否存在音频
            if (hasAudio) {
                MobclickAgent.onEvent(this,
                        "EXPORT_HAD_AUDIO");
            }

            // The quality is read before saving and before the dialog opens, so the dialog sees
            // the current setting.
            exportQuality = SettingsUtil.getExportQuality(appContext, 0);
            saveMediaDatabase();

            LogUtil2.logInfo("showExportDialog", "showExportDialog---77777");
            showExportDialog2();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 分享获取主题
     */
    private void shareToFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) { // 没有登录过facebook 或者登录已经超时
            LoginManager loginManager = LoginManager.getInstance();
            // The cast needs appContext to hold this activity instance; any other Context makes it
            // throw ClassCastException before login starts.
            loginManager.logInWithPublishPermissions((EditorActivity) appContext,
                    Arrays.asList("publish_actions")); // 登录facebook账号
            // The login result comes back through callbackManager, so this callback decides
            // whether the share dialog opens after a fresh login. Cancel, error or an unavailable
            // share dialog all end in the same unlock-failed toast.
            loginManager.registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult result) {
                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                ShareLinkContent content = new ShareLinkContent.Builder()
                                        .setContentTitle(getResources().getString(R.string.app_name))
                                        .setContentDescription(
                                                getResources().getString(
                                                        R.string.share_facebook_content))
                                        .setImageUrl(
                                                Uri.parse("http://www.app-site.example/img/share_big.png"))
                                        .setContentUrl(
                                                Uri.parse("http://www.app-site.example/get")).build();
                                facebookShareDialog.show(content);
                            } else {
                                TimedToast.showResourceText(R.string.share_facebook_unlock_fail);
                            }
                        }

                        @Override
                        public void onCancel() {// 用户取消facebook登录，不能获取主题
                            TimedToast.showResourceText(R.string.share_facebook_unlock_fail);
                        }

                        @Override
                        public void onError(FacebookException e) {// facebook登录出错，不能获取主题
                            TimedToast.showResourceText(R.string.share_facebook_unlock_fail);
                        }
                    });
        } else {
            // Already logged in with a token that has not expired, so the share dialog opens at
            // once with the same content as after login.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentDescription(
                                getResources().getString(R.string.share_facebook_content))
                        .setImageUrl(Uri.parse("http://www.app-site.example/img/share_big.png"))
                        .setContentUrl(Uri.parse("http://www.app-site.example/get")).build();
                facebookShareDialog.show(content);
            } else {
                TimedToast.showResourceText(R.string.share_facebook_unlock_fail);
            }
        }
    }

    private void syncFilterSelection(int index) {
        // currentClip is loaded lazily from the database; with no current clip nothing changes.
        if (currentClip == null) {
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                return;
            }
        }
        // The adapter is updated only while the filter list is shown. currentClip.fxFilterEntity
        // must not be null here.
        if (effectList.getVisibility() == View.VISIBLE) {
            System.out.println("filterId===>" + currentClip.fxFilterEntity.filterId + "---" + currentClip.fxFilterEntity.index);
            effectAdapter.setSelectedIndex(currentClip.fxFilterEntity.index);
        }
    }

    public static Bitmap getTransparencyBitmap() {
        // The bitmap is decoded only while FxConfig.flagY is set and then kept for the whole
        // process; with the flag off and nothing cached, null is returned.
        if (FxConfig.flagY) {
            if (cachedBitmap == null) {
                cachedBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                        R.drawable.video_transparency);
            }
        }
        return cachedBitmap;
    }

    public void togglePlayback(boolean bPlaying, boolean isComplete) {
        LogUtil2.logInfo("VIDEOSHOW", "$$$ click play/pause button");
        if (videoPlayer == null) {
            return;
        }
        if (clipManager == null) {
            return;
        }
        // Play and pause are ignored while the seek bar is being dragged.
        if (isSeeking) {
            return;
        }
        // bPlaying is the state before the click: true takes the UI to paused, false restarts
        // playback.
        if (bPlaying) {
            playButton.setVisibility(View.VISIBLE);
            showEditorControls();
        } else {
            playButton.setVisibility(View.GONE);
            videoPlayer.reset();
            // On the first start after the editor becomes ready, the player is only reset and
            // music is enabled, without calling play(); every later start calls play().
            if (editorReady) {
                editorReady = false;
                isMusicEnabled = true;
            } else {
                videoPlayer.play();
            }

            if (videoPlayer.getSelectedIndex() != -1) {
                videoPlayer.setSelectedIndex(-1);
            }
            // Duration is read from the timeline only while it is still zero or negative, and is
            // then kept for later calls.
            if (editorDuration <= 0) {
                editorDuration = clipManager.getTimeline().getTotalDuration();
            }
            // The 0.1 s margin treats nearly finished as finished: with editorDuration 10.0,
            // services are rebound only while render time is below 9.9.
            if (videoPlayer.getRenderTime() < editorDuration - 0.1f) {// 当播放到片尾时，再点击播放不能重播
                bindAllServices();// 重新绑定服务
            }
        }
    }

    /**
     * 根据类型切换下方播放界面
     */
    private void showToolPanel(int type, boolean isChecked) {
        this.bottomPanelMode = type;
        // Every panel is hidden first, so at most one panel is visible after this call.
        themeListView.setVisibility(View.GONE);
        effectList.setVisibility(View.GONE);
        effectListView2.setVisibility(View.GONE);
        advanceList.setVisibility(View.GONE);
        durationContainer.setVisibility(View.GONE);
        musicEditorLayout.setVisibility(View.GONE);

        if (type == 2 && isChecked) {
            StatisticsUtil.trackEvent("点击配乐", new JSONObject());
            musicEditorLayout.setVisibility(View.VISIBLE);
            // Only the first entry of the sound list is shown and edited; an empty or missing list
            // shows the add-music layout instead.
            if (mediaDatabase != null && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                addMusicLayout.setVisibility(View.GONE);
                fxToolsLayout.setVisibility(View.VISIBLE);
                musicDurationView.setVisibility(View.VISIBLE);
                deleteMusicLayout.setVisibility(View.VISIBLE);
                SoundEntity pipSoundEntity = mediaDatabase.getSoundList().get(0);
                musicNameView.setText(pipSoundEntity.name);
                musicDurationView.setText(SystemUtility.getTimeMinSecFormt(pipSoundEntity.duration));
                updateVolumeUi(pipSoundEntity);
            } else {
                addMusicLayout.setVisibility(View.VISIBLE);
                fxToolsLayout.setVisibility(View.GONE);
                musicDurationView.setVisibility(View.GONE);
                deleteMusicLayout.setVisibility(View.GONE);
                updateVolumeUi(null);
            }
        } else {
            updateVolumeUi(null);
        }

        // Type 2 has no case below; its layout is handled above. Cases 0 and 1 need mediaDatabase
        // to be non-null.
        switch (type) {
            case 0: {
                // Adapters are built once, on first use, and reused on later switches.
                if (themeAdapter == null) {
                    hasFxThemeEffect();
                    themeAdapter = new SlidingThemeFilterAdapter(appContext, buildEditorItems(0), true, type);
                    themeAdapter.setShowEditMark(showEditMark);
                    themeListView.setAdapter(themeAdapter);
                }

                if (isChecked) {
                    themeListView.setVisibility(View.VISIBLE);
                }

                // A positive theme id is selected by id; an entity with id 0 or less falls back to
                // list position 1.
                if (mediaDatabase.getFxThemeU3DEntity() != null) {
                    int themeIndex = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if (themeIndex > 0) {
                        themeAdapter.setSelectedId(themeIndex);
                    } else {
                        themeAdapter.setSelectedIndex(1);
                    }
                } else if (mediaDatabase.getTitleEntity() != null
                        && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                    themeAdapter.setSelectedId(1);
                } else {
                    themeAdapter.setSelectedIndex(1);
                }
            }
            break;
            case 1: {
                if (effectAdapter == null) {
                    effectAdapter = new SlidingThemeFilterAdapter(appContext, buildEditorItems(1), false, type);
                    effectList.setAdapter(effectAdapter);
                }

                if (isChecked) {
                    // Stays -1 when clip 0 or its filter is missing. The selection always comes
                    // from clip 0, not from the current clip.
                    int filterIndex = -1;// 初始滤镜选择
                    MediaClip clip = mediaDatabase.getClip(0);
                    if (clip != null && clip.fxFilterEntity != null) {
                        // A positive filterId is mapped to a list position through EffectConfig;
                        // otherwise the stored index is used directly.
                        if (clip.fxFilterEntity.filterId > 0) {
                            filterIndex = EffectConfig.getFilterIndex(clip.fxFilterEntity.filterId, 0).intValue();
                        } else {
                            filterIndex = clip.fxFilterEntity.index;
                        }
                    }
                    effectAdapter.setSelectedIndex(filterIndex);// effectAdapter(滤镜的适配器)
                    effectList.setVisibility(View.VISIBLE);
                }
            }
            break;
            case 3: {
                if (materialAdapter == null) {
                    materialAdapter = new EditAdvanceAdapter(
                            appContext, buildEditorItems(3), clickListener, longPressListener);
                    materialAdapter.setSelectionVisible(false);
                    advanceList.setAdapter(materialAdapter);
                }
                if (isChecked) {
                    advanceList.setVisibility(View.VISIBLE);
                }
            }
            break;
            case 5: {
                if (isChecked) {
                    durationContainer.setVisibility(View.VISIBLE);
                }
                // The duration panel is refreshed even when it is not being shown.
                refreshDurationPanel();
            }
            break;
            default:
                break;
        }
    }

    /**
     * These topics must match the ones in registerEventListeners and in PlaybackEventListener.
     */
    private void unregisterEventListeners() {
        MessageBus.getInstance().removeListener(Integer.valueOf(6), eventListener);
        MessageBus.getInstance().removeListener(Integer.valueOf(7), eventListener);
        MessageBus.getInstance().removeListener(Integer.valueOf(8), eventListener);
        MessageBus.getInstance().removeListener(Integer.valueOf(9), eventListener);
    }

    /**
     * The listener is created once and reused, so unregisterEventListeners can remove the same
     * object from the same topics 6 to 9.
     */
    private void registerEventListeners() {
        if (eventListener == null) {
            eventListener = new PlaybackEventListener();
        }
        MessageBus.getInstance().addListener(6, eventListener);
        MessageBus.getInstance().addListener(7, eventListener);
        MessageBus.getInstance().addListener(8, eventListener);
        MessageBus.getInstance().addListener(9, eventListener);
    }

    private void refreshThemeAdapter() {
        LogUtil2.logDebug("DownMaterial", "refreshAdapterTheme() adapter_theme:" + themeAdapter);
        // Does nothing until the theme panel has been opened once and its adapter exists.
        if (themeAdapter != null) {
            themeAdapter.setItems(buildEditorItems(0));
            // Same selection rules as theme type 0 in showToolPanel, except that an entity with an
            // id of 0 or less falls through to the title check here.
            if (mediaDatabase.getFxThemeU3DEntity() != null
                    && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                themeAdapter.setSelectedId(mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else if (mediaDatabase.getTitleEntity() != null
                    && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                themeAdapter.setSelectedId(1);
            } else {
                themeAdapter.setSelectedIndex(1);
            }
        }
    }
}
