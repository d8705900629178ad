package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import com.bellalio.videoeditor.videomaker.videoshow.ExportState;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdsInitUtil;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipTransform;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.MSeekbarNew;
import com.bellalio.videoeditor.videomaker.videoshow.util.AdAvailability;
import com.bellalio.videoeditor.videomaker.videoshow.util.PerfLog;
import com.bellalio.videoeditor.videomaker.videoshow.util.PermissionUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.io.Serializable;
import org.xvideo.videoeditor.database.FxTitleEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * 视频编辑页面
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        DownloadListener2 {
    public static EditorActivity instance;
    /**
     * 没有存储权限时保存启动的Intent
     */
    public static Intent launchIntent = null;
    public static int currentClipIndex = 0;
    public static int currentClipPosition = 0;
    public static Context appContext;
    private String mediaType;
    private String autoSaveFlag;

    private MSeekbarNew progressBar;

    private Button adButton;
    private Handler delayHandler;

    private View menuView;

    private PowerManager.WakeLock wakeLock;

    /**
     * contestId:大赛id
     * applyNewThemeId:需要应用的新主题id
     * entryName:入口名称
     * exportOrdinal:序号
     */
    private int contestId, applyNewThemeId;
    private String entryName;
    private int exportOrdinal;

    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;

    private boolean initialized;
    /**
     * 是否来自编辑选择页
     */
    private boolean fromEditorChoose;
    /**
     * 判断来自剪辑是否删除过文件
     */
    private boolean clipDeleted;

    float touchStartX;
    SeekBar seekBar;

    private class EventListener implements MessageListener {
        @Override
        public void onMessage(PublishedMessage message) {
            // Only event types 6 to 9 refresh the editor state; every other type is ignored.
            switch (message.getEventType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorActivity.this.refreshEditorState();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared before the permission check, so it is reset even when the activity reroutes to
        // the splash screen.
        VideoEditorApplication.getInstance().lastSession = null;
        //具有存储卡写入权限，编辑页才能进入
        if (PermissionUtil.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            LogUtil2.logInfo("TimeTag", "EditorActivity.onCreate begin");
            instance = this;
            VideoEditorApplication.getInstance().prepareEditor();
            VideoEditorApplication.getInstance().initEngine();
            VideoEditorApplication.getInstance().getWidthEditor();
            PerfLog.log("EditorActivity onCreate before:");
            initialized = true;
            delayHandler = new Handler();
            FxTitleEntity.getFxTitleEntityInstance().resetState();
            VideoEditorApplication.getInstance().getDraftManager().reset();
            boolean fromDraft = false;
            if (getIntent() != null) {
                // A draft passed as "draftboxentity" supplies mediaDatabase first, so
                // "serializableImgData" below is read only when no draft was given.
                Serializable draftboxentity = getIntent().getSerializableExtra("draftboxentity");
                if (draftboxentity != null) {
                    org.xvideo.videoeditor.a.a_2 editingDraftEntity = (org.xvideo.videoeditor.a.a_2) draftboxentity;
                    if (editingDraftEntity != null) {
                        VideoEditorApplication.getInstance().getDraftManager().setDraft(editingDraftEntity);
                        mediaDatabase = editingDraftEntity.a();
                        fromDraft = true;
                    }
                }
            }

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // wakeLock stays null if no PowerManager is returned.
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshow");
            }

            Tools.b();

            appContext = this;

            String one_clip = getIntent().getStringExtra("isone_clip");
            LogUtil2.logInfo("cxs", "one_clip=" + one_clip);
            // autoSaveFlag keeps its previous value when "isone_clip" is missing or empty.
            if (!TextUtils.isEmpty(one_clip)) {
                autoSaveFlag = one_clip;
            }

            contestId = getIntent().getIntExtra("contest_id", 0);
            applyNewThemeId = getIntent().getIntExtra("apply_new_theme_id", 0);
            entryName = getIntent().getStringExtra("name");
            exportOrdinal = getIntent().getIntExtra("ordinal", 0);

            if (mediaDatabase == null) {
                mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
            }

            // The load type stored in the database wins over the "load_type" extra; the extra is
            // used only when the database is null or its type is empty.
            if (mediaDatabase != null && !TextUtils.isEmpty(mediaDatabase.load_type)) {
                mediaType = mediaDatabase.load_type;
            } else {
                mediaType = getIntent().getStringExtra("load_type");
            }

            fromEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);
            //判断是否在剪辑中删除过素材
            clipDeleted = getIntent().getBooleanExtra("isClipDel", false);

            if (mediaDatabase == null) {
                // With no database from either source, the Intent must be handled here; if
                // handleIntent returns false, onCreate stops before any layout is set.
                if (!handleIntent()) {
                    return;
                }

                // The static flag makes ad initialisation run at most once per process, however
                // many times the editor opens.
                if (!AdsInitUtil.is_ads_init) {
                    AdsInitUtil.is_ads_init = true;
                    AdsInitUtil.initAllAds(appContext, delayHandler);
                }

            }

            // This is the screen area in pixels, used to pick a layout, e.g. 800 × 480 = 384000
            // and 480 × 320 = 153600.
            int mark = VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight;
            if (mark == 384000) {
                setContentView(R.layout.editor_activity_new_800x480);
            } else if (mark == 153600) {
                setContentView(R.layout.editor_activity_new_480x320);
            } else {
                setContentView(R.layout.editor_activity_new);
            }

            // 初始化背景颜色
            if (mediaDatabase == null) {
                hl.productor.fxlib.b_2.N = 2;
                hl.productor.fxlib.b_2.W = Color.BLACK;
            } else {
                if (fromEditorChoose) {
                    // Coming from the editor choose page, the database takes the current global N
                    // instead of its own stored value.
                    mediaDatabase.background_color = hl.productor.fxlib.b_2.N;
                } else {
                    // A stored 0 is replaced by 2, and that value is written back to the database.
                    if (mediaDatabase.background_color == 0) {
                        mediaDatabase.background_color = 2;
                        hl.productor.fxlib.b_2.N = 2;
                    } else {
                        hl.productor.fxlib.b_2.N = mediaDatabase.background_color;
                    }
                }

                if (hl.productor.fxlib.b_2.N == 1) {
                    hl.productor.fxlib.b_2.W = Color.WHITE;
                    hl.productor.fxlib.b_2.Y = false;
                } else if (hl.productor.fxlib.b_2.N == 2) {
                    hl.productor.fxlib.b_2.W = Color.BLACK;
                    hl.productor.fxlib.b_2.Y = false;
                } else if (hl.productor.fxlib.b_2.N == 3) {
                    hl.productor.fxlib.b_2.W = Color.BLACK;
                    hl.productor.fxlib.b_2.Y = true;
                } else {
                    // N values of 4 and above index the background colour list at N - 4, e.g. N =
                    // 5 reads entry 1. The entry's cropLeft is resolved as a colour resource.
                    hl.productor.fxlib.b_2.W = getResources().getColor(((ClipTransform) VideoEditorApplication
                            .getInstance().getBackgroundColors().get(hl.productor.fxlib.b_2.N - 4)).cropLeft);
                    hl.productor.fxlib.b_2.Y = false;
                }
            }

            // The theme is applied before init(), so the views are built from the themed database.
            if (applyNewThemeId > 0) {
                applyTheme(applyNewThemeId);
            }

            init();

            showSelectClipsPopup();

            String dirStr = FileManager.getOutputDir(3);
            File targetFile = new File(dirStr);
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }

            // The first clip becomes current, matching the static index and position reset to 0
            // just below.
            if (mediaDatabase != null) {
                progressBar.setList(mediaDatabase);
                mediaDatabase.setCurrentClip(0);
                currentClip = mediaDatabase.getCurrentClip();
            }

            currentClipIndex = 0;
            currentClipPosition = 0;
            PerfLog.log("EditorActivity onCreate after:");

            // Panels 2, 1 and 3 are hidden, and only panel 0 is left showing.
            showToolPanel(2, false);
            showToolPanel(1, false);
            showToolPanel(3, false);
            showToolPanel(0, true);

            // In this method the ad button stays visible only when ads are available and au is 0.
            // When ads are unavailable, both av and aw are cleared.
            if (AdAvailability.isAvailable(appContext)) {
                if (hl.productor.fxlib.b_2.au == 0) {
                    hl.productor.fxlib.b_2.aw = true;
                } else if (hl.productor.fxlib.b_2.au == 1) {
                    hl.productor.fxlib.b_2.av = true;
                    adButton.setVisibility(View.GONE);
                } else {
                    adButton.setVisibility(View.GONE);
                }
            } else {
                hl.productor.fxlib.b_2.av = false;
                hl.productor.fxlib.b_2.aw = false;
                adButton.setVisibility(View.GONE);
            }

            ExportState.reset();
            // A draft is not re-saved on open; only a database that came from the Intent is saved
            // here.
            if (!fromDraft) {
                if (mediaDatabase != null) {
                    saveMediaDatabase();
                }
            }
            LogUtil2.logInfo("TimeTag", "EditorActivity.onCreate end");

            menuView = findViewById(R.id.menuView);
        } else {
            launchIntent = getIntent();
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

}
