package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.FontPickerAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialHorizontalAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.entity.MaterialItem;
import com.bellalio.videoeditor.videomaker.videoshow.filter.ThemeCatalog;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.service.AudioClipService;
import com.bellalio.videoeditor.videomaker.videoshow.service.FxSoundService;
import com.bellalio.videoeditor.videomaker.videoshow.service.VoiceClipService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.FreePuzzleView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TextTimelineView;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TipPopup;
import com.bellalio.videoeditor.videomaker.videoshow.util.Md5Util;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import hl.productor.player.PreviewPlayer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.MyFontEntity;
import org.xvideo.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements DownloadListener2, TextTimelineView.OnTimelineListener {

    public static boolean enabled = true;
    private boolean isColorShown;
    private boolean cellInitialized;
    private boolean isActive;
    private boolean isModified;
    private Boolean cellReady;
    private ConfigTextActivity activityContext;
    private int longPressDelay;
    private boolean isTouchEnabled;
    private MediaDatabase mediaDatabase;
    private PopupWindow fontPopup;
    private LinearLayout fontPanel;
    private LinearLayout colorPanel;
    private LinearLayout fontLayout;
    private RelativeLayout mSettingLayout;
    private RecyclerView fontRecyclerView;
    private MaterialHorizontalAdapter fontAdapter2;
    private FontPickerAdapter fontAdapter;
    private TextEntity currentText;
    private ImageView italicButton;
    private ImageView boldButton;
    private SeekBar mAlphaSeekBar;
    private TextView mAlphaText;
    private Button confirmButton, cancelButton, applyButton;
    private List<String> fontNameList;
    List<String> fontKeys;
    List<String> fontFileNames;
    private TextView fontNameView;
    private RelativeLayout containerLayout;
    private ImageView italicIcon;
    private AudioClipService audioClipService;
    private VoiceClipService voiceClipService;
    private FxSoundService fxSoundService;
    private FreePuzzleView puzzleView;
    int selectedIndex2;
    private String selectedFontName;
    private int selectedIndex;
    private String defaultStyle;
    private int colorValue, currentLayer;
    private boolean isFontListShown;
    private boolean isSubmitting;
    private boolean isItalicOn, boldStyle, isSkew;
    private int gravityY, alphaValue;
    private float dragStartX, dragStartY, anchorX, anchorY, textSize;
    private TextTimelineView timelineView;
    private PreviewPlayer mediaPlayer;
    private Handler downloadHandler, handler, eventHandler;
    ArrayList<String> materialPaths;
    private String[] fontTypes;
    private boolean hasWindowFocus;

    private void showTab(int tabId, boolean show) {
        // The current layer is recorded even when show is false. Case 3 ignores show and always
        // shows the settings panel.
        currentLayer = tabId;

        switch (tabId) {
            case 0:
                if (show) {
                    MobclickAgent.onEvent(activityContext, "SELECT_SUBTITLE_EFFECT_TAB");
                    fontLayout.setVisibility(View.VISIBLE);
                    colorPanel.setVisibility(View.GONE);
                    fontPanel.setVisibility(View.GONE);
                    mSettingLayout.setVisibility(View.GONE);

                    // The effect list is built only once, when there are no paths or the adapter
                    // is empty. Later visits reuse it.
                    if(materialPaths == null ||  fontAdapter2.getItemCount() == 0) {
                        List<MaterialItem> items = buildFontAndEffectList();
                        fontAdapter2.updateMaterials(items);
                    }
                    if(currentText != null && currentText.subtitleU3dPath != null){
                        // indexOf gives -1 when the path is not in the list, and that value is
                        // passed on as the selected position.
                        fontAdapter2.setSelectedPosition(materialPaths.indexOf(currentText.subtitleU3dPath));
                    }
                    else{
                        fontAdapter2.setSelectedPosition(0);
                    }
                    fontAdapter2.setOnItemClickListener(new MaterialHorizontalAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The first click after the flag is set clears it and pauses a running
                            // preview and all audio services before anything else happens.
                            if (cellInitialized) {
                                cellInitialized = false;

                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pausePlayback();
                                    pauseAllServices();
                                }
                            }

                            if (position < materialPaths.size() && mediaPlayer!= null) {
                                // A negative position passes the size check above and opens the
                                // effect material store (request code 11) instead of applying an
                                // effect.
                                if (position < 0) {
                                    isActive = true;
                                    Bundle args = new Bundle();
                                    String title = activityContext.getString(R.string.config_text_toolbox_effect);
                                    args.putInt("categoryIndex", 0);
                                    args.putString("categoryTitle", title);
                                    args.putInt("category_type", 1);
                                    ActivityLauncher.launch(activityContext, args, 11);
                                } else {
                                    isActive = false;
                                    final MaterialHorizontalAdapter.MaterialViewHolder item = (MaterialHorizontalAdapter.MaterialViewHolder) view.getTag();
                                    Object tag = item.itemText.getTag();
                                    if(tag != null){
                                        MaterialItem material = (MaterialItem)tag;
                                        int id = material.id;
                                        // Items in state 1 are ignored on click.
                                        if(material.state == 1){
                                            return;
                                        }else{
                                            int ret = ThemeCatalog.getFlag(id, 1);
                                            // Catalog themes with a nonzero flag report their own
                                            // event name. All others report the material id.
                                            if(ret != 0){
                                                MobclickAgent.onEvent(activityContext, ThemeCatalog.getEventName(id, 0));
                                            }else{
                                                MobclickAgent.onEvent(activityContext, "CLICK_3DSUBTITLE_" + material.id);
                                            }
                                            // Clicking the effect the current text already uses
                                            // does not rebuild it. Playback stops, the drag
                                            // overlay is hidden and both player and timeline
                                            // return to the text's start.
                                            if(currentText != null && currentText.effectMode == 1 && currentText.subtitleU3dId == id) {
                                                cellInitialized = true;
                                                seekToTime(currentText.startTime);
                                                mediaPlayer.stopPlayback();
                                                stopPreviewPlayback();
                                                puzzleView.setVisibility(View.GONE);
                                                puzzleView.setIsDrawShow(false);
                                                timelineView.seekTo((int) (currentText.startTime * 1000), true);
                                            }else {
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

                                                        // The alignment is carried over only when it differs
                                                        // from the initial alignment. Otherwise 0 is used.
                                                        if(currentText.subtitleTextAlign != currentText.subtitleTextAlignInit){
                                                            gravityY = currentText.subtitleTextAlign;
                                                        }
                                                        else{
                                                            gravityY = 0;
                                                        }
                                                        LogUtil2.logInfo("devlog", "adapter_effectClickListener textAlign: " + gravityY);

                                                        alphaValue = currentText.textAlpha;
                                                        // The fields above are copied before the current
                                                        // text is deleted because the replacement is rebuilt
                                                        // from them. insertText then creates the text with
                                                        // the new effect at the old start time.
                                                        deleteCurrentText(false, true);
                                                        seekToTime(anchorX);
                                                        // Times are in seconds and the timeline takes
                                                        // milliseconds. For example, 2.5 s seeks to 2500.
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
                    // Each tab installs its own confirm listener, and all of them only dismiss the
                    // font popup when it is showing.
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

                    if (fontFileNames == null || fontAdapter.getItemCount() == 0) {
                        if (VideoEditorApplication.isFontLoaded()) {
                            // When fonts are already loaded this break leaves the whole switch, so
                            // the list is not reloaded and the confirm listener below is not set.
                            break;
                        }
                        loadLocalFonts();
                        fontAdapter.setListener(new FontPickerAdapter.OnFontSelectListener() {
                            @Override
                            public void onFontSelected(int position, String fontPath) {
                                // "more_font" marks the entry that opens the font store (request
                                // code 12). isSubmitting asks the next font scan to rebuild the
                                // list.
                                if (fontPath.equals("more_font")) {
                                    isSubmitting = true;
                                    Bundle args = new Bundle();
                                    String title = activityContext.getString(R.string.material_category_font);
                                    args.putInt("categoryIndex", 7);
                                    args.putString("categoryTitle", title);
                                    args.putInt("category_type", 1);
                                    ActivityLauncher.launch(activityContext, args, 12);
                                    return;
                                } else if (MathUtil.isInteger(fontPath)) {
                                    fontAdapter.setSelectedIndex(position);
                                    defaultStyle = fontPath;
                                    if (position < fontTypes.length) {
                                        MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_TYPE_" + fontTypes[Integer.valueOf(fontPath)]);
                                    } else {
                                        MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                                    }
                                    // The text is redrawn only when the chosen font differs from
                                    // the text's current one.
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
                    // textAlpha runs 0 to 255 and is shown as a rounded percent. For example, 128
                    // becomes 50% and 255 becomes 100%.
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
     * Resets the scan flags and starts a new file-name list, then asks FontCenter for local fonts.
     * A 250 ms fallback builds the list if the scan is slow.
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
                    if (VideoEditorApplication.fontCache == null) {
                        VideoEditorApplication.fontCache = new LinkedHashMap<>();
                    }

                    for (int i = 0; i < fonts.size(); i++) {
                        // Cache key derived from the font file path
                        final String fontMD5 = Md5Util.md5(fonts.get(i).getFontLocalPath());
                        // Fonts already in the shared cache are skipped. Only new paths trigger a
                        // typeface load and count as added.
                        if (!VideoEditorApplication.fontCache.containsKey(fontMD5)) {
                            final String fontName = fonts.get(i).getFontName();
                            try {
                                fonts.get(i).getTypeface(new FontTypefaceCallBack() {
                                    @Override
                                    public void onSuccess(String typefaceName, Typeface typeface) {
                                        // Successfully loaded the typeface, cache it
                                        VideoEditorApplication.fontCache.put(fontMD5, new MyFontEntity(typeface, fontName));
                                    }

                                    @Override
                                    public void onFailure(FailureInfo failureInfo) {
                                        // Failed to load the typeface, use default
                                        VideoEditorApplication.fontCache.put(fontMD5, new MyFontEntity(Typeface.DEFAULT, fontName));
                                    }
                                });
                                added = true;
                            } catch (Exception e) {
                                // Exception while loading font, use default
                                VideoEditorApplication.fontCache.put(fontMD5, new MyFontEntity(Typeface.DEFAULT, fontName));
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
                    // isFontListShown is set only by a non-null scan result, so this fallback runs
                    // only when the scan has not answered within 250 ms or returned null.
                    // isColorShown then stops the scan callback from rebuilding unless new fonts
                    // were added or a rebuild was requested.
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
     * ["9", b, a, "1", "2"]. Entries are appended to fontFileNames as it stands; this method does
     * not clear it.
     */
    private void populateFontList() {
        fontNameList = new ArrayList<>();
        if (VideoEditorApplication.fontCache != null) {
            for (String fontName : VideoEditorApplication.fontCache.keySet()) {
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

    private void showPreciseTimeTip() {
        // The tip is scheduled at most once per activity instance, and only when the settings
        // allow it.
        if (!isTouchEnabled) {
            isTouchEnabled = true;
            if (SettingsUtil.shouldShowTip(this)) {
                int delayMillis = getResources().getInteger(R.integer.popup_delay_time);
                eventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished or lost focus during the delay, so this
                        // is checked again when the tip fires.
                        if (!isFinishing() && hasWindowFocus) {
                            TipPopup.show(ConfigTextActivity.this, applyButton, R.string.set_precise_time, 0, 5, 3, null);
                        }
                    }
                }, delayMillis);
            }
        }
    }

    /**
     * Snapshots the text's style and position into the activity fields. A null text leaves them
     * unchanged. Size is copied only for effectMode 0 texts.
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

            // Same alignment rule as in the effect click handler: keep it only when it differs
            // from the initial value.
            if(textEntity.subtitleTextAlign != textEntity.subtitleTextAlignInit){
                gravityY = textEntity.subtitleTextAlign;
            }
            else{
                gravityY = 0;
            }

            LogUtil2.logInfo("devlog", " copyTextValue textAlign: " + gravityY);
        }
    }

    @Override
    public void onStart2(Object stateChangedModel) {

        SiteInfoBean siteInfoBean = (SiteInfoBean) stateChangedModel;
        if (siteInfoBean == null) {
            return;
        } else {
            // Progress is divided by 10 with integer division. For example, 735 becomes 73.
            int process = siteInfoBean.getProgress() / 10;
            Message msg = downloadHandler.obtainMessage();
            // materialID must be numeric. Otherwise parseInt throws here.
            msg.getData().putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
            msg.getData().putInt("process", process);
            // Message 5 carries download progress, 3 an error and 4 a finished download.
            msg.what = 5;
            downloadHandler.sendMessage(msg);
        }
    }

    @Override
    public synchronized void onError2(Exception exception, String error, Object object) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) object;
        if (siteInfoBean != null) {
            // A failed download is marked with state 6 before the item is handed to the handler. A
            // null model sends nothing.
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

    @Override
    public void onFinish(Object stateChangedModel) {
        // Unlike the other callbacks, there is no null check here. The downloaded length is reset
        // to 0 before reporting completion.
        SiteInfoBean siteInfoBean = (SiteInfoBean) stateChangedModel;
        siteInfoBean.downloadLength = 0;
        Bundle b = new Bundle();
        b.putInt("materialID", Integer.parseInt(siteInfoBean.materialID));
        Message msg = Message.obtain();
        msg.setData(b);
        msg.what = 4;
        downloadHandler.sendMessage(msg);
    }
}
