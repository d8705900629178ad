/*
 * Backs a two-column grid of downloadable effect materials, with some rows given over to a native
 * ad instead of a material card. getView draws each material row from the global material state
 * map and the running download tasks, so a row shows a download, progress, pause, or finished or
 * add icon. onClick turns taps on those views into a pro unlock prompt, a new or update download,
 * a pause, a resume, a preview screen, or, when mode is 1, an Activity result carrying the
 * material id. A new or update download goes through a short-lived thread that posts a message to
 * downloadHandler. downloadHandler then calls downloadMaterial, which builds a SiteInfoBean and
 * queues it with MaterialDownloader.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.welriren.Ad;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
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
import com.bellalio.videoeditor.videomaker.videoshow.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Fx素材管理界面使用的adapter
 */
public class MaterialFxAdapter extends BaseAdapter implements View.OnClickListener {

    private int selectedPosition = -1;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds the pro tip dialog that onClick opens for locked pro materials, so that onProRemoved
     * can dismiss it and drop the reference once pro is bought.
     */
    private Dialog materialDialog;

    private DisplayImageOptions displayOptions;

    /** listView的实际数据 */
    private ArrayList<Material> materials;

    /**
     * When true, each download that is queued also logs a separate MobclickAgent event for
     * downloads started from a push message.
     */
    private Boolean fromPushMessage = false;
    /**
     * Only markMaterialRead is called on it, when a tap clears a material's new badge.
     */
    private final MaterialDao listener;

    /**
     * Each provider's native ad is fetched once in showAd and then kept here. Every ad row of this
     * adapter therefore shows and registers the same ad object until the adapter is rebuilt.
     */
    private NativeAd facebookNativeAd = null;
    private com.duapps.ad.e baiduNativeAd = null;
    private Ad batMobiNativeAd=null;

    /**
     * The constructor fills this in, and downloadMaterial appends the query string to it.
     */
    private String zoneDownloadUrl;//下载地址前缀
    /**
     * With mode 0, finished or downloaded rows show the finish icon. Any other mode shows the add
     * icon instead, and with mode 1 a tap on that icon returns the material id to the calling
     * Activity.
     */
    private int mode;

    /**
     * Built once per inflated row and kept as the row's tag. getView refreshes its material,
     * position and state each time the row is rebound, so a recycled row never acts on a stale
     * material.
     */
    public class ViewHolder {
        public Material material;
        public CardView materialCard;
        public RelativeLayout materialRootLayout;
        public RelativeLayout adRootLayout;
        public FrameLayout previewFrame;
        public FrameLayout adPreviewFrame;
        public ImageView coverImage;
        public ImageView adCoverImage;
        public TextView nameText;
        public TextView adNameText;
        public String materialIcon;
        public Button downloadButton;
        public ImageView downloadStateImage;
        public ImageView newImage;
        public ProgressPieView progressPie;
        public Button previewButton;

        /**
         * 表示当前对象所处的状态, 0可以下载 1正在下载 2下载完毕 3已下载 4有更新 5暂停下载
         */
        public int state = 0;
        /**
         * Set on each bind but not read by the handlers shown here, which act on material and
         * state.
         */
        public int position;
        public LinearLayout itemLayout;

        public ImageView downloadAdImage;
        public LinearLayout adChoicesLayout;
        private TextView adTitleText;

    }

    /**
     * The download and preview buttons assign this field from their tag on each click.
     * downloadHandler uses the holder carried in its message instead, so a message acts on the
     * row that posted it.
     */
    private ViewHolder holder;

    /**
     * The Context is cast to Activity for the preview and apply actions in onClick, so it has to
     * be an Activity for those taps to work.
     */
    public MaterialFxAdapter(Context context, Boolean fromPushMessage, int mode, MaterialDao listener) {
        this.context = context;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
        materials = new ArrayList<>();
        displayOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        // The prefix ends in '?', so downloadMaterial can append its parameters directly.
        zoneDownloadUrl = ConfigServer.getZoneUrl(false) + "/fxClient/downloadMaterial.htm?";
        this.fromPushMessage = fromPushMessage;
        this.listener = listener;
    }

    /**
     * Null or empty input is ignored. Otherwise the items are appended after the current ones, and
     * the list is redrawn only when isNotify is true, which lets a caller batch several appends
     * behind one refresh.
     */
    public void addMaterials(ArrayList<Material> materialLst, boolean isNotify) {
        if (materialLst != null && materialLst.size() > 0) {
            this.materials.addAll(materialLst);
            LogUtil2.logError("MaterialFxAdapter", "setList() materialLst.size()" + materials.size());
            if (isNotify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Non-null input is appended to the current list, not swapped in for it, and the list always
     * redraws. To replace the contents, call clearMaterials first.
     */
    public void setMaterials(ArrayList<Material> materialLst) {
        if (materialLst != null) {
            if (materials == null) {
                this.materials = materialLst;
                notifyDataSetChanged();
            } else {
                this.materials.addAll(materialLst);
                LogUtil2.logError("MaterialFxAdapter", "setList() materialLst.size()" + materials.size());
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Does not notify the list. Follow it with a notifying add, or call notifyDataSetChanged,
     * before the list next draws.
     */
    public void clearMaterials() {
        materials.clear();
    }

    @Override
    public int getCount() {
        // Returns 0 when there is no list, so the adapter can still be asked for a count.
        return materials != null ? materials.size() : 0;
    }

    /**
     * Indexes straight into the list, so a position outside 0 to getCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public Material getMaterial(int position) {
        return materials.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMaterial(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids do not follow a material when the list is
        // reordered or cleared.
        return position;
    }

    /**
     * Binds one grid cell. A row whose ad type is 1 becomes an ad. Any other row becomes a
     * material card whose icons follow its download state, and its clickable views are tagged so
     * that onClick can find the row again.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Material item = getMaterial(position);
        ViewHolder holder;
        // All view lookups, click listeners and size calculations run only when a new row is
        // inflated. Recycled rows reuse them through the holder tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.material_theme_fx_listview_item, parent, false);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
            holder.materialCard = (CardView) convertView.findViewById(R.id.fl_material_material_item);
            holder.materialRootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
            holder.adRootLayout = (RelativeLayout) convertView.findViewById(R.id.ad_rl_material_material_item);
            holder.previewFrame = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
            holder.adPreviewFrame = (FrameLayout) convertView.findViewById(R.id.ad_fl_preview_material_item);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
            holder.adCoverImage = (ImageView) convertView.findViewById(R.id.ad_iv_cover_material_item);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);
            holder.adNameText = (TextView) convertView.findViewById(R.id.ad_tv_name_material_item);
            holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
            // The adapter itself listens to the download button, the state icon and the preview
            // button, so onClick switches on the view id to tell them apart.
            holder.downloadButton.setOnClickListener(this);
            holder.downloadAdImage = (ImageView) convertView.findViewById(R.id.iv_download_ad_material_item);
            holder.downloadStateImage = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
            holder.downloadStateImage.setOnClickListener(this);
            holder.newImage = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
            holder.progressPie = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
            holder.progressPie.setShowImage(false);
            holder.previewButton = (Button) convertView.findViewById(R.id.btn_preview_material_item);
            holder.previewButton.setOnClickListener(this);
            // Two columns share the screen width minus 26dp. For example, with a 1080px screen at
            // density 3, 26dp is 78px, so each column is (1080 - 78) / 2 = 501px wide. Its height
            // is that width plus the text height resource plus 10, converted from dp.
            int width = (VideoEditorApplication.getScreenWidth(context, true) - DimensionUtils.dpToPx(context, 26)) / 2;
            int textHeight = context.getResources().getInteger(R.integer.material_grid_text_height) + 10;
            AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(width,
                    width + DimensionUtils.dpToPx(context, textHeight));
            holder.itemLayout.setLayoutParams(itemParams);
            int margin = DimensionUtils.dpToPx(context,
                    context.getResources().getInteger(R.integer.material_grid_margin2));
            // The preview frame is a square inset by the margin on both sides. With a width of 501
            // and a 12px margin, it is 477 by 477. The ad preview frame gets the same params.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    width - margin * 2,
                    width - margin * 2);
            holder.previewFrame.setLayoutParams(layoutParams);
            holder.adPreviewFrame.setLayoutParams(layoutParams);
            holder.adTitleText = (TextView) convertView.findViewById(R.id.tv_ad_material_name);
            holder.adChoicesLayout = (LinearLayout) convertView.findViewById(R.id.ad_choices);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item leaves the recycled row exactly as it was last drawn.
        if (item != null) {
            // For ad rows, only the material card is hidden here. showAd makes the ad root visible
            // and fills it, or hides it if no ad is available.
            if(item.getAdType()== 1){
                //广告
                holder.materialCard.setVisibility(View.GONE);
                showAd(holder.adRootLayout, holder.adCoverImage,holder.adTitleText,holder.adNameText,holder.adChoicesLayout);
            }else{
                //真实商品
                holder.materialCard.setVisibility(View.VISIBLE);
                holder.adRootLayout.setVisibility(View.GONE);
                holder.nameText.setText(item.getMaterial_name());
                holder.materialIcon = item.getMaterial_icon();

                // The pro badge takes precedence over the new badge, so a pro item never shows the
                // new tip even when is_new is 1.
                if (item.getIs_pro() == 1) {
                    holder.newImage.setImageResource(R.drawable.bg_store_pro);
                    holder.newImage.setVisibility(View.VISIBLE);
                } else {
                    if (item.getIs_new() == 1) {
                        holder.newImage.setImageResource(R.drawable.bg_store_newtip);
                        holder.newImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.newImage.setVisibility(View.GONE);
                    }
                }
                VideoEditorApplication.getInstance().displayImage(holder.materialIcon, holder.coverImage, displayOptions);
                int state = 0;

                // Resetting to 0 first keeps a recycled holder from carrying the previous row's
                // state into this one.
                holder.state = 0;
                // The state map is keyed by the material id as a string. A missing entry counts as
                // state 0, so the row shows the download icon.
                if (VideoEditorApplication.getInstance().getMaterialStateMap().get(item.getId() + "") != null) {
                    state = VideoEditorApplication.getInstance().getMaterialStateMap().get(item.getId() + "");
                    LogUtil2.logError("MaterialFxAdapter",
                            "not null   getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId()
                                    + ";  i" + state);
                } else {
                    LogUtil2.logError("MaterialFxAdapter",
                            "null   getMaterial_name" + item.getMaterial_name() + ";   material_id" + item.getId()
                                    + ";  i0");
                }

                // Cases 2, 3 and the default draw the same finished icon, and the default records
                // state 3. Case 4 draws like case 0 but records 4, which makes the next tap start
                // an update.
                switch (state) {

                    case 0:
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateImage.setVisibility(View.VISIBLE);
                        holder.downloadStateImage.setImageResource(R.drawable.ic_store_download);
                        holder.progressPie.setVisibility(View.GONE);
                        holder.state = 0;
                        break;

                    case 1:
                        // A task whose own state is 6 is drawn as paused, and holder.state stays 0
                        // from the reset above. onClick then sees that task in its state 6 branch
                        // and re-queues it without starting a new download.
                        if (VideoEditorApplication.getInstance().taskList.get(item.getId() + "") != null
                                && VideoEditorApplication.getInstance().taskList.get(item.getId() + "").state == 6) {
                            LogUtil2.logError("MaterialFxAdapter", "taskList state=6");
                            holder.downloadButton.setVisibility(View.VISIBLE);
                            holder.downloadStateImage.setVisibility(View.VISIBLE);
                            holder.progressPie.setVisibility(View.GONE);
                            holder.downloadStateImage.setImageResource(R.drawable.ic_store_pause);
                            break;
                        }

                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateImage.setVisibility(View.GONE);
                        holder.state = 1;
                        holder.progressPie.setVisibility(View.VISIBLE);

                        SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get(item.getId() + "");
                        // Progress comes from the partial file on disk when it exists, and
                        // otherwise from the task's recorded download length. A fileSize of 0
                        // shows 0, so no division by zero happens.
                        if (bean != null && bean.fileSize != 0) {
                            File f = new File(bean.sFilePath + File.separator + bean.sFileName);
                            long fileSize;
                            fileSize = f.exists() ? f.length() : bean.downloadLength;

                            // The result is a whole percentage, truncated. For example, 2,630
                            // bytes of 10,240 gives 0.2568 * 1000 = 256.8, floored to 256, then
                            // 256 / 10 = 25 in integer division.
                            int progress = (int) Math.floor((float) (fileSize) / bean.fileSize * 1000) / 10;
                            holder.progressPie.setProgress(progress);
                        } else {
                            holder.progressPie.setProgress(0);
                        }
                        break;

                    case 2:
                        holder.state = 2;
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.downloadStateImage.setVisibility(View.VISIBLE);

                        if(mode == 0){
                            holder.downloadStateImage.setImageResource(R.drawable.ic_store_finish);
                        }else{
                            holder.downloadStateImage.setImageResource(R.drawable.ic_store_add);
                        }

                        holder.progressPie.setVisibility(View.GONE);
                        break;

                    case 5:
                        holder.downloadStateImage.setVisibility(View.VISIBLE);
                        holder.downloadStateImage.setImageResource(R.drawable.ic_store_pause);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.state = 5;
                        holder.progressPie.setVisibility(View.GONE);
                        break;

                    case 3:
                        holder.state = 3;
                        holder.downloadStateImage.setVisibility(View.VISIBLE);
                        if(mode == 0){
                            holder.downloadStateImage.setImageResource(R.drawable.ic_store_finish);
                        }else{
                            holder.downloadStateImage.setImageResource(R.drawable.ic_store_add);
                        }
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.progressPie.setVisibility(View.GONE);
                        break;
                    case 4:
                        holder.state = 4;
                        holder.progressPie.setVisibility(View.GONE);
                        holder.downloadStateImage.setVisibility(View.VISIBLE);
                        holder.downloadStateImage.setImageResource(R.drawable.ic_store_download);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        break;
                    // Any state value the switch does not list is drawn and recorded as state 3,
                    // which is downloaded.
                    default:
                        holder.progressPie.setVisibility(View.GONE);
                        holder.state = 3;
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.downloadStateImage.setVisibility(View.VISIBLE);
                        if(mode == 0){
                            holder.downloadStateImage.setImageResource(R.drawable.ic_store_finish);
                        }else{
                            holder.downloadStateImage.setImageResource(R.drawable.ic_store_add);
                        }
                        break;
                }

                holder.material = item;
                holder.position = position;
                // These three views carry the holder, so onClick can recover the material and
                // state of the tapped row.
                holder.coverImage.setTag(holder);
                holder.downloadButton.setTag(holder);
                holder.previewButton.setTag(holder);
                // These views carry string tags built from the material id instead. onClick strips
                // the 4-character "play" prefix from the state icon's tag to get the id back.
                holder.downloadStateImage.setTag("play" + item.getId());
                holder.newImage.setTag("new_material" + item.getId());
                holder.progressPie.setTag("process" + item.getId());
                convertView.setTag(holder);
            }
        }
        return convertView;
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that built the adapter. The worker threads in onClick only post here, and
     * downloadMaterial and every view change run on that looper.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtil2.logInfo("MaterialFxAdapter", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    // The holder travels in msg.obj, so the message acts on the row that was
                    // tapped even if the shared holder field has changed since.
                    final ViewHolder holder = (ViewHolder) msg.obj;
                    LogUtil2.logInfo("MaterialFxAdapter", "holder1.state" + holder.state);

                    // oldVerCode is 0 for a fresh download, and for an update it is the stored
                    // version. holder.state is passed along so that downloadMaterial can mark
                    // updates.
                    if (downloadMaterial(holder.material, holder.material.getMaterial_name(),
                            holder.state, msg.getData().getInt("oldVerCode", 0))) {

                        // The row switches to the downloading look with 0 progress only when the
                        // task was queued, which means downloadMaterial returned true. On failure,
                        // the row is left unchanged.
                        if (fromPushMessage) {
                            MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }

                        // 模拟点击下载后显示样式
                        holder.state = 1;
                        holder.downloadStateImage.setVisibility(View.GONE);
                        holder.progressPie.setVisibility(View.VISIBLE);
                        holder.progressPie.setProgress(0);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The download button drives the state machine recorded in ViewHolder.state, the preview
     * button opens a preview for a result, and the state icon applies a material when mode is 1.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_download_material_item:
                // The shared holder field is overwritten with the tapped row on every download or
                // preview click.
                holder = (MaterialFxAdapter.ViewHolder) v.getTag();

                // The unlock path is considered only for pro items on a non-pro build, and only
                // before any download, in state 0 or 4. Pausing, resuming and finished rows skip
                // it.
                boolean showUnlockDialog = holder.material.getIs_pro() == 1
                        && !VideoEditorApplication.isProVersion()
                        && (holder.state == 0 || holder.state == 4);
                // Because && short-circuits, FastChargeUnlock.unlockMaterial is called only for a
                // pro item that is locked, not purchased and in state 0 or 4. If it returns true,
                // the tap falls through to the normal download path.
                if (showUnlockDialog
                        && !AppSettings.isProPurchased(context)
                        && !AppSettings.isProPurchased(context)
                        && !FastChargeUnlock.unlockMaterial(context, holder.material.getMaterial_name())
                        && !AppSettings.isProPurchased(context)) {
                    // 当前素材是pro，则点击下载按钮时弹出解锁框
                    // 通过广告解锁pro Material
                    MobclickAgent.onEvent(context, "DOWNLOAD_FX_CLICK_BUY_PRO");
                    // Depending on the application flag, the user is sent either to
                    // MaterialPlayOrAdActivity or to the pro tip dialog. The dialog is kept in
                    // materialDialog so that onProRemoved can close it.
                    if (VideoEditorApplication.shouldOpenMaterialPlayOrAd()) {
                        MobclickAgent.onEvent(context, "SUB_PAGE_MATERIAL_CLICK", "FX");
                        Intent materialadIntent = new Intent(context, MaterialPlayOrAdActivity.class);
                        context.startActivity(materialadIntent);
                    } else {
                        materialDialog = DialogUtils.showProTipDialog(context, VideoEditorApplication.proTipType, holder.material.getMaterial_type());
                        materialDialog.show();
                    }
                } else {
                    // Any download tap clears the new badge once. It tells the listener and sets
                    // is_new to 0, so the badge does not come back when the row is rebound.
                    if (holder.newImage.getVisibility() == View.VISIBLE && holder.material.getIs_new() == 1) {
                        holder.newImage.setVisibility(View.GONE);
                        listener.markMaterialRead(holder.material);
                        holder.material.setIs_new(0);
                    }

                    // Creates the shared task table on first use, so the lookups below cannot hit
                    // a null table.
                    if (VideoEditorApplication.getInstance().taskList == null) {
                        VideoEditorApplication.getInstance().taskList = new Hashtable<>();
                    }
                    if (VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "") != null) {
                        LogUtil2.logError("MaterialFxAdapter",
                                "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state"
                                        + VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "").state);
                    }

                    // An existing task in state 6 is re-queued, unless the row is already in state
                    // 3, which is downloaded. Its map entry becomes 1 and the row shows the task's
                    // own progress instead of 0.
                    if (VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "") != null
                            && VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "").state == 6
                            && holder.state != 3) {
                        LogUtil2.logError("MaterialFxAdapter", "holder1.item.getId()" + holder.material.getId());
                        LogUtil2.logError("MaterialFxAdapter", "holder1.state" + holder.state);
                        LogUtil2.logError("MaterialFxAdapter", "state == 6");
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "");

                            VideoEditorApplication.getInstance().getMaterialStateMap().put(bean.materialID, 1);
                            MaterialDownloader.addDownloadTask(bean, context);

                            holder.state = 1;
                            holder.downloadStateImage.setVisibility(View.GONE);
                            holder.progressPie.setVisibility(View.VISIBLE);
                            holder.progressPie.setProgress(bean.getProgressText());

                        } else {
                            TimedToast.showResourceAt(R.string.network_connect_error, -1, 0);
                        }
                    } else {
                        // Each new download is started from a background thread that only posts
                        // message 1 with oldVerCode 0. The queuing itself happens in
                        // downloadHandler.
                        if (holder.state == 0) {
                            if (NetworkUtil.isNetworkAvailable(context)) {
                                // The row is copied into a final local, so the thread sends this
                                // row even if the holder field is reassigned by a later click
                                // before it runs.
                                final ViewHolder clicked = holder;
                                new Thread(new Runnable() {

                                    public void run() {
                                        try {
                                            Message msg = Message.obtain(); // 发送的消息；
                                            msg.what = 1;
                                            Bundle b = new Bundle(); // 存放数据
                                            b.putInt("oldVerCode", 0);
                                            msg.obj = clicked;
                                            msg.setData(b);
                                            downloadHandler.sendMessage(msg);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();

                            } else {
                                TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                            }
                        } else if (holder.state == 4) {
                            // An update is sent the same way as a new download, but with the
                            // version stored for the installed copy as oldVerCode.
                            if (NetworkUtil.isNetworkAvailable(context)) {
                                LogUtil2.logError("MaterialFxAdapter",
                                        "holder1.item.getId()" + holder.material.getId());

                                // The download manager's store holds the installed copy's
                                // SiteInfoBean. If there is none, the old version sent is 0.
                                SiteInfoBean bean = VideoEditorApplication.getInstance().getDownloadManager().store
                                        .getSiteInfo(holder.material.getId());

                                int verCode = 0;

                                if (bean != null) {
                                    verCode = bean.materialVerCode;
                                }

                                final int ver = verCode;
                                final ViewHolder clicked = holder;
                                new Thread(new Runnable() {

                                    public void run() {
                                        try {

                                            Message msg = Message.obtain(); // 发送的消息；
                                            msg.what = 1;
                                            Bundle b = new Bundle(); // 存放数据
                                            b.putInt("oldVerCode", ver);
                                            msg.obj = clicked;
                                            msg.setData(b);
                                            downloadHandler.sendMessage(msg);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();

                            } else {
                                TimedToast.showResourceAt(R.string.network_bad, -1, 0);
                            }
                        } else if (holder.state == 1) {
                            // A tap while downloading turns the row into the paused look right
                            // away, passes the task to the download manager's startDownload, and
                            // records state 5 in the map.
                            LogUtil2.logError("MaterialFxAdapter", "设置holder1.state = 5");
                            LogUtil2.logError("MaterialFxAdapter", "holder1.item.getId()" + holder.material.getId());

                            holder.state = 5;
                            holder.progressPie.setVisibility(View.GONE);
                            holder.downloadStateImage.setVisibility(View.VISIBLE);
                            holder.downloadStateImage.setImageResource(R.drawable.ic_store_pause);

                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "");
                            LogUtil2.logError("MaterialFxAdapter", "siteInfoBean" + siteInfoBean);
                            if (siteInfoBean != null) {
                                LogUtil2.logError("MaterialFxAdapter", "siteInfoBean.materialID "
                                        + siteInfoBean.materialID);
                                LogUtil2.logError("MaterialFxAdapter", "siteInfoBean.state " + siteInfoBean.state);
                            }
                            VideoEditorApplication.getInstance().getDownloadManager().startDownload(siteInfoBean);

                            VideoEditorApplication.getInstance().getMaterialStateMap().put(holder.material.getId() + "", 5);
                        } else if (holder.state == 5) {
                            // A resume happens only when a task for this material is still in the
                            // table. The row takes the task's saved progress, the map is set to 1,
                            // and the task is queued again.
                            if (NetworkUtil.isNetworkAvailable(context)) {
                                if (VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "") != null) {
                                    holder.state = 1;
                                    SiteInfoBean bean = VideoEditorApplication.getInstance()
                                            .taskList.get(holder.material.getId() + "");
                                    holder.downloadStateImage.setVisibility(View.GONE);
                                    holder.progressPie.setVisibility(View.VISIBLE);
                                    holder.progressPie.setProgress(bean.getProgressText());

                                    VideoEditorApplication.getInstance().getMaterialStateMap().put(holder.material.getId() + "", 1);

                                    MaterialDownloader.addDownloadTask(bean, context);
                                }

                            } else {
                                TimedToast.showResourceAt(R.string.network_connect_error, -1, 0);
                            }
                        }

                        else if (holder.state == 2) {
                            // A finished row only logs an analytics event. A downloaded row, state
                            // 3, does nothing on this button.
                            holder.state = 2;
                            MobclickAgent.onEvent(context, "DOWNLOAD_AUDIO_SUCCESS");

                        } else if (holder.state == 3) {

                        }

                    }
                }
                break;
            case R.id.btn_preview_material_item:
                // Preview also clears the new badge, then opens ThemeVideoPriviewDialogActivity
                // for a result with request code 8, passing the material under the "material" key.
                holder = (MaterialFxAdapter.ViewHolder) v.getTag();
                Material itemT = holder.material;
                if (itemT != null) {
                    if (holder.newImage.getVisibility() == View.VISIBLE && holder.material.getIs_new() == 1) {
                        holder.newImage.setVisibility(View.GONE);
                        listener.markMaterialRead(holder.material);
                        holder.material.setIs_new(0);
                    }
                    Intent intent = new Intent(context, ThemeVideoPriviewDialogActivity.class);
                    intent.putExtra("material", itemT);
                    ((Activity)context).startActivityForResult(intent,8);
                }
                break;
            // Sets the incentive ad type and resets the rewarded flag before
            // MaterialNativeAdActivity starts, so a reward from an earlier ad is not counted
            // again.
            case R.id.material_ad_item:
                AdConfig.incentiveADType = "download_pro_material";
                VideoEditorApplication.incentiveAdRewarded =false;

                Intent materialadIntent = new Intent(context, MaterialNativeAdActivity.class);
                context.startActivity(materialadIntent);
                break;
            case R.id.iv_download_state_material_item:
                // The tag has the form "play" followed by the id. For example, "play42" becomes
                // "42", which parses to 42.
                String id = v.getTag().toString().substring(4);
                int material_id = Integer.parseInt(id);
                // Only in mode 1 does this tap do anything. It returns result code 10 with
                // apply_new_material_id and closes the Activity. In other modes the tap is
                // ignored.
                if (mode == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_material_id", material_id);
                    ((Activity) context).setResult(10, intent);
                    ((Activity) context).finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the download URL and a SiteInfoBean from the material, then queues it. It returns
     * true only when the second element of MaterialDownloader.addDownloadTask's result is the
     * string "0". The productName parameter is not read, and the file goes to the directory from
     * FileManager.getFxSoundDir.
     */
    private boolean downloadMaterial(Material item, String productName, int state, int verCode) {
        // For example, material 42 with stored version 0 and new version 3 gives the prefix
        // followed by "osType=1&materialId=42&verCode=0&newVerCode=3".
        String url = zoneDownloadUrl + "osType=1&" + "materialId=" + item.getId() + "&verCode=" + verCode
                + "&newVerCode=" + item.getVer_code();

        String sFilePath = FileManager.getFxSoundDir();
        String materialID = item.getId() + "";
        String materialName = item.getMaterial_name();
        String materialIcon = item.getMaterial_icon();
        String materialId = item.getId() + "";
        int musicId = item.getMusic_id();
        int materialType = item.getMaterial_type();
        int materialVerCode = item.getVer_code();
        int fileSize = item.getFile_size();
        double price = item.getPrice();
        String materialPaperUrl = item.getMaterial_paper();
        String materialDetailUrl = item.getMaterial_detail();
        String pubTime = item.getPub_time();
        int isNew = item.getIs_new();
        String materialPublishPic = item.getMaterial_pic();
        int materialSort = item.getMaterial_sort();

        // The item list is serialized with Gson and stored in the bean as a JSON string. An empty
        // or blank result shows a retry toast and returns false without queuing anything.
        String itemList = new Gson().toJson(item.getItemlist());
        LogUtil2.logInfo("MaterialFxAdapter", "itemList为" + itemList);
        if (itemList != null && itemList.trim().length() > 0) {

            // Old and new versions are both passed in, along with the row state. The final
            // argument is "supdate" only when state is 4, so update downloads are marked and new
            // ones get an empty string.
            SiteInfoBean siteBean = new SiteInfoBean(0, "", url, sFilePath, materialID, 0, materialName,
                    materialIcon, materialId, musicId, materialType, verCode, materialVerCode, price,
                    materialPaperUrl, "", materialDetailUrl, pubTime, isNew, materialPublishPic, materialSort,
                    itemList, fileSize, state, "", "", 1, null, null, null, state == 4 ? "supdate" : "");
            // A null second element, or any value other than "0", counts as not queued.
            String[] temp = MaterialDownloader.addDownloadTask(siteBean, context);

            if (temp[1] != null) {

                if (temp[1].equals("0")) {
                    return true;
                }

            }

        } else {
            TimedToast.showResourceAt(R.string.download_fail_try_again, -1, 0);
        }
        return false;

    }

    /**
     * pro解锁成功时移除pro提示
     */
    public void onProRemoved() {
        // Does nothing unless pro is now purchased. Otherwise it closes and forgets any open pro
        // tip dialog, shows a success toast, and redraws the list so rows are bound again.
        if (AppSettings.isProPurchased(context)) {
            if (materialDialog != null) {
                if (materialDialog.isShowing()) {
                    materialDialog.dismiss();
                }

                materialDialog = null;
            }
            TimedToast.showText(context.getString(R.string.remove_oro_success));
            notifyDataSetChanged();
        }

    }

    /**
     * Fills one ad row, preferring the Facebook native ad when one is cached or that list is
     * loaded. Otherwise it tries BaiduAdMaterialList and then BatMobiAdMaterialList. The root is
     * hidden when the chosen source has no ad. The ad is cached in a field, so later rows reuse
     * it.
     */
    public void showAd(View root, ImageView iv,TextView textViewTitle,TextView desc, LinearLayout linearLayout){
        root.setVisibility(View.VISIBLE);
        // The Facebook list is skipped only when no Facebook ad is cached and its list has not
        // loaded. Once a Facebook ad is cached, the other two sources are never consulted again.
        if (facebookNativeAd == null && !FaceBookNativeAdForMaterialList.getInstace().isLoaded() ) {
            //百度广告平台
            if (BaiduAdMaterialList.getInstance().isLoaded()) {
                // The ad is taken from BaiduAdMaterialList only once. After that, every ad row
                // reuses the cached object.
                if (baiduNativeAd == null) {
                    baiduNativeAd = BaiduAdMaterialList.getInstance().getNativeAd();
                }

                if (baiduNativeAd != null) {
                    baiduNativeAd.c();
                    MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_BAIDU_SHOW","广告显示位置为：fx");
                    // The icon is cached in memory and on disk in RGB_565 with EXIF orientation
                    // applied. The BatMobi branch builds the same options.
                    DisplayImageOptions facebookSpreadOptions = new DisplayImageOptions.Builder()
                            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                            .considerExifParams(true).build();
                    VideoEditorApplication.getInstance().displayImage(baiduNativeAd.g(), iv, facebookSpreadOptions);
                    // The title goes through AdUtil.showAdNametitle together with a source tag and
                    // that list's id, so each provider's title is formatted in the same way.
                    textViewTitle.setText(AdUtil.showAdNametitle(context,baiduNativeAd.e(),"baidu",BaiduAdMaterialList.getInstance().mBaiduID+""));
                    desc.setText(baiduNativeAd.f());
                    baiduNativeAd.a(root);
                } else {
                    root.setVisibility(View.GONE);
                }

            } else {


                //Batmobi广告平台
                if(BatMobiAdMaterialList.getInstance().isLoaded()){
                    // The first BatMobi ad obtained is cached and shared by every ad row.
                    if(batMobiNativeAd == null) {
                        batMobiNativeAd = BatMobiAdMaterialList.getInstance().getNextNativeAd();
                    }

                    if(batMobiNativeAd !=null){
                        MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_BATMOBI_SHOW","广告显示位置为：fx");
                        DisplayImageOptions facebookSpreadOptions = new DisplayImageOptions.Builder()
                                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                                .considerExifParams(true).build();
                        VideoEditorApplication.getInstance().displayImage(batMobiNativeAd.getIcon(), iv, facebookSpreadOptions);
                        textViewTitle.setText(AdUtil.showAdNametitle(context,batMobiNativeAd.getName(),"BM",BatMobiAdMaterialList.getInstance().mBatMobiID+""));
                        desc.setText(batMobiNativeAd.getDescription());
                        // The ad is registered against the whole root through the list's own
                        // native ad object, so a tap anywhere on the row reaches it.
                        BatMobiAdMaterialList.getInstance().mBatNativeAd.registerView(root, batMobiNativeAd);
                    }else{
                        root.setVisibility(View.GONE);
                    }

                }else{
                    root.setVisibility(View.GONE);
                }



            }

        } else {
            // 以下是Facebook广告平台
            if (facebookNativeAd == null) {
                // The Facebook ad is fetched once from FaceBookNativeAdForMaterialList and then
                // reused. getNextNativeAd may return null, and in that case the row is hidden.
                facebookNativeAd = FaceBookNativeAdForMaterialList.getInstace().getNextNativeAd();
            }

            if (facebookNativeAd != null) {
                MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_FACEBOOK_SHOW","广告显示位置为：fx");
                textViewTitle.setText(AdUtil.showAdNametitle(context,facebookNativeAd.getAdTitle(),
                        "facebook",FaceBookNativeAdForMaterialList.getInstace().mPalcementId));
                NativeAd.downloadAndDisplayImage(facebookNativeAd.getAdCoverImage(), iv);
                desc.setText(facebookNativeAd.getAdBody());
                // Existing children are removed before a new AdChoicesView is added, so a recycled
                // row does not pile up several icons.
                linearLayout.setVisibility(View.VISIBLE);
                linearLayout.removeAllViews();
                linearLayout.addView(new AdChoicesView(context, facebookNativeAd, true));
                // Both the AdChoices container and the root are registered as clickable for the
                // ad, so a tap on either one counts as an interaction.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(linearLayout);
                clickableViews.add(root);
                facebookNativeAd.registerViewForInteraction(root,clickableViews);
            } else {
                root.setVisibility(View.GONE);
            }

        }
    }

}
