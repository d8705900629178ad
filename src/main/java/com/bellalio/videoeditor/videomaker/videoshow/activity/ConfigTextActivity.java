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
import hl.productor.player.PlayerControlView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.xvideo.videoeditor.database.FxMoveDragEntity;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * 文本编辑类
 *
 */
public class ConfigTextActivity extends BaseActivity implements DownloadListener2, TextTimelineView.OnTimelineListener {

    private final String TAG = "ConfigTextActivity";

    // Updates the material list while fonts are being downloaded
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 3 carries a SiteInfoBean under "item". The list is refreshed first, then
                // storage and network are checked to choose a toast.
                case 3: {
                    Bundle data = msg.getData();
                    SiteInfoBean siteInfoBean = (SiteInfoBean) data.getSerializable("item");
                    if (siteInfoBean != null) {
                        if (fontAdapter2 != null)
                            fontAdapter2.notifyDataSetChanged();

                        // Compares free external storage with the bytes still to fetch, not the
                        // whole file. For example, a 5,000,000-byte font with 2,000,000 already
                        // downloaded needs 3,000,000 bytes free. A storage shortfall is reported
                        // instead of a network problem, never both.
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
                // Message 4 hides the progress bar and download icon for the given material and
                // reloads the font and effect list.
                case 4: {
                    Bundle data = msg.getData();
                    int materialID = data.getInt("materialID");
                    if (fontRecyclerView2 != null) {
                        // Row views are found by tags built from the material id, such as "pb" +
                        // 12. Rows that are not currently shown return null and are skipped.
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
                    // Rebuilding the list resets the adapter, so the current text's material id is
                    // reselected first to keep its highlight.
                    if (fontAdapter2 != null) {
                        if (currentText != null)
                            fontAdapter2.setSelectedMaterialId(currentText.subtitleU3dId);
                        fontAdapter2.setMaterials(buildFontAndEffectList());
                    }
                }
                break;
                // Message 5 updates one row's progress bar and percentage text and hides its
                // download icon.
                case 5: {
                    Bundle data = msg.getData();
                    int materialID = data.getInt("materialID");
                    int process = data.getInt("process");
                    // A progress of 0 changes nothing, so the download icon stays until real
                    // progress arrives.
                    if (fontRecyclerView2 != null && process != 0) {
                        ProgressBar pb = (ProgressBar) fontRecyclerView2.findViewWithTag(
                                "pb" + materialID);
                        if (pb != null) {
                            if (pb.getVisibility() != View.VISIBLE) {
                                pb.setVisibility(View.VISIBLE);
                            }
                            // The maximum is fixed at 100, so the progress value is read as a
                            // percentage; 42 shows a 42% bar and the text "42%".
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
     * The entries in fontTypes are names only. Their position in the array is their index.
     */
    boolean isFontEnabled = true;
    private String[] fontTypes = new String[]{"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD", "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "HELVETICA_INSERAT_LT"};

    private ConfigTextActivity activityContext;
    private Handler handler;
    private MediaDatabase mediaDatabase;
    private int popupDelayTime = 0;
    private ClipManager clipManager;
    private RelativeLayout containerLayout;
    private FrameLayout playerContainer;
    private ArrayList<TextEntity> textEntities;
    private boolean isActive = false;
    private boolean fontChanged;
    private boolean isTouchEnabled = false;
    private ImageButton addTextButton;
    private ImageButton deleteTextButton;
    private int currentLayer;
    private boolean hasWindowFocus;
    private FreePuzzleView puzzleView;
    private int longPressDelay = 500;
    private PopupWindow fontPopup;
    private boolean isPopupDismissing = true;
    private float dragStartX = 0.0f;
    private float dragStartY = 0.0f;
    private String selectedFontName = null;
    private PuzzleToken selectedToken;
    private ImageView navIndicator;
    private Handler eventHandler;
    private float textSize = 50;
    private Button confirmButton;
    private Button applyButton;
    private Button textSetButton;
    private RecyclerView fontRecyclerView;
    private FontPickerAdapter fontAdapter;
    private int selectedIndex = -1;
    private String defaultStyle = "9";
    private float maxWidth = 50f;
    private float seekPosition;
    private TextEntity currentText;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    private MediaClip headClip;
    private MediaClip appendClip;
    private float renderTime = 0;
    private int editorClipIndex = 0;
    private int headClipDuration = 0;
    private boolean cellInitialized = false;
    private boolean centerPending = false;
    private boolean isStyleChanged = false;
    private boolean isPositionChanged = false;
    private boolean isFirstLoad = true;
    private boolean isDownloading = false;
    Messenger serviceMessenger = null;
    private String lastTextContent = "";
    private int lastFontStyle = 0;
    int textIndex = 0;
    private String textContent = "";
    private String fontPath = "";
    private List<FxMoveDragEntity> fxMoveDragList = null;
    private FxMoveDragEntity currentMoveDrag = null;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is wrapped for messaging, and the Messenger is cleared on disconnect so
            // it is not used after the service goes away.
            serviceMessenger = new Messenger(service);
        }

    };
    private ShareHelper.ShareListener shareListener = new ShareHelper.ShareListener() {
        @Override
        public void onShare() {
            DialogUtils.showTipDialog(activityContext, getString(R.string.editor_text_dialog_title),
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
            // The cast to LocalBinder works only for a service bound in this process. The music
            // volume is applied to both channels before playback starts and the player is
            // attached.
            audioClipService = ((AudioClipService.LocalBinder) service).getService();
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
            voiceClipService = ((VoiceClipService.LocalBinder) service).getService();
            if (voiceClipService != null) {
                voiceClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
                // The voice service position is in milliseconds and includes the head clip. For
                // example, a render time of 2.5 s with a 3000 ms head clip seeks to 5500. The
                // second argument keeps the service's play state in step with the player.
                voiceClipService.seekTo((int) (mediaPlayer.getRenderTime() * 1000.0f) + headClipDuration,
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
            fxSoundService = ((FxSoundService.LocalBinder) service).getService();
            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                if (mediaPlayer != null) {
                    // Unlike the voice service, this seek adds no head clip duration, and it is
                    // skipped when no player exists yet.
                    fxSoundService.seekTo((int) (mediaPlayer.getRenderTime() * 1000.0f));
                }
                fxSoundService.startPlay();
                fxSoundService.setPlayer(mediaPlayer);
            }
        }
    };
    /**
     * This is a boxed Boolean, so it is unboxed when tested in onBackPressed.
     */
    private Boolean isModified = false;
    List<String> fontKeys;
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
    private boolean isFollowingTimeline;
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
    int pendingMode = -1;
    private boolean isSeeking = false;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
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
     * This flag is static, so it is shared across instances and read without an activity
     * reference.
     */
    public static boolean isRtlLanguage = false;
    public static boolean isTextEditing = false;
    float totalDuration = 0.0f;

    private static int screenWidth;
    private static int screenHeight;
    private TextTimelineView timelineView;
    private PlayerControlView mediaPlayer;

    /**
     * 预览界面宽度
     */
    public static int glWidth = 0;

    /**
     * 预览界面高度
     */
    public static int glHeight = 0;

    public static boolean isActive2 = true;
    private boolean isFontListShown;
    private boolean isColorShown;
    private LinearLayout fontLayout;
    private RecyclerView fontRecyclerView2;
    private MaterialHorizontalAdapter fontAdapter2;
    private LinearLayout colorPanel;
    private ColorPickerSeekBar colorSeekBar;
    private ColorPickerOvalView colorPickerView;
    private int selectedIndex2 = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityContext = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size is the fallback for glWidth and glHeight when the intent does not carry
        // them.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The static flag is reset on every create and set only for locale codes starting with
        // "ar-" or "fa-".
        isRtlLanguage = false;
        VideoEditorApplication.localeCode = DeviceInfo.getLocaleCode(activityContext);
        if (VideoEditorApplication.localeCode.startsWith("ar-")
                || VideoEditorApplication.localeCode.startsWith("fa-")) {
            isRtlLanguage = true;
        }
        setContentView(R.layout.activity_conf_text);

        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glHeight = intent.getIntExtra("glHeightEditor", screenHeight);
        renderTime = intent.getFloatExtra("editorRenderTime", 0);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        editorType = intent.getStringExtra("editor_type");

        // Appended head and tail clips are taken out of the editable clip list
        ArrayList<MediaClip> allMediaClip = mediaDatabase.getClipArray();
        appendClip = allMediaClip.get(allMediaClip.size() - 1);
        if (appendClip.isAppendClip) {
            allMediaClip.remove(allMediaClip.size() - 1);
        } else {
            appendClip = null;
        }

        headClip = allMediaClip.get(0);
        if (headClip.isAppendClip) {
            allMediaClip.remove(0);
            // With a head clip present the start is reset to 0. Its duration is kept so service
            // positions can be shifted past it.
            renderTime = 0;
            headClipDuration = headClip.duration;
        } else {
            headClip = null;
        }

        // An out-of-range clip index is clamped to the last clip, and playback is placed 100 ms
        // before the end. For example, a total of 12,000 ms gives a render time of 11.9 s.
        if (editorClipIndex >= allMediaClip.size()) {
            editorClipIndex = allMediaClip.size() - 1;
            renderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0f;
        }

        // The text list is deep-copied on a worker thread, so changes to textEntities do not reach
        // the entities held by mediaDatabase. textEntities stays null until this thread assigns
        // it.
        new Thread(){
            public void run() {
                textEntities = new ArrayList<TextEntity>();
                if(mediaDatabase.getTextList()!=null)
                    textEntities.addAll(SerializeUtil.deepCopyList(mediaDatabase.getTextList()));
            }
        }.start();

        initViews();
        initButtons();
        loadFontNames();
        initTimelineHandler();
        popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);
    }

    private void initTimelineHandler() {
        // Message 10 only redraws the timeline.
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
        // When coming from the GIF video screen, the player is stopped and released and the
        // services are unbound before finishing. The caller receives result code 2 with these
        // extras.
        if (editorType != null && editorType.equals("gif_video_activity")) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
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
            // The GIF photo path always shows the save dialog, whether or not anything changed.
            showSaveDialog();
        } else {
            // Without changes, no confirmation dialog is shown.
            if (isModified) {
                showSaveConfirmDialog();
            } else {
                saveAndFinish(false);
            }
        }
    }

    private void showSaveConfirmDialog() {
        DialogUtils.showEditorTipDialog(this, "", getString(R.string.save_operation),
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
                        // Any key closes the dialog. Returning false leaves the key event
                        // unconsumed.
                        dialog.dismiss();
                        return false;
                    }
                },
                true);
    }

    private String editorType;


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
                // The options popup is anchored to the tapped button, and a click event is logged
                // as well.
                showOptionsPopup(v);
                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET");
            }
        });
    }


    /**
     * The order of the font keys is the reverse of the font map's iteration order, so it depends
     * on the kind of map returned.
     */
    public void loadFontNames() {
        fontKeys = new ArrayList<String>();
        for (String key : VideoEditorApplication.getFontMap().keySet()) {
            fontKeys.add(key);
        }
        Collections.reverse(fontKeys);
    }
}
