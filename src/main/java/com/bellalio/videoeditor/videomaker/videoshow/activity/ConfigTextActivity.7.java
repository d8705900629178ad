package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.FontPickerAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialHorizontalAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.entity.MaterialItem;
import com.bellalio.videoeditor.videomaker.videoshow.filter.EffectConfig;
import com.bellalio.videoeditor.videomaker.videoshow.filter.ThemeCatalog;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.ServiceUtils;
import com.bellalio.videoeditor.videomaker.videoshow.paintviews.ColorPickerOvalView;
import com.bellalio.videoeditor.videomaker.videoshow.paintviews.ColorPickerSeekBar;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.service.VoiceClipService;
import com.bellalio.videoeditor.videomaker.videoshow.subtitle.SubtitleWriter;
import com.bellalio.videoeditor.videomaker.videoshow.tool.FreePuzzleView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TextTimelineView;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import hl.productor.player.PreviewPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * Screen for editing a text overlay's font, effect, color, alpha and alignment on the preview. It
 * receives material-download callbacks and timeline events through the two interfaces.
 */
public class ConfigTextActivity extends BaseActivity implements DownloadListener2, TextTimelineView.OnTimelineListener {
    public static int glViewWidth = 0;
    public static boolean isActive2 = true;
    private PreviewPlayer mediaPlayer;
    List<String> subtitlePaths;
    List<String> fontKeys;
    List<String> fontFileNames;
    int selectedIndex2;
    /**
     * Parallel to the list from buildFontAndEffectList. Index i here is the path of display entry
     * i, so selection is found with indexOf on a path.
     */
    ArrayList<String> materialPaths;
    int cellIndex;
    private RecyclerView fontRecyclerView;
    private FontPickerAdapter fontAdapter;

    private DisplayMetrics displayMetrics;

    private ConfigTextActivity activityContext;
    private FreePuzzleView puzzleView;
    private Handler handler;
    private Button saveButton;
    private int colorValue;
    private TextEntity currentText;
    private PopupWindow fontPopup;
    private LinearLayout fontPanel;
    private LinearLayout fontLayout;
    private LinearLayout colorPanel;
    private RelativeLayout mSettingLayout;
    private RecyclerView fontRecyclerView2;
    private MaterialHorizontalAdapter fontAdapter2;
    private ColorPickerSeekBar colorSeekBar;
    private ColorPickerOvalView colorPickerView;
    private ImageView boldButton, italicButton, italicIcon, boldIcon, mAlignCenterView, alignIcon;
    private SeekBar mAlphaSeekBar;
    private TextView mAlphaText;
    private float dragStartX;
    private float dragStartY;
    private float anchorX;
    private float anchorY;
    private int defaultFontSize;
    private boolean boldStyle;
    private boolean isItalicOn;
    private boolean isSkew;
    private int gravityY;
    private int alphaValue;
    private boolean isActive;
    private boolean fontChanged;
    private Boolean cellReady;

    private AudioClipService audioClipService;

    private VoiceClipService voiceClipService;

    private int longPressDelay;

    /**
     * Rebuilds the effect entries and replaces materialPaths at the same time, adding one path per
     * entry so the two lists keep the same indexes. The order is the built-in entry, then
     * downloaded type-8 materials, then 23 catalog themes.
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
        item0.name = getResources().getString(EffectConfig.getIntValue(0, 2));
        displayMaterials.add(item0);
        materialPaths.add(ThemeCatalog.getStringValue(0, 6));
        List<Material> tempList = VideoEditorApplication.getInstance().getDownloadManager().database.getMaterialsByType(8);
        for (int i = 0, j = tempList.size(); i < j; i++) {
            Material m = tempList.get(i);
            MaterialItem materialItem = new MaterialItem();
            materialItem.id = m.getId();
            materialItem.iconResId = 0;
            materialItem.path = m.getSave_path();
            // Downloaded paths get a trailing separator so they compare equal to the path
            // assembled in applyMaterialById.
            if (!materialItem.path.endsWith(File.separator)) {
                materialItem.path += File.separator;
            }
            materialItem.name = m.getMaterial_name();
            displayMaterials.add(materialItem);
            materialPaths.add(materialItem.path);
        }
        List<Material> datas = new ArrayList<Material>();
        // Catalog ids come from positions 1 to 23, since position 0 is the built-in entry added
        // above.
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
            // Only themes still marked 1 after the file check become Material records, so an empty
            // list reaches updateMaterialStates when every theme is present.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.logInfo("ConfigTextActivity", "xxw onActivityResult>> resultCode:" + resultCode);
        // Dispatch is on resultCode, not requestCode. Both cases read the same extra key, as an
        // int for 11 and as a String for 12. Nothing happens when the player or the intent is
        // missing.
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

    private void applyMaterialById(final int materialId) {
        // The thread only checks isActive. All list and view work is posted to the handler and
        // runs there.
        new Thread() {
            @Override
            public void run() {
                if (isActive) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fontAdapter2 == null || fontRecyclerView2 == null)
                                return;
                            // Rebuilding here also refreshes materialPaths, so the indexOf below
                            // searches the current entries.
                            List<MaterialItem> displayMaterials = buildFontAndEffectList();
                            fontAdapter2.updateMaterials(displayMaterials);
                            SiteInfoBean model = VideoEditorApplication.getInstance().getDownloadManager().database.getSiteInfo(materialId);
                            // With sFilePath "/a" and materialID 7 this gives "/a/7material/".
                            // indexOf yields -1 if no rebuilt entry has that path.
                            String path = model.sFilePath + File.separator + model.materialID
                                    + "material" + File.separator;
                            cellReady = true;
                            if (path != null) {
                                fontAdapter2.setSelectedPosition(materialPaths.indexOf(path));
                            } else {
                                fontAdapter2.setSelectedPosition(1);
                            }
                            // The old text's state is copied into fields before deleteCurrentText
                            // removes it, so insertText can recreate it with the same offsets,
                            // times, styles and alpha. Reordering these steps loses the values.
                            if (ConfigTextActivity.this.currentText != null) {
                                cellReady = true;
                                String title = ConfigTextActivity.this.currentText.title;
                                // offset_x/offset_y go into dragStartX/dragStartY, and
                                // startTime/endTime go into anchorX/anchorY.
                                ConfigTextActivity.this.dragStartX = ConfigTextActivity.this.currentText.offset_x;
                                ConfigTextActivity.this.dragStartY = ConfigTextActivity.this.currentText.offset_y;
                                ConfigTextActivity.this.anchorX = ConfigTextActivity.this.currentText.startTime;
                                ConfigTextActivity.this.anchorY = ConfigTextActivity.this.currentText.endTime;
                                ConfigTextActivity.this.boldStyle = ConfigTextActivity.this.currentText.isBold;
                                ConfigTextActivity.this.isItalicOn = ConfigTextActivity.this.currentText.isShadow;
                                ConfigTextActivity.this.isSkew = ConfigTextActivity.this.currentText.isSkew;
                                // The alignment is kept only when it differs from the initial one.
                                // Otherwise 0 is used, which shows no alignment selected.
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

    private void applyFontById(final String fontId) {
        // Runs only while fontFileNames exists and holds fewer than 100 names. Otherwise the
        // returned font id is ignored.
        if (fontFileNames != null && fontFileNames.size() < 100) {
            prepareFontList();
            // The selection is applied 500 ms after prepareFontList rather than right after it.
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

    private void initColorPanel(LinearLayout layout) {
        colorPanel = (LinearLayout) layout.findViewById(R.id.layout_config_text_color);
        colorSeekBar = (ColorPickerSeekBar) layout.findViewById(R.id.cpsb_color_picker_seekbar);
        colorPickerView = (ColorPickerOvalView) layout.findViewById(R.id.color_panel);
        colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AppSettings.setColorProgress(activityContext, colorSeekBar.getProgress());
                // The color is applied only when it differs from the text's current color. The
                // chosen progress is saved even when it does not.
                if (currentText != null && currentText.color != colorValue) {
                    currentText.color = colorValue;
                    if (puzzleView.getTokenList() != null && puzzleView.getTokenList().getSelectedToken() != null) {
                        puzzleView.getTokenList().getSelectedToken().setColor(currentText.color);
                        puzzleView.postInvalidate();
                    }
                    // In effect mode 1 the subtitle file is rewritten, and each rewritten path is
                    // appended to subtitlePaths.
                    if (currentText.effectMode == 1) {
                        SubtitleWriter.writeSubtitle(currentText, glViewWidth);
                        subtitlePaths.add(currentText.subtitleTextPath);
                    }
                    // Message 13 carries the effect mode so the handler can refresh the preview
                    // for that mode.
                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = 13;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress changes are ignored unless the popup is showing, so the setProgress
                // call below does not change colorValue before the panel is visible.
                if (fontPopup == null || !fontPopup.isShowing()) return;
                colorValue = progress;
                colorPickerView.setColor(colorValue);
            }
        });
        // The slider goes back to the last saved progress, but the preview oval shows the text's
        // actual color.
        int defaultColor = AppSettings.getColorProgress(activityContext);
        this.colorSeekBar.setProgress(defaultColor);
        if (currentText != null)
            colorPickerView.setColor(currentText.color);
    }

    private void initFontPanel(LinearLayout layout) {
        fontPanel = (LinearLayout) layout.findViewById(R.id.layout_config_text_my_font);
        fontRecyclerView = (RecyclerView) layout.findViewById(R.id.rv_effect_text_font);
        // Two rows that scroll horizontally.
        fontRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer arithmetic: a width of 1080 px with defaultFontSize 12 gives 10800 / 20 - 30 =
        // 510. defaultFontSize must not be -8.
        fontAdapter = new FontPickerAdapter(activityContext, (displayMetrics.widthPixels * 10 / (defaultFontSize + 8)) - 30, fontPopup);
        fontRecyclerView.setAdapter(fontAdapter);
    }

    private void initEffectPanel(LinearLayout layout) {
        fontLayout = (LinearLayout) layout.findViewById(R.id.layout_config_text_effect);
        fontRecyclerView2 = (RecyclerView) layout.findViewById(R.id.rv_effect);
        fontRecyclerView2.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        fontAdapter2 = new MaterialHorizontalAdapter(activityContext, buildFontAndEffectList(), true, 6);
        fontRecyclerView2.setAdapter(fontAdapter2);
    }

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
        // A maximum of 255 lets progress be stored directly as textAlpha.
        mAlphaSeekBar.setMax(255);
        mAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies and saves only when the alpha actually changed, once the drag ends.
                if (currentText != null && currentText.textAlpha != alphaValue) {
                    currentText.textAlpha = alphaValue;
                    if (currentText.effectMode == 1) {
                        SubtitleWriter.writeSubtitle(currentText, glViewWidth);
                        subtitlePaths.add(currentText.subtitleTextPath);
                    }
                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = 13;
                    handler.sendMessage(msg);
                    MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SETTING_OPACITY");
                    saveTextEntity(currentText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every change, including programmatic ones, and only updates the label.
                // Nothing is applied to the text until onStopTrackingTouch.
                alphaValue = progress;
                // Shown as a percentage of 255, so 128 displays as 50%.
                mAlphaText.setText(Math.round(1f * alphaValue / 255 * 100) + "%");
            }
        });
    }

    // 0 shows no alignment selected; 1, 2 and 3 highlight left, center and right
    private void updateAlignIcons(boolean isEffect, int gravity) {
        // Values outside 0 to 3 leave the icons as they are.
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
}
