/*
 * Edits timed text overlays on a video preview. It takes a MediaDatabase from the launching
 * intent, sets aside any appended head and tail clips, and stacks a PreviewPlayer, a
 * TextTimelineView and a FreePuzzleView whose tokens mirror each TextEntity. Timeline callbacks
 * (onScroll, onSeek, onEntityUpdated, onEntityReleased) and puzzle callbacks move the playhead and
 * rewrite each text's times, offsets, matrix and drag path, then send MSG_REFRESH so
 * PlaybackHandler reloads the database into the ClipManager. Audio, voice and sound-effect
 * services are bound, paused and resynced alongside the player. A four-tab popup restyles the
 * current text, sometimes by deleting it and rebuilding it through insertText. On exit,
 * saveAndFinish or the GIF export path puts the set-aside clips back (saveAndFinish only),
 * releases the player, unbinds the services and hands the database on.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ClipManager;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.FontPickerAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialHorizontalAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.ServiceUtils;
import com.bellalio.videoeditor.videomaker.videoshow.paintviews.ColorPickerOvalView;
import com.bellalio.videoeditor.videomaker.videoshow.paintviews.ColorPickerSeekBar;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxSoundService;
import com.bellalio.videoeditor.videomaker.videoshow.service.VoiceClipService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.FreePuzzleView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.PuzzleToken;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ShareHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TextTimelineView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.SerializeUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.TimeUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.player.PreviewPlayer;
import org.stagex.danmaku.helper.SystemUtility;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.widget.RadioGroup;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipRenderInfo;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxBgExportService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.PermissionUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;
import android.view.Gravity;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import hl.productor.fxlib.MediaPin;
import java.util.Iterator;
import org.xvideo.videoeditor.database.VideoEditData;
import android.text.TextUtils;
import com.bellalio.videoeditor.videomaker.videoshow.subtitle.SubtitleWriter;
import text.layout.measure.TextMeasurer;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.Toast;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import hl.productor.fxlib.HLRenderThread;
import java.io.File;
import org.json.JSONObject;
import android.support.v7.widget.StaggeredGridLayoutManager;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.entity.MaterialItem;
import com.bellalio.videoeditor.videomaker.videoshow.filter.ThemeCatalog;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import android.graphics.Typeface;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TipPopup;
import com.bellalio.videoeditor.videomaker.videoshow.util.Md5Util;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import java.util.LinkedHashMap;
import org.xvideo.videoeditor.database.MyFontEntity;
import com.bellalio.videoeditor.videomaker.videoshow.bean.MediaClipBean;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TrackDragGuidePopup;
import hl.productor.fxlib.EffectEngine;

/**
 * 文本编辑类
 *
 * 文字配置Activity
 *
 * 配置字幕类
 * Screen for adding, editing, timing and deleting text overlays on the video preview. The timeline
 * picks the text under the playhead, and the puzzle view holds the movable cell drawn for it.
 * Screen for editing a text overlay's font, effect, color, alpha and alignment on the preview. It
 * receives material-download callbacks and timeline events through the two interfaces.
 */
public class ConfigTextActivity extends BaseActivity implements DownloadListener2, TextTimelineView.OnTimelineListener {

    private final String TAG = "ConfigTextActivity";

    // Updates the material list while fonts are being downloaded
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The what codes match the listener callbacks below: onError2 sends 3, onFinish sends
            // 4 and onStart2 sends 5. All three put their values in the message Bundle, and the
            // handler runs on the thread that created the activity, so the list views can be
            // touched here.
            switch (msg.what) {
                case 3: {
                    Bundle data = msg.getData();
                    // The failed SiteInfoBean comes back from the Bundle under "item". A missing
                    // item skips the whole case, so no toast is shown for it.
                    SiteInfoBean siteInfoBean = (SiteInfoBean) data.getSerializable("item");
                    if (siteInfoBean != null) {
                        if (fontAdapter2 != null)
                            fontAdapter2.notifyDataSetChanged();

                        // The bytes still to fetch are fileSize minus downloadLength. If external
                        // storage has less free space than that, the storage-full toast is shown.
                        // Otherwise a network check decides whether to show the bad-network toast.
                        // Example: a 10 MB file with 4 MB already fetched needs 6 MB free.
                        if (ServiceUtils.getExternalAvailableBytes() < siteInfoBean.fileSize - siteInfoBean.downloadLength) {
                            TimedToast.showResourceAt(R.string.download_sd_full_fail, -1, 0);
                        } else {
                            if (!NetworkUtil.isNetworkAvailable(activityContext)) {
                                TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                            }
                        }
                    }
                }
                break;
                // On finish, the row's progress bar and download icon are found by tags built from
                // the material id, such as "pb12" and "iv_down12", and hidden. The effect list is
                // then rebuilt so that download states are read again.
                case 4: {
                    Bundle data = msg.getData();
                    int materialID = data.getInt("materialID");
                    if (fontRecyclerView2 != null) {
                        ProgressBar pb = (ProgressBar) fontRecyclerView2.findViewWithTag(
                                "pb" + materialID);

                        if (pb != null) {
                            if (pb.getVisibility() != View.GONE) {
                                pb.setVisibility(View.GONE);
                            }
                        }
                        ImageView iv = (ImageView) fontRecyclerView2.findViewWithTag("iv_down" + materialID);
                        if (iv != null)
                            if (iv.getVisibility() != View.GONE) {
                                iv.setVisibility(View.GONE);
                            }
                    }
                    if (fontAdapter2 != null) {
                        // The current text's effect id is passed as the selected id before the
                        // list is replaced. With no current text, the selection is left as it was.
                        if (currentText != null)
                            fontAdapter2.setSelectedMaterialId(currentText.subtitleU3dId);
                        fontAdapter2.setMaterials(buildFontAndEffectList());
                    }
                }
                break;
                case 5: {
                    Bundle data = msg.getData();
                    int materialID = data.getInt("materialID");
                    int process = data.getInt("process");
                    // A progress value of 0 is ignored, so the row keeps its previous look until
                    // the first non-zero update arrives from onStart2.
                    if (fontRecyclerView2 != null && process != 0) {
                        ProgressBar pb = (ProgressBar) fontRecyclerView2.findViewWithTag(
                                "pb" + materialID);
                        if (pb != null) {
                            if (pb.getVisibility() != View.VISIBLE) {
                                pb.setVisibility(View.VISIBLE);
                            }
                            // The maximum is reset to 100 on every update, so process is read
                            // directly as a percent. The same value also fills the "tv_process"
                            // label as text such as "37%".
                            pb.setMax(100);
                            pb.setProgress(process);
                        }
                        ImageView iv = (ImageView) fontRecyclerView2.findViewWithTag("iv_down" + materialID);
                        if (iv != null)
                            if (iv.getVisibility() != View.GONE) {
                                iv.setVisibility(View.GONE);
                            }

                        TextView tv = (TextView) fontRecyclerView2.findViewWithTag(
                                "tv_process" + materialID);
                        if (tv != null) {
                            if (tv.getVisibility() != View.VISIBLE) {
                                tv.setVisibility(View.VISIBLE);
                            }
                            tv.setText(process + "%");
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Cleared the first time onWindowFocusChanged runs, so sizing, player creation and text
     * loading happen only once per activity instance, however often focus changes afterwards.
     */
    boolean isFontEnabled = true;
    /**
     * Used only to build analytics event names. The font tab indexes it with the numeric font id
     * it receives, and does so only when the list position is below this array's length.
     */
    private String[] fontTypes = new String[]{"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD", "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "HELVETICA_INSERAT_LT"};

    private ConfigTextActivity activityContext;
    private Handler handler;
    private MediaDatabase mediaDatabase;
    /**
     * Read from a resource in onCreate.
     */
    private int popupDelayTime = 0;
    private ClipManager clipManager;
    private RelativeLayout containerLayout;
    private FrameLayout playerContainer;
    /**
     * Deep copy of the database's text list, taken in onCreate. saveAndFinish(false) puts it back
     * into the database, which throws away every text edit made on this screen.
     */
    private ArrayList<TextEntity> textEntities;
    private boolean isActive = false;
    private boolean fontChanged;
    /**
     * Set by showPreciseTimeTip on its first call, so the precise-time tip is scheduled at most
     * once per instance.
     */
    private boolean isTouchEnabled = false;
    private ImageButton addTextButton;
    private ImageButton deleteTextButton;
    private int currentLayer;
    private boolean hasWindowFocus;
    private FreePuzzleView puzzleView;
    private int longPressDelay = 500;
    private PopupWindow fontPopup;
    /**
     * True while no style popup is open. onPrepareOptionsMenu shows the tick item only when it is
     * true. showOptionsPopup sets it false 400 ms after the popup opens, and the popup's dismiss
     * listener sets it true again.
     */
    private boolean isPopupDismissing = true;
    private float dragStartX = 0.0f;
    private float dragStartY = 0.0f;
    /**
     * Effect path copied from a text's subtitleU3dPath by copyTextValues. When insertText runs
     * with mode true and this is not empty, it clones the text with id selectedIndex instead of
     * creating a plain one.
     */
    private String selectedFontName = null;
    private PuzzleToken selectedToken;
    private ImageView navIndicator;
    private Handler eventHandler;
    /**
     * Size for new plain texts. On screens whose shorter side is at least 1080 px, insertText
     * raises it from 50 (the value of maxWidth) to 100 when the title is at most 10 bytes long.
     * copyTextValues overwrites it with the size of any plain text it copies.
     */
    private float textSize = 50;
    private Button confirmButton;
    private Button applyButton;
    private Button textSetButton;
    private RecyclerView fontRecyclerView;
    private FontPickerAdapter fontAdapter;
    /**
     * TextId of the text last copied by copyTextValues. insertText looks this id up on the
     * timeline when cloning a styled text.
     */
    private int selectedIndex = -1;
    /**
     * Font id of the current or last picked font. It is the key indexOfFont searches to highlight
     * the font list, and "9" is also the first entry populateFontList always adds.
     */
    private String defaultStyle = "9";
    /**
     * Width limit handed to TextMeasurer when an existing text's border is remeasured. insertText
     * also compares textSize against it.
     */
    private float maxWidth = 50f;
    private float seekPosition;
    private TextEntity currentText;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    private MediaClip headClip;
    private MediaClip appendClip;
    // Current render time
    private float renderTime = 0;
    /**
     * Clip index received from the editor. onCreate pulls it back to the last editable clip when
     * it lies past the end, and rebuildPlayer starts the player's clip range here.
     */
    private int editorClipIndex = 0;
    /**
     * Zero unless onCreate removed an appended head clip. It is added to the positions given to
     * the audio, voice and sound-effect services in PlaybackHandler, and to the voice service's
     * starting position when it binds.
     */
    private int headClipDuration = 0;
    /**
     * Set when a text's token first lays out in insertText, or when the effect already on the text
     * is tapped again. While it is true, MSG_REFRESH for an effect text starts playback and hides
     * the overlay, and PlaybackHandler pauses 100 ms before the text's end and returns to its
     * start. Most other edits clear it.
     */
    private boolean cellInitialized = false;
    /**
     * Set when the puzzle view had no center yet and the static temporary center was applied. The
     * first init-cell or matrix callback then moves the cell to the text's stored offset and
     * clears the flag.
     */
    private boolean centerPending = false;
    private boolean isStyleChanged = false;
    private boolean isPositionChanged = false;
    private boolean isFirstLoad = true;
    /**
     * Set by onPause when the player was playing at that moment. onResume clears it and restarts
     * play and the sound services 800 ms later.
     */
    private boolean isDownloading = false;
    Messenger serviceMessenger = null;
    /**
     * Both values are sent as the "name" and "ordinal" extras of every export intent built in
     * startExportActivity.
     */
    private String lastTextContent = "";
    private int lastFontStyle = 0;
    int textIndex = 0;
    private String textContent = "";
    private String fontPath = "";
    // 拖拽时 记录 拖拽片段的 fxMoveDrag 列表
    private List<FxMoveDragEntity> fxMoveDragList = null;
    // 拖拽中获取当前拖拽的 MoveDrag 实体
    private FxMoveDragEntity currentMoveDrag = null;
    /**
     * Bound only when the export runs in FxBgExportService. It keeps a Messenger for that service,
     * and unbindPreviewService releases the binding.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
        }

    };
    /**
     * When sharing ends, shows an info dialog whose button has no action.
     */
    private ShareHelper.ShareCallback shareListener = new ShareHelper.ShareCallback() {
        @Override
        public void onShareFinished() {
            DialogUtils.showMessageDialog(activityContext, getString(R.string.editor_text_dialog_title),
                    getString(R.string.share_wei_xin_friend_maseege), true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
    };
    boolean isTextSelected = false;
    ArrayList<String> fontIdList = new ArrayList<String>();
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to AudioServiceBinder works only for a service bound in this process. The music
            // volume is applied to both channels before playback starts and the player is
            // attached.
            audioClipService = ((AudioClipService.AudioServiceBinder) service).getService();
            if (audioClipService != null) {
                audioClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                audioClipService.setSoundList(mediaDatabase.getSoundList());
                audioClipService.startPlay();
                audioClipService.setPlayer(mediaPlayer);
            }
        }
    };
    private ServiceConnection voiceServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceClipService = ((VoiceClipService.VoiceServiceBinder) service).getService();
            if (voiceClipService != null) {
                voiceClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
                // The render time is in seconds and is converted to ms before the head clip offset
                // is added. Example: 2.5 s with a 3000 ms head clip gives 5500 ms. The second
                // argument tells the service whether the player is running.
                voiceClipService.syncPosition((int) (mediaPlayer.getRenderTime() * 1000.0f) + headClipDuration,
                        mediaPlayer.isPlaying());
                voiceClipService.startPlay();
                voiceClipService.setPlayer(mediaPlayer);
            }
        }
    };
    private ServiceConnection fxSoundServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fxSoundService = ((FxSoundService.FxSoundServiceBinder) service).getService();
            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                // The sound-effect service gets the render time in ms without headClipDuration,
                // and the call is skipped while no player exists.
                if (mediaPlayer != null) {
                    fxSoundService.updatePosition((int) (mediaPlayer.getRenderTime() * 1000.0f));
                }
                fxSoundService.startPlay();
                fxSoundService.setPlayer(mediaPlayer);
            }
        }
    };
    /**
     * Set true only while PlaybackHandler handles MSG_REFRESH or MSG_UPDATE_PLAY_STATE, and set
     * false again before the handler returns. A refresh that arrives while it is true is skipped.
     * onBackPressed also reads it to decide whether to ask before leaving.
     */
    private Boolean isModified = false;
    /**
     * Keys of the app font map in reverse order, captured once in onCreate by loadFontNames.
     * populateFontList appends every one of them except "9" after the cached fonts.
     */
    List<String> fontKeys;
    /**
     * Ordered font ids shown by the font tab. indexOfFont searches it, loadLocalFonts replaces it
     * with a new empty list before each scan, and populateFontList fills it.
     */
    List<String> fontFileNames;
    List<String> fontPathList = new ArrayList<String>();
    private DisplayMetrics displayMetrics;
    private TextView fontNameView;
    private TextView currentTimeView;
    private Toolbar toolbar;
    private RelativeLayout mSettingLayout;
    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView italicIcon;
    private ImageView boldIcon;
    private ImageView mAlignCenterView;
    private ImageView alignIcon;
    private SeekBar mAlphaSeekBar;
    private TextView mAlphaText;
    private FrameLayout previewFrame;
    private boolean isPlaying;
    /**
     * When set, findTextForRenderTime takes the text at the timeline cursor instead of doing a
     * lookup by time, and clears the flag.
     */
    private boolean isFollowingTimeline;
    /**
     * Export quality picked in the GIF quality dialog (1, 2 or 3). It is passed to
     * PreviewPlayer.setExportQuality when the needed space is estimated, and sent as the
     * "exportvideoquality" extra.
     */
    private int pendingIndex;
    private float lastTouchX;
    private float lastTouchY;
    private Button addFontButton;
    private LinearLayout fontPanel;
    private List<String> fontNameList;
    int selectedTextIndex = -1;
    private int currentFontIndex = 0;
    private int selectedColorIndex = 0;
    int startX = 0;
    int startY = 0;
    float scaleFactor = 0.0f;
    /**
     * Total timeline length in ms, set in rebuildPlayer's posted step once the timeline exists,
     * and -1 until then. seekToPosition does nothing when it is 0, and moves a request for exactly
     * this value back by 1 ms.
     */
    int pendingMode = -1;
    private boolean isSeeking = false;
    private float offsetX = 0.0f;
    private int iconSize = 45;
    private int iconPadding = 10;
    private int itemMargin = 25;
    private boolean isBold = false;
    private boolean isItalic = false;
    private boolean isShadow = false;
    private int textAlpha = 255;
    private int textAlign = 0;
    private boolean isExiting = false;

    /**
     * Set in onCreate when the device language-country code starts with "ar-" or "fa-".
     */
    public static boolean isRtlLanguage = false;
    /**
     * Static flag set true when a text is loaded or reselected for editing, and set false on a
     * timeline scroll, on text insertion and on the GIF back path.
     */
    public static boolean isTextEditing = false;
    /**
     * Timeline length in seconds. It is filled from the timeline in rebuildPlayer, or from the
     * database in addTextAtPlayPosition if still zero. New texts' end times are clamped to it.
     */
    float totalDuration = 0.0f;

    private static int screenWidth;
    private static int screenHeight;
    private TextTimelineView timelineView;

    /**
     * 预览界面宽度
     */
    public static int glWidth = 0;

    /**
     * 预览界面高度
     */
    public static int glHeight = 0;

    public static boolean isActive2 = true;
    /**
     * Set when the font scan's callback receives a list. The 250 ms fallback in loadLocalFonts
     * builds the list itself only while this is still false.
     */
    private boolean isFontListShown;
    /**
     * Set by the 250 ms fallback when it builds the font list. After that, a late scan result
     * rebuilds the list only if it cached new fonts or the font store was just opened.
     */
    private boolean isColorShown;
    private LinearLayout fontLayout;
    private RecyclerView fontRecyclerView2;
    private MaterialHorizontalAdapter fontAdapter2;
    private LinearLayout colorPanel;
    private ColorPickerSeekBar colorSeekBar;
    private ColorPickerOvalView colorPickerView;
    /**
     * Clip index seen on the previous render-time message. PlaybackHandler compares it with the
     * clip under the new time to switch between video decoding and image frames when playback
     * crosses a clip boundary.
     */
    private int selectedIndex2 = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityContext = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen size is kept in static fields. computeVideoSize and hasEnoughSpace later use
        // it to bound and estimate the preview and export sizes.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        isRtlLanguage = false;
        VideoEditorApplication.currentLangCountry = DeviceInfo.getLanguageCountry(activityContext);
        if (VideoEditorApplication.currentLangCountry.startsWith("ar-")
                || VideoEditorApplication.currentLangCountry.startsWith("fa-")) {
            isRtlLanguage = true;
        }
        setContentView(R.layout.activity_conf_text);

        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        // The preview size falls back to the full screen when the editor sends none. The glView
        // sizes start equal to it and are the size that stored text positions and matrices are
        // compared against.
        glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glHeight = intent.getIntExtra("glHeightEditor", screenHeight);
        glViewWidth = glWidth;
        glViewHeight = glHeight;
        renderTime = intent.getFloatExtra("editorRenderTime", 0);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        editorType = intent.getStringExtra("editor_type");

        // Appended head and tail clips are taken out of the editable clip list
        ArrayList<MediaClip> allMediaClip = mediaDatabase.getClipArray();
        // The tail is checked and removed before the head, so removing index 0 afterwards does not
        // shift the tail's index. Both clips stay in fields so that saveAndFinish can put them
        // back at each end of the list.
        appendClip = allMediaClip.get(allMediaClip.size() - 1);
        if (appendClip.isAppendClip) {
            allMediaClip.remove(allMediaClip.size() - 1);
        } else {
            appendClip = null;
        }

        headClip = allMediaClip.get(0);
        if (headClip.isAppendClip) {
            allMediaClip.remove(0);
            // With a head clip removed, the render time sent by the editor is dropped and preview
            // starts at 0.
            renderTime = 0;
            headClipDuration = headClip.duration;
        } else {
            headClip = null;
        }

        // When the editor's clip index lies past the editable clips, for example because it
        // pointed at the removed tail, it is pulled back to the last clip. The start time is set
        // 100 ms before the database's total duration, converted to seconds. Example: a total of
        // 12000 ms gives 11.9 s.
        if (editorClipIndex >= allMediaClip.size()) {
            editorClipIndex = allMediaClip.size() - 1;
            renderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0f;
        }

        // The text list is deep-copied before setup continues, so changes to textEntities do not
        // reach the entities held by mediaDatabase. textEntities is assigned before any later step
        // can read it.
        new Thread(){
            public void run() {
                textEntities = new ArrayList<TextEntity>();
                if(mediaDatabase.getTextList()!=null)
                    textEntities.addAll(SerializeUtil.deepCopyList(mediaDatabase.getTextList()));
            }
        }.run();

        // Views are looked up before the buttons, font names and the timeline handler are wired.
        // The player itself is created later, in onWindowFocusChanged.
        initViews();
        initButtons();
        loadFontNames();
        initTimelineHandler();
        popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);
    }

    /**
     * eventHandler is handed to the timeline in rebuildPlayer, and what 10 makes it redraw.
     * showPreciseTimeTip also schedules the tip's delayed display on it.
     */
    private void initTimelineHandler() {
        eventHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10: {
                        timelineView.invalidate();

                        break;
                    }

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // There are three ways out. The GIF video editor returns straight to GifTrimActivity with
        // result 2 and the database as it stands. The GIF photo editor asks through
        // showSaveDialog. All other editors go through saveAndFinish, with a save prompt shown
        // only while isModified is set.
        if (editorType != null && editorType.equals("gif_video_activity")) {
            if (mediaPlayer != null) {
                mediaPlayer.stopVideo();
                mediaPlayer.release();
            }
            containerLayout.removeAllViews();
            unbindAllServices();
            Intent intent = new Intent(ConfigTextActivity.this, GifTrimActivity.class);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("glWidthConfig", glWidth);
            intent.putExtra("glHeightConfig", glHeight);
            intent.putExtra("isConfigTextEditor", false);
            intent.putExtra("isConfigStickerEditor", true);
            intent.putExtra("isConfigDrawEditor", true);
            setResult(2, intent);
            isTextEditing = false;
            finish();
        } else if (editorType != null && editorType.equals("gif_photo_activity")) {
            showSaveDialog();
        } else {
            if (isModified) {
                showSaveConfirmDialog();
            } else {
                saveAndFinish(false);
            }
        }
    }

    /**
     * The positive button keeps the edits through saveAndFinish(true). The negative button
     * restores the copy taken in onCreate through saveAndFinish(false). The key listener dismisses
     * the dialog on any key and returns false, so the key event is not consumed.
     */
    private void showSaveConfirmDialog() {
        DialogUtils.showTipDialogWithKeyListener(this, "", getString(R.string.save_operation),
                false, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 保存并返回
                        saveAndFinish(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveAndFinish(false);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                },
                true);
    }

    private String editorType;


    /**
     * Wires the add-font, precise-duration and text-style buttons. showTextControls shows the
     * duration and style buttons only while a text is selected.
     */
    private void initButtons() {
        Button bt_add_font = (Button) findViewById(R.id.bt_add_font);
        bt_add_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddFontDialog();
            }
        });

        applyButton = (Button) findViewById(R.id.bt_duration_selection);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSettingDialog();
            }
        });

        textSetButton = (Button) findViewById(R.id.bt_text_set);
        textSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsPopup(v);
                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET");
            }
        });
    }


    /**
     * Reads the keys of VideoEditorApplication.fontEntityMap and reverses them. For the
     * LinkedHashMap that loadLocalFonts creates, this puts the most recently added key first.
     */
    public void loadFontNames() {
        fontKeys = new ArrayList<String>();
        for (String key : VideoEditorApplication.fontEntityMap.keySet()) {
            fontKeys.add(key);
        }
        Collections.reverse(fontKeys);
    }


    /**
     * Size of the GL preview in pixels. Text offsets and matrices are stored against this size,
     * and applyCellMatrix rescales texts saved under another size to it.
     */
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;
    /**
     * subtitleScale captured when a drag starts or the selection changes. During a scale gesture
     * on an effect text, the new subtitleScale is this value times scale_sx.
     */
    private float minTextSize;
    private String cacheKey;
    private FrameLayout bottomFrame;
    private Button actionButton;
    private PreviewPlayer mediaPlayer;
    /**
     * Set after the first tap that selects another text. Before that, a tap on a text saved under
     * another view size runs applyCellMatrix one extra time to rescale it.
     */
    private boolean hasSelectedText;
    /**
     * 拖拽录制开始的时间，以及拖拽前字幕的结束时间
     */
    private float lastX;
    /**
     * Holds the text's end time from before a drag. When the drag ends, the text keeps the later
     * of this value and the end of the last path segment.
     */
    private float lastY;
    private boolean isDragging;

    /**
     * Set to glHeight on first focus. computeVideoSize uses it as the starting height in video
     * mode 2.
     */
    int cellIndex;

    /**
     * Set to glWidth on first focus. computeVideoSize uses it as the starting width in video mode
     * 0.
     */
    int offsetY = 0;
    private Boolean cellReady;

    /**
     * 初始化控件
     */
    private void initViews() {
        bottomFrame = (FrameLayout) findViewById(R.id.fl_preview_container_conf_text);
        // The bottom preview frame gets a height equal to the screen width, which makes it square
        // in portrait.
        bottomFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth));

        addFontButton = (Button) findViewById(R.id.btn_preview_conf_text);
        fontNameView = (TextView) findViewById(R.id.tv_length_conf_text);
        currentTimeView = (TextView) findViewById(R.id.tv_seek_conf_text);
        timelineView = (TextTimelineView) findViewById(R.id.timeline_view_conf_text);
        addTextButton = (ImageButton) findViewById(R.id.ib_add_text_conf_text);
        deleteTextButton = (ImageButton) findViewById(R.id.ib_del_text_conf_text);


        containerLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_text);
        previewFrame = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        ActionClickListener clickListener = new ActionClickListener();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);

        bottomFrame.setOnClickListener(clickListener);
        addFontButton.setOnClickListener(clickListener);
        deleteTextButton.setOnClickListener(clickListener);
        addTextButton.setOnClickListener(clickListener);
        // Add and delete start disabled. showTextControls enables add, and rebuildPlayer's posted
        // step enables delete once the timeline is ready.
        deleteTextButton.setEnabled(false);
        addTextButton.setEnabled(false);
        handler = new PlaybackHandler();
        timelineView.setOnTimelineListener(this);
        currentTimeView.setText(SystemUtility.getTimeMinSecFormt(0) + "");

        puzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_conf_text);
        puzzleView.setOnPuzzleListener(new FreePuzzleView.PuzzleListener() {
            @Override
            public void onMatrixChanged(final int actionCode, final Matrix matrix, final float last_scale_sx, final float last_scale_sy, final float scale_sx, final float scale_sy, final float rotation, final float[] point, final float posX, final float posY, final float rotationChange, final double radius, final float deltaX, final boolean editable2) {
                // Action 1 updates the text's position and drag path. Action 3 updates scale,
                // size, rotation and cell size. Both store the new matrix in the text, clear
                // cellInitialized and send MSG_REFRESH with the text's effect mode.
                switch (actionCode) {
                    case 1: {
                        // With no current text, the text under the playhead is looked up. If there
                        // is none, the gesture is ignored.
                        if (currentText == null) {
                            currentText = findTextForRenderTime(mediaPlayer.getRenderTime());
                            LogUtil2.logInfo("xxw3", "findText is null 找不到字幕");
                            if (currentText == null) {
                                break;
                            }
                        }
                        LogUtil2.logInfo("isMoveDrag是否", isDragging + "111111111111111111isMoveDrag");
                        // While a path is being recorded, each move adds a segment from the
                        // previous segment's end to the current render time, at the new position.
                        // The first segment starts at lastX, the time recording began. Example:
                        // recording from 1.0 s with moves at 1.2 s and 1.5 s gives segments
                        // 1.0–1.2 and 1.2–1.5.
                        if (isDragging) {
                            int fxMoveDragListSize = fxMoveDragList.size();
                            if (fxMoveDragListSize == 0) {
                                currentMoveDrag = new FxMoveDragEntity(lastX, mediaPlayer.getRenderTime(), posX, posY);
                                fxMoveDragList.add(currentMoveDrag);
                            } else {
                                final float position = mediaPlayer.getRenderTime();
                                if (position > 0) {
                                    currentMoveDrag = new FxMoveDragEntity(fxMoveDragList.get(fxMoveDragListSize - 1).endTime, position, posX, posY);
                                    fxMoveDragList.add(currentMoveDrag);
                                    // A segment goes straight into the text's own list only when
                                    // that list already had segments. Otherwise onTransformEnd
                                    // copies the whole recorded list in at the end.
                                    if (currentText.moveDragList.size() > 0) {
                                        currentText.moveDragList.add(currentMoveDrag);
                                    }
                                }
                            }
                        } else {
                            int size = currentText.moveDragList.size();
                            if (size > 0) {
                                float position = mediaPlayer.getRenderTime();
                                FxMoveDragEntity tempmoveDragFirst = currentText.moveDragList.get(0);
                                if (position <= tempmoveDragFirst.startTime) {
                                    tempmoveDragFirst.posX = posX;
                                    tempmoveDragFirst.posY = posY;
                                } else {
                                    FxMoveDragEntity tempmoveDragLast = currentText.moveDragList.get(size - 1);
                                    if (position >= tempmoveDragLast.endTime) {
                                        tempmoveDragLast.posX = posX;
                                        tempmoveDragLast.posY = posY;
                                    } else {
                                        for (FxMoveDragEntity fxMoveDragEntity : currentText.moveDragList) {
                                            if ((position >= fxMoveDragEntity.startTime) && (position < fxMoveDragEntity.endTime)) {
                                                fxMoveDragEntity.posX = posX;
                                                fxMoveDragEntity.posY = posY;
                                            } else if (fxMoveDragEntity.startTime > position) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The offsets are truncated to whole pixels here, while the init-cell and
                        // matrix listeners store the float center of the token.
                        matrix.getValues(currentText.matrix_value);
                        currentText.offset_x = (int) posX;
                        currentText.offset_y = (int) posY;
                        // Cleared before MSG_REFRESH is sent, so the cell state is set up again for
                        // the changed matrix.
                        cellInitialized = false;
                        Message message = new Message();
                        message.obj = currentText.effectMode;
                        message.what = MSG_REFRESH;
                        handler.sendMessage(message);
                        break;
                    }
                    case 3:
                        if (currentText != null) {
                            if (puzzleView.getTokenList() != null) {
                                PuzzleToken token = puzzleView.getTokenList().getSelectedToken();
                                if (token != null) {
                                    currentText.rotate_init = token.rotation;
                                    PointF cellSize = token.getCellSize(matrix);
                                    currentText.cellWidth = cellSize.x;
                                    currentText.cellHeight = cellSize.y;
                                }
                            }
                            currentText.scale_sx = scale_sx;
                            currentText.scale_sy = scale_sy;
                            // For an effect text (mode 1), the image scale follows the gesture
                            // from the scale captured at drag start. Example: minTextSize 0.8 and
                            // scale_sx 1.5 give subtitleScale 1.2.
                            if (currentText.effectMode == 1) {
                                currentText.subtitleScale = minTextSize * scale_sx;
                                LogUtil2.logInfo("", "CENTER_ROTATE scale_sx: " + scale_sx + " | subtitleScale2: " + currentText.subtitleScale + " | findText.cellWidth:" + currentText.cellWidth);
                            }
                            // The plain text size is derived from the size captured at drag start
                            // through Tools.scaledSize. A scale of zero or less leaves the size
                            // unchanged.
                            if (scale_sx > 0) {
                                currentText.size = Tools.scaledSize(textSize, currentText.scale_sx);
                            }
                            matrix.getValues(currentText.matrix_value);
                            if (actionCode == 3) {
                                LogUtil2.logInfo("Text", "rotate_init: " + currentText.rotate_init + " | rotationChange:" + rotationChange);
                                currentText.rotate_rest = rotationChange;
                            }
                            cellInitialized = false;
                            Message message = new Message();
                            message.obj = currentText.effectMode;
                            message.what = MSG_REFRESH;
                            handler.sendMessage(message);
                        }
                        break;
                    default:
                        break;
                }
            }


            @Override
            public void onTransformEnd(int actionCode, Matrix matrix, float editScaleTransformX, float editScaleTransformY, float rotationChange, float trueTransformX, float trueTransformY, boolean isEditable, boolean isUpDate) {
                cellReady = true;
                if (currentText == null)
                    return;
                // The end of a rotation is only logged. Any other gesture end stores the final
                // position and matrix, and if a path was being recorded, it closes the path first.
                if (actionCode == 3) {
                    LogUtil2.logInfo("Text", "onUpDateChanged rotate_init: " + currentText.rotate_init + " | rotationChange:" + currentText.rotate_rest);
                } else {
                    // Closing a recorded path pauses the player, adds a final segment from the
                    // last segment's end to the current time, and sets the text's end to the later
                    // of that segment's end and the end before the drag (lastY).
                    if (isDragging) {
                        isDragging = false;

                        puzzleView.resetSelection();
                        timelineView.setIsDragSelect(false);

                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }

                        if (fxMoveDragList != null && fxMoveDragList.size() > 0) {
                            final float position = mediaPlayer.getRenderTime();
                            if (position > 0) {
                                currentMoveDrag = new FxMoveDragEntity(0, position, trueTransformX, trueTransformY);

                                currentMoveDrag.startTime = fxMoveDragList.get(fxMoveDragList.size() - 1).endTime;

                                // A closing segment that ends less than 0.5 s after the text's
                                // start is stretched to start + 0.5 s. Example: a start of 3.0 s
                                // and an end of 3.2 s becomes an end of 3.5 s.
                                if ((currentMoveDrag.endTime - currentText.startTime) < 0.5f) {
                                    currentMoveDrag.endTime = currentText.startTime + 0.5f;
                                }

                                fxMoveDragList.add(currentMoveDrag);
                            } else {
                                currentMoveDrag = fxMoveDragList.get(fxMoveDragList.size() - 1);
                            }

                            if (currentMoveDrag.endTime >= lastY) {
                                currentText.endTime = currentMoveDrag.endTime;
                            } else {
                                currentText.endTime = lastY;
                            }
                            currentText.gVideoEndTime = (int) (currentText.endTime * 1000);

                            // When the text already had a path, only the closing segment is
                            // appended, because the earlier ones were added during the drag.
                            // Otherwise every recorded segment is copied in.
                            if (currentText.moveDragList.size() > 0) {
                                currentText.moveDragList.add(currentMoveDrag);
                            } else {
                                currentText.moveDragList.addAll(fxMoveDragList);
                            }
                        } else {
                            currentText.endTime = lastY;
                            currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
                        }
                        fxMoveDragList = null;
                        currentMoveDrag = null;

                        // 100 ms later the playhead moves 1 ms before the new end so the text is
                        // still inside its own range. The token's time range is updated and the
                        // cell matrix is applied again.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                float time = currentText.endTime - 0.001f;
                                seekToTime(time);
                                timelineView.seekTo((int) (time * 1000), false);
                                currentTimeView.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000)));
                                PuzzleToken token = puzzleView.getTokenList().getSelectedToken();
                                if (token != null) {
                                    token.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                                }

                                applyCellMatrix(false);
                            }
                        }, 100L);
                    } else {
                        // At the end of a plain move, the path segment under the playhead takes
                        // the final position, using the same first, last or containing-segment
                        // rule as onMatrixChanged.
                        int size = currentText.moveDragList.size();

                        if (size > 0) {
                            float position = mediaPlayer.getRenderTime();
                            FxMoveDragEntity tempmoveDragFirst = currentText.moveDragList.get(0);
                            if (position <= tempmoveDragFirst.startTime) {
                                tempmoveDragFirst.posX = trueTransformX;
                                tempmoveDragFirst.posY = trueTransformY;
                            } else {
                                FxMoveDragEntity tempmoveDragLast = currentText.moveDragList.get(size - 1);
                                if (position >= tempmoveDragLast.endTime) {
                                    tempmoveDragLast.posX = trueTransformX;
                                    tempmoveDragLast.posY = trueTransformY;
                                } else {
                                    for (FxMoveDragEntity fxMoveDragEntity : currentText.moveDragList) {
                                        if ((position >= fxMoveDragEntity.startTime) && (position < fxMoveDragEntity.endTime)) {
                                            fxMoveDragEntity.posX = trueTransformX;
                                            fxMoveDragEntity.posY = trueTransformY;
                                        } else if (fxMoveDragEntity.startTime > position) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    currentText.offset_x = (int) trueTransformX;
                    currentText.offset_y = (int) trueTransformY;
                    matrix.getValues(currentText.matrix_value);

                    // MSG_UPDATE_PLAY_STATE is sent only when the gesture was not editable.
                    if (!isEditable) {
                        Message message = new Message();
                        message.obj = currentText.effectMode;
                        message.what = MSG_UPDATE_PLAY_STATE;
                        handler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onDragStart(boolean editable2) {
                if (currentText != null && mediaPlayer != null && clipManager != null) {
                    if (currentText.effectMode == 0)
                        textSize = currentText.size;

                    // The size and scale baselines for the gesture are taken before any matrix
                    // change. Size is taken only for plain texts.
                    minTextSize = currentText.subtitleScale;
                    // An editable drag starts recording a path. Segments that start after the
                    // playhead are dropped, recording continues from the end of the last kept
                    // segment, and the text is extended to 10 ms before the timeline end. Playback
                    // then starts, so the path is recorded against moving time. Example: segments
                    // 0–1, 1–2 and 2–3 s with the playhead at 1.5 s keep the first two, and
                    // recording resumes at 2 s.
                    if (editable2) {
                        fxMoveDragList = new ArrayList<FxMoveDragEntity>();

                        lastX = mediaPlayer.getRenderTime();
                        lastY = currentText.endTime;

                        if (currentText.moveDragList.size() > 0) {
                            List<FxMoveDragEntity> tempList = new ArrayList<FxMoveDragEntity>();
                            for (final FxMoveDragEntity moveDragEntity : currentText.moveDragList) {
                                if (moveDragEntity.startTime <= lastX) {
                                    tempList.add(moveDragEntity);
                                } else if (moveDragEntity.endTime > lastX) {
                                    break;
                                }
                            }
                            if (tempList.size() > 0) {
                                lastX = tempList.get(tempList.size() - 1).endTime;
                            } else {
                                if (puzzleView.getTokenList() != null && puzzleView.getTokenList().getSelectedToken() != null) {
                                    PointF point = puzzleView.getTokenList().getSelectedToken().getOffset();
                                    currentText.offset_x = point.x;
                                    currentText.offset_y = point.y;
                                }
                            }
                            currentText.moveDragList = tempList;
                        }
                        currentText.endTime = clipManager.getTimeline().getTotalDurationSeconds() - 0.01f;

                        cellInitialized = false;
                        Message message = new Message();
                        message.obj = currentText.effectMode;
                        message.what = MSG_REFRESH;
                        handler.sendMessage(message);
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.play();
                        }
                        isDragging = true;
                    }
                }
            }

            @Override
            public void onSelectedChanged() {
                if (currentText != null) {
                    minTextSize = currentText.subtitleScale;
                    showTextControls(currentText);
                }
            }

            @Override
            public void onTouchUp() {
                // A touch that did not start a path recording opens the title editor.
                if (!isDragging) {
                    showEditTextDialog();
                }
            }

            @Override
            public void onTouchDownAt(float x, float y) {
                // The tap point and the current time in ms are tested against the tokens. If the
                // hit token belongs to another text, the old text's fade flag is cleared and the
                // new text becomes current on the timeline and in the puzzle view. Its cell is
                // fitted to the current view, and mediaDatabase.updateTextSort is called for it.
                if (currentText != null && mediaPlayer != null && puzzleView.getTokenList() != null) {
                    PuzzleToken token;
                    final float position = mediaPlayer.getRenderTime();
                    token = puzzleView.getTokenList().findTokenAt(0, currentText.TextId, (int) (position * 1000), x, y);
                    if (token != null && currentText.TextId != token.id) {
                        currentText.subtitleIsFadeShow = 0;

                        currentText = timelineView.findTextById(token.id);
                        if (currentText != null) {
                            currentText.subtitleIsFadeShow = 1;
                            timelineView.setCurTextEntity(currentText);
                            puzzleView.getTokenList().selectToken(0, currentText.TextId);
                            if (!hasSelectedText && (currentText.textModifyViewWidth != glViewWidth || currentText.textModifyViewHeight != glViewHeight)) {
                                applyCellMatrix(false);
                            }
                            // With true, this call also sends MSG_REFRESH, which happens only for
                            // effect texts (mode 1).
                            applyCellMatrix(currentText.effectMode == 1);
                            hasSelectedText = true;
                            puzzleView.setIsDrawShow(true);
                            mediaDatabase.updateTextSort(currentText);
                            showTextControls(currentText);
                        }
                    }
                }
            }

            @Override
            public void onDragSelectChanged(boolean editable2) {
                timelineView.setIsDragSelect(editable2);
                if (editable2) {
                    MobclickAgent.onEvent(activityContext, "CLICK_TOUCH_EVENT_TEXT_DRAG_POINT");
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int i = item.getItemId();
        // The toolbar's home arrow takes the same path as the back key.
        if (i == android.R.id.home) {
            onBackPressed();
        } else if (i == R.id.action_next_tick) {
            // The two GIF editors save through showGifQualityDialog, with taps less than 1000 ms apart
            // ignored; all other types call saveAndFinish.
            if (editorType != null && editorType.equals("gif_video_activity") || editorType != null && editorType.equals("gif_photo_activity")) {
                if (!TimeUtil.getInstance().isQuickClick(item.getActionView(), 1000L)) {
                    showGifQualityDialog(true);
                }
            } else {
                saveAndFinish(true);
            }
        } else { // 未识别按钮

            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Used by the GIF photo editor when back is pressed. The positive button leaves the app
     * through exitApp, and the other button has no action.
     */
    private void showSaveDialog() {
        String message = getString(R.string.save_operation);
        DialogUtils.showTipDialogWithKeyListener(this, "", getString(R.string.save_operation), false, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoEditorApplication.exitApp(ConfigTextActivity.this);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                return false;
            }
        }, true);
    }

	private Button exportVideoButton;
	private FrameLayout editorLayout;
	private float lastRenderTime;
	/**
	 * Every subtitle image path written in this session. On exit, the files not used by a saved
	 * effect text are deleted from the subtitle picture directory.
	 */
	List<String> subtitlePaths = new ArrayList<String>();
	private boolean isPreviewStatus;
	/**
	 * Sent as the "tag" extra of every export intent.
	 */
	int materialDownloadId;
	/**
	 * Sent as the "editorType" extra by the two exports started from the background branch.
	 */
	private String selectedFontPath;
	int playIndex;

	// Service Connection
	private synchronized void resumeAllServices() {
		// Restarts each sound service that is already bound and binds those that are not. A newly
		// bound service starts itself in its connection's onServiceConnected.
		if(audioClipService!=null) {
			audioClipService.startPlay();
		}else{
			bindAudioService();
			// 开启服务
		}
		if(voiceClipService!=null) {
			voiceClipService.startPlay();
		}else{
			bindVoiceService();
			// 开启服务
		}
		if(fxSoundService!=null) {
			fxSoundService.startPlay();
		}else{
			bindFxService();
			// 开启服务
		}
	}

	private void showGifQualityDialog(final boolean keepUsedSubtitles) {
		// 删除缓存的字幕图片，keepUsedSubtitles 为 true 时保留仍被文字使用的图片
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Each cached path is checked against every effect text in the database, and
					// any match keeps the file. Example: paths [a, b] with one mode-1 text using b
					// delete only a. With keepUsedSubtitles false, every cached file is deleted.
					for (int i = 0, n = subtitlePaths.size(); i < n; i++) {
						boolean isCanDelete = true;
						if(keepUsedSubtitles) {
							List<TextEntity> textList = mediaDatabase.getTextList();
							for (TextEntity textEntity : textList) {
								if (textEntity.effectMode == 1 &&
										textEntity.subtitleTextPath.equals(subtitlePaths.get(i))) {
									isCanDelete = false;
								}
							}
						}
						if (isCanDelete) {
							FileUtil.deleteFile(FileManager.getSubtitleTextPicDir() + subtitlePaths.get(i));
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// Any choice stops and releases the preview player and clears its container before the
		// export starts. The three buttons set quality 1, 2 or 3 in pendingIndex, and shareType is
		// 1 for all of them.
		RadioGroup.OnCheckedChangeListener radioPortraitLandscapeOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (mediaPlayer != null) {
					mediaPlayer.stopVideo();
					mediaPlayer.release();
					containerLayout.removeAllViews();
				}
				switch (checkedId) {
				case R.id.rb_0:
					pendingIndex = 1;
					startExportGif(1, null);
					break;
				case R.id.rb_1:
					pendingIndex = 2;
					startExportGif(1, null);
					break;
				case R.id.rb_2:
					pendingIndex = 3;
					startExportGif(1, null);
					break;
				default:
					break;
				}
			}
		};

		String[] gif_quality = activityContext.getResources().getStringArray(
				R.array.gif_quality);
		// -1 means no option is checked when the dialog opens.
		DialogUtils.showSingleChoiceDialog(this, getResources().getString(R.string.select_gif_resolution), gif_quality, -1, radioPortraitLandscapeOnCheckedChangeListener);
	}

	private void startExportGif(int shareType, ResolveInfo resolveInfo) {
		MobclickAgent.onEvent(activityContext, "EXPORT_GIF_CLICK", "" + pendingIndex);
		// The first export stores the current preview and export widths in FxConfig's saved
		// fields. Every export then copies the saved values back, which undoes width changes made
		// after that first save.
		if(FxConfig.savedPreviewWidth == 0 && FxConfig.savedExportWidth == 0){
			FxConfig.savedPreviewWidth = FxConfig.previewWidth;
			FxConfig.savedExportWidth = FxConfig.exportWidth;
		}
		FxConfig.previewWidth = FxConfig.savedPreviewWidth;
		FxConfig.exportWidth = FxConfig.savedExportWidth;
		checkExportPermission(shareType, resolveInfo);
	}

	/**
	 * 
	 * @param showToast
	 * @return 媒体库是否存在有效图片或者视频
	 */
	private boolean isExportDataValid(boolean showToast) {
		// The check fails for a null database and for a database with no image or video clips. The
		// caller ends the activity in that case.
		LogUtil2.logInfo("ConfigTextActivity", "isExportMediaDataValid is called~ showToast：" + showToast + " mMediaDB:" + mediaDatabase);
		if (mediaDatabase == null || mediaDatabase.getClipsSize("image/video") <= 0) {
			if (showToast) {
				TimedToast.showResourceText(R.string.toast_unexpected_error);
			}
			return false;
		} else {
			return true;
		}
	}
	/**
	 * 检查剩余空间是否够用
	 * 
	 * 所需空间和可用空间单位为kb
	 */
	private boolean hasEnoughSpace() {
		LogUtil2.logInfo("ConfigTextActivity", "isEnoughSpace() is called~");
		// Starts from the screen in landscape, with the long side as width, and shrinks one side
		// to the preview's aspect. Example: a 1080×1920 screen gives 1920×1080, and a 1:1 preview
		// (ratio 1 ≤ 1.78) becomes 1080×1080.
		int normalExportOutputVideoWidth = Math.max(screenWidth, screenHeight);
		int normalExportOutputVideoHeight = Math.min(screenWidth, screenHeight);
		if((glViewWidth*1.0f/glViewHeight) <= (normalExportOutputVideoWidth*1.0f/normalExportOutputVideoHeight)) {
			normalExportOutputVideoWidth = (glViewWidth*normalExportOutputVideoHeight)/glViewHeight;
		}else {
			normalExportOutputVideoHeight = (glViewHeight*normalExportOutputVideoWidth)/glViewWidth;
		}
		// A separate ClipManager without player or handler is built only to read the timeline's
		// duration and the export size for it.
		ClipManager clipManager1 = new ClipManager(activityContext, null, null);
		clipManager1.setMediaDatabase(mediaDatabase);
		float videoDuration = clipManager1.getTimeline().getTotalDurationSeconds();
		if(videoDuration == 0.0f) {
			videoDuration = clipManager1.getTimeline().getTotalDurationSeconds();
		}
		PreviewPlayer.setExportQuality(pendingIndex);
		int[] outPutVideoSize = PreviewPlayer.getExportSize(clipManager1.getTimeline(), normalExportOutputVideoWidth, normalExportOutputVideoHeight);
		int outPutVideoWidth = outPutVideoSize[0];
		int outPutVideoHeight = outPutVideoSize[1];
		int clipCount=mediaDatabase.getClipArray().size();
		// Needed KB = (width × height × seconds × 3.2 + seconds × 40 × 1024) / 1024. Example:
		// 1280×720 for 10 s gives (29,491,200 + 409,600) / 1024 = 29,200 KB.
		long needSzKB = ((long)(outPutVideoWidth * outPutVideoHeight * videoDuration * 3.2) + 
				(long)(videoDuration * 40 * 1024)) / 1024;
		// Storage 2 is the secondary storage while it is in use, and storage 1 otherwise.
		int sdCard;
		if (VideoEditorApplication.isUsingSecondSd()) {
			sdCard = 2;
		}else {
			sdCard = 1;
		}
		long availableSize = Tools.getFreeSizeKb(sdCard);
		Tools.logSpaceInfo(availableSize, needSzKB, outPutVideoWidth, outPutVideoHeight, 0L);
		// With one storage short of space, a dialog offers to go back to clip editing and the
		// export is refused. With two storages, the other one is checked. If it also lacks room, a
		// toast refuses the export. Otherwise the app switches to it and the export continues.
		if (needSzKB > availableSize) {
			if(!VideoEditorApplication.hasTwoSdCards){
				// needSzKB << 10 and availableSize << 10 turn KB into bytes for
				// FileUtil.formatSize.
				String siezInfo = 
						getResources().getString(R.string.share_no_enough_space) +
						getResources().getString(R.string.noenough_space_ex_need) 
						+ " "+ FileUtil.formatSize(needSzKB << 10, 1024 * 1024 * 1024) + ". "+
						getResources().getString(R.string.noenough_space_ex_cur) + " " + FileUtil.formatSize(availableSize << 10, 1024 * 1024 * 1024) + ". "
						+ getResources().getString(R.string.share_please_free_your); 
				MobclickAgent.onEvent(activityContext,"NOT_ENOUGHSPACE_EX","clipCount:"+clipCount+" model:"+Build.MODEL + ":" + siezInfo);
				View.OnClickListener ok = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(activityContext, "NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
						Intent im = new Intent();
						im.setClass(activityContext, EditorClipActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable(
								"serializableImgData", 
								mediaDatabase);
						im.putExtra("editorRenderTime", 0d);
						im.putExtra("editorClipIndex", 0);
						im.putExtra("glWidthEditor", ConfigTextActivity.glViewWidth);
						im.putExtra("glHeightEditor", ConfigTextActivity.glViewHeight);
						im.putExtra("load_type", "image/video");
						im.putExtra("isShareActivityto", true);
						im.putExtras(bundle);
						startActivity(im);
						finish();
					}
				};
				DialogUtils.showOkDialog(activityContext, siezInfo, ok);
				LogUtil2.logInfo("ConfigTextActivity", "siezInfo:" + siezInfo);
				return false;
			}else { 		// show remind use another sd card
				int resIdStringWilCur = 0;
				int useSecondStorage;
				if(sdCard == 1) {
					availableSize = Tools.getFreeSizeKb(2);
					resIdStringWilCur = R.string.export_not_enough_space_change_config_tip_sd_udisk;
					useSecondStorage = 1;
				}else {
					availableSize = Tools.getFreeSizeKb(1);
					resIdStringWilCur = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					useSecondStorage = 0;
				}
				if (needSzKB >= availableSize) {
					String siezInfo = "Have two sd card~" + 
							getResources().getString(R.string.noenough_space_ex) + ", " 
							+ getResources().getString(R.string.noenough_space_ex_need) 
							+ " "+ FileUtil.formatSize(needSzKB << 10, 1024 * 1024 * 1024) + ", "
							+ getResources().getString(R.string.noenough_space_ex_cur) 
							+ " " + FileUtil.formatSize(availableSize << 10, 1024 * 1024 * 1024);
					MobclickAgent.onEvent(activityContext,"NOT_ENOUGHSPACE_EX","clipCount:"+clipCount+" model:"+Build.MODEL + ":" + siezInfo);
					TimedToast.showTextAt(siezInfo, -1, 6000);
					LogUtil2.logInfo("ConfigTextActivity", "siezInfo:" + siezInfo);
					return false;
				}else {
					showSpaceNotice(activityContext, resIdStringWilCur, useSecondStorage);
				}
			}
		}
		LogUtil2.logInfo("ConfigTextActivity", "isEnoughSpace() is end~");
		return true;
	}

	/**
	 * Switches the app to the other storage (1 selects the secondary one), refreshes its storage
	 * paths and shows the given message for 6 s.
	 */
	public static void showSpaceNotice(Context context,int resIDString,int useSecondStorage)
	{
		VideoEditorApplication.setUsingSecondSd(useSecondStorage == 1);
		VideoEditorApplication.getInstance().updateStoragePaths();
		TimedToast.showResourceAt(resIDString, -1, 6000);		
	}

	private void checkExportPermission(int shareType, ResolveInfo resolveInfo) {
		LogUtil2.logInfo("ConfigTextActivity", "checkFloatPermission is called~");
		// Invalid data ends the activity without exporting.
		if (!isExportDataValid(true)) {
			finish();
		} else {
			// The current hardware codec flags are copied to FxConfig's backup fields before the
			// code below may turn them off.
			FxConfig.videoHwEncodeEnableBackup = FxConfig.hardwareEncode;
			LogUtil2.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity isSWEncodeMode:" + mediaDatabase.isSWEncodeMode + " video_hw_encode_enable:" + FxConfig.hardwareEncode);
			FxConfig.videoHwDecodeEnableBackup = FxConfig.hardwareDecode;
			LogUtil2.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity isSWDecodeMode:" + mediaDatabase.isSWDecodeMode + " video_hw_decode_enable:" + FxConfig.hardwareDecode);

			if (!hasEnoughSpace()) {
				LogUtil2.logInfo("ConfigTextActivity", "Export Video Space Is Not Enough~");
			}else {
				LogUtil2.logInfo("ConfigTextActivity", "Export Video Space Is Enough~");
				// isDraftExportSuccessful tracks export attempts. -1 becomes 0 on the first try.
				// At 0, the rate control is forced to id 2, and if it already was 2, software
				// decoding and encoding are forced for this database.
				if(mediaDatabase.isDraftExportSuccessful == -1) {
					mediaDatabase.isDraftExportSuccessful = 0;
				}else if(mediaDatabase.isDraftExportSuccessful == 0) {
					if(FxConfig.getVideoRateControlId() != 2){
						LogUtil2.logInfo("ConfigTextActivity", "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
						FxConfig.setVideoRateControlId(2);
					}else {
						mediaDatabase.isSWDecodeMode = true;
						mediaDatabase.isSWEncodeMode = true;
					}
				}
				if(mediaDatabase.isSWDecodeMode) {
					FxConfig.hardwareDecode = false;
				}
				if(mediaDatabase.isSWEncodeMode) {
					FxConfig.hardwareEncode = false;
				}else {
					// Hardware encoding stays on only if some clip's longer side is at least 176
					// px and its shorter side at least 144 px. Cached picture sizes are used when
					// a cache image exists. Example: a single 160×120 clip turns off both hardware
					// codecs.
					ArrayList<MediaClip> mediaClipList = mediaDatabase.getClipArray();
					boolean minHWSupport = false;
					if(mediaClipList!=null){
						int clipCount = mediaClipList.size();
						MediaClip mediaClip;
						for(int i=0;i<clipCount;i++){
							mediaClip = mediaClipList.get(i);
							LogUtil2.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity cacheImagePath:" + mediaClip.cacheImagePath);
							int mediaWidth;
							int mediaHeight;
							if(mediaClip.cacheImagePath != null) {
								mediaWidth = Math.max(mediaClip.getCachePictrueRealWidth(), mediaClip.getCachePictrueRealHeight());
								mediaHeight = Math.min(mediaClip.getCachePictrueRealWidth(), mediaClip.getCachePictrueRealHeight());
							}else{
								mediaWidth = Math.max(mediaClip.getWidthReal(), mediaClip.getHeightReal());
								mediaHeight = Math.min(mediaClip.getWidthReal(), mediaClip.getHeightReal());
							}
							int SupportedWidth = Math.max(176, 144);
							int SupportedHeight = Math.min(176, 144);
							LogUtil2.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity mediaWH[" + mediaWidth + "," + mediaHeight + "], supportWH[" + SupportedWidth + "," + SupportedHeight + "]");
							if (mediaWidth >= SupportedWidth 
									&& mediaHeight >= SupportedHeight) {
								minHWSupport = true;
								break;
							}
						}
					}
					LogUtil2.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity minHWSupport:" + minHWSupport);
					if(!minHWSupport) {
						FxConfig.hardwareEncode = false;
						FxConfig.hardwareDecode = false;
					}
				}
				// On API 23 and later, background export is turned off, so the full-screen export
				// activity is used there.
				if(DeviceInfo.getSdkInt()>=23)	//Android Version >= 6.0
				{
					FxConfig.backgroundExportEnable = false;
				}
				// In background mode, the export starts when the stored background mode is 1, when
				// hardware encoding is on, or when the float-window permission is granted. Without
				// the permission, this branch starts it only on API 23 or later.
				if(!FxConfig.backgroundExportEnable){
					startExportActivity(shareType, resolveInfo);
				}else {
					FxConfig.backgroundExportEnable  = true;
					int export_background = SettingsUtil.getExportBackgroundMode(activityContext, 0);
					LogUtil2.logInfo("ConfigTextActivity", "checkFloatPermission video_export_background:" + export_background + " video_hw_encode_enable:" + FxConfig.hardwareEncode);
					if(export_background != 1 && !FxConfig.hardwareEncode){
						boolean canDraw = PermissionUtil.hasFloatWindowPermission(this);
						if(canDraw) {
							startExportActivity(shareType, resolveInfo);
						}else {
							if(DeviceInfo.getSdkInt() >= 23){	//Android 6.0
								startExportActivity(shareType, resolveInfo);
							}
						}
					}else {
						startExportActivity(shareType, resolveInfo);
					}
				}
			}
		}
	}

	private void startExportActivity(int shareType, ResolveInfo resolveInfo) {
		LogUtil2.logInfo("ConfigTextActivity", "exportInFullScreenExportActivity showExportDialog---77777");
		if (FxConfig.limitExportDuration) {
			float currentDuration = mediaDatabase.getTotalDuration() /1000f;
		}
		// Foreground export: the full-screen export activity receives the database, preview size,
		// quality and share channel, and this activity finishes.
		if (!FxConfig.backgroundExportEnable){
			Intent intent = new Intent(this, FullScreenExportActivity.class);
			intent.putExtra("serializableImgData", mediaDatabase);
			intent.putExtra("glViewWidth", glViewWidth);
			intent.putExtra("glViewHeight", glViewHeight);
			intent.putExtra("exportvideoquality", pendingIndex);

			intent.putExtra("name", lastTextContent);
			intent.putExtra("ordinal", lastFontStyle);

			// Both GIF extras carry editorType, which is null when the screen was not opened from
			// a GIF editor.
			intent.putExtra("gif_video_activity", editorType);
			intent.putExtra("gif_photo_activity", editorType);

			intent.putExtra("shareChannel", shareType);
			intent.putExtra("tag", materialDownloadId);
			if (resolveInfo != null) {
				intent.putExtra("paramResolveInfo", resolveInfo);
			}
			this.startActivity(intent);
			this.finish();
		}else{
			// Background mode 0 with software encoding binds FxBgExportService through
			// serviceConnection. Otherwise mode 0 is changed to 1 and the full-screen activity is
			// used, and this activity stays open only for share channel 5.
			int export_background = SettingsUtil.getExportBackgroundMode(activityContext,0);
			if(export_background == 0 && !FxConfig.hardwareEncode){
				Intent intent = new Intent(this,FxBgExportService.class);
				intent.putExtra("serializableImgData", mediaDatabase);
				intent.putExtra("glViewWidth", glViewWidth);
				intent.putExtra("glViewHeight", glViewHeight);
				intent.putExtra("exportvideoquality", pendingIndex);

				intent.putExtra("shareChannel",shareType);
				intent.putExtra("editorType", selectedFontPath);

				intent.putExtra("name", lastTextContent);
				intent.putExtra("ordinal", lastFontStyle);

				intent.putExtra("gif_video_activity", "gif_video_activity");
				intent.putExtra("gif_photo_activity", "gif_photo_activity");

				intent.putExtra("tag", materialDownloadId);
				if(resolveInfo!=null){
					intent.putExtra("paramResolveInfo", resolveInfo);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				FxBgExportService.ownerActivity = this;
				this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}else{
				if(export_background == 0){
					SettingsUtil.setExportBackgroundMode(this, 1);
				}
				Intent intent = new Intent(this, FullScreenExportActivity.class);
				intent.putExtra("serializableImgData", mediaDatabase);
				intent.putExtra("glViewWidth", glViewWidth);
				intent.putExtra("glViewHeight", glViewHeight);
				intent.putExtra("exportvideoquality", pendingIndex);
				intent.putExtra("shareChannel",shareType);

				intent.putExtra("name", lastTextContent);

				intent.putExtra("gif_video_activity", "gif_video_activity");
				intent.putExtra("gif_photo_activity", "gif_photo_activity");

				intent.putExtra("ordinal", lastFontStyle);
				intent.putExtra("editorType", selectedFontPath);
				intent.putExtra("tag", materialDownloadId);
				if(resolveInfo!=null){
					intent.putExtra("paramResolveInfo", resolveInfo);
				}
				this.startActivity(intent);
				if(shareType!=5){
					this.finish();
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(isPopupDismissing) {
			menu.findItem(R.id.action_next_tick).setVisible(true);
		}else {
			menu.findItem(R.id.action_next_tick).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		hasWindowFocus = false;
		MobclickAgent.onPause(this);
		// Records in isDownloading that playback was running, then pauses the player, the video
		// decoding and every sound service.
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			isDownloading=true;
			mediaPlayer.pause();
			mediaPlayer.pauseVideo();
			pauseAllServices();
		}else{
			isDownloading = false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isPlaying = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		VideoEditorApplication.getInstance().currentActivity = this;
		// The player is marked active again here, and onStop marks it inactive.
		if(mediaPlayer!=null){
			mediaPlayer.setActive(true);
		}
		// 800 ms later, playback and the sound services resume and the font button hides, matching
		// the playing state.
		if(isDownloading){
			isDownloading=false;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mediaPlayer.play();
					resumeAllServices();
					addFontButton.setVisibility(View.GONE);
				}
			}, 800);
		}
		// The font list is rescanned unless onActivityResult has just handled a font or material
		// result, which sets fontChanged. Android delivers results before onResume, so the flag is
		// then cleared for the next resume.
		if(!fontChanged) {
			refreshFontList();
		}
		fontChanged = false;
	}

	/**
	 * When the clip under jumpTime is a video, seeks the decoder to the player's position inside
	 * that clip's source and resumes decoding. Example: render time 5.0 s, clip start 4.0 s, trim
	 * start 2.0 s gives 3.0 s, so the seek goes to 3010 ms. The seek is skipped for 0.1 s or less,
	 * or when isPreviewStatus is set.
	 */
	private void seekToPreparedClip(final float jumpTime){
		if(mediaPlayer == null || clipManager == null) {
			return;
		}
		int tempCurClipIndex = clipManager.getClipIndexByTime(jumpTime);
		ArrayList<ClipRenderInfo> tempClipList = clipManager.getTimeline().getClipRenderInfos();
		if(tempClipList != null) {
			LogUtil2.logInfo("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tempCurClipIndex);
			ClipRenderInfo currentRenderClip = tempClipList.get(tempCurClipIndex);
			if(currentRenderClip.type != MediaType.Image) {
				final float passed_time = mediaPlayer.getRenderTime() - currentRenderClip.gVideoClipStartTime + currentRenderClip.trimStartTime;
				LogUtil2.logInfo("ConfigTextActivity", "prepared==="+  mediaPlayer.getRenderTime()+ "==="
						+ currentRenderClip.gVideoClipStartTime+ "==="
						+ currentRenderClip.trimStartTime + " previewStatus " + isPreviewStatus);
				if(passed_time > 0.1) {
					if(!isPreviewStatus) {
						handler.postDelayed(new Runnable() {
							public void run() {
								LogUtil2.logInfo("Seek","seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
								mediaPlayer.seekVideo((int)(passed_time*1000)+10);
							}
						}, 0);
					}
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mediaPlayer != null) {
							mediaPlayer.resumeVideo();
						}
					}
				}, 0);
			}
		}
	}

	/**
	 * 重新渲染显示
	 * 
	 * @param time
	 *            从指定时间开始显示
	 */
	@Override
	public void onScroll(float time) {
		// The timeline's coordinate is turned into ms by getTimeAt, and the seek runs with the
		// player flagged as seeking. onSeek clears the flag 200 ms after release.
		isTextEditing = false;
		time = timelineView.getTimeAt(time);
		LogUtil2.logInfo("ConfigTextActivity", "================>"+time+" | "+(int)(time)+" | "+mediaPlayer.getRenderTime()+" previewStatus:"+isPreviewStatus);
		currentTimeView.setText(SystemUtility.getTimeMinSecFormt((int)time));
		mediaPlayer.setSeeking(true);
		seekToPosition((int)time);
		LogUtil2.logInfo("ConfigTextActivity", "================>"+mediaPlayer.getRenderTime());
	}

	@Override
	public void onEntitySelected(TextEntity textEntity) {
	}

    /**
     * These aliases are the objects handed to bindService and unbindService, so both calls receive
     * the same connection.
     */
    private ServiceConnection audioConnection = audioServiceConnection;
    private ServiceConnection voiceConnection = voiceServiceConnection;
    private ServiceConnection fxConnection = fxSoundServiceConnection;
    /**
     * Static flag raised when a text's overlay is drawn after a seek or selection, and lowered
     * when the timeline is touched and when the screen closes.
     */
    public static boolean isPlaybackSeeking = false;
    private boolean isFontChanged;
    /**
     * Set after the first focus setup. MSG_RESTORE_FOCUS reloads the timeline only when this is
     * true. rebuildPlayer sends that message, but it is handled after onWindowFocusChanged
     * returns, by which time this field is set.
     */
    private boolean hasRestoredFocus;

    // called on timeline touch down
    @Override
    public void onTouchStart(TextTimelineView timeline) {
        // Touching the timeline during playback pauses the player and sounds, clears the player's
        // selected index and shows the editing overlay. The style and duration buttons hide until
        // a text is picked again.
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

        textSetButton.setVisibility(View.GONE);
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
        // After a user release, the playhead snaps into the text under pos. A programmatic call
        // keeps the playhead and only picks the text at the player's time.
        if (from_usr) {
            this.currentText = findTextForRenderTime(pos);
            if (this.currentText != null) {
                // The second-based times are refreshed from the ms fields, which the timeline
                // edits.
                this.currentText.startTime = (float) this.currentText.gVideoStartTime / 1000.0F;
                this.currentText.endTime = (float) this.currentText.gVideoEndTime / 1000.0F;

                float renderTimeMs;
                // The playhead goes 1 ms before the end when pos is in the text's later half, and
                // 1 ms after the start otherwise. Example: a text from 2 s to 6 s with pos 4.5 s
                // lands at 5.999 s.
                if (pos >= (this.currentText.startTime + this.currentText.endTime) / 2.0F) {
                    renderTimeMs = this.currentText.endTime - 0.001F;
                } else {
                    renderTimeMs = this.currentText.startTime + 0.001F;
                }

                ConfigTextActivity.this.seekToTime(renderTimeMs);
                this.timelineView.seekTo((int) (renderTimeMs * 1000.0F), false);
                this.currentTimeView.setText(SystemUtility.getTimeMinSecFormt((int) (renderTimeMs * 1000.0F)));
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

            // A text without a stored matrix gets a new puzzle token. Otherwise the existing token
            // is fitted to the current view.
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
            msg.what = MSG_REFRESH;
            handler.sendMessage(msg);

            mediaDatabase.updateTextSort(this.currentText);
        }

        // Called again outside the null check, so the buttons hide when no text is under the
        // playhead.
        showTextControls(this.currentText);

        // 200 ms later, the three sound services are resynced to the player's position in ms and
        // the player's seeking flag is cleared.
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
     * Normally a plain lookup at pos in ms. When isFollowingTimeline is set, it is cleared and the
     * text at the cursor is taken. If renderTime sits exactly on that text's end, the render time
     * moves 1 ms forward, or 1 ms back at the very end. Example: an end of 4.0 s on a 10 s
     * timeline moves the render time to 4.001 s, and the text found there is returned.
     */
    private TextEntity findTextForRenderTime(float pos) {
        LogUtil2.logInfo("ConfigTextActivity", "====>findTextEntityForRenderTime");
        TextEntity textEntity;
        if (this.isFollowingTimeline) {
            this.isFollowingTimeline = false;
            textEntity = this.timelineView.selectTextAtCursor(true);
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
        // While a start or end handle is dragged, the token range follows the ms fields and the
        // playhead follows the handle. The seconds fields are set 1 s beyond the handle (start −
        // 1, end + 1), and onEntityReleased writes the exact values back. Example: an end handle
        // at 5000 ms gives endTime 6.0 s and a seek to 5.0 s.
        float renderTime;
        if (which == 0) {
            if (this.selectedToken != null) {
                this.selectedToken.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
            }
            textEntity.startTime = (float) textEntity.gVideoStartTime / 1000.0F - 1.0F;
            renderTime = (float) textEntity.gVideoStartTime / 1000.0F;
            this.currentTimeView.setText(SystemUtility.getTimeMinSecFormt(textEntity.gVideoStartTime));
        } else {
            if (this.selectedToken != null) {
                this.selectedToken.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
            }
            textEntity.endTime = (float) textEntity.gVideoEndTime / 1000.0F + 1.0F;
            renderTime = (float) textEntity.gVideoEndTime / 1000.0F;
            this.currentTimeView.setText(SystemUtility.getTimeMinSecFormt(textEntity.gVideoEndTime));
            // An end at or past the total is seeked to 1 ms before the total.
            if (renderTime >= this.totalDuration) {
                renderTime = this.totalDuration - 0.001F;
            }
        }
        ConfigTextActivity.isPlaybackSeeking = true;

        Message msg = new Message();
        msg.obj = textEntity.effectMode;
        msg.what = MSG_REFRESH;
        ConfigTextActivity.this.seekToTime(renderTime);
    }

    // listener of timeline, called when user releases the thumb
    @Override
    public void onEntityReleased(int which, TextEntity textEntity) {

        if (this.mediaPlayer != null) {
            float renderTime;
            // Start handle: after the seek, if the clip there is a video, the start is recomputed
            // from the decoder's real position plus the clip's offset in whole seconds. Example: a
            // clip at 4.0 s trimmed from 1.0 s with the decoder at 1500 ms gives 4500 ms. It is
            // pulled to 500 ms before the end if it reached the end, and to 0 if it is within 20
            // ms.
            if (which == 0) {
                int clipIndex = ConfigTextActivity.this.seekToTime((float) textEntity.gVideoStartTime / 1000.0F);
                ClipRenderInfo renderInfo = this.clipManager.getRenderInfo(clipIndex);

                if (renderInfo != null && renderInfo.type == MediaType.Video) {
                    int curPlayingTime = MediaPin.getVideoPosition();
                    int ms = (int) (renderInfo.gVideoClipStartTime - renderInfo.trimStartTime);

                    LogUtil2.logInfo("Text", "ConfigTextActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " render_time:" + this.mediaPlayer.getRenderTime() * 1000.0F);
                    int render_time = ms * 1000 + curPlayingTime;

                    LogUtil2.logInfo("Text", "ConfigTextActivity onTouchThumbUp render_time:" + render_time);

                    if (render_time >= textEntity.gVideoEndTime) {
                        render_time = textEntity.gVideoEndTime - 500;
                    }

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
                // End handle: a text with a drag path cannot end later than 100 ms before the
                // timeline end. Example: on a 20 s timeline, an end of 19950 ms becomes 19900 ms.
                if (textEntity.moveDragList.size() > 0 && this.clipManager != null && textEntity.gVideoEndTime >= this.clipManager.getTimeline().getTotalDurationSeconds() * 1000.0F - 100.0F) {
                    textEntity.gVideoEndTime = (int) (this.clipManager.getTimeline().getTotalDurationSeconds() * 1000.0F - 100.0F);
                }

                if (this.selectedToken != null) {
                    this.selectedToken.setTimeRange(textEntity.gVideoStartTime, textEntity.gVideoEndTime);
                }

                textEntity.endTime = (float) textEntity.gVideoEndTime / 1000.0F;
                this.puzzleView.getTokenList().selectToken(0, textEntity.TextId);
                // The playhead goes 1 ms before the end so the text stays inside its range.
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

            // 50 ms later, the overlay is drawn only if the player's time falls in the token's
            // range, start inclusive and end exclusive.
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
            msg.what = MSG_REFRESH;
            handler.sendMessage(msg);
        }
    }

    /**
     * true enters editing: the overlay shows, everything pauses and the text under the cursor is
     * selected. false returns to preview: the overlay and buttons hide, the sound services are
     * rebound or restarted, play starts, any selected index is cleared and the timeline is told
     * that playback began.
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
            textSetButton.setVisibility(View.GONE);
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
                        // When saving, images still used by an effect text are kept. When
                        // discarding, every path written in this session is deleted.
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

        // Discarding swaps in the deep copy taken in onCreate, which drops every text edit made
        // here.
        if (!savedata) {
            mediaDatabase.setTextList(textEntities);
        }

        // The head clip goes back to index 0 and the tail to the end, which restores the list
        // trimmed in onCreate.
        if (null != this.headClip) {
            mediaDatabase.getClipArray().add(0, headClip);
        }
        if (null != this.appendClip) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), appendClip);
        }

        if (mediaPlayer != null) {
            mediaPlayer.stopVideo();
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

        // Result code 8, with isConfigTextEditor telling the editor whether the texts were saved.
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
        // The service is bound, not started. Its connection finishes the setup when the binder
        // arrives.
        if (audioClipService != null) {
            audioClipService.startPlay();
            audioClipService.setPlayer(mediaPlayer);
        } else {
            Intent intent = new Intent(activityContext, AudioClipService.class);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Same pattern as the audio service: a bound service restarts with the current player, and an
     * unbound one is bound.
     */
    private synchronized void bindVoiceService() {
        if (null != voiceClipService) {
            voiceClipService.startPlay();
            voiceClipService.setPlayer(mediaPlayer);
        } else {
            Intent intent = new Intent(activityContext, VoiceClipService.class);
            bindService(intent, voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindFxService() {
        if (null != fxSoundService) {
            fxSoundService.startPlay();
            fxSoundService.setPlayer(mediaPlayer);
        } else {
            Intent intent = new Intent(this, FxSoundService.class);
            bindService(intent, fxConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Playback stops before unbinding, and the field is nulled so the next bind creates a new
     * binding. Exceptions from unbindService are caught and printed.
     */
    private synchronized void unbindAudioService() {
        try {
            if (audioClipService != null) {
                audioClipService.stopPlayback();
                unbindService(audioConnection);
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
     * Acts only while paused and when pendingMode is not 0. The render time moves to ms / 1000,
     * and for a video clip the decoder seeks to the trimmed source position. A request for exactly
     * the total duration moves back 1 ms. Example: with a 10000 ms total, a request of 10000 ms
     * renders 9.999 s.
     */
    private void seekToPosition(int ms) {
        if (!this.mediaPlayer.isPlaying()) {
            if (this.pendingMode != 0) {
                if (ms == this.pendingMode) {
                    ms--;
                }

                float seek_time = ms / 1000.0F;

                this.mediaPlayer.setRenderTime(seek_time);
                ArrayList<ClipRenderInfo> list = this.clipManager.getTimeline().getClipRenderInfos();
                if (list != null) {
                    int clipIndex = this.clipManager.getClipIndexByTime(seek_time);
                    ClipRenderInfo render_info = list.get(clipIndex);
                    if (render_info.type == MediaType.Video) {
                        // clipStartTimeStamp: relative time in clips
                        float clipStartTimeStamp = seek_time - render_info.gVideoClipStartTime;
                        // videoSeekTimestamp: position from the video head
                        float videoSeekTimestamp = render_info.trimStartTime + clipStartTimeStamp;
                        // A negative position, meaning a time before the trim start, is not sent
                        // to the decoder.
                        if (videoSeekTimestamp >= 0.0F) {
                            mediaPlayer.seekVideo((int) (videoSeekTimestamp * 1000.0F));
                        }
                    }
                }
            }
        }
    }

    /**
     * A non-null text makes the style and duration buttons visible and sets the text's fade flag.
     * The precise-time tip is scheduled unless a text was just added through the add dialog
     * (isFontChanged). Null hides the buttons. In both cases the add button is enabled.
     */
    private void showTextControls(TextEntity textEntity) {
        if (textEntity != null) {
            textEntity.subtitleIsFadeShow = 1;
            this.textSetButton.setVisibility(View.VISIBLE);
            this.applyButton.setVisibility(View.VISIBLE);
            if (!this.isFontChanged) {
                this.showPreciseTimeTip();
            }
        } else {
            this.textSetButton.setVisibility(View.GONE);
            this.applyButton.setVisibility(View.GONE);
        }
        if (!this.addTextButton.isEnabled()) {
            this.addTextButton.setEnabled(true);
        }
    }

    private void rebuildPlayer() {

        // For the GIF editors, the preview size is recomputed from the clips. computeVideoSize
        // returns {type, width, height}.
        if ((this.editorType != null && this.editorType.equalsIgnoreCase("gif_photo_activity")) ||
                (this.editorType != null && this.editorType.equalsIgnoreCase("gif_video_activity"))) {
            int[] render_size = this.computeVideoSize();
            int view_width = render_size[0];
            ConfigTextActivity.glWidth = render_size[1];
            ConfigTextActivity.glHeight = render_size[2];
            glViewWidth = glWidth;
            glViewHeight = glHeight;
        }

        // An old player is detached and released, and the effect state is reset, before a new one
        // is made with PlaybackHandler as its event handler.
        if (null != this.mediaPlayer) {
            this.containerLayout.removeView(this.mediaPlayer.getView());
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        EffectConfig.resetState();

        this.clipManager = null;
        this.mediaPlayer = new PreviewPlayer(this, handler);

        RelativeLayout.LayoutParams player_params = new RelativeLayout.LayoutParams(glWidth, glHeight);
        mediaPlayer.getView().setLayoutParams(player_params);

        EffectConfig.setViewSize(ConfigTextActivity.glWidth, ConfigTextActivity.glHeight);

        this.mediaPlayer.getView().setVisibility(View.VISIBLE);

        containerLayout.removeAllViews();
        containerLayout.addView(this.mediaPlayer.getView());
        containerLayout.setVisibility(View.VISIBLE);

        this.puzzleView.setVisibility(View.VISIBLE);
        this.previewFrame.setLayoutParams(new FrameLayout.LayoutParams(ConfigTextActivity.glWidth, ConfigTextActivity.glHeight, Gravity.CENTER));

        // The player starts at renderTime with a clip range from editorClipIndex to the next
        // index, and the new ClipManager links the player and the handler. MSG_RESTORE_FOCUS then
        // loads the database into it.
        if (this.clipManager == null) {
            this.mediaPlayer.setRenderTime(this.renderTime);
            this.mediaPlayer.setClipRange(this.editorClipIndex, this.editorClipIndex + 1);
            this.clipManager = new ClipManager(this, this.mediaPlayer, this.handler);

            Message msg = new Message();
            msg.what = MSG_RESTORE_FOCUS;
            this.handler.sendMessage(msg);

            // Posted so it runs after the focus message. The timeline receives the database and
            // total ms, the duration label is set, and delete is enabled.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ConfigTextActivity.this.clipManager.getTimeline() != null) {
                        ConfigTextActivity.this.totalDuration = ConfigTextActivity.this.clipManager.getTimeline().getTotalDurationSeconds();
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

        this.hasWindowFocus = hasFocus;
        // First focus only: the sizes are stored in cellIndex and offsetY for computeVideoSize,
        // the text at the start time is preselected, and the player is built. A posted step then
        // seeks the video, moves the timeline and loads the texts.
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
                    MediaClip mediaClip = ConfigTextActivity.this.mediaDatabase.getClip(ConfigTextActivity.this.editorClipIndex);
                    if (mediaClip != null && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                        // For a video clip, the decoder seek is the trim start plus (renderTime −
                        // clip start) in ms. Example: trim 1000 ms, clip start 4.0 s and render
                        // 5.5 s give 2500 ms.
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
     * Sets the render time and, for a video clip, seeks the decoder in the same way as the
     * first-focus step. Returns the clip index under time, or 0 when there is no player.
     */
    private int seekToTime(float time) {
        int index = 0;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setRenderTime(time);

            index = this.clipManager.getClipIndexByTime(time);
            MediaClip mediaClip = this.mediaDatabase.getClip(index);
            if (mediaClip != null && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                float start_time = this.clipManager.getClipStartTime(index);
                LogUtil2.logInfo("seekVideo", "renderTime:" + time + "  previewStatus:" + this.cellInitialized);
                this.mediaPlayer.seekVideo(mediaClip.getTrimStartTime() + (int) ((time - start_time) * 1000.0F));
            }
        }
        return index;
    }

    /**
     * Creates a token for a text that has no matrix yet, posted to the handler. The Thread object
     * is only used as a Runnable and is never started. When the token lays out its cell,
     * onInitCell copies its matrix and center into the text and sends MSG_REFRESH.
     */
    private void initPuzzleToken() {
        this.handler.post(new Thread() {
            @Override
            public void run() {
                // A new 9-value array receives the token's 3×3 matrix in onInitCell.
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

                // The token's highlight lines are stored on the text.
                currentText.hightLines = token.highlightLines;
                token.setTextSize(currentText.size);
                token.setTextColor(currentText.color);
                token.setFont(null, currentText.font_type);
                token.setTimeRange((int) (currentText.startTime * 1000.0F), (int) (currentText.endTime * 1000.0F));
                puzzleView.setVisibility(View.VISIBLE);
                token.setSelected(false);
                token.setTokenId(currentText.TextId);
                token.setOnInitCellListener(new PuzzleToken.OnInitCellListener() {
                    @Override
                    public void onInitCell(float[] values, Matrix m) {
                        if (currentText != null) {
                            token.setOffset(currentText.offset_x, currentText.offset_y);
                            // If a temporary center was applied before layout, the cell moves once
                            // to the text's stored offset when they differ.
                            if (centerPending && ((int) (token.getCenter().y) != currentText.offset_y)) {
                                centerPending = false;
                                LogUtil2.logDebug("xxw2", "OnInitCell centerY:" + token.getCenter().y + "  | textPosY:" + currentText.offset_y);

                                puzzleView.setCellCenter((float) ((int) currentText.offset_x), (float) ((int) currentText.offset_y));
                            }

                            token.getMatrix().getValues(currentText.matrix_value);

                            PointF pointF = token.getCenter();
                            currentText.offset_x = pointF.x;
                            currentText.offset_y = pointF.y;

                            Message msg = new Message();
                            msg.obj = currentText.effectMode;
                            msg.what = MSG_REFRESH;
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
        });
    }


	private Button optionsButton;

	/**
	 * Paths in the same order as the effect list built by buildFontAndEffectList. Adapter
	 * positions are found with indexOf on it.
	 */
	ArrayList<String> materialPaths;

	/**
	 * Style values used by the next insertText call. copyTextValues fills them from a text, and
	 * they are also filled before a text is deleted and rebuilt.
	 */
	private boolean boldStyle;
	private boolean isItalicOn;
	private boolean isSkew;
	private int alphaValue;
	private int colorValue;
	/**
	 * Alignment passed to addText. It is 0 when the text's alignment still equals its initial
	 * alignment.
	 */
	private int gravityY;
	private float anchorX; // Current edit start time
	private float anchorY; // Current edit end time

	private void loadTextEntities() {
		// Both center coordinates at 0 means the puzzle view has not laid out yet. The static
		// temporary center is used, and centerPending lets the first cell callback correct it.
		if(puzzleView.centerX == 0 && puzzleView.centerY == 0) {
			LogUtil2.logDebug("xxw2", "initTextFreePuzzleView centerX:" + puzzleView.centerX+ "  | centerY:" + puzzleView.centerY);
			LogUtil2.logDebug("xxw2", "initTextFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
			puzzleView.setCellCenter(FreePuzzleView.centerTmpX,FreePuzzleView.centerTmpY);
			centerPending = true;
		}
		// Only texts with a stored matrix get tokens here. A text without one gets its token
		// through initPuzzleToken if it becomes current.
		if (mediaDatabase.getTextList().size() > 0) {
			FxConfig.sAllowFlag = true;

			puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
			for (final TextEntity entity : mediaDatabase.getTextList()) {
				if (entity.matrix_value != null) {
					// A text whose border origin is not zero is remeasured and given the border
					// {0, 0, w, h}.
					if(entity.border[0] != 0 || entity.border[1] != 0) {
						int[] border = TextMeasurer.measure(entity.title, maxWidth, entity.font_type);
						entity.setBorder(new int[] { 0, 0, border[0], border[1] });
					}

					final PuzzleToken token = puzzleView.addTextToken(entity.title, entity.border, 0, entity.effectMode, entity.offset_x, entity.offset_y);
					puzzleView.setOnTokenDeleteListener(new FreePuzzleView.OnTokenDeleteListener() {
						@Override
						public void onTokenDelete(PuzzleToken token) {
							confirmDeleteText(token);
						}
					});
					token.setTokenId(entity.TextId);

					token.setTimeRange((int) (entity.startTime * 1000), (int) (entity.endTime * 1000));
					token.setOnMatrixChangeListener(new PuzzleToken.OnMatrixChangeListener() {

						@Override
						public void onMatrixChanged(float[] matrixValues, Matrix matrix) {
						}
					});

					puzzleView.setResetLayout(false);
					puzzleView.setBorder(entity.border);

					token.setActive(false);
					token.setTextSize(entity.freeTextSize);
					token.setTextColor(entity.color);
					token.setFont(null, entity.font_type);

					token.setTimeRange((int) (entity.startTime * 1000),(int) (entity.endTime * 1000));

					// A saved initial rotation is kept, and automatic rotation is turned off for
					// the token.
					if(entity.rotate_init != 0) {
						token.initRotation = entity.rotate_init;
						token.autoRotate = false;
					}
					Matrix matrix = new Matrix();
					matrix.setValues(entity.matrix_value);
					token.setMatrix(matrix);
					// copyTextValues runs for each text whose sort is above -1, so the last such
					// text in the list sets the style for new texts until the current text
					// overrides it below.
					if(entity.sort>-1) {
						copyTextValues(entity);
					}
				}
			}

			// Once the tokens exist, the text at the playhead becomes current. A text without a
			// matrix gets a token now. Otherwise its token is selected and, 250 ms later, fitted
			// to the current view.
			final float playTime = mediaPlayer.getRenderTime();
			currentText = findTextForRenderTime(playTime);
			if (currentText != null) {
				currentText.subtitleIsFadeShow = 1;
				isTextEditing = true;
                if(currentText.matrix_value == null) {
                    puzzleView.setIsDrawShow(true);
                    initPuzzleToken();
                } else {
                    puzzleView.getTokenList().selectToken(0,currentText.TextId);
                    handler.postDelayed(new Thread() {
                        public void run() {
                            puzzleView.setVisibility(View.VISIBLE);
                            puzzleView.setIsDrawShow(true);

                            boolean isRotation = false;
                            // A view size that differs from the one saved with the text is treated
                            // as a rotation. For effectMode 1 it triggers MSG_REFRESH and a seek
                            // back to the captured play time 500 ms later.
                            if ((currentText.textModifyViewWidth != glViewWidth || currentText.textModifyViewHeight != glViewHeight)) {
                                isRotation = true;
                            }
                            if (isRotation && currentText.effectMode == 1) {
                                Message message = new Message();
                                message.obj = currentText.effectMode;
                                message.what = MSG_REFRESH;
                                handler.sendMessage(message);
                            }
                            if(currentText.textModifyViewWidth != glViewWidth
                                    || currentText.textModifyViewHeight != glViewHeight) {
                                applyCellMatrix(false);
                            }
                            applyCellMatrix(false);
                            if (isRotation && currentText.effectMode == 1) {
                                handler.postDelayed(new Thread() {
                                    public void run() {
                                        onSeek(false, playTime);
                                    }
                                }, 500);
                            }
                        }
                    }, 250);
                }

				// The current text's style becomes the default for the next added text.
				copyTextValues(currentText);
			}
		}
		showTextControls(currentText);

	}
	/**
	 * Places tokens for the playhead time. Other visible texts that have a drag path get their
	 * token centered at the path position. Then the current text's token is centered at its path
	 * or static offset. Both are scaled from the size the text was saved at to the current view.
	 * If anything moved and the view size differs, the text's size and scale are multiplied by the
	 * factor. seek=true also sends MSG_REFRESH.
	 */
	private void applyCellMatrix(boolean seek) {
		PuzzleToken token = puzzleView.getTokenList().getSelectedToken();
		if (token == null || currentText == null) {
			return;
		}

		// A saved view size of 0 counts as the current size, which gives a factor of 1.
		float modifyWidth = currentText.textModifyViewWidth == 0 ? glViewWidth : currentText.textModifyViewWidth;
		float modifyHeight = currentText.textModifyViewHeight == 0 ? glViewHeight : currentText.textModifyViewHeight;

		// The smaller of the two axis ratios keeps the aspect. Example: saved at 720×720 and shown
		// at 1080×1440, min(1.5, 2.0) = 1.5.
		float scaleTmp = Math.min(glViewWidth / modifyWidth, glViewHeight / modifyHeight);

		float playTime = mediaPlayer.getRenderTime();
		for (TextEntity entity : mediaDatabase.getTextList()) {
			entity.subtitleIsFadeShow = 0;
			// Texts without a path keep their token where it is. Only texts that move over time
			// need recentering for the current time.
			if (entity.id == currentText.id || entity.moveDragList.size() == 0) {
				continue;
			}
			if (playTime >= entity.startTime && playTime < entity.endTime) {
				puzzleView.getTokenList().selectToken(0, entity.TextId);
				float offsetX = entity.offset_x;
				float offsetY = entity.offset_y;
				if(entity.moveDragList.size()>0) {
					FxMoveDragEntity moveDragEntity = getMoveDragAt(entity, playTime);
					if (moveDragEntity != null) {
						offsetX = moveDragEntity.posX;
						offsetY = moveDragEntity.posY;
					}
				}

				// Offsets scale per axis. Example: x = 360 saved at width 720 becomes 540 at width
				// 1080.
				offsetX = offsetX * glViewWidth / modifyWidth;
				offsetY = offsetY * glViewHeight / modifyHeight;

				PointF dst = token.getCenter();
				if ((int) dst.x != (int) offsetX || (int) dst.y != (int) offsetY) {
					puzzleView.setCellCenter(offsetX, offsetY);
				}
			}
		}

		currentText.subtitleIsFadeShow = 1;
		puzzleView.getTokenList().selectToken(0, currentText.TextId);
		float txtOffsetX = currentText.offset_x;
		float txtOffsetY = currentText.offset_y;
		boolean needReset = false;

		FxMoveDragEntity moveDragEntity = null;
		if(currentText.moveDragList.size()>0) {
			moveDragEntity = getMoveDragAt(currentText, playTime);
			if (moveDragEntity != null) {
				txtOffsetX = moveDragEntity.posX;
				txtOffsetY = moveDragEntity.posY;
			}
		}

		txtOffsetX = txtOffsetX * glViewWidth / modifyWidth;
		txtOffsetY = txtOffsetY * glViewHeight / modifyHeight;

		PointF p = token.getCenter();
		if ((int) p.x != (int) txtOffsetX || (int) p.y != (int) txtOffsetY) {
			puzzleView.setCellCenter(txtOffsetX, txtOffsetY);
			needReset = true;
		}

		if (scaleTmp != 1.0f) {
			puzzleView.scaleCell(scaleTmp,scaleTmp, 0.0f);
			needReset = true;
		}

		// Size and subtitleScale are multiplied once per change of view size, and then the saved
		// view size is updated, so a repeated call at the same size does not rescale again.
		if(needReset) {
			if(currentText.textModifyViewWidth != glViewWidth || currentText.textModifyViewHeight != glViewHeight) {
				currentText.size = currentText.size * scaleTmp;
				if(currentText.effectMode == 1) {
					currentText.subtitleScale = currentText.subtitleScale * scaleTmp;
				}
				currentText.textModifyViewWidth = glViewWidth;
				currentText.textModifyViewHeight = glViewHeight;
			}
			// A text on a path keeps its matrix. Only a static text stores the token's matrix.
			if(moveDragEntity==null) {
				Matrix m = token.getMatrix();
				m.getValues(currentText.matrix_value);
			}

		}
		if (seek) {
			LogUtil2.logInfo("SubtitleByStyle", "setFreeCellMatrix() findText.subtitleIsFadeShow:" + currentText.subtitleIsFadeShow);
			Message message = new Message();
			message.obj = currentText.effectMode;
			message.what = MSG_REFRESH;
			handler.sendMessage(message);
		}
	}
	/**
	 * Before the first segment's start, returns the first segment. At or after the last segment's
	 * end, returns the last. Otherwise returns the first segment whose range, from the previous
	 * end to its own end, holds time. Example: segments ending at 1, 2 and 3 s with the first
	 * starting at 0 return the second for 1.5 s. Returns null for a null entity or no segments.
	 */
	private FxMoveDragEntity getMoveDragAt(TextEntity entity, float time) {
		if (entity != null) {
			int size = entity.moveDragList.size();
			if (size > 0) {
				FxMoveDragEntity firstData = entity.moveDragList.get(0);
				FxMoveDragEntity lastData = entity.moveDragList.get(size - 1);

				if (time <= firstData.startTime) {
					return firstData;
				}

				float lastEndTime = firstData.startTime;
				if (time >= lastData.endTime) {
					return lastData;
				} else {
					for (int index = 0; index < size; ++index) {
						FxMoveDragEntity data = entity.moveDragList.get(index);
						if (time >= lastEndTime && time < data.endTime) {
							return data;
						}
						lastEndTime = data.endTime;
					}
				}
			}
		}
		return null;
	}
	/**
	 * Creates a text and its token. With mode true and a selected effect, it clones the text with
	 * id selectedIndex under new ids and the given title. Otherwise addText builds a new text,
	 * with the u3dPath effect (or the selected effect in mode true) applied and its position set
	 * by initial gravity. Times come from anchorX and anchorY, and position from dragStart.
	 * Returns false only when addText fails.
	 */
	private boolean insertText(final boolean mode, int u3dId, String u3dPath, String title) {
		copyTextValues(currentText);
		// An unset position (0, 0) means the center of the view. Any other position is clamped
		// into [0, width] × [0, height].
		if (dragStartX == 0 && dragStartY == 0) {
			dragStartX = glViewWidth / 2;
			dragStartY = glViewHeight / 2;
		}else{
			if(dragStartX < 0) {
				dragStartX = 0;
			}
			if(dragStartY < 0) {
				dragStartY = 0;
			}
			if(dragStartX > glViewWidth) {
				dragStartX = glViewWidth;
			}
			if(dragStartY > glViewHeight) {
				dragStartY = glViewHeight;
			}
		}
		// currentText is cleared before the branch. In mode true, the condition assigns it from
		// the timeline.
		currentText = null;
		puzzleView.setVisibility(View.VISIBLE);
		puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
		isTextEditing = false;
		puzzleView.setIsDrawShow(true);
		if (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080) {
			if (textSize == maxWidth  && title != null && title.getBytes().length <= 10) {
				textSize = 100;
			}
		}

		if (mode && !TextUtils.isEmpty(selectedFontName)
				&& (currentText = timelineView.findTextById(selectedIndex)) != null) {
				// The deep copy keeps the clone separate from the source text. It takes the next
				// textCount as its ids and the next textSort as its order.
				currentText = (TextEntity) SerializeUtil.deepCopy(currentText);
				currentText.TextId = mediaDatabase.textCount;
				currentText.sort = mediaDatabase.textSort;
				currentText.id = String.valueOf(mediaDatabase.textCount);
				currentText.title = title;
				currentText.startTime = anchorX;
				currentText.endTime = anchorY;
				// If the style has its own duration, the end is recomputed: the whole timeline
				// when that duration is at least the total, otherwise start + duration clamped to
				// the total. Example: a 10 s total, a 9 s start and a 3 s duration end at 10 s.
				if(currentText.subtitleDuration != currentText.endTime-currentText.startTime) {
					if(totalDuration<=currentText.subtitleDuration){
						anchorY = totalDuration;
					} else {
						anchorY = anchorX + currentText.subtitleDuration;
						if( anchorY> totalDuration){
							anchorY = totalDuration;
						}
					}
					currentText.endTime = anchorY;
				}
				// The effect text's image is rendered for the view width, and its path is kept for
				// cleanup on exit.
				SubtitleWriter.writeSubtitle(currentText, glViewWidth);

				subtitlePaths.add(currentText.subtitleTextPath);
				currentText.subtitleIsFadeShow = 1;

				mediaDatabase.textCount++;
				mediaDatabase.textSort++;

				mediaDatabase.getTextList().add(currentText);
				mediaDatabase.updateText(currentText);

				final PuzzleToken token = puzzleView.addTextToken(currentText.title, currentText.border, 0, currentText.effectMode, currentText.offset_x,currentText.offset_y);
				puzzleView.setOnTokenDeleteListener(new FreePuzzleView.OnTokenDeleteListener() {
					@Override
					public void onTokenDelete(PuzzleToken token) {
						confirmDeleteText(token);
					}
				});

				token.setTokenId(currentText.TextId);
				token.setTimeRange((int) (currentText.startTime * 1000),(int) (currentText.endTime * 1000));
				puzzleView.setBorder(currentText.border);

				token.setActive(false);
				token.setTextSize(currentText.freeTextSize);
				token.setTextColor(currentText.color);
				token.setFont(null, currentText.font_type);

				token.setTimeRange((int) (currentText.startTime * 1000),(int) (currentText.endTime * 1000));

				if(currentText.rotate_init != 0) {
					token.initRotation = currentText.rotate_init;
					token.autoRotate = false;
				}
				Matrix matrix = new Matrix();
				matrix.setValues(currentText.matrix_value);
				token.setMatrix(matrix);

				token.setOnMatrixChangeListener(new PuzzleToken.OnMatrixChangeListener() {
					@Override
					public void onMatrixChanged(float[] matrixValues, Matrix matrix) {

						Message message = new Message();
						message.obj = currentText.effectMode;
						message.what = MSG_REFRESH;
						handler.sendMessage(message);

						LogUtil2.logInfo("xxw", "cur myView.getRenderTime() : " + mediaPlayer.getRenderTime());
						copyTextValues(currentText);

					}
				});

				// The effect list's highlight follows the cloned effect path.
				if(fontAdapter2 != null && materialPaths != null && materialPaths.size() > 0) {
					fontAdapter2.setSelectedPosition(materialPaths.indexOf(currentText.subtitleU3dPath));
				}
		} else {
			// isAddStyle selects effect mode 1 when a path is given or cloned, and plain mode 0
			// otherwise.
			boolean isAddStyle = false;
			String path = "";
			if(!TextUtils.isEmpty(u3dPath)) {
				isAddStyle = true;
				path = u3dPath;
			} else if (mode && !TextUtils.isEmpty(selectedFontName)) {
				isAddStyle = true;
				path = selectedFontName;

				if(fontAdapter2 != null && materialPaths != null && materialPaths.size() > 0) {
					fontAdapter2.setSelectedPosition(materialPaths.indexOf(selectedFontName));
				}
			}

			// addText returns null when it refuses the text, and the user then gets the info
			// toast.
			currentText = this.mediaDatabase.addText(isAddStyle ? 1 : 0, title, textSize, this.colorValue, dragStartX, dragStartY, 0.0f,anchorX, anchorY, defaultStyle, mediaPlayer.getView().getX(), mediaPlayer.getView().getY(), glViewWidth, glViewHeight, boldStyle, isSkew, isItalicOn, alphaValue, gravityY);

			if (currentText == null) {
				TimedToast.showResourceAt(com.bellalio.videoeditor.videomaker.videoshow.R.string.editor_text_info2, -1, 0);
				return false;
			}

			if (isAddStyle) {
				currentText.subtitleU3dPath = path;
				currentText.subtitleU3dId = u3dId;
				// After EffectConfig.apply runs for this view size, the text's subtitleDuration,
				// initial gravity and cell size decide its timing and placement below.
				EffectConfig.apply(currentText, glViewWidth, glViewHeight);

				subtitlePaths.add(currentText.subtitleTextPath);

				if(currentText.subtitleDuration != anchorY - anchorX) {
					if(totalDuration<=currentText.subtitleDuration){
						anchorY = totalDuration;
					} else {
						anchorY = anchorX + currentText.subtitleDuration;
						if( anchorY> totalDuration){
							anchorY = totalDuration;
						}
					}
					currentText.endTime = anchorY;
				}

				currentText.subtitleIsFadeShow = 0;

				// Gravity 1–9 reads left to right, then top to bottom. The offset is the cell
				// center, so the cell's edge touches the view edge. Example: gravity 9 with a
				// 200×80 cell in a 1080×1080 view gives (980, 1040). It applies when mode is true
				// or subtitleInitIsGravity is 1.
				if(mode || currentText.subtitleInitIsGravity == 1) {
					switch (currentText.subtitleInitGravity) {
						// Left top
						case 1:
							currentText.offset_x = currentText.cellWidth / 2.0f;
							currentText.offset_y = currentText.cellHeight / 2.0f;
							break;
						// Top
						case 2:
							currentText.offset_x = glViewWidth / 2.0f;
							currentText.offset_y = currentText.cellHeight / 2.0f;
							break;
						// Right top
						case 3:
							currentText.offset_x = glViewWidth - currentText.cellWidth / 2.0f;
							currentText.offset_y = currentText.cellHeight / 2.0f;
							break;
						// Left
						case 4:
							currentText.offset_x = currentText.cellWidth / 2.0f;
							currentText.offset_y = glViewHeight / 2.0f;
							break;
						// Center
						case 5:
							currentText.offset_x = glViewWidth / 2.0f;
							currentText.offset_y = glViewHeight / 2.0f;
							break;
						// Right
						case 6:
							currentText.offset_x = glViewWidth - currentText.cellWidth / 2.0f;
							currentText.offset_y = glViewHeight / 2.0f;
							break;
						// Left bottom
						case 7:
							currentText.offset_x = currentText.cellWidth / 2.0f;
							currentText.offset_y = glViewHeight - currentText.cellHeight / 2.0f;
							break;
						// Bottom
						case 8:
							currentText.offset_x = glViewWidth / 2.0f;
							currentText.offset_y = glViewHeight - currentText.cellHeight / 2.0f;
							break;
						// Right bottom
						case 9:
							currentText.offset_x = glViewWidth - currentText.cellWidth / 2.0f;
							currentText.offset_y = glViewHeight - currentText.cellHeight / 2.0f;
							break;
						default:
							break;
					}
				}
			}

			// The token border is the measured text box, starting at 0,0.
			int[] border = new int[] { 0, 0, currentText.text_width, currentText.text_height };
			LogUtil2.logInfo("xxw", "findText.startTime : " + currentText.startTime + " | " + currentText.endTime
					+ " | findText.text_width:" + currentText.text_width + " | findText.text_height:" + currentText.text_height);
			LogUtil2.logInfo("xxw", "glViewWidth:" + glViewWidth + " | glViewHeight:" + glViewHeight);
			final PuzzleToken token = puzzleView.addTextToken(title, border, 0, isAddStyle ? 1 : 0, currentText.offset_x,currentText.offset_y);
			puzzleView.setOnTokenDeleteListener(new FreePuzzleView.OnTokenDeleteListener() {
				@Override
				public void onTokenDelete(final PuzzleToken token) {
					confirmDeleteText(token);
				}
			});
			currentText.hightLines = token.highlightLines;
			currentText.setBorder(border);

			// freeTextSize keeps the starting size, which loadTextEntities gives to tokens rebuilt
			// later.
			currentText.freeTextSize = currentText.size;
			token.setTextSize(currentText.size);
			token.setTextColor(currentText.color);
			token.setFont(null, currentText.font_type);
			puzzleView.refreshTokens();
			timelineView.isSeeking = false;

			// The ms fields are truncations of the anchors. Example: 1.2345 s gives 1234 ms.
			currentText.gVideoStartTime = (int) (anchorX * 1000);
			currentText.gVideoEndTime = (int) (anchorY * 1000);
			token.setTimeRange(currentText.gVideoStartTime,currentText.gVideoEndTime);
			token.setTokenId(currentText.TextId);
			token.setOnMatrixChangeListener(new PuzzleToken.OnMatrixChangeListener() {
				@Override
				public void onMatrixChanged(float[] matrixValues, Matrix matrix) {
					// On the matrix callback, after layout, the matrix and center are copied into
					// the text, the cell is marked initialized and MSG_REFRESH is sent.
					if(currentText != null) {
						cellReady = true;
						if(centerPending && (int) token.getCenter().y != currentText.offset_y){
							centerPending = false;
							LogUtil2.logDebug("xxw2", "OnInitCell centerY:" + token.getCenter().y+ "  | textPosY:" + currentText.offset_y);
							puzzleView.setCellCenter((int)currentText.offset_x,(int) currentText.offset_y);
						}
						Matrix m = token.getMatrix();
						m.getValues(currentText.matrix_value);
						PointF p = token.getCenter();
						currentText.offset_x = p.x;
						currentText.offset_y = p.y;

						// With at most one text, a new plain text added with mode false is brought
						// into view: 250 ms later the playhead jumps to its start unless it is
						// already inside the text.
						if (mediaDatabase.getTextList().size() <= 1) {
							FxConfig.sAllowFlag = true;

							if (!mode && currentText.effectMode != 1) {

								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if(mediaPlayer != null) {
											if (!(mediaPlayer.getRenderTime() >= currentText.startTime && mediaPlayer.getRenderTime() < currentText.endTime)) {
												seekToTime(currentText.startTime);
											}
										}

									}
								}, 250);
							}
						}
						cellInitialized = true;

						Message message = new Message();
						message.obj = currentText.effectMode;
						message.what = MSG_REFRESH;
						handler.sendMessage(message);

						LogUtil2.logInfo("xxw", "cur myView.getRenderTime() : " + mediaPlayer.getRenderTime());
						copyTextValues(currentText);

					}
				}
			});
		}

		// In the same case, if the timeline cursor is outside the new text's ms range, the player
		// and timeline go to its start at once.
		if(!mode && currentText.effectMode != 1) {
			if (timelineView.getMsecForTimeline() < currentText.gVideoStartTime || timelineView.getMsecForTimeline() >= currentText.gVideoEndTime) {
				seekToTime(anchorX);
				timelineView.setTimelineByMsec((int) (anchorX * 1000));
			}
		}

		// selectText fails when the timeline has no room. The text stays in the database, and a
		// toast reports the problem.
		if (timelineView.selectText(currentText)) {// Select the timeline
			showTextControls(currentText);
			if(currentText!=null && this.optionsButton!=null){
				showOptionsPopup(optionsButton);
			}

		} else {
			TimedToast.showResourceText(com.bellalio.videoeditor.videomaker.videoshow.R.string.timeline_not_space);
			MobclickAgent.onEvent(this, "CONFIG_TEXT_NO_SPACE_NEW_2", "textStartTime" + anchorX + "textEndTime" + anchorY);
		}

		return true;
	}

	/**
	 * New texts start at the playhead and last 2 s, cut at the total. Less than 0.5 s of room
	 * stops the add. Example: a 10 s total with the playhead at 9.7 s gives 9.7–10 s, which is 0.3
	 * s, so nothing is added.
	 */
	private void addTextAtPlayPosition(String title) {
		if (mediaPlayer == null || mediaDatabase == null) {
			return;
		}
		anchorX = mediaPlayer.getRenderTime();
		if(totalDuration==0) {
			totalDuration = mediaDatabase.getTotalDuration() / 1000.0f;
		}
		if(totalDuration<=2){
			anchorY = totalDuration;
		}
		else{
			anchorY = anchorX + 2.0f;
			if( anchorY> totalDuration){
				anchorY = totalDuration;
			}
		}
		LogUtil2.logInfo("FreeCell", " textStartTime=" + anchorX + " | textEndTime=" + anchorY);
		if (anchorY - anchorX < 0.5) {
			MobclickAgent.onEvent(this, "CONFIG_TEXT_NO_SPACE_NEW_1", "textStartTime:" + anchorX + " textEndTime:" + anchorY + " totalDuration:" + totalDuration + " listSize:" + mediaDatabase.getTextList().size() + " editorRenderTime:" + renderTime);
			TimedToast.showResourceText(com.bellalio.videoeditor.videomaker.videoshow.R.string.timeline_not_space);
			return;
		}

		// An empty text list means no token list exists yet, so it is created first.
		if (mediaDatabase.getTextList().size() == 0) {
			puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
		}
		if(puzzleView.centerX == 0 && puzzleView.centerY == 0) {
			LogUtil2.logDebug("xxw2", "addTextMethod centerX:" + puzzleView.centerX+ "  | centerY:" + puzzleView.centerY);
			LogUtil2.logDebug("xxw2", "addtextMethod centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
			puzzleView.setCellCenter(FreePuzzleView.centerTmpX,FreePuzzleView.centerTmpY);
			centerPending = true;
		}

		insertText(true,0,"",title);
	}

    public static boolean isFirstEnter = true;
    private Button confirmButton2;
    int songStartTime;
    int gNextClipStartTime;
    float seekTime;

    /**
	 * Show Add Text Dialog
	 */
    public void showAddTextDialog() {
		// OK with empty input shows a toast and enables the button again. The button is disabled
		// at the start of each press. After the first add in a run, the drag guide popup shows 300
		// ms later, guarded by isFirstShowDargFunction.
		Dialog dialog=DialogUtils.showEditTextDialog(activityContext, null, null);


        final Dialog tempdialog = dialog;
        final EditText editText = ((EditText) dialog.findViewById(R.id.dialog_edit));
        final Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                okBtn.setEnabled(false);

                String inputString = editText.getText().toString();
                if (inputString == null || inputString.equals("")) {
                    TimedToast.showResourceAt(R.string.editor_text_info2, -1, Toast.LENGTH_SHORT);
                    okBtn.setEnabled(true);
                } else {
                    isFontChanged=true;
                    tempdialog.dismiss();
                    addTextAtPlayPosition(inputString);

                    LogUtil2.logInfo("VideoEditorApplication.isFirstShowDargFunction", "VideoEditorApplication.isFirstShowDargFunction" + VideoEditorApplication.isFirstShowDargFunction);
                    if(!VideoEditorApplication.isFirstShowDargFunction){
                        VideoEditorApplication.isFirstShowDargFunction=true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showTextPopup();
                            }
                        },300);
                    }

                }
            }
        });
		 Button cancelBtn =(Button) dialog.findViewById(R.id.bt_dialog_cancel);
		 cancelBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }
	/**
	 * Show Edit Text Dialog
	 */
    public void showEditTextDialog() {
        // Edits the current text, or the one under the playhead. The dialog closes before the
        // input is checked, so an empty entry discards the edit with a toast. A new title is
        // applied only if it differs from the old one.
        if(currentText==null){
            currentText = timelineView.findTextAtTime(mediaPlayer.getRenderTime());
            if(currentText==null){
                return;
            }
        }
		Dialog dialog=DialogUtils.showEditTextDialog(activityContext, null, null);

        final Dialog tempdialog = dialog;
		final EditText editText = ((EditText) dialog.findViewById(R.id.dialog_edit));
        if(currentText.title==null)
            currentText.title="";
		editText.setText(currentText.title);
		editText.setSelection(currentText.title.length());

        final Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tempdialog.dismiss();
                if (mediaPlayer != null) {
                    String inputString = editText.getText().toString();
                    if (inputString == null || inputString.equals("")) {
                        TimedToast.showResourceAt(R.string.editor_text_info2, -1, Toast.LENGTH_SHORT);
                    } else {
                        if (currentText == null) {
                            currentText = timelineView.findTextAtTime(mediaPlayer.getRenderTime());
                            if (currentText == null) {
                                return;
                            }
                        }
                        if(!inputString.equals(currentText.title)) {
                            updateTextTitle(inputString);
                        }
                    }
                }
            }

        });
		Button cancelBtn =(Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancelBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}

	/**
	 * Rebuilds a text after a title or style change. An effect text gets a new image, and its box
	 * becomes subtitleWidth or subtitleHeight × subtitleScale, rounded, plus 1. Example: width 300
	 * at scale 0.5 gives 151. The old token is then replaced by a new one, which on layout is
	 * centered, set to scale 1 with the old rotation, and has its matrix and cell size stored.
	 */
	public void updateTextTitle(final String inputString) {
		if (currentText != null && mediaPlayer != null) {
			currentText.title = inputString;
			final float size = currentText.size;
            mediaDatabase.updateText(currentText);
            if(currentText.effectMode==1){
                SubtitleWriter.writeSubtitle(currentText,glWidth);
                subtitlePaths.add(currentText.subtitleTextPath);
                minTextSize = currentText.subtitleScale;
                currentText.text_width = Math.round(currentText.subtitleWidth * currentText.subtitleScale) + 1;
                currentText.text_height = Math.round(currentText.subtitleHeight * currentText.subtitleScale) + 1;
                currentText.subtitleIsFadeShow=1;
            }
            final int[] border = new int[]{0,0,currentText.text_width, currentText.text_height};
            currentText.setBorder(border);

                    if (puzzleView != null) {
                    if (puzzleView.getTokenList() != null) {
                        PuzzleToken oldToken = puzzleView.getTokenList().getSelectedToken();
                        float temp_rotate = 0;
                        // The old token's rotation is read only when the text carries a rest
                        // rotation.
                        if (currentText.rotate_rest != 0) {
                            if (oldToken != null)
                                temp_rotate = puzzleView.getTokenRotation(oldToken);
                        }
                        if (oldToken != null) {
                            puzzleView.getTokenList().removeToken(oldToken);
                        }
                        final PuzzleToken token = puzzleView.addTextToken(currentText.title, currentText.border, 0, currentText.effectMode, currentText.offset_x, currentText.offset_y);

                        puzzleView.setOnTokenDeleteListener(new FreePuzzleView.OnTokenDeleteListener() {

                            @Override
                            public void onTokenDelete(PuzzleToken mToken) {
                                confirmDeleteText(mToken);
                            }
                        });

                        token.setTimeRange((int) (currentText.startTime * 1000), (int) (currentText.endTime * 1000));

                        puzzleView.setResetLayout(false);

                        puzzleView.setBorder(currentText.border);
                        // Initializing mode lasts until the first matrix callback switches it off.
                        token.setInitializing(true);
                        token.setTextSize(size);
                        token.setTextColor(currentText.color);
                        token.setFont(null, currentText.font_type);
                        token.setTokenId(currentText.TextId);
                        final float rotate = temp_rotate;
                        token.setOnMatrixChangeListener(new PuzzleToken.OnMatrixChangeListener() {
                            @Override
                            public void onMatrixChanged(float[] mValues, Matrix t) {
                                if (currentText != null) {
                                    float f = puzzleView.getTokenInitRotation(token);
                                    currentText.rotate_init = f;

                                    float offsetX = currentText.offset_x;
                                    float offsetY = currentText.offset_y;
                                    float time = mediaPlayer.getRenderTime();
                                    if (currentText.moveDragList.size() > 0) {
                                        FxMoveDragEntity moveDragEntity = getMoveDragAt(currentText, time);
                                        if (moveDragEntity != null) {
                                            offsetX = moveDragEntity.posX;
                                            offsetY = moveDragEntity.posY;
                                        }
                                    }
                                    puzzleView.setCellCenter(offsetX, offsetY);
                                    puzzleView.setCellTransform(1, 1, rotate);
                                    currentText.scale_sx = 1;
                                    currentText.scale_sy = 1;
                                    token.getMatrix().getValues(currentText.matrix_value);
                                    PointF pointF = token.getCellSize();
                                    LogUtil2.logInfo("FreeCell", "cellW:" + pointF.x + "| cellH:" + pointF.y);
                                    currentText.cellWidth = pointF.x;
                                    currentText.cellHeight = pointF.y;
                                    // size holds the value from before the rebuild, so a restyle
                                    // does not change the text size.
                                    currentText.size = size;
                                    token.setInitializing(false);
                                    Message message = new Message();
                                    message.obj = currentText.effectMode;
                                    // The same MSG_REFRESH, with the effect mode as obj, is sent
                                    // after delete and after a time change.
                                    message.what = MSG_REFRESH;
                                    handler.sendMessage(message);
                                    copyTextValues(currentText);
                                }
                            }
                        });
                    }
                }
        }
    }

	/**
	 * Deletion runs on the handler after the user confirms, and only for tokens of type 0.
	 */
	public void confirmDeleteText(final PuzzleToken mToken) {
		DialogUtils.showTwoButtonDialog(activityContext, getString(R.string.delete_subtitle_tips), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {
					public void run() {
						switch(mToken.type){
						case 0:
							if (puzzleView != null) {
								deleteCurrentText(false, true);
							}
							break;
						}
					}
				});
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Delete Current Text Effect
	 * @param keepPuzzleToken false to remove the cell; true to keep it
	 * @param show whether to post the refresh message
	 */
	private void deleteCurrentText(boolean keepPuzzleToken,boolean show){
        // Removes the current text from the database and drops its token unless keepPuzzleToken is
        // true. The text under the playhead is then selected and fitted. MSG_REFRESH uses the
        // deleted text's mode, which was read before currentText was replaced.
        if (currentText != null && mediaPlayer != null) {
            int temp = currentText.effectMode;
            mediaDatabase.deleteText(currentText);
            currentText = null;
            cellReady = true;
            if (!keepPuzzleToken && puzzleView != null) {
                puzzleView.rotateAngle = 0;
                if (puzzleView != null) {
                    if (puzzleView.getTokenList() != null) {
                        PuzzleToken token = puzzleView.getTokenList().getSelectedToken();
                        if (token != null) {
                            puzzleView.getTokenList().removeToken(token);
                            puzzleView.setIsDrawShowAll(false);
                        }
                    }
                }
            }
            currentText = timelineView.findTextAtTime(mediaPlayer.getRenderTime());
            timelineView.setCurTextEntity(currentText);
            showTextControls(currentText);
            if (currentText != null) {
                if (puzzleView.getTokenList() != null) {
                    puzzleView.getTokenList().selectToken(0, currentText.TextId);
                    isTextEditing = true;
                    puzzleView.setIsDrawShow(true);
                    applyCellMatrix(false);
                    copyTextValues(currentText);
                }
            }
            FxConfig.sAllowFlag = true;
            if (show) {
                Message message = new Message();
                message.obj = temp;
                message.what = MSG_REFRESH;
                handler.sendMessage(message);
            }
        }
    }
	/**
	 * Position of the key in fontFileNames, or -1 for a null key, a list not yet built or no
	 * match.
	 */
	public int indexOfFont(String key) {
		if (key != null && fontFileNames != null) {
			for (int i = 0; i < fontFileNames.size(); i++) {
				if (fontFileNames.get(i).equals(key)) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Rescans fonts when the list exists with fewer than 100 entries. The effect list is rebuilt
	 * only while isActive is set, which the effect tab sets before opening the material store.
	 */
	public void refreshFontList() {

		if (fontFileNames != null && fontFileNames.size() < 100) {
			loadLocalFonts();
		}

		if (isActive){
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (fontAdapter2 != null && fontRecyclerView2 != null) {

						List fontlist2 = buildFontAndEffectList();
						fontAdapter2.setMaterials(fontlist2);
						if(currentText!=null&&currentText.subtitleU3dPath!=null) {
							fontAdapter2.setSelectedPosition(materialPaths.indexOf(currentText.subtitleU3dPath));
						}else{
							fontAdapter2.setSelectedPosition(0);
						}
					}
				}
			});
		}
	}





    /**
     * The positive button opens a chooser for the fonts directory. If starting it throws, the
     * error is printed and ignored.
     */
    public void showAddFontDialog() {
		String text = getString(R.string.add);
		Dialog dialog=DialogUtils.showDialog(this, getString(R.string.add_font_tip_title), getString(R.string.add_font_tip_content), true,false,new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(FileManager.getFontsDir())), "*/*");
					startActivity(Intent.createChooser(intent, getString(R.string.choose_other_font_localapp)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null);
		Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		okBtn.setText(text);

		Button cancelBtn = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancelBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}



	
	/**
	 * Marks the player inactive and, when the render thread is enabled, clears its last rendered
	 * surface.
	 */
	@Override
	public void onStop() {
		super.onStop();
		LogUtil2.logInfo("ConfigTextActivity", "ConfigTextActivity stopped");
        if (mediaPlayer != null) {
            mediaPlayer.setActive(false);
            if (true == FxConfig.renderThreadEnabled && mediaPlayer.getView() != null) {
                HLRenderThread.clearRenderedSurface();
            }
        }
	}

    /**
     * Runs only for a paused player with a current text. The ms fields are refreshed from the
     * seconds fields first. The dialog's range runs from the playhead to the total, and the end it
     * shows is capped at the total.
     */
    private void showTimeSettingDialog() {
        if (mediaPlayer == null || clipManager == null||currentText == null
                ) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            TimedToast.showResourceText(R.string.voice_info1);
            return;
        }
        currentText.gVideoStartTime = (int) (currentText.startTime*1000);
        currentText.gVideoEndTime = (int) (currentText.endTime*1000);
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isOk = false;
                // The dialog tags the OK view with {startMs, endMs}. When both changed, both are
                // set. When only one changed, only that one is set, and a new end gains 1 ms.
                // Example: an end picked at 5000 ms stores 5001 ms and seeks to 5000 ms.
                int[] seekTime = (int[]) v.getTag();
                if (seekTime[0] != currentText.gVideoStartTime
                        && seekTime[1] != currentText.gVideoEndTime) {
                    currentText.gVideoStartTime = seekTime[0];
                    currentText.startTime = (float)currentText.gVideoStartTime/1000;
                    currentText.gVideoEndTime = seekTime[1];
                    currentText.endTime = (float)currentText.gVideoEndTime/1000;
                    timelineView.seekTo(currentText.gVideoStartTime+1,true);
                    isOk = true;

                } else if (seekTime[0] != currentText.gVideoStartTime) {
                    currentText.gVideoStartTime = seekTime[0];
                    currentText.startTime = (float)currentText.gVideoStartTime/1000;
                    timelineView.seekTo(currentText.gVideoStartTime+1,true);
                    isOk = true;
                } else if (seekTime[1] != currentText.gVideoEndTime) {
                    currentText.gVideoEndTime = seekTime[1]+1;
                    currentText.endTime = (float)currentText.gVideoEndTime/1000;
                    isOk = true;
                    timelineView.seekTo(currentText.gVideoEndTime-1, true);
                }
                if(isOk) {
                    StatisticsUtil.trackEvent("使用FastSetting",new JSONObject());
                    cellReady = true;
                    PuzzleToken token =  puzzleView.getTokenList().getSelectedToken();
                    if (token != null) {
                        token.setTimeRange(currentText.gVideoStartTime,currentText.gVideoEndTime);
                    }
                    Message message = new Message();
                    message.obj = currentText.effectMode;
                    message.what = MSG_REFRESH;
                    handler.sendMessage(message);
                }
            }
        };
        int startTRange = (int) (mediaPlayer.getRenderTime() * 1000);
        int endTRange = (int) (clipManager.getTimeline().getTotalDurationSeconds() * 1000);

        DialogUtils.showDurationInputDialog(activityContext, okListener, null, endTRange,startTRange, currentText.gVideoStartTime,currentText.gVideoEndTime > endTRange ? endTRange : currentText.gVideoEndTime,8);
    }
	private int playbackPosition;
    /**
     * Builds the four-tab popup if none exists. Dismissing it clears fontPopup, so the next call
     * builds a new one. It opens on tab 0 (effects). The tick menu item hides 400 ms after the
     * popup shows and returns on dismiss.
     */
    private void showOptionsPopup(View anchor) {
        if (mediaPlayer == null || clipManager == null || currentText == null||mediaPlayer.isPlaying()) {
            return;
        }
		if (fontPopup == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout popLayout = (LinearLayout) layoutInflater.inflate(R.layout.popwindow_config_text, null);

			final RadioGroup radioGroup = (RadioGroup) popLayout.findViewById(R.id.toolbox_group_config_text);

			confirmButton = (Button) popLayout.findViewById(R.id.btn_config_text_ok);
			
			navIndicator = (ImageView)popLayout.findViewById(R.id.editor_nav_indicator);
			// The indicator is a quarter of the screen wide, one quarter per tab.
			int buttonWidth = getResources().getDisplayMetrics().widthPixels / 4;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth, getResources().getDimensionPixelSize(R.dimen.slider_height));
			navIndicator.setLayoutParams(layoutParams);

			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.toolbox_font:
						moveIndicator(2);
						showTab(2, true);
						MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET_DEFAULT_FONT");
						break;
					case R.id.toolbox_color:
						moveIndicator(1);
						showTab(1, true);
						MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET_COLOR");
						break;
					case R.id.toolbox_effect:
						moveIndicator(0);
						showTab(0, true);
						MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET_PRECISE_TIME");
						break;
                        case R.id.toolbox_setting:
                            moveIndicator(3);
                            showTab(3, true);
                            MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING");
                            break;
					}
				}
				// slides the indicator under the tab at the given index
				private void moveIndicator(int index){
					// playbackPosition holds the indicator's last left edge and is the start of
					// the next slide.
					TranslateAnimation animation = new TranslateAnimation(playbackPosition, radioGroup.getChildAt(index).getLeft(), 0, 0);
					animation.setInterpolator(new AccelerateDecelerateInterpolator());
					animation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
					animation.setFillAfter(true);
					navIndicator.startAnimation(animation);
					playbackPosition = radioGroup.getChildAt(index).getLeft();
				}
			});
            int buttonPopHeight = getResources().getDimensionPixelSize(R.dimen.pop_config_text_height);
			fontPopup = new PopupWindow(popLayout, LinearLayout.LayoutParams.MATCH_PARENT, buttonPopHeight);
			fontPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					fontPopup=null;
					showPreciseTimeTip();
					isPopupDismissing =true;
					invalidateOptionsMenu();
				}
			});
			// The panels are inflated here, before showTab toggles their visibility.
			initEffectPanel(popLayout);
			initColorPanel(popLayout);
			initFontPanel(popLayout);
			initSettingPanel(popLayout);

            fontPopup.setAnimationStyle(R.style.sticker_popup_animation);
			fontPopup.setFocusable(true);
			fontPopup.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(0);
			fontPopup.setBackgroundDrawable(dw);
			fontPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			
		}

		fontPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        showTab(0, true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isPopupDismissing = false;
				invalidateOptionsMenu();
            }
        },400);

	}

    private Button saveButton;
    private int defaultFontSize = 12;

    /**
     * Builds the effect list and materialPaths in the same order: catalog entry 0, downloaded
     * materials of type 8, then 23 catalog themes from ThemeCatalog. Catalog themes still marked
     * for download become Material records, and ServiceUtils refreshes their states.
     */
    private List<MaterialItem> buildFontAndEffectList() {
        List<MaterialItem> displayMaterials = new ArrayList<MaterialItem>();
        materialPaths = new ArrayList<String>();
        final MaterialItem tabItem = new MaterialItem();
        tabItem.iconResId = R.drawable.theme_down;
        tabItem.name = getResources().getString(R.string.download_so_ok);
        tabItem.id = -2;
        ThemeCatalog.getStringValue(0, 6);
        final MaterialItem item0 = new MaterialItem();
        item0.iconResId = ThemeCatalog.getIntValue(0, 1);
        item0.name = getResources().getString(ThemeCatalog.getIntValue(0, 2));
        displayMaterials.add(item0);
        materialPaths.add(ThemeCatalog.getStringValue(0, 6));
        List<Material> tempList = VideoEditorApplication.getInstance().getDownloadManager().store.getMaterialsByType(8);
        for (int i = 0, j = tempList.size(); i < j; i++) {
            Material m = tempList.get(i);
            MaterialItem materialItem = new MaterialItem();
            materialItem.id = m.getId();
            materialItem.iconResId = 0;
            materialItem.path = m.getSave_path();
            // Material paths are given a trailing separator, which matches the path form built in
            // applyMaterialById, so indexOf can find them.
            if (!materialItem.path.endsWith(File.separator)) {
                materialItem.path += File.separator;
            }
            materialItem.name = m.getMaterial_name();
            displayMaterials.add(materialItem);
            materialPaths.add(materialItem.path);
        }
        List<Material> datas = new ArrayList<Material>();
        for (int i = 0; i < 23; i++) {
            MaterialItem item = new MaterialItem();
            int tmpId = ThemeCatalog.getIdAt(i + 1);
            item.id = tmpId;
            item.iconResId = ThemeCatalog.getIntValue(tmpId, 1);
            item.name = getResources().getString(ThemeCatalog.getIntValue(tmpId, 2));
            String savePath = ThemeCatalog.getStringValue(tmpId, 6);
            int downStatus = ThemeCatalog.getIntValue(tmpId, 5);
            if (downStatus == 1) {
                // the theme is already on disk once its config file exists
                if (FileUtil.fileExists(savePath + "config.json")) {
                    downStatus = 0;
                }
            }
            if (downStatus == 1) {
                Material material = new Material();
                material.setId(item.id);
                material.setMaterial_name(item.name);
                material.setMaterial_type(11);
                material.setMusic_id(item.musicId);
                datas.add(material);
                item.setMaterial(material);
            }
            item.type = 0;
            item.downloadState = downStatus;
            item.path = savePath;
            displayMaterials.add(item);
            materialPaths.add(savePath);
        }
        ServiceUtils.updateMaterialStates(activityContext, datas);
        return displayMaterials;
    }

    /**
     * Result 11 applies a new effect material by int id, and 12 applies a font by string id.
     * fontChanged stops the following onResume from rescanning fonts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.logInfo("ConfigTextActivity", "xxw onActivityResult>> resultCode:" + resultCode);
        switch (resultCode) {
            case 11:
                if (mediaPlayer == null || data == null) return;
                fontChanged = true;
                int materialId11 = data.getIntExtra("apply_new_material_id", 0);
                applyMaterialById(materialId11);
                break;
            case 12:
                if (mediaPlayer == null || data == null) return;
                fontChanged = true;
                final String materialId12 = data.getStringExtra("apply_new_material_id");
                applyFontById(materialId12);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the effect list on the handler and selects the material's path, built as
     * sFilePath/id + "material"/. If a text is current, it is deleted and rebuilt with the same
     * title, position, times and style under the new effect. Runs only while isActive is set.
     */
    private void applyMaterialById(final int materialId) {
        new Thread() {
            @Override
            public void run() {
                if (isActive) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fontAdapter2 == null || fontRecyclerView2 == null)
                                return;
                            List<MaterialItem> displayMaterials = buildFontAndEffectList();
                            fontAdapter2.updateMaterials(displayMaterials);
                            SiteInfoBean model = VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfo(materialId);
                            String path = model.sFilePath + File.separator + model.materialID
                                    + "material" + File.separator;
                            cellReady = true;
                            if (path != null) {
                                fontAdapter2.setSelectedPosition(materialPaths.indexOf(path));
                            } else {
                                fontAdapter2.setSelectedPosition(1);
                            }
                            if (ConfigTextActivity.this.currentText != null) {
                                cellReady = true;
                                String title = ConfigTextActivity.this.currentText.title;
                                ConfigTextActivity.this.dragStartX = ConfigTextActivity.this.currentText.offset_x;
                                ConfigTextActivity.this.dragStartY = ConfigTextActivity.this.currentText.offset_y;
                                ConfigTextActivity.this.anchorX = ConfigTextActivity.this.currentText.startTime;
                                ConfigTextActivity.this.anchorY = ConfigTextActivity.this.currentText.endTime;
                                ConfigTextActivity.this.boldStyle = ConfigTextActivity.this.currentText.isBold;
                                ConfigTextActivity.this.isItalicOn = ConfigTextActivity.this.currentText.isShadow;
                                ConfigTextActivity.this.isSkew = ConfigTextActivity.this.currentText.isSkew;
                                if (currentText.subtitleTextAlign != currentText.subtitleTextAlignInit)
                                    ConfigTextActivity.this.gravityY = ConfigTextActivity.this.currentText.subtitleTextAlign;
                                else
                                    gravityY = 0;
                                LogUtil2.logInfo("xxw", " loadTextStyleEffectOnActivityResult textAlign: " + ConfigTextActivity.this.gravityY);
                                ConfigTextActivity.this.alphaValue = ConfigTextActivity.this.currentText.textAlpha;
                                deleteCurrentText(false, true);
                                insertText(false, materialId, path, title);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Rescans fonts first, then sets the font on the current text and rebuilds its token through
     * updateTextTitle. Nothing happens once the list has 100 or more entries.
     */
    private void applyFontById(final String fontId) {
        if (fontFileNames != null && fontFileNames.size() < 100) {
            loadLocalFonts();
            // The selection is applied 500 ms after loadLocalFonts rather than right after it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fontAdapter == null || fontRecyclerView == null) return;
                    cellReady = true;
                    if (currentText != null && fontId != currentText.font_type) {
                        currentText.font_type = fontId;
                        updateTextTitle(currentText.title);
                        fontAdapter.setSelectedIndex(indexOfFont(fontId));
                    }
                }
            }, 500);
        }
    }

    /**
     * Dragging only previews: colorValue and the swatch change while the popup shows. Releasing
     * saves the progress to settings and, if the color differs, applies it to the text and token,
     * rewriting the image of an effect text.
     */
    private void initColorPanel(LinearLayout layout) {
        colorPanel = (LinearLayout) layout.findViewById(R.id.layout_config_text_color);
        colorSeekBar = (ColorPickerSeekBar) layout.findViewById(R.id.cpsb_color_picker_seekbar);
        colorPickerView = (ColorPickerOvalView) layout.findViewById(R.id.color_panel);
        colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AppSettings.setColorProgress(activityContext, colorSeekBar.getProgress());
                if (currentText != null && currentText.color != colorValue) {
                    currentText.color = colorValue;
                    if (puzzleView.getTokenList() != null && puzzleView.getTokenList().getSelectedToken() != null) {
                        puzzleView.getTokenList().getSelectedToken().setTextColor(currentText.color);
                        puzzleView.postInvalidate();
                    }
                    if (currentText.effectMode == 1) {
                        SubtitleWriter.writeSubtitle(currentText, glViewWidth);
                        subtitlePaths.add(currentText.subtitleTextPath);
                    }
                    // MSG_REFRESH carries the effect mode so the handler can refresh the preview
                    // for that mode.
                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = MSG_REFRESH;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onColorChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fontPopup == null || !fontPopup.isShowing()) return;
                colorValue = progress;
                colorPickerView.setColor(colorValue);
            }
        });
        int defaultColor = AppSettings.getColorProgress(activityContext);
        this.colorSeekBar.setProgress(defaultColor);
        if (currentText != null)
            colorPickerView.setColor(currentText.color);
    }

    /**
     * Two-row horizontal grid. The adapter's width argument is screen width × 10 / (12 + 8) − 30.
     * Example: 1080 px gives 510.
     */
    private void initFontPanel(LinearLayout layout) {
        fontPanel = (LinearLayout) layout.findViewById(R.id.layout_config_text_my_font);
        fontRecyclerView = (RecyclerView) layout.findViewById(R.id.rv_effect_text_font);
        fontRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        fontAdapter = new FontPickerAdapter(activityContext, (displayMetrics.widthPixels * 10 / (defaultFontSize + 8)) - 30, fontPopup);
        fontRecyclerView.setAdapter(fontAdapter);
    }

    /**
     * Two-row horizontal grid of effects, filled from buildFontAndEffectList, which also builds
     * materialPaths.
     */
    private void initEffectPanel(LinearLayout layout) {
        fontLayout = (LinearLayout) layout.findViewById(R.id.layout_config_text_effect);
        fontRecyclerView2 = (RecyclerView) layout.findViewById(R.id.rv_effect);
        fontRecyclerView2.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        fontAdapter2 = new MaterialHorizontalAdapter(activityContext, buildFontAndEffectList(), true, 6);
        fontRecyclerView2.setAdapter(fontAdapter2);
    }

    /**
     * The view fields do not match the layout ids: italicButton is the skew button, italicIcon the
     * shadow button, boldIcon the left-align button and alignIcon the right-align button. Alpha
     * runs from 0 to 255 and is shown as a percent: 128 shows 50%.
     */
    private void initSettingPanel(LinearLayout layout) {
        mSettingLayout = (RelativeLayout) layout.findViewById(R.id.layout_config_setting_text);
        boldButton = (ImageView) layout.findViewById(R.id.iv_text_bold);
        italicButton = (ImageView) layout.findViewById(R.id.iv_text_skew);
        italicIcon = (ImageView) layout.findViewById(R.id.iv_text_shadow);
        boldIcon = (ImageView) layout.findViewById(R.id.iv_text_align_left);
        mAlignCenterView = (ImageView) layout.findViewById(R.id.iv_text_align_center);
        alignIcon = (ImageView) layout.findViewById(R.id.iv_text_align_right);
        mAlphaSeekBar = (SeekBar) layout.findViewById(R.id.seekbar_text_alpha);
        mAlphaText = (TextView) layout.findViewById(R.id.tv_text_alpha);
        boldButton.setOnClickListener(new StyleClickListener());
        italicButton.setOnClickListener(new StyleClickListener());
        italicIcon.setOnClickListener(new StyleClickListener());
        boldIcon.setOnClickListener(new StyleClickListener());
        mAlignCenterView.setOnClickListener(new StyleClickListener());
        alignIcon.setOnClickListener(new StyleClickListener());
        mAlphaSeekBar.setMax(255);
        mAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentText != null && currentText.textAlpha != alphaValue) {
                    currentText.textAlpha = alphaValue;
                    if (currentText.effectMode == 1) {
                        SubtitleWriter.writeSubtitle(currentText, glViewWidth);
                        subtitlePaths.add(currentText.subtitleTextPath);
                    }
                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = MSG_REFRESH;
                    handler.sendMessage(msg);
                    MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_OPACITY");
                    copyTextValues(currentText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                alphaValue = progress;
                mAlphaText.setText(Math.round(1f * alphaValue / 255 * 100) + "%");
            }
        });
    }

    // 0 shows no alignment selected; 1, 2 and 3 highlight left, center and right
    private void updateAlignIcons(boolean isEffect, int gravity) {
        switch (gravity) {
            case 0:
                boldIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left));
                mAlignCenterView.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_center));
                alignIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right));
                break;
            case 1:
                boldIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left_press));
                alignIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right));
                mAlignCenterView.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_center));
                break;
            case 2:
                boldIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left));
                mAlignCenterView.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_center_press));
                alignIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right));
                break;
            case 3:
                boldIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_left));
                alignIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_right_press));
                mAlignCenterView.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_center));
                break;
            default:
                break;
        }
    }


    public static boolean enabled = true;
    private boolean isSubmitting;

    private void showTab(int tabId, boolean show) {
        currentLayer = tabId;

        switch (tabId) {
            case 0:
                if (show) {
                    MobclickAgent.onEvent(activityContext, "SELECT_SUBTITLE_EFFECT_TAB");
                    fontLayout.setVisibility(View.VISIBLE);
                    colorPanel.setVisibility(View.GONE);
                    fontPanel.setVisibility(View.GONE);
                    mSettingLayout.setVisibility(View.GONE);

                    // The effect tab rebuilds the list if it was never built or is empty, then
                    // highlights the current text's effect, or entry 0 when there is no text.
                    if(materialPaths == null ||  fontAdapter2.getItemCount() == 0) {
                        List<MaterialItem> items = buildFontAndEffectList();
                        fontAdapter2.updateMaterials(items);
                    }
                    if(currentText != null && currentText.subtitleU3dPath != null){
                        fontAdapter2.setSelectedPosition(materialPaths.indexOf(currentText.subtitleU3dPath));
                    }
                    else{
                        fontAdapter2.setSelectedPosition(0);
                    }
                    fontAdapter2.setOnItemClickListener(new MaterialHorizontalAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // A tap cancels a pending replay of the current effect and pauses
                            // playback.
                            if (cellInitialized) {
                                cellInitialized = false;

                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                    pauseAllServices();
                                }
                            }

                            if (position < materialPaths.size() && mediaPlayer!= null) {
                                // A negative position opens the material store, whose result comes
                                // back as 11.
                                if (position < 0) {
                                    isActive = true;
                                    Bundle args = new Bundle();
                                    String title = activityContext.getString(R.string.config_text_toolbox_effect);
                                    args.putInt("categoryIndex", 3);
                                    args.putString("categoryTitle", title);
                                    args.putInt("category_type", 1);
                                    ActivityLauncher.startMaterialCategoryForResult(activityContext, args, 11);
                                } else {
                                    isActive = false;
                                    final MaterialHorizontalAdapter.MaterialViewHolder item = (MaterialHorizontalAdapter.MaterialViewHolder) view.getTag();
                                    Object tag = item.itemText.getTag();
                                    if(tag != null){
                                        MaterialItem material = (MaterialItem)tag;
                                        int id = material.id;
                                        // Items still marked for download ignore taps.
                                        if(material.downloadState == 1){
                                            return;
                                        }else{
                                            int ret = ThemeCatalog.getIntValue(id, 1);
                                            // Catalog themes (those with an icon) report their own
                                            // event name. All others report the material id.
                                            if(ret != 0){
                                                MobclickAgent.onEvent(activityContext, ThemeCatalog.getStringValue(id, 0));
                                            }else{
                                                MobclickAgent.onEvent(activityContext, "CLICK_3DSUBTITLE_" + material.id);
                                            }
                                            // Tapping the effect already on the text replays it.
                                            // Playback goes to its start with the overlay hidden,
                                            // and cellInitialized lets MSG_REFRESH play it and
                                            // PlaybackHandler stop at its end.
                                            if(currentText != null && currentText.effectMode == 1 && currentText.subtitleU3dId == id) {
                                                cellInitialized = true;
                                                seekToTime(currentText.startTime);
                                                mediaPlayer.stopVideo();
                                                pauseAllServices();
                                                puzzleView.setVisibility(View.GONE);
                                                puzzleView.setIsDrawShow(false);
                                                timelineView.seekTo((int) (currentText.startTime * 1000), true);
                                            }else {
                                                // Any other effect replaces the text. Its state is
                                                // saved, the text is deleted, the playhead goes to
                                                // its start, and insertText recreates it with the
                                                // new effect.
                                                cellReady = true;
                                                fontAdapter2.setSelectedPosition(position);
                                                if (position < materialPaths.size()) {
                                                    String itemName = materialPaths.get(position);
                                                    String content = null;
                                                    if (currentText != null) {
                                                        content = currentText.title;
                                                        dragStartX = currentText.offset_x;
                                                        dragStartY = currentText.offset_y;
                                                        anchorX = currentText.startTime;
                                                        anchorY = currentText.endTime;
                                                        boldStyle = currentText.isBold;
                                                        isItalicOn = currentText.isShadow;
                                                        isSkew = currentText.isSkew;

                                                        if(currentText.subtitleTextAlign != currentText.subtitleTextAlignInit){
                                                            gravityY = currentText.subtitleTextAlign;
                                                        }
                                                        else{
                                                            gravityY = 0;
                                                        }
                                                        LogUtil2.logInfo("devlog", "adapter_effectClickListener textAlign: " + gravityY);

                                                        alphaValue = currentText.textAlpha;
                                                        deleteCurrentText(false, true);
                                                        seekToTime(anchorX);
                                                        timelineView.seekTo((int) (anchorX * 1000), true);
                                                        insertText(false, id, itemName, content);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }

                        }
                    });
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (fontPopup != null && fontPopup.isShowing()) {
                                fontPopup.dismiss();
                            }
                        }
                    });

                }
                break;
            case 1:
                if (show) {
                    colorPanel.setVisibility(View.VISIBLE);
                    fontLayout.setVisibility(View.GONE);
                    fontPanel.setVisibility(View.GONE);
                    mSettingLayout.setVisibility(View.GONE);
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (fontPopup != null && fontPopup.isShowing()) {
                                fontPopup.dismiss();
                            }
                        }
                    });
                }
                break;
            case 2:
                if (show) {
                    colorPanel.setVisibility(View.GONE);
                    fontLayout.setVisibility(View.GONE);
                    fontPanel.setVisibility(View.VISIBLE);
                    mSettingLayout.setVisibility(View.GONE);

                    // The font tab scans fonts and sets its listener only when the list is not
                    // built or is empty.
                    if (fontFileNames == null || fontAdapter.getItemCount() == 0) {
                        loadLocalFonts();
                        fontAdapter.setListener(new FontPickerAdapter.OnFontSelectListener() {
                            @Override
                            public void onFontSelected(int position, String fontPath) {
                                // "more_font" opens the font store, whose result comes back as 12.
                                // isSubmitting makes the next scan result rebuild the list.
                                if (fontPath.equals("more_font")) {
                                    isSubmitting = true;
                                    Bundle args = new Bundle();
                                    String title = activityContext.getString(R.string.material_category_font);
                                    args.putInt("categoryIndex", 7);
                                    args.putString("categoryTitle", title);
                                    args.putInt("category_type", 1);
                                    ActivityLauncher.startMaterialCategoryForResult(activityContext, args, 12);
                                    return;
                                } else if (MathUtil.isInteger(fontPath)) {
                                    fontAdapter.setSelectedIndex(position);
                                    defaultStyle = fontPath;
                                    if (position < fontTypes.length) {
                                        MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_TYPE_" + fontTypes[Integer.valueOf(fontPath)]);
                                    } else {
                                        MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                                    }
                                    if (currentText != null && defaultStyle != currentText.font_type) {
                                        currentText.font_type = defaultStyle;
                                        updateTextTitle(currentText.title);
                                    }
                                } else {
                                    fontAdapter.setSelectedIndex(position);
                                    defaultStyle = fontPath;

                                    MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");

                                    if (currentText != null && defaultStyle != currentText.font_type) {
                                        currentText.font_type = defaultStyle;
                                        updateTextTitle(currentText.title);
                                    }
                                }
                            }
                        });
                    }

                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (fontPopup != null && fontPopup.isShowing()) {
                                fontPopup.dismiss();
                            }
                        }
                    });
                }
                break;
            case 3:
                // The settings tab shows the current text's bold, skew, shadow, alignment and
                // alpha, or defaults when there is no text.
                colorPanel.setVisibility(View.GONE);
                fontLayout.setVisibility(View.GONE);
                fontPanel.setVisibility(View.GONE);
                mSettingLayout.setVisibility(View.VISIBLE);

                if (currentText != null) {
                    if (currentText.isBold) {
                        boldButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold_press));
                    } else {
                        boldButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold));
                    }

                    if (currentText.isSkew) {
                        italicButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic_press));
                    } else {
                        italicButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic));
                    }

                    if (currentText.isShadow) {
                        italicIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow_press));
                    } else {
                        italicIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow));
                    }

                    updateAlignIcons(currentText.effectMode == 1, currentText.subtitleTextAlign);
                    mAlphaSeekBar.setProgress(currentText.textAlpha);
                    mAlphaText.setText(Math.round((currentText.textAlpha / 255.0F) * 100) + "%");
                } else {
                    boldButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_bold));
                    italicButton.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_italic));
                    italicIcon.setImageDrawable(getResources().getDrawable(R.drawable.subtitle_btn_shadow));
                    updateAlignIcons(false, 0);
                    mAlphaSeekBar.setProgress(0);
                    mAlphaText.setText("0%");
                }

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fontPopup != null && fontPopup.isShowing()) {
                            fontPopup.dismiss();
                        }
                    }
                });
                break;
        }
    }
    /**
     * Starts an asynchronous scan. Each new font file is keyed by the MD5 of its path and cached
     * with its typeface, or with the default typeface on failure. A 250 ms fallback builds the
     * list from the cache if the scan has not answered, and the scan result then rebuilds it under
     * the rule described at isColorShown.
     */
    private void loadLocalFonts() {
        isFontListShown = false;
        isColorShown = false;
        fontFileNames = new ArrayList<>();

        FontCenter.getInstance().getLocalFontList(new FontScanCallBack() {
            @Override
            public void onSuccess(List<Font> fonts) {
                boolean added = false;

                if (fonts != null) {
                    isFontListShown = true;
                    if (VideoEditorApplication.fontEntityMap == null) {
                        VideoEditorApplication.fontEntityMap = new LinkedHashMap<>();
                    }

                    for (int i = 0; i < fonts.size(); i++) {
                        // Cache key derived from the font file path
                        final String fontMD5 = Md5Util.md5(fonts.get(i).getFontLocalPath());
                        // Paths already cached are skipped, so a rescan loads only new files.
                        if (!VideoEditorApplication.fontEntityMap.containsKey(fontMD5)) {
                            final String fontName = fonts.get(i).getFontName();
                            try {
                                fonts.get(i).getTypeface(new FontTypefaceCallBack() {
                                    @Override
                                    public void onSuccess(String typefaceName, Typeface typeface) {
                                        // Successfully loaded the typeface, cache it
                                        VideoEditorApplication.fontEntityMap.put(fontMD5, new MyFontEntity(typeface, fontName));
                                    }

                                    @Override
                                    public void onFailure(FailureInfo failureInfo) {
                                        // Failed to load the typeface, use default
                                        VideoEditorApplication.fontEntityMap.put(fontMD5, new MyFontEntity(Typeface.DEFAULT, fontName));
                                    }
                                });
                                added = true;
                            } catch (Exception e) {
                                // Exception while loading font, use default
                                VideoEditorApplication.fontEntityMap.put(fontMD5, new MyFontEntity(Typeface.DEFAULT, fontName));
                                e.printStackTrace();
                                added = true;
                            }
                        }
                    }

                    // Rebuild the list when it was requested again, fonts were added, or the fallback has not built it
                    if (isSubmitting || added || !isColorShown) {
                        populateFontList();
                    }
                    isSubmitting = false;
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // Failed to get the font list, show the list as it is
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fontAdapter != null && fontRecyclerView != null) {
                            fontAdapter.setFonts(fontFileNames);
                            fontAdapter.setSelectedIndex(indexOfFont(defaultStyle));
                        }
                    }
                });
            }
        });

        // Build the list without the scanned fonts if the scan has not answered in time
        if (!isSubmitting) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFontListShown) {
                        isColorShown = true;
                        populateFontList();
                    }
                }
            }, 250L);
        }
    }

    /**
     * Builds the font list in this order: the built-in entry "9", then the cached font keys newest
     * first (the map keeps insertion order, so reversing it puts the last added first), then every
     * other entry of fontKeys. For example, cache keys [a, b] with fontKeys ["9", "1", "2"] give
     * ["9", b, a, "1", "2"]. fontFileNames is emptied first, so a rebuild does not repeat
     * entries.
     */
    private void populateFontList() {
        fontFileNames.clear();
        fontNameList = new ArrayList<>();
        if (VideoEditorApplication.fontEntityMap != null) {
            for (String fontName : VideoEditorApplication.fontEntityMap.keySet()) {
                fontNameList.add(fontName);
            }
            Collections.reverse(fontNameList);
        }

        fontFileNames.add("9");
        fontFileNames.addAll(fontNameList);

        for (int i = 0; i < fontKeys.size(); i++) {
            if (!fontKeys.get(i).equals("9")) {
                fontFileNames.add(fontKeys.get(i));
            }
        }

        // Update the font adapter through the handler
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fontAdapter != null && fontRecyclerView != null) {
                    fontAdapter.setFonts(fontFileNames);
                    fontAdapter.setSelectedIndex(indexOfFont(defaultStyle));
                }
            }
        });
    }

    /**
     * Shows the tip at most once per instance and only when settings allow. After the popup delay
     * it points at the duration button, unless the activity is finishing or has no window focus by
     * then.
     */
    private void showPreciseTimeTip() {
        if (!isTouchEnabled) {
            isTouchEnabled = true;
            if (SettingsUtil.shouldShowTip(this)) {
                int delayMillis = getResources().getInteger(R.integer.popup_delay_time);
                eventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && hasWindowFocus) {
                            TipPopup.show(ConfigTextActivity.this, applyButton, R.string.set_precise_time, 0, 5, 3, null);
                        }
                    }
                }, delayMillis);
            }
        }
    }

    /**
     * Copies a text's position, font, color, effect path, id, style, alpha and alignment into the
     * fields that insertText reads, so the next text added inherits them. Size is copied only for
     * plain texts.
     */
    private void copyTextValues(TextEntity textEntity) {
        if (textEntity != null) {
            dragStartX = textEntity.offset_x;
            dragStartY = textEntity.offset_y;
            defaultStyle = textEntity.font_type;
            colorValue = textEntity.color;
            if (textEntity.effectMode == 0) {
                textSize = textEntity.size;
            }
            selectedFontName = textEntity.subtitleU3dPath;
            selectedIndex = textEntity.TextId;
            boldStyle = textEntity.isBold;
            isSkew = textEntity.isSkew;
            isItalicOn = textEntity.isShadow;
            alphaValue = textEntity.textAlpha;

            if(textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit){
                gravityY = textEntity.subtitleTextAlign;
            }
            else{
                gravityY = 0;
            }

            LogUtil2.logInfo("devlog", " copyTextValue textAlign: " + gravityY);
        }
    }

    /**
     * The bean's progress divided by 10 is sent as what 5 with the material id, and
     * downloadHandler updates the row.
     */
    @Override
    public void onStart2(Object stateChangedModel) {

        SiteInfoBean siteInfoBean = (SiteInfoBean) stateChangedModel;
        if (siteInfoBean == null) {
            return;
        } else {
            int process = siteInfoBean.getProgress() / 10;
            Message msg = downloadHandler.obtainMessage();
            msg.getData().putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
            msg.getData().putInt("process", process);
            msg.what = 5;
            downloadHandler.sendMessage(msg);
        }
    }

    /**
     * Sets the item's state to 6 and forwards it with the error text as what 3.
     */
    @Override
    public synchronized void onError2(Exception exception, String error, Object object) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) object;
        if (siteInfoBean != null) {
            siteInfoBean.state = 6;
            Bundle b = new Bundle();
            b.putString("msg", error);
            b.putSerializable("item", siteInfoBean);
            Message msg = Message.obtain();
            msg.setData(b);
            msg.what = 3;
            downloadHandler.sendMessage(msg);
            return;
        }
    }

    /**
     * Resets downloadLength and reports the material id as what 4.
     */
    @Override
    public void onFinish(Object stateChangedModel) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) stateChangedModel;
        siteInfoBean.downloadLength = 0;
        Bundle b = new Bundle();
        b.putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
        Message msg = Message.obtain();
        msg.setData(b);
        msg.what = 4;
        downloadHandler.sendMessage(msg);
    }

    int draggedTextIndex;

    /**
     * Returns {clip type, width, height} for the preview. The mode comes from the database, or
     * from the clip type when unset or when the theme lacks size 3. Mode 0 fits the widest
     * landscape clip to the starting width, mode 2 fits the widest clip to the starting height,
     * and mode 1 is a screen-width square. The result is capped to the screen, then themes, title
     * folds or 3D effects snap it to 1:1, 4:3 or 16:9 at screen width.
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
                if (mediaDatabase.getFxThemeU3DEntity() == null || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
                    mediaDatabase.videoMode = videoMode;
                }
                System.out.println("videoMode:" + mediaDatabase.videoMode);
                vcESs.size();
                switch (videoMode) {
                    case 0:// original
                        // Clip type 2 in mode 0 uses a 16:9 box at screen width. Example: 1080
                        // gives 1080×607.
                        if (type == 2) {
                            glVideoWidth = screenWidth;
                            glVideoHeight = glVideoWidth * 9 / 16;
                        } else {
                            FxConfig.flagV = true;
                            glVideoWidth = offsetY;
                            int i;
                            float max;
                            int position;
                            if ((i = mediaClipBeans.size()) == 0) {
                                break;
                            }
                            MediaClipBean mediaClipBean;
                            int index;
                            // Finds the widest landscape clip (orientationType 0). Example:
                            // 1920×1080 and 1280×960 picks the first, since 1.78 > 1.33.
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
                            // The height follows that clip's ratio at the starting width, but is
                            // raised to the screen-width 16:9 height when flatter than 9:16.
                            // Example: at width 1080, a 2.35:1 clip gives 459, which becomes 607.
                            if (mediaClipBean.width != 0)
                                glVideoHeight = mediaClipBean.height * glVideoWidth
                                        / mediaClipBean.width;
                            if ((float) glVideoHeight / glVideoWidth < 9f / 16f) {
                                glVideoHeight = screenWidth * 9 / 16;
                            }
                        }
                        break;
                    case 1: // square(1:1)
                        glVideoWidth = screenWidth;
                        glVideoHeight = glVideoWidth;
                        FxConfig.flagV = false;
                        FxConfig.flagN = true;
                        break;
                    case 2:
                        FxConfig.flagV = true;
                        glVideoHeight = cellIndex;
                        int i;
                        float max;
                        int position;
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
                    // A ratio up to 10/9 becomes square when the theme supports size 3, and 4:3
                    // otherwise. Up to 14/9 becomes 4:3, and wider becomes 16:9. Example: 1080×720
                    // (1.5) becomes 1080×810.
                    float aspectRatio = (float) (glVideoWidth) / glVideoHeight;
                    glVideoWidth = screenWidth;
                    if (aspectRatio <= 10.0 / 9) {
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
     * Unbinds the background export connection and clears EffectEngine.flagY2.
     */
    public void unbindPreviewService() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        EffectEngine.flagY2 = false;
    }


    /**
     * Shows the drag guide at the bottom of the window when settings allow.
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

                // Tapping the preview while playing enters edit mode.
                case R.id.fl_preview_container_conf_text:
                    if (mediaPlayer != null) {
                        isPlaybackSeeking = true;
                        if (mediaPlayer.isPlaying()) {
                            setTextEditMode(true);
                        }
                    }

                    break;
                // Play button: if the timeline is still fast-scrolling, the scroll is stopped and
                // preview starts 500 ms later. Otherwise preview starts at once.
                case R.id.btn_preview_conf_text:
                    if (mediaPlayer != null) {
                        isPlaybackSeeking = false;
                        cellInitialized = false;
                        if (!mediaPlayer.isPlaying()) {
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
                case R.id.ib_add_text_conf_text:
                    if (mediaPlayer != null) {
                        // The add button stays disabled while an add is pending, and each way out
                        // of this case enables it again.
                        addTextButton.setEnabled(false);
                        if (mediaPlayer.isPlaying()) {
                            addTextButton.setEnabled(true);
                        }
                        // requestMultipleSpace is asked first with the cursor and duration in ms,
                        // and a refusal shows the no-space toast. Then count ≥ 5 refuses, so at
                        // most five texts overlap the playhead.
                        if (!mediaDatabase.requestMultipleSpace(
                                timelineView.getMsecForTimeline(), timelineView.getDurationMsec())) {
                            TimedToast.showResourceText(R.string.timeline_not_space);
                            addTextButton.setEnabled(true);
                        } else {
                            // getRenderTime is in seconds, so it is scaled to ms for the timeline
                            // lookup.
                            int count = timelineView.countTextsAt((int) (mediaPlayer
                                    .getRenderTime() * 1000));
                            if (count >= 5) {
                                TimedToast.showResourceText(R.string.text_count_limit_info);
                                addTextButton.setEnabled(true);
                                MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SHOW_TOAST");
                            } else {
                                if (count + 1 == 2) {
                                    MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_2");
                                } else if (count + 1 == 3) {
                                    MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_3");
                                } else if (count + 1 == 4) {
                                    MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_4");
                                } else if (count + 1 == 5) {
                                    MobclickAgent.onEvent(activityContext, "EDITOR_ADD_TEXT_SAMETIME_5");
                                }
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

            VideoEditorApplication.getInstance().initOnMainStart();
            // Taps are ignored while the app reports an operation lock.
            if (VideoEditorApplication.isOperationLocked()) {
                return;
            }
            switch (v.getId()) {

                // Bold, skew and shadow toggle a flag and rebuild the token through
                // updateTextTitle. Alignment only rewrites an effect text's image and refreshes.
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
                case R.id.iv_text_align_left:
                    if (currentText != null && currentText.subtitleTextAlign != 1) {
                        MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_LEFT");
                        currentText.subtitleTextAlign = 1;
                        if (currentText.effectMode == 1) {
                            SubtitleWriter.writeSubtitle(currentText, glViewWidth);
                            subtitlePaths.add(currentText.subtitleTextPath);
                        }
                        // MSG_REFRESH carries effectMode in obj for the handler.
                        Message msg = new Message();
                        msg.obj = currentText.effectMode;
                        msg.what = MSG_REFRESH;
                        handler.sendMessage(msg);
                        updateAlignIcons(currentText.effectMode == 1, currentText.subtitleTextAlign);
                        copyTextValues(currentText);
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
                        msg.what = MSG_REFRESH;
                        handler.sendMessage(msg);
                        updateAlignIcons(currentText.effectMode == 1, currentText.subtitleTextAlign);
                        copyTextValues(currentText);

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
                        msg.what = MSG_REFRESH;
                        handler.sendMessage(msg);
                        updateAlignIcons(currentText.effectMode == 1, currentText.subtitleTextAlign);
                        copyTextValues(currentText);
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


    /**
     * Message codes for PlaybackHandler. It also handles what 3, which carries "cur_time" and
     * "total_time" in seconds in its data.
     */
    private static final int MSG_RESET_PLAYBACK = 0;
    private static final int MSG_RESTORE_FOCUS = 8;
    private static final int MSG_UPDATE_PLAY_STATE = 25;
    private static final int MSG_REDRAW_TIMELINE = 26;
    private static final int MSG_REFRESH = 13;

    List<String> stringList;
    List<String> otherStringList;

    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every case needs both a player and a ClipManager, so messages that arrive before
            // both exist are dropped.
            PreviewPlayer mp = mediaPlayer;
            if (mp == null || clipManager == null)
                return;

            switch (msg.what) {
                // With a pending effect replay, playback stops and returns to the text's start,
                // and the timeline is checked again 250 ms later. Otherwise any path recording
                // ends by extending the text to the timeline end, the sounds reset to 0, the video
                // stops and the text at 0 is selected.
                case MSG_RESET_PLAYBACK:

                    if( cellInitialized && currentText != null ){
                        cellInitialized = false;
                        final int startMsec = (int) (currentText.startTime * 1000);

                        mediaPlayer.pause();
                        pauseAllServices();
                        seekToTime(currentText.startTime);
                        timelineView.seekTo(startMsec,true);
                        currentTimeView.setText(SystemUtility.getTimeMinSecFormt(startMsec));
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

                            if (currentText.moveDragList.size() > 0) {
                                currentText.moveDragList.add(currentMoveDrag);
                            } else {
                                currentText.moveDragList.addAll(fxMoveDragList);
                            }

                            currentText.endTime = clipManager.getTimeline().getTotalDurationSeconds() - 0.01f;
                            currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
                            puzzleView.resetTokens();
                            PuzzleToken puzzleToken = puzzleView.getTokenList().getSelectedToken();
                            if (puzzleToken != null) {
                                puzzleToken.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                            }

                            TimedToast.showResourceText(com.bellalio.videoeditor.videomaker.videoshow.R.string.move_drag_video_play_stop);
                            fxMoveDragList = null;
                            currentMoveDrag = null;
                        }

                        if(audioClipService != null) {
                            audioClipService.syncPosition(0,false);
                        }

                        if(voiceClipService != null){
                            voiceClipService.syncPosition(0,false);
                        }

                        if (fxSoundService != null){
                            fxSoundService.syncPosition(0, false);
                        }

                        cellInitialized = false;
                        mediaPlayer.stopVideo();
                        puzzleView.setVisibility(View.VISIBLE);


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
                case 3:
                    Bundle bData = msg.getData();
                    float render_time = bData.getFloat("cur_time");
                    float err_time = bData.getFloat("total_time");
                    int render_time_msec = (int) (render_time * 1000);
                    // A time 1 ms short of the total is shown as the total. Example: a 10 s total
                    // with a current time of 9.999 s shows 10000 ms.
                    if (render_time_msec == ((int) (err_time * 1000)) - 1) {
                        render_time_msec = (int) (err_time * 1000);
                    }

                    final int msecForTimeline = timelineView.getMsecForTimeline();
                    // The sound services follow the timeline cursor plus the head clip duration.
                    // The audio service also gets the render time for sound changes.
                    if (audioClipService != null) {
                        audioClipService.updatePosition(msecForTimeline+headClipDuration);
                        audioClipService.updateSound(clipManager,render_time_msec + headClipDuration);
                    }
                    if (voiceClipService != null ){
                        voiceClipService.updatePosition(msecForTimeline + headClipDuration );
                    }

                    if (fxSoundService != null){
                        fxSoundService.updatePosition(msecForTimeline + headClipDuration);
                    }
                    currentTimeView.setText("" + SystemUtility.getTimeMinSecFormt(render_time_msec));
                    LogUtil2.logDebug("ConfigTextActivity", "================>" + render_time + "--->" + render_time_msec);

                    // Time 0 means playback wrapped around. Paused sounds stay paused, the
                    // timeline and label reset, the font button shows only when not playing, and
                    // the video is seeked for the clip at 0.
                    if (render_time == 0.0f) {

                        // 如果不处于播放状态，就停止
                        if(!mediaPlayer.isPlaying()){

                            if(voiceClipService != null){
                                voiceClipService.pausePlayback();
                            }

                            if (audioClipService != null) {
                                audioClipService.pausePlayback();
                            }

                            if (fxSoundService != null) {
                                fxSoundService.pausePlayback();
                            }
                        }


                        timelineView.seekTo(0, false);
                        currentTimeView.setText("" + SystemUtility.getTimeMinSecFormt(0));



                        if(mediaPlayer.isPlaying()){
                            addFontButton.setVisibility(View.GONE);
                        }else {
                            addFontButton.setVisibility(View.VISIBLE);
                        }
                        seekToPreparedClip(render_time);
                    } else if (mediaPlayer.isPlaying()) {
                        LogUtil2.logDebug("myView.isPlaying()","myView.isPlaying()    is");
                        // During an effect replay, reaching 100 ms before the text's end pauses
                        // playback and returns to the text's start with the overlay shown.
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
                            // While a path is recorded, the text's end is pulled to the current
                            // time when within 250 ms of it.
                            if(isDragging && currentText != null && (render_time + 0.25f)*1000 > currentText.gVideoEndTime){
                                    currentText.gVideoEndTime = (int) (render_time * 1000);

                            }
                            timelineView.seekTo(render_time_msec, false);
                            LogUtil2.logDebug("render_time11", render_time_msec + "  render_time");
                            currentTimeView.setText("" + SystemUtility.getTimeMinSecFormt(render_time_msec));
                        }
                    }



                    // Outside a replay, crossing from a video clip into an image clip stops the
                    // video and renders the image, and image to image renders the new frame. Both
                    // indices are checked against the clip list first.
                    if (!cellInitialized) {

                        // check whether current cell is same to earlier cell,
                        // and
                        // change ui
                        int cur_idx = Integer.valueOf(clipManager
                                .getClipIndexByTime(render_time));
                        if (selectedIndex2 != cur_idx) {
                            ArrayList<ClipRenderInfo> clips = clipManager
                                    .getTimeline().getClipRenderInfos();
                            if (clips != null) {

                                if (selectedIndex2 >= 0
                                        && clips.size() - 1 >= selectedIndex2
                                        && cur_idx >= 0
                                        && clips.size() - 1 >= cur_idx) {

                                    ClipRenderInfo info1 = clips
                                            .get(selectedIndex2);
                                    ClipRenderInfo info2 = clips
                                            .get(cur_idx);
                                    if (info1.type == MediaType.Video
                                            && info2.type == MediaType.Image) {
                                        mediaPlayer.stopVideo();
                                        mediaPlayer.renderImageFrame();

                                    } else if (info1.type == MediaType.Image
                                            && info2.type == MediaType.Image) {
                                        mediaPlayer.renderImageFrame();
                                    }

                                }

                                selectedIndex2 = cur_idx;
                            }
                        }
                    }

                    break;
                // Reloads the database into the ClipManager, resets the timeline from 0 and asks
                // the player for one render.
                case MSG_RESTORE_FOCUS:
                    if (hasRestoredFocus) {
                        clipManager.setMediaDatabase(mediaDatabase);
                        clipManager.resetTimeline(true, 0);
                        mediaPlayer.requestRender(1);
                    }
                    break;
                // MSG_REFRESH reloads the database into the ClipManager. For an effect text with a
                // replay pending, it also starts play and the sounds and hides the overlay.
                // isModified makes a refresh that arrives while another is being handled skip.
                case MSG_REFRESH:
                    if (!isModified && clipManager != null) {

                        int type = ((Integer) msg.obj).intValue();
                        isModified = true;
                        switch (type) {
                            case 1:
                                clipManager.setMediaDatabase(mediaDatabase);
                                if (cellInitialized) {
                                    mediaPlayer.play();
                                    resumeAllServices();
                                    puzzleView.setVisibility(View.GONE);
                                    puzzleView.setIsDrawShow(false);

                                }

                                break;
                            default:
                                clipManager.setMediaDatabase(mediaDatabase);
                                break;
                        }
                        isModified = false;
                    }
                    break;
                // The same reload without starting playback.
                case MSG_UPDATE_PLAY_STATE:
                    if (clipManager != null) {
                        isModified = true;
                        int type = ((Integer) msg.obj).intValue();
                        switch (type) {
                            case 1:
                                clipManager.setMediaDatabase(mediaDatabase);
                                break;
                            default:
                                clipManager.setMediaDatabase(mediaDatabase);
                                break;
                        }
                        isModified = false;
                    }
                    break;


                // Seeks the decoder again for the current render time.
                case MSG_REDRAW_TIMELINE:
                    msg.getData().getBoolean("state");
                    seekToPreparedClip(mediaPlayer.getRenderTime());
                    break;
                default:
                    break;
            }
        }

    }
}
