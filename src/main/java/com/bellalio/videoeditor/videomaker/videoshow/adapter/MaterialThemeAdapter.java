/*
 * Feeds a grid of downloadable theme materials, mixed with native ad rows, and turns taps on a row
 * into download, pause, resume, preview or apply actions. getView binds each row from the material
 * state map and task list held by VideoEditorApplication, and stores the row's state in a
 * ViewHolder that is also set as the tag on its buttons. onClick reads that holder back, applies
 * the pro-unlock gate, and then handleDownloadState moves the row between states. New downloads
 * and updates are posted through messageHandler, which calls startMaterialDownload to build a
 * SiteInfoBean and queue it with MaterialDownloader. Ad rows are filled by bindAdView from
 * whichever of three ad lists has an ad ready.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.welriren.Ad;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ActivityRegistry;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.EditorChooseActivityTab;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialCategoryActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialNativeAdActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialPlayOrAdActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.ThemeVideoPriviewDialogActivity;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdConfig;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdUtil;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdMaterialList;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiAdMaterialList;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookNativeAdForMaterialList;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.listener.MaterialDao;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.MaterialDownloader;
import com.bellalio.videoeditor.videomaker.videoshow.tool.DimensionUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.FastChargeUnlock;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.ProDialogUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.SuperHeaderGridview;
import com.bellalio.videoeditor.videomaker.videoshow.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * One adapter instance is also the click listener for the preview, download and state-icon views
 * of every row, so onClick tells rows apart only by view id and by the holder or string stored as
 * each view's tag.
 */
public class MaterialThemeAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = "MaterialThemeAdapter";

    /**
     * Chosen in the constructor: the inflater passed in, else one from context, else one from the
     * application instance, so it is never null after construction.
     */
    private LayoutInflater inflater;
    private Context context;
    /**
     * Typed as Object, but setMaterials only ever adds Material entries, which is why getView can
     * cast getItem's result to Material.
     */
    private ArrayList<Object> materials;
    private DisplayImageOptions imageOptions;
    private SuperHeaderGridview gridView;
    /**
     * Query prefix for theme downloads; startMaterialDownload appends the osType, materialId,
     * verCode, newVerCode and isMusic parameters to it.
     */
    private String downloadUrl;

    /**
     * Set by onClick before handleDownloadState runs, because that method reads the row only from
     * this field; the worker threads copy it into a final local so a later tap cannot change which
     * row their message carries.
     */
    private ViewHolder clickedHolder;
    /**
     * Told when a material's new badge is cleared by a download or preview tap, so the read state
     * can be saved outside this adapter.
     */
    private final MaterialDao materialCallback;
    /**
     * Only read in messageHandler, to send one extra analytics event when a download starts and
     * the screen was opened from a push message.
     */
    private Boolean isFromPush = false;
    /**
     * Holds the pro tip dialog shown from onClick so onRemoveProSuccess can dismiss it later.
     */
    private Dialog dialog;

    /**
     * The server zone URL is read once here, so downloadUrl keeps the zone that was active when
     * the adapter was built.
     */
    public MaterialThemeAdapter(LayoutInflater inflate, Context context,
                                SuperHeaderGridview gridview, Boolean isFormPush,
                                MaterialDao materialDao) {
        this.context = context;
        this.gridView = gridview;
        if (inflate != null) {
            this.inflater = inflate;
        } else if (context != null) {
            this.inflater = LayoutInflater.from(context);
        } else {
            this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
        }
        materials = new ArrayList<Object>();
        // Shared by every non-ad row; ic_load_bg is the placeholder while a cover image loads.
        imageOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        downloadUrl = ConfigServer.getZoneUrl(false) + "/themeClient/downloadMaterial.htm?";
        this.isFromPush = isFormPush;
        materialCallback = materialDao;

    }

    /**
     * Appends to the current list rather than replacing it, so paging callers can add batches; a
     * null or empty batch returns early and does not refresh the grid even when needRefresh is
     * true.
     */
    public void setMaterials(ArrayList<Material> materials, boolean needRefresh) {

        if (materials == null || materials.size() <= 0) {
            return;
        }

        this.materials.addAll(materials);
        LogUtil2.logInfo(
                TAG,
                "setList() materialLst.size()"
                        + this.materials.size());
        // Callers adding several batches in a row can pass false and refresh only once at the end.
        if (needRefresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the grid keeps showing the old rows until a later
     * setMaterials with needRefresh or another refresh.
     */
    public void clearMaterials() {
        materials.clear();
    }

    /**
     * Created once per recycled row view and kept as its tag; getView rewrites the bound fields
     * each time the view is reused for another position, so a holder always describes the row it
     * was last bound to.
     */
    public class ViewHolder {
        public int position;
        public CardView cardView;
        public RelativeLayout materialContainer;
        public RelativeLayout adContainer;
        public FrameLayout previewFrame;
        public ImageView coverImage;
        public TextView nameText;
        public TextView descriptionText;
        public Button downloadButton;
        public ImageView downloadStateIcon;
        public ImageView newTag;
        public ProgressPieView progressView;
        public Material material; // 模板对象
        public String iconUrl;

        /**
         * Mirrors the number from the material state map after getView's switch: 0 not downloaded,
         * 1 downloading, 2 finished, 3 shown like finished, 4 shows the download icon and is sent
         * as an update, 5 paused. handleDownloadState branches on this value.
         */
        public int downloadState = 0;
        public Button previewButton;
        public LinearLayout adChoicesLayout;
        public LinearLayout itemLayout;
        public FrameLayout adPreviewFrame;
        public ImageView adCoverImage;
        public ImageView adDownloadIcon;
        public TextView adNameText;
        private TextView adMaterialName;
    }

    /**
     * The null check is defensive; the list is created in the constructor and never reassigned.
     */
    @Override
    public int getCount() {
        return (materials != null) ? materials.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Relies on ArrayList bounds checking, so a position at or past getCount throws
        // IndexOutOfBoundsException.
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates and measures a row only when there is no recycled view, then binds either an ad
     * slot or a material row, and finally sets the download controls from the material's state in
     * the state map.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null entry leaves the recycled view exactly as it was last bound, because the whole
        // binding below is skipped.
        Material material = (Material) getItem(position);

        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.material_theme_listview_item, parent, false);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
            viewHolder.cardView = (CardView) convertView.findViewById(R.id.fl_material_material_item);
            viewHolder.materialContainer = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
            viewHolder.adContainer = (RelativeLayout) convertView.findViewById(R.id.ad_rl_material_material_item);
            viewHolder.previewFrame = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
            viewHolder.adPreviewFrame = (FrameLayout) convertView.findViewById(R.id.ad_fl_preview_material_item);
            viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
            viewHolder.adCoverImage = (ImageView) convertView.findViewById(R.id.ad_iv_cover_material_item);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);
            viewHolder.adNameText = (TextView) convertView.findViewById(R.id.ad_tv_name_material_item);
            viewHolder.descriptionText = (TextView) convertView.findViewById(R.id.tv_description_material_item);
            viewHolder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
            // These three listeners are set once per inflated view; the holder or id string they
            // need is re-tagged on every bind further down.
            viewHolder.downloadButton.setOnClickListener(this);
            viewHolder.downloadStateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
            viewHolder.adDownloadIcon = (ImageView) convertView.findViewById(R.id.iv_download_ad_material_item);
            viewHolder.downloadStateIcon.setOnClickListener(this);
            viewHolder.newTag = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
            viewHolder.progressView = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
            viewHolder.progressView.setShowImage(false);
            viewHolder.previewButton = (Button) convertView.findViewById(R.id.btn_preview_material_item);
            viewHolder.previewButton.setOnClickListener(this);

            // Two columns share the screen width minus 26dp of padding. With a 1080px screen at
            // density 3, 26dp is 78px, so each cell is (1080 - 78) / 2 = 501px wide.
            int width = (VideoEditorApplication.getScreenWidth(context, true) - DimensionUtils.dpToPx(context, 26.0F)) / 2;
            // The text area height in dp is twice the integer resource plus 10; it is converted to
            // pixels below and added to the width so the cover above it stays square.
            int height = context.getResources().getInteger(R.integer.material_grid_text_height) * 2 + 10;

            // Cell height equals the cell width (for the square cover) plus the text area; with
            // the 501px example and a resource value of 20, height is 501 + dpToPx(50).
            AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(width, DimensionUtils.dpToPx(context, height) + width);
            viewHolder.itemLayout.setLayoutParams(lp2);

            // The resource holds a dp count, converted here to pixels and removed from both sides
            // of the cell.
            int margins = DimensionUtils.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));
            // Both the material cover and the ad cover get the same square size, cell width minus
            // two margins, so ad and material cells line up in the grid.
            android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(width - margins * 2, width - margins * 2);
            viewHolder.previewFrame.setLayoutParams(lp);
            viewHolder.adPreviewFrame.setLayoutParams(lp);

            viewHolder.adMaterialName = (TextView) convertView.findViewById(R.id.tv_ad_material_name);
            viewHolder.adChoicesLayout = (LinearLayout) convertView.findViewById(R.id.ad_choices);
            // Stored now so a recycled view can return its holder in the else branch below.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (material != null) {

            // An adType of 1 marks the entry as an ad slot; only the card is hidden here, and
            // bindAdView decides whether the ad container shows or also hides.
            if (material.getAdType() == 1) {
                viewHolder.cardView.setVisibility(View.GONE);

                bindAdView(viewHolder.adContainer, viewHolder.adCoverImage, viewHolder.adMaterialName, viewHolder.adNameText, viewHolder.adChoicesLayout);

            } else {
                // Ad and material content share one recycled view, so each branch must hide the
                // other's container or a reused view would show both.
                viewHolder.cardView.setVisibility(View.VISIBLE);
                viewHolder.adContainer.setVisibility(View.GONE);
                viewHolder.nameText.setText(material.getMaterial_name());
                viewHolder.descriptionText.setText(material.getMaterial_paper());

                viewHolder.iconUrl = material.getMaterial_icon();

                // The badge view is shared: the pro badge takes priority over the new badge, and
                // it is hidden when neither flag is 1 so a recycled view does not keep an old
                // badge.
                if (material.getIs_pro() == 1) {
                    viewHolder.newTag.setImageResource(R.drawable.bg_store_pro);
                    viewHolder.newTag.setVisibility(View.VISIBLE);
                } else if (material.getIs_new() == 1) {
                    viewHolder.newTag.setImageResource(R.drawable.bg_store_newtip);
                    viewHolder.newTag.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.newTag.setVisibility(View.GONE);
                }

                VideoEditorApplication.getInstance().displayImage(
                        viewHolder.iconUrl, viewHolder.coverImage, imageOptions);

                int resultType = 0;

                // Reset before the switch so a state left over from the view's previous material
                // cannot remain; the paused-task case of state 1 keeps this 0.
                viewHolder.downloadState = 0;
                int i = 0;
                // The state map is keyed by the material id as a string; a missing entry leaves i
                // at 0, which the switch treats as not downloaded.
                if (VideoEditorApplication.getInstance().getMaterialStateMap().get(""+material.getId())!=null){
                    i = VideoEditorApplication.getInstance().getMaterialStateMap().get(""+material.getId());
                    LogUtil2.logInfo(TAG,
                            "not null" + "   getMaterial_name"+material.getMaterial_name() +";   material_id"+material.getId()+";  i"+i);
                }
                else{
                    LogUtil2.logInfo(TAG,
                            "null" + "   getMaterial_name"+material.getMaterial_name() +";   material_id"+material.getId()+";  i"+i);
                }
                resultType = i;

                // Each case sets the icon, button, progress pie and downloadState together; any
                // unknown value falls to default and is shown like state 3.
                switch (resultType) {
                    case 3:
                        viewHolder.downloadState = 3;
                        viewHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                        viewHolder.downloadStateIcon
                                .setImageResource(R.drawable.ic_store_add);
                        viewHolder.downloadButton.setVisibility(View.GONE);
                        viewHolder.progressView.setVisibility(View.GONE);
                        break;
                    case 0: // Haven't Download for this material
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                        viewHolder.downloadStateIcon
                                .setImageResource(R.drawable.ic_store_download);
                        viewHolder.progressView.setVisibility(View.GONE);
                        viewHolder.downloadState = 0;
                        break;
                    case 1: // In Downloading interface
                        // A state of 1 in the map with a task whose state is 6 is shown with the
                        // pause icon while downloadState stays 0; handleDownloadState checks the
                        // task state first, so a tap on this row resumes that task.
                        if(VideoEditorApplication.getInstance().taskList.get("" +  material.getId()) != null
                                && VideoEditorApplication.getInstance().taskList.get(
                                "" + material.getId()).state == 6){
                            //暂停中
                            LogUtil2.logInfo(TAG,
                                    "taskList state=6");

                            viewHolder.downloadButton.setVisibility(View.VISIBLE);
                            viewHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                            viewHolder.progressView.setVisibility(View.GONE);
                            viewHolder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);

                        }else {
                            // Active download: the progress pie replaces the state icon.
                            viewHolder.downloadButton.setVisibility(View.VISIBLE);
                            viewHolder.downloadStateIcon.setVisibility(View.GONE);
                            viewHolder.downloadState = 1;
                            viewHolder.progressView.setVisibility(View.VISIBLE);
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(""+material.getId());
                            // A fileSize of 0 would divide to infinity or NaN, so progress starts
                            // at 0 instead; the partial file's length on disk is preferred over
                            // the recorded downloadLength when the file exists.
                            if (null != siteInfoBean && siteInfoBean.fileSize != 0) {
                                File f = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
                                float downloadLength = f.exists() ? f.length() : siteInfoBean.downloadLength;
                                // Progress is a whole percent: 512 of 2048 bytes gives 0.25 * 1000
                                // = 250, floored to 250, and 250 / 10 = 25 by integer division;
                                // 1023 of 2048 gives 499.5, floored to 499, then 49.
                                int progress = (int) Math.floor((downloadLength / siteInfoBean.fileSize) * 1000.0f) / 10;
                                viewHolder.progressView.setProgress(progress);
                            } else {
                                viewHolder.progressView.setProgress(0);
                            }
                        }

                        break;
                    // Like state 0 the download button shows, but downloadState 4 makes
                    // handleDownloadState read the old version code and startMaterialDownload mark
                    // the task as an update.
                    case 4:
                        viewHolder.downloadState = 4;
                        viewHolder.progressView.setVisibility(View.GONE);
                        viewHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                        viewHolder.downloadStateIcon
                                .setImageResource(R.drawable.ic_store_download);
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        break;
                    case 2: // Finished Download
                        LogUtil2.logInfo(TAG,
                                "case1   View.GONE holder.state = 2" + "  itemposition为"+position);

                        viewHolder.downloadState = 2;
                        viewHolder.downloadButton.setVisibility(View.GONE);
                        viewHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                        viewHolder.downloadStateIcon
                                .setImageResource(R.drawable.ic_store_add);
                        viewHolder.progressView.setVisibility(View.GONE);
                        break;
                    case 5: // Pause Downloading
                        viewHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                        viewHolder.downloadStateIcon
                                .setImageResource(R.drawable.ic_store_pause);
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.downloadState = 5;
                        viewHolder.progressView.setVisibility(View.GONE);
                        break;
                    // Any value outside 0 to 5 is shown as the add icon with state 3.
                    default:
                        viewHolder.progressView.setVisibility(View.GONE);
                        viewHolder.downloadState = 3;
                        viewHolder.downloadButton.setVisibility(View.GONE);
                        viewHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                        viewHolder.downloadStateIcon
                                .setImageResource(R.drawable.ic_store_add);
                        break;
                }

                // The holder is refreshed on every bind so taps always act on the material now
                // shown in the row, not the one the recycled view held before.
                viewHolder.material = material;
                viewHolder.position = position;
                viewHolder.coverImage.setTag(viewHolder);
                viewHolder.previewButton.setTag(viewHolder);
                viewHolder.downloadButton.setTag(viewHolder);
                // This tag is a string, not the holder; onClick strips its four-character prefix
                // to get the theme id, so the prefix and its length must change together with that
                // code.
                viewHolder.downloadStateIcon.setTag("play" + material.getId());
                viewHolder.newTag.setTag("new_material" + material.getId());
                viewHolder.progressView
                        .setTag("process" + material.getId());

                // Re-set although already set at inflation; it points at the same holder object.
                convertView.setTag(viewHolder);
            }
        }

        return convertView;
    }

    /**
     * Dispatches on view id; the download button and preview button carry a ViewHolder tag, while
     * the state icon carries a "play" + id string.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_download_state_material_item:
                Intent it = null;
                // With a tag of "play123", substring(4) leaves "123" and parseInt gives theme id
                // 123.
                int themeId = Integer.parseInt(((String) view.getTag()).substring(4));
                // When the category screen was opened from the editor, the theme id is returned
                // with result code 14 and this screen closes; otherwise a new editor chooser is
                // started.
                if (MaterialCategoryActivity.isFromEditPage) {
                    it = new Intent();
                    it.putExtra("apply_new_theme_id", themeId);
                    ((Activity) context).setResult(14, it);
                    ((Activity) context).finish();
                } else {
                    // These extras set up the chooser for picking images or videos for the video
                    // editor, and apply_new_theme_id carries the chosen theme to it.
                    it = new Intent();
                    it.setClass(context, EditorChooseActivityTab.class);
                    it.putExtra("type", "input");
                    it.putExtra("load_type", "image/video");
                    it.putExtra("bottom_show", "true");
                    it.putExtra("editortype", "editor_video");

                    it.putExtra("apply_new_theme_id", themeId);
                    //跳到编辑页
                    ((Activity) context).startActivity(it);
                    ((Activity) context).finish();
                    // Closes the material activity through the registry as well, so going back
                    // from the chooser does not return to the store.
                    ActivityRegistry.getInstance().finishActivity(MaterialActivity.class);
                }
                break;

            case R.id.btn_download_material_item:
                // The holder put on the button in getView; it must be set here because
                // handleDownloadState reads only the field.
                clickedHolder = (ViewHolder) view.getTag();

                // The pro gate is skipped entirely when either share unlock or material unlock is
                // set; otherwise it only blocks pro materials that are not yet downloaded (state
                // 0) or need an update (state 4).
                if (!AppSettings.isShareUnlocked(context) && !AppSettings.isMaterialUnlocked(context)) {
                    if (clickedHolder.material.getIs_pro() == 1) {

                        // The gate stops the download only when the app is not the pro version,
                        // the state is 0 or 4, and FastChargeUnlock.unlockMaterial returns false
                        // for this material name.
                        if (!(VideoEditorApplication.isProVersion()) && (clickedHolder.downloadState == 0 || clickedHolder.downloadState == 4) && !FastChargeUnlock.unlockMaterial(context, clickedHolder.material.getMaterial_name())) {

                            if (!AppSettings.isProPurchased(context)) {

                                MobclickAgent.onEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");

                                // When that flag is set, the play-or-ad screen is opened instead
                                // of the tip dialog; both paths return without starting a
                                // download.
                                if (VideoEditorApplication.shouldOpenMaterialPlayOrAd()) {
                                    MobclickAgent.onEvent(context, "SUB_PAGE_MATERIAL_CLICK", "THEME");
                                    Intent intent = new Intent(context, MaterialPlayOrAdActivity.class);
                                    context.startActivity(intent);
                                    return;
                                }
                                // Kept in the dialog field so onRemoveProSuccess can close it once
                                // materials are unlocked.
                                dialog = DialogUtils.showProTipDialog(context, VideoEditorApplication.proTipType, clickedHolder.material.getMaterial_type());
                                dialog.show();
                                return;
                            }

                        }

                    }
                } else {

                    // Only logs an analytics event for a pro material unlocked by sharing; the
                    // download continues below either way.
                    if (AppSettings.isShareUnlocked(context) && clickedHolder.material.getIs_pro() == 1 && !VideoEditorApplication.isProVersion()) {
                        MobclickAgent.onEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                    }

                }

                // A download tap clears the new badge, saves it as read through the callback and
                // resets the flag on the in-memory material so a later rebind does not show it
                // again.
                if (clickedHolder.newTag.getVisibility() == View.VISIBLE && clickedHolder.material.getIs_new() == 1) {
                    clickedHolder.newTag.setVisibility(View.GONE);
                    materialCallback
                            .markMaterialRead(clickedHolder.material);
                    clickedHolder.material.setIs_new(0);
                }

                // Reached when the gate did not return: the item is not pro, it is unlocked, or
                // its state is one the gate does not block.
                handleDownloadState();
                break;

            case R.id.material_ad_item:
                // Sets the incentive ad type and clears the reward flag before opening the native
                // ad screen, so that screen starts from a not-rewarded state for this purpose.
                AdConfig.incentiveADType = "download_pro_material";
                VideoEditorApplication.incentiveAdRewarded = false;
                Intent intent = new Intent(context, MaterialNativeAdActivity.class);
                context.startActivity(intent);
                break;

            case R.id.btn_preview_material_item:
                // Preview also clears the new badge like a download tap, then opens the preview
                // activity for request code 8 with the material as an extra.
                clickedHolder = (ViewHolder) view.getTag();
                Material material = clickedHolder.material;
                if (material != null) {
                    if (clickedHolder.newTag.getVisibility() == View.VISIBLE && clickedHolder.material.getIs_new() == 1) {
                        clickedHolder.newTag.setVisibility(View.GONE);
                        materialCallback
                                .markMaterialRead(clickedHolder.material);
                        clickedHolder.material.setIs_new(0);
                    }

                    final Intent videoTempIntent = new Intent(context, ThemeVideoPriviewDialogActivity.class);
                    videoTempIntent.putExtra("material", material);
                    ((Activity) context).startActivityForResult(videoTempIntent, 8);
                }
                break;
        }
    }

    /**
     * Moves clickedHolder's row to its next state; the caller must set clickedHolder first.
     * Materials that need a newer app version only get the update dialog.
     */
    private void handleDownloadState() {

        //如果最新版本为1，那么就说明要更新应用，才能下更新后的素材。
        if (clickedHolder.material.getIs_ver_update() == 1) {
            // No task is queued and the row state is left unchanged.
            ProDialogUtil.showUpdateAppDialog(context);
        } else {
            // Only logs the stored task state when a task exists for this material.
            if(VideoEditorApplication.getInstance().taskList.get(""+clickedHolder.material.getId())!=null) {
                LogUtil2.logInfo(TAG, "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId()).state);
            }

            // A task in state 6 is resumed first, unless the row shows state 3; with a network the
            // map entry becomes 1, the same task bean is queued again and its progress is shown.
            if (VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId()) != null && VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId()).state == 6 && clickedHolder.downloadState != 3) {
                LogUtil2.logInfo(TAG, "holder1.item.getId()" + clickedHolder.material.getId());
                LogUtil2.logInfo(TAG, "holder1.state" + clickedHolder.downloadState);
                LogUtil2.logInfo(TAG, "state == 6");
                // Without a network only a toast appears and the row stays paused.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    SiteInfoBean materialBean = VideoEditorApplication.getInstance().taskList.get(""+clickedHolder.material.getId());

                    VideoEditorApplication.getInstance().getMaterialStateMap().put(materialBean.materialID,1);
                    MaterialDownloader.addDownloadTask(materialBean,context);
                    clickedHolder.downloadState = 1;
                    clickedHolder.downloadStateIcon.setVisibility(View.GONE);
                    clickedHolder.progressView.setVisibility(View.VISIBLE);
                    clickedHolder.progressView.setProgress(materialBean.getProgressText());
                } else {
                    TimedToast.showResourceAt(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                }
            } else if (clickedHolder.downloadState == 0) {
                if (NetworkUtil.isNetworkAvailable(context)) {

                    // A fresh download: the worker thread only posts message 1 with an old version
                    // code of 0, and messageHandler does the real work on its own looper.
                    final ViewHolder holder = clickedHolder;
                    // The holder is captured in a final local, so the message carries this row
                    // even if clickedHolder changes before it is handled.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Message msgMessage = Message.obtain();
                                msgMessage.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putInt("oldVerCode", 0);
                                msgMessage.obj = holder;
                                msgMessage.setData(bundle);
                                messageHandler.sendMessage(msgMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();

                } else {
                    TimedToast.showResourceAt(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            } else if (clickedHolder.downloadState == 4) {
                if (NetworkUtil.isNetworkAvailable(context)) {

                    LogUtil2.logInfo(TAG, "holder1.item.getId()" + clickedHolder.material.getId());

                    // For an update, the previously stored record supplies the old version code;
                    // without a record it falls back to 0, the same as a fresh download.
                    SiteInfoBean siteBean = VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfo(clickedHolder.material.getId());
                    final int oldVerCode = (null != siteBean) ? siteBean.materialVerCode : 0;
                    final ViewHolder holder = clickedHolder;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Message msgMessage = Message.obtain();
                                msgMessage.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putInt("oldVerCode", oldVerCode);
                                msgMessage.obj = holder;
                                msgMessage.setData(bundle);
                                messageHandler.sendMessage(msgMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();

                } else {
                    TimedToast.showResourceAt(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                }
            } else if (clickedHolder.downloadState == 1) {
                // A tap while downloading switches the row to paused at once in the UI, before the
                // download manager is called.
                LogUtil2.logInfo(TAG, "设置holder1.state = 5");
                LogUtil2.logInfo(TAG, "holder1.item.getId()" + clickedHolder.material.getId());
                clickedHolder.downloadState = 5;
                clickedHolder.progressView.setVisibility(View.GONE);
                clickedHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                clickedHolder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);

                // Looked up for logging and passed to the download manager; the map entry for this
                // material becomes 5 after that call.
                SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(""+clickedHolder.material.getId());
                if (siteInfoBean != null) {
                    LogUtil2.logInfo(TAG, "siteInfoBean.materialID " + siteInfoBean.materialID);
                    LogUtil2.logInfo(TAG, "siteInfoBean.state " + siteInfoBean.state);
                }

                // The task bean from the task list is handed to the download manager's
                // startDownload, then the state map records 5 for this material.
                VideoEditorApplication.getInstance().getDownloadManager().startDownload(siteInfoBean);
                VideoEditorApplication.getInstance().getMaterialStateMap().put(clickedHolder.material.getId() + "", 5);
            } else if (clickedHolder.downloadState == 5) {
                // Resuming a paused row needs both a network and an existing task; with a network
                // but no task the tap does nothing.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    // The existing bean is queued again and the row shows the bean's own progress,
                    // rather than restarting from 0 as a fresh download does.
                    if (VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId()) != null) {
                        clickedHolder.downloadState = 1;
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(""+clickedHolder.material.getId());
                        clickedHolder.downloadStateIcon.setVisibility(View.GONE);
                        clickedHolder.progressView.setVisibility(View.VISIBLE);
                        clickedHolder.progressView.setProgress(siteInfoBean.getProgressText());
                        VideoEditorApplication.getInstance().getMaterialStateMap().put(clickedHolder.material.getId() + "", 1);
                        MaterialDownloader.addDownloadTask(siteInfoBean, context);
                    }
                } else {
                    TimedToast.showResourceAt(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                }
            } else if (clickedHolder.downloadState == 2) {
                // Finished (2) and state 3 rows do nothing on a download tap.
                clickedHolder.downloadState = 2;
            } else if (clickedHolder.downloadState == 3) {

            }
        }

    }

    /**
     * Handler() binds to the looper of the thread that constructs the adapter, so
     * startMaterialDownload and the view changes run on that thread. It acts on the holder carried
     * in the message, the row that posted it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled; it is posted by the worker threads in
            // handleDownloadState.
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    LogUtil2.logInfo(TAG, "msg.getData().getInt" + "oldVerCode"+
                            msg.getData().getInt("oldVerCode", 0));
                    // This local shadows the clickedHolder field, so the row updated is the one
                    // that posted the message.
                    final ViewHolder clickedHolder = (ViewHolder) msg.obj;

                    LogUtil2.logInfo(TAG, "holder1.state" + clickedHolder.downloadState);
                    // The holder's downloadState is passed as the result type, so 4 marks the task
                    // as an update; the row changes only if the task was queued.
                    if (startMaterialDownload(clickedHolder.material,
                            clickedHolder.material.getMaterial_name(),
                            clickedHolder.downloadState,
                            msg.getData().getInt("oldVerCode", 0)))
                    {

                        // The push-source event is counted only for downloads that were actually
                        // queued.
                        if (isFromPush) {
                            MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        // The state map is not written here; the row shows downloading with
                        // progress 0.
                        clickedHolder.downloadState = 1;
                        clickedHolder.downloadStateIcon.setVisibility(View.GONE);
                        clickedHolder.progressView.setVisibility(View.VISIBLE);
                        clickedHolder.progressView.setProgress(0);
                    }
                    break;
            }
        }
    };

    /**
     * Builds the download record for a material and queues it; returns true only when
     * MaterialDownloader reports "0" in slot 1 of its result. Material_name is not read.
     */
    private boolean startMaterialDownload(Material material,
                                          String Material_name, int resultType, int verCode) {

        // isMusic is "1" when the material has a music id but no stored music record, or a record
        // with an empty music path, which is deleted first so the music is fetched again;
        // otherwise it stays "0".
        String lastMusicId = "0";
        if (material.music_id > 0) {
            SiteInfoBean musicSiteInfo = VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfo(material.music_id);
            if (musicSiteInfo != null) {
                String musicPath = musicSiteInfo.getMusicPath();
                if (TextUtils.isEmpty(musicPath)) {
                    //当数据库默认音乐不为空，但是实际上音乐文件都没有的话，就需要重新下载来覆盖
                    VideoEditorApplication.getInstance().getDownloadManager().store.deleteSiteInfo(material.music_id);
                    lastMusicId = "1";
                }
            } else {
                // No stored record at all for the material's music id also asks for the music.
                lastMusicId = "1";
            }
        }
        // With material id 12, verCode 0, server ver_code 3 and isMusic "1", the query ends
        // "osType=1&materialId=12&verCode=0&newVerCode=3&isMusic=1".
        String url = downloadUrl + "osType=1&materialId=" + material.getId()
                + "&verCode=" + verCode + "&newVerCode=" + material.getVer_code() + "&isMusic=" + lastMusicId;
        String filePath = FileManager.getThemeDir();
        // Material type 5 is saved in the newer theme directory; every other type uses the older
        // one.
        if (material.getMaterial_type() == 5) {
            filePath = FileManager.getThemeNewDir();
        }

        String id = "" + material.getId();
        String materialName = material.getMaterial_name();
        String Material_icon_url = material.getMaterial_icon();
        // Despite the names, category_id holds the material id and Material_id holds the material
        // type; both are passed to the bean in that form.
        int category_id = material.getId();
        int Material_id = material.getMaterial_type();
        int oldVerCode = verCode;
        int newVerCode = material.getVer_code();
        int fileSize = material.getFile_size();
        double Material_money = material.getPrice();
        String Material_content = material.getMaterial_paper();
        String pageHtmePath = material.getMaterial_detail();
        String Material_releasetime = material.getPub_time();
        int Material_replacementtime = material.getIs_new();
        String downloadHtmlUrl = material.getMaterial_pic();
        int Material_state = material.getMaterial_sort();
        // The item list is sent to the downloader as JSON; a blank result shows a retry toast and
        // returns false without queuing anything.
        String itemList = new Gson().toJson(material.getItemlist());
        LogUtil2.logInfo(TAG, "itemList为" + itemList);
        if (itemList == null || itemList.trim().length() <= 0) {
            TimedToast.showResourceAt(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
            return false;
        }
        int update = 0;
        // Only state 4 sets the update flag, which becomes the "supdate" string in the last bean
        // argument.
        if (resultType == 4) {
            update = 1;
        }
        // Argument order must match the SiteInfoBean constructor exactly; several slots are filled
        // with 0, empty strings or null here.
        SiteInfoBean info = new SiteInfoBean(0,
                "",
                url,
                filePath,
                id,
                0,
                materialName,
                Material_icon_url,
                category_id + "",
                material.music_id,
                Material_id,
                oldVerCode,
                newVerCode,
                Material_money,
                Material_content,
                "",
                pageHtmePath,
                Material_releasetime,
                Material_replacementtime,
                downloadHtmlUrl,
                Material_state,
                itemList,
                fileSize,
                resultType,
                "",
                "",
                1,
                null,
                null,
                null,
                update == 1 ? "supdate" : "");
        String[] result = MaterialDownloader.addDownloadTask(info,context);
        // Any result other than "0" in slot 1 counts as failure, and messageHandler then leaves
        // the row unchanged.
        if (result[1] != null && result[1].equals("0")) {

        } else {
            return false;
        }
        return true;
    }

    /**
     * Only acts once materials are unlocked: closes any pro tip dialog, shows a toast, and rebinds
     * all rows.
     */
    public void onRemoveProSuccess() {
        if (AppSettings.isMaterialUnlocked(context)) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
            TimedToast.showText(context.getString(R.string.remove_oro_success));
            notifyDataSetChanged();
        }
    }


    /**
     * One ad from each source is cached per adapter; once set, bindAdView reuses it for every ad
     * row instead of fetching a new one.
     */
    private NativeAd fbNativeAd = null;

    private com.duapps.ad.e baiduNativeAd = null;
    private Ad batMobiNativeAd = null;

    boolean isAdFilled = false;
    boolean isAdLoaded = false;

    Dialog progressDialog = null;

    /**
     * Fills an ad row from the first source that has an ad: FaceBookNativeAdForMaterialList, then
     * BaiduAdMaterialList, then BatMobiAdMaterialList. A cached ad in a field makes its source win
     * even when an earlier source has loaded since; with no ad the container is hidden.
     */
    public void bindAdView(
            View adContainer,
            ImageView coverView,
            TextView titleTextView,
            TextView fbLabelText,
            LinearLayout choiceContainer) {
        // Shown first, then hidden again in each branch that ends with no ad.
        adContainer.setVisibility(View.VISIBLE);

        // A source is tried when its ad is already cached or its list reports loaded; the list may
        // still return null, which hides the row instead of trying the next source.
        if ((fbNativeAd != null || FaceBookNativeAdForMaterialList.getInstace().isLoaded())) {
            if (fbNativeAd == null) {

                fbNativeAd = FaceBookNativeAdForMaterialList.getInstace().getNextNativeAd();
            }

            if (fbNativeAd != null) {
                // The show event is logged each time a row is bound, so reused rows count again.
                MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_FACEBOOK_SHOW", "广告显示位置为：theme");

                titleTextView.setText(AdUtil.showAdNametitle(context, fbNativeAd.getAdTitle(), "facebook", FaceBookNativeAdForMaterialList.getInstace().mPalcementId));
                NativeAd.downloadAndDisplayImage(fbNativeAd.getAdCoverImage(), coverView);
                fbLabelText.setText(fbNativeAd.getAdBody());
                choiceContainer.setVisibility(View.VISIBLE);
                // Cleared first because recycled rows would otherwise collect one choices view per
                // bind.
                choiceContainer.removeAllViews();
                AdChoicesView adChoicesView = new AdChoicesView(context, fbNativeAd, true);
                choiceContainer.addView(adChoicesView);
                // Both the choices container and the ad container are made clickable for the ad.
                List<View> clickables = new ArrayList<View>();
                clickables.add(choiceContainer);
                clickables.add(adContainer);
                fbNativeAd.registerViewForInteraction(adContainer, clickables);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } else if ((baiduNativeAd != null || BaiduAdMaterialList.getInstance().isLoaded())) {
            if (baiduNativeAd == null) {
                baiduNativeAd = BaiduAdMaterialList.getInstance().getNativeAd();
            }

            if (baiduNativeAd != null) {
                baiduNativeAd.c();
                MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_BAIDU_SHOW", "广告显示位置为：theme");
                // RGB_565 uses two bytes per pixel instead of four for ARGB_8888, and the image is
                // cached in memory and on disk.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true).build();
                VideoEditorApplication.getInstance().displayImage(baiduNativeAd.h(), coverView, options);
                titleTextView.setText(AdUtil.showAdNametitle(context, baiduNativeAd.e(), "baidu", "" + BaiduAdMaterialList.getInstance().mBaiduID));
                fbLabelText.setText(baiduNativeAd.f());
                baiduNativeAd.a(adContainer);

            } else {
                adContainer.setVisibility(View.GONE);
            }

        } else if ((batMobiNativeAd != null || BatMobiAdMaterialList.getInstance().isLoaded())) {
            // Same pattern as the other two sources: fetch once into the field, then reuse.
            if (batMobiNativeAd == null) {
                batMobiNativeAd = BatMobiAdMaterialList.getInstance().getNextNativeAd();
            }

            if (batMobiNativeAd != null) {
                MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_BATMOBI_SHOW", "广告显示位置为：theme");

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .cacheOnDisk(true)
                        .considerExifParams(true).build();

                VideoEditorApplication.getInstance().displayImage(batMobiNativeAd.getIcon(), coverView, options);
                titleTextView.setText(AdUtil.showAdNametitle(context, batMobiNativeAd.getName(), "BM", "" + BatMobiAdMaterialList.getInstance().mBatMobiID));
                fbLabelText.setText(batMobiNativeAd.getDescription());

                // The view is registered through the list's shared native ad object with the
                // cached ad.
                BatMobiAdMaterialList.getInstance().mBatNativeAd.registerView(adContainer, batMobiNativeAd);
            } else {
                adContainer.setVisibility(View.GONE);
            }

        } else {
            // No source has an ad, so the slot takes no space; the card was already hidden in
            // getView.
            adContainer.setVisibility(View.GONE);
        }
    }

}
