/*
 * Backs a grid of downloadable materials: each Material in the list becomes a card with cover,
 * name, badge and download control, or a native ad row when its ad type is 1. getView reads each
 * material's download state from the application-wide state map and task list and copies it into a
 * ViewHolder. onClick later reads that holder back from the button's tag to decide whether to
 * start, resume, pause or update a download. Starting or updating posts a message from a worker
 * thread to the handler, which builds the task in downloadMaterial and hands it to
 * MaterialDownloader. Pro-only materials pass several unlock checks first, and onProUnlocked
 * closes the pro tip dialog that the gate may have opened.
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
import android.view.Gravity;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.welriren.Ad;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialPlayOrAdActivity;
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
 * The adapter is also the click listener for every row's download button and state icon. One
 * onClick serves all recycled rows and finds the right row through view tags.
 */
public class MaterialListAdapter2 extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;
    /**
     * Built once and ends in "?", so downloadMaterial can append its query parameters directly.
     */
    private String downloadUrl;
    /**
     * Typed as Object, but only Material lists are ever added, and getView casts every item to
     * Material.
     */
    private ArrayList<Object> items;
    private SuperHeaderGridview gridView;

    /**
     * When true, each successful download start also logs an analytics event for downloads that
     * came from a push message.
     */
    private Boolean fromPushMessage = false;
    /**
     * Each ad object is fetched once and then kept, so every ad row in this adapter binds the same
     * ad from a given source.
     */
    private NativeAd facebookAd = null;
    private com.duapps.ad.e baiduAd = null;
    private Ad batMobiAd = null;
    Dialog loadingDialog = null;
    /**
     * Mode 0 shows a finished icon on downloaded items. Mode 1 shows an add icon instead, and a
     * tap on the state icon returns the material id to the calling Activity.
     */
    private int mode;
    /**
     * Told through markMaterialRead when a tapped item stops being new.
     */
    private final MaterialDao callback;

    /**
     * Uses the given inflater, else one from ctx, else one from the application instance. getView
     * and onClick still read resources and start activities through ctx.
     */
    public MaterialListAdapter2(LayoutInflater inflater,Context ctx, SuperHeaderGridview gridView, Boolean fromPushMessage ,int mode,MaterialDao callback) {
        this.context = ctx;
        this.gridView = gridView;
        this.mode = mode;
        if (inflater != null)
            this.inflater = inflater;
        else if (ctx != null)
            this.inflater = LayoutInflater.from(ctx);
        else
            this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
        items = new ArrayList<Object>();
        imageOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        downloadUrl = ConfigServer.getZoneUrl(false) + "/subtitleClient/downloadMaterial.htm?";
        this.fromPushMessage = fromPushMessage;
        this.callback = callback;
    }

    /**
     * Appends rather than replaces, and a null or empty list changes nothing. With isFresh false,
     * the caller must call notifyDataSetChanged itself.
     */
    public void addMaterials(ArrayList<Material> lst, boolean isFresh) {
        if (lst != null && lst.size() > 0) {
            this.items.addAll(lst);
            LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "setList() materialLst.size()" + items.size());
            if (isFresh)
                this.notifyDataSetChanged();
        }

    }

    /**
     * Does not notify the grid, so the caller must refresh it or add new items with isFresh true.
     */
    public void clearItems(){
        items.clear();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list throw, as ArrayList.get does.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after clearItems.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Child views are looked up and sized only when a row is first inflated. Recycled rows
        // reuse the holder stored as the view's tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.material_theme_fx_listview_item, parent,false);

            holder = new ViewHolder();

            holder.stickerItem = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
            holder.materialCard = (CardView) convertView.findViewById(R.id.fl_material_material_item);
            holder.materialItem = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
            holder.adItem = (RelativeLayout) convertView.findViewById(R.id.ad_rl_material_material_item);
            holder.previewFrame = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
            holder.adPreviewFrame = (FrameLayout) convertView.findViewById(R.id.ad_fl_preview_material_item);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
            holder.adImage = (ImageView) convertView.findViewById(R.id.ad_iv_cover_material_item);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_material_item);
            holder.adNameText = (TextView) convertView.findViewById(R.id.ad_tv_name_material_item);
            holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
            holder.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Only the download button and the state icon are wired to the adapter's onClick.
            holder.downloadButton.setOnClickListener(this);
            holder.downloadStateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
            holder.downloadStateIcon.setOnClickListener(this);
            holder.downloadAdIcon = (ImageView) convertView.findViewById(R.id.iv_download_ad_material_item);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_material_item);
            holder.progressView = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
            holder.progressView.setShowImage(false);
            holder.previewButton = (Button) convertView.findViewById(R.id.btn_preview_material_item);
            // The preview button is hidden on every row, but it is still tagged with its position
            // further down.
            holder.previewButton.setVisibility(View.GONE);

            // Two cells share the screen width minus 26dp. For example, a 1080px screen at density
            // 3 loses 78px, giving (1080 - 78) / 2 = 501px per cell.
            int width = (VideoEditorApplication.getScreenWidth(context, true) - DimensionUtils.dpToPx(context, 26.0F))/2;
            // The height adds the text area under the square: material_grid_text_height plus 10,
            // taken as dp.
            int height = width+DimensionUtils.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_text_height)+10);

            AbsListView.LayoutParams stickItemParams = new AbsListView.LayoutParams(
                    width,height);
            holder.stickerItem.setLayoutParams(stickItemParams);
            int gMedia = DimensionUtils.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));
            // The preview frames are square, inset by the grid margin on both sides.
            RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(
                    width -2* gMedia,
                    width - 2* gMedia);
            holder.previewFrame.setLayoutParams(lParam);
            holder.adPreviewFrame.setLayoutParams(lParam);

            // The cover is 35/47 of the cell width and centred. With a width of 501, 501 * 35 / 47
            // gives 373px after integer division.
            FrameLayout.LayoutParams lv = new FrameLayout.LayoutParams(
                    width*35/47,
                    width*35/47);
            lv.gravity = Gravity.CENTER;
            holder.coverImage.setLayoutParams(lv);

            holder.adContainer = (FrameLayout) convertView.findViewById(R.id.fl_ad_material_item);
            holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            holder.adCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover_material_item);
            holder.adTitleText = (TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
            holder.adPaperText = (TextView) convertView.findViewById(R.id.tv_ad_paper_material_item);
            holder.adActionButton = (Button) convertView.findViewById(R.id.btn_ad_action_material_item);
            holder.adMaterialName = (TextView) convertView.findViewById(R.id.tv_ad_material_name);
            holder.adChoicesLayout = (LinearLayout) convertView.findViewById(R.id.ad_choices);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast assumes every item is a Material. A null item leaves the row exactly as it was
        // last bound.
        Material material = (Material) getItem(position);

        if (material != null){
            // Ad rows hide the material card and are filled by bindAd. No download state or tags
            // are set on them.
            if (material.getAdType()== 1) {

                holder.materialCard.setVisibility(View.GONE);
                bindAd(holder.adItem,holder.adImage,holder.adMaterialName,holder.adNameText,holder.adChoicesLayout);
            } else {
                // Material rows must hide the ad view explicitly, because a recycled row may last
                // have shown an ad.
                holder.materialCard.setVisibility(View.VISIBLE);
                holder.adItem.setVisibility(View.GONE);
                holder.nameText.setText(material.getMaterial_name());
                holder.icon = material.getMaterial_icon();

                // The pro badge wins over the new badge when both flags are 1.
                if (material.getIs_pro()==1){
                    holder.newIcon.setImageResource(R.drawable.bg_store_pro);
                    holder.newIcon.setVisibility(View.VISIBLE);
                }else {
                    if (material.getIs_new() == 1) {
                        holder.newIcon.setImageResource(R.drawable.bg_store_newtip);
                        holder.newIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.newIcon.setVisibility(View.GONE);
                    }
                }

                VideoEditorApplication.getInstance().displayImage(holder.icon, holder.coverImage, imageOptions);
                // Reset so that a recycled holder never keeps the previous row's state.
                holder.state = 0;



                // The state map is keyed by the material id as a string, and a missing entry
                // counts as 0.
                int i = 0;
                if (VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId() + "") != null) {
                    i = VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId() + "");
                    LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "not null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);
                } else {
                    LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + 0);

                }
                // Each case sets holder.state and the visibility of the button, state icon and
                // progress pie. That stored value later decides what a tap on the download button
                // does.
                switch (i) {
                    case 0:
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                        holder.progressView.setVisibility(View.GONE);
                        holder.state = 0;
                        break;
                    case 1:
                        // If the shared task list holds this material with task state 6, state 1
                        // is drawn with the pause icon instead of the progress pie. holder.state
                        // is then left at 0.
                        if (VideoEditorApplication.getInstance().taskList.get(material.getId() + "") == null
                                || VideoEditorApplication.getInstance().taskList.get(material.getId() + "").state != 6) {
                            holder.downloadButton.setVisibility(View.VISIBLE);
                            holder.downloadStateIcon.setVisibility(View.GONE);
                            holder.state = 1;
                            holder.progressView.setVisibility(View.VISIBLE);
                            SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get(material.getId() + "");
                            if (bean != null && bean.fileSize != 0) {
                                File apkFile = new File(bean.sFilePath
                                        + File.separator
                                        + bean.sFileName);
                                // Prefers the real length of the partly written file over the
                                // recorded downloadLength whenever the file exists.
                                long downloaded = apkFile.exists() ? apkFile.length() : bean.downloadLength;
                                // Gives a whole percent, rounded down. Example: 4567 of 10000
                                // bytes is 0.4567, times 1000 is 456.7, floored to 456, and 456 /
                                // 10 in integer division is 45.
                                int progress = (int) Math.floor(((float) downloaded / bean.fileSize) * 1000) / 10;
                                holder.progressView.setProgress(progress);
                            } else {
                                // A missing task or a fileSize of 0 shows 0 instead of dividing by
                                // fileSize.
                                holder.progressView.setProgress(0);
                            }
                        } else {
                            LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "taskList state=6"
                            );

                            holder.downloadButton.setVisibility(View.VISIBLE);
                            holder.downloadStateIcon.setVisibility(View.VISIBLE);
                            holder.progressView.setVisibility(View.GONE);
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                        }
                        break;
                    case 2:
                        LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "case1   View.GONE holder.state = 2  itemposition为" + position);
                        holder.state = 2;
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        // Finished rows show a different icon depending on mode, the same way in
                        // states 2, 3 and the default.
                        if (mode == 0)
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
                        else
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                        holder.progressView.setVisibility(View.GONE);
                        break;
                    case 3:
                        holder.state = 3;
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        if (mode == 0)
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
                        else
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.GONE);
                        break;
                    case 4:
                        holder.state = 4;
                        holder.progressView.setVisibility(View.GONE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_download);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.state = 5;
                        holder.progressView.setVisibility(View.GONE);
                        break;
                    // Any value outside 0 to 5 is drawn and stored as state 3.
                    default:
                        holder.progressView.setVisibility(View.GONE);
                        holder.state = 3;
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        if (mode == 0)
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_finish);
                        else
                            holder.downloadStateIcon.setImageResource(R.drawable.ic_store_add);
                        break;
                }

                // Material and position are kept so that a later click on downloadButton, which
                // carries this holder as its tag, acts on this row.
                holder.material = material;
                holder.position = position;
                holder.coverImage.setTag(holder);
                holder.previewButton.setTag(position);
                holder.downloadButton.setTag(holder);


                // These string tags carry the material id. onClick drops the four-character "play"
                // prefix to parse it back, so "play42" yields 42.
                holder.downloadStateIcon.setTag("play"+material.getId());
                holder.newIcon.setTag("new_material"+material.getId());
                holder.progressView.setTag("process"+material.getId());
                convertView.setTag(holder);

            }
        }
        return convertView;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the adapter. Message 1 starts a download for the row in the shared holder field,
     * using the bundle's oldVerCode (0 when absent). On success it switches that row to the
     * progress pie at 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "msg.getData().getIntoldVerCode" + (msg.getData().getInt("oldVerCode", 0)));
                    LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "holder1.state" + holder.state);
                    // Reads the holder field when the message is delivered, so it acts on
                    // whichever row was clicked last.
                    if (MaterialListAdapter2.this.downloadMaterial(holder.material, holder.material.getMaterial_name(), holder.state, msg.getData().getInt("oldVerCode", 0))) {
                        if (fromPushMessage) {
                            MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }
                        holder.state = 1;
                        holder.downloadStateIcon.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setProgress(0);
                    }
                    break;
            }
        }

    };

    /**
     * Caches a row's views together with its bound material, position and download state. getView
     * stores it as the row's tag and also on coverImage and downloadButton.
     */
    public class ViewHolder {
        public LinearLayout adChoicesLayout;
        public int position=0;
        public Material material;
        public Button previewButton;
        public String icon;
        public ImageView coverImage;
        public ImageView adImage;
        public TextView nameText;
        public TextView adNameText;
        public Button downloadButton;
        public ImageView downloadAdIcon;
        public ImageView downloadStateIcon;
        public ImageView newIcon;
        public LinearLayout stickerItem;
        public FrameLayout previewFrame;
        public FrameLayout adPreviewFrame;
        public FrameLayout adContainer;
        public RelativeLayout materialItem;
        public RelativeLayout adItem;
        public CardView materialCard;
        public ProgressPieView progressView;
        // 0 not downloaded, 1 downloading, 2/3 done, 4 needs update, 5 paused
        public int state = 0;

        public RelativeLayout adLayout;
        public ImageView adCover;
        public TextView adTitleText;
        public TextView adPaperText;
        public Button adActionButton;
        private TextView adMaterialName;

    }

    /**
     * The holder taken from the last clicked download button. onClick and the handler share it,
     * rather than passing it inside the message.
     */
    private ViewHolder holder;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_download_state_material_item:{
                // Only mode 1 reacts here, and it needs context to be an Activity. It sets result
                // code 11 with apply_new_material_id and finishes; in mode 0 the tap is ignored.
                if (mode == 1) {
                    int materialId  = Integer.parseInt(((String) v.getTag()).substring(4));
                    Intent intent = new Intent();
                    intent.putExtra("apply_new_material_id",materialId);
                    ((Activity)context).setResult(11,intent);
                    ((Activity)context).finish();
                }

                return;
            }
            case R.id.btn_download_material_item:
                holder = (ViewHolder) v.getTag();
                // The download goes ahead if any unlock applies: share unlock, pro purchase, a
                // non-pro material, the pro build, a row already past states 0 and 4, a
                // fast-charge unlock or a general material unlock. Because || stops at the first
                // true test, FastChargeUnlock.unlockMaterial runs only when every earlier test is
                // false.
                if (AppSettings.isShareUnlocked(context) || AppSettings.isProPurchased(context) || holder.material.getIs_pro() != 1||VideoEditorApplication.isProVersion() || (holder.state != 0 && holder.state != 4) || FastChargeUnlock.unlockMaterial(context,holder.material.getMaterial_name()) || AppSettings.isMaterialUnlocked(context)) {
                    // Logs a separate event when share unlock is on and the material is pro in a
                    // non-pro build.
                    if (AppSettings.isShareUnlocked(context)&&holder.material.getIs_pro() == 1&& !VideoEditorApplication.isProVersion()){
                        MobclickAgent.onEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                    }
                    // A visible new badge is cleared on the first tap. The material is then marked
                    // read both through callback and in memory.
                    if (holder.newIcon.getVisibility()==View.VISIBLE){
                        holder.newIcon.setVisibility(View.GONE);
                        callback.markMaterialRead(holder.material);
                        holder.material.setIs_new(0);
                    }
                }else{
                    // A blocked pro material opens MaterialPlayOrAdActivity or shows the pro tip
                    // dialog, then returns without downloading. The dialog is kept in
                    // downloadDialog so onProUnlocked can close it.
                    MobclickAgent.onEvent(context,"DOWNLOAD_THEME_CLICK_BUY_PRO");
                    if (VideoEditorApplication.shouldOpenMaterialPlayOrAd()) {
                        MobclickAgent.onEvent(context, "SUB_PAGE_MATERIAL_CLICK", "TEXT");
                        Intent intent = new Intent(context, MaterialPlayOrAdActivity.class);
                        context.startActivity(intent);
                        return;
                    }else {
                        downloadDialog = DialogUtils.showProTipDialog(context,VideoEditorApplication.proTipType,holder.material.getMaterial_type());
                        downloadDialog.show();
                        return;
                    }
                }
                // Materials that need a newer app version show the update dialog instead of
                // downloading.
                if (holder.material.getIs_ver_update() == 1) {
                    ProDialogUtil.showUpdateAppDialog(context);
                } else {
                    if (VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "") != null) {
                        LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "").state);
                    }
                    // A task already in the list with state 6 is queued again as it is, unless the
                    // row is at state 3. This check comes before every holder.state branch.
                    if (VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "") != null
                            && VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "").state == 6
                            && holder.state != 3) {
                        LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "holder1.item.getId()" + holder.material.getId());
                        LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "holder1.state" + holder.state);
                        LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "state == 6");
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "");
                            // The state map entry is written under the task's own materialID
                            // string.
                            VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);
                            MaterialDownloader.addDownloadTask(siteInfoBean, context);
                            holder.state = 1;
                            holder.downloadStateIcon.setVisibility(View.GONE);
                            holder.progressView.setVisibility(View.VISIBLE);
                            holder.progressView.setProgress(siteInfoBean.getProgressText());
                        } else
                            TimedToast.showResourceAt(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);

                    } else if (holder.state == 0) {

                        // The worker thread only posts message 1 with oldVerCode 0. The task
                        // itself is built by the handler on its looper thread.
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        Bundle data = new Bundle();
                                        data.putInt("oldVerCode", 0);
                                        msg.setData(data);
                                        handler.sendMessage(msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else
                            TimedToast.showResourceAt(R.string.network_bad, -1,  Toast.LENGTH_SHORT);
                    } else if (holder.state == 4) {
                        if (NetworkUtil.isNetworkAvailable(context)) {


                            LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "holder1.item.getId()" + holder.material.getId());
                            // An update sends the previously stored version code, or 0 when the
                            // download store has no entry. downloadMaterial puts it in verCode and
                            // the item's current version in newVerCode.
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfo(holder.material.getId());
                            final int oldVerCode = siteInfoBean != null ? siteInfoBean.materialVerCode : 0;
                            new Thread(new Runnable() {

                                public void run() {
                                    try {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        Bundle data = new Bundle();
                                        data.putInt("oldVerCode", oldVerCode);
                                        msg.setData(data);
                                        handler.sendMessage(msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();

                        } else
                            TimedToast.showResourceAt(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    } else if (holder.state == 1) {
                        // A tap while downloading moves both the row and the state map to 5 and
                        // shows the pause icon. The task from the list goes to the download
                        // manager's startDownload.
                        LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "设置holder1.state = 5");
                        LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "holder1.item.getId()" + holder.material.getId());
                        holder.state = 5;
                        holder.progressView.setVisibility(View.GONE);
                        holder.downloadStateIcon.setVisibility(View.VISIBLE);
                        holder.downloadStateIcon.setImageResource(R.drawable.ic_store_pause);
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "");
                        LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "siteInfoBean" + siteInfoBean);
                        if (siteInfoBean != null) {
                            LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "siteInfoBean.materialID " + siteInfoBean.materialID);
                            LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "siteInfoBean.state " + siteInfoBean.state);
                        }
                        VideoEditorApplication.getInstance().getDownloadManager().startDownload(siteInfoBean);
                        VideoEditorApplication.getInstance().getMaterialStateMap().put(holder.material.getId() + "", 5);
                    } else if (holder.state == 5) {
                        // Resuming needs a network and an existing task. The task is queued again,
                        // its current progress is shown and the state map goes back to 1. With no
                        // task, the tap changes nothing.
                        if (NetworkUtil.isNetworkAvailable(context)) {

                            if (VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "") != null) {
                                holder.state = 1;
                                SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get(holder.material.getId() + "");
                                holder.downloadStateIcon.setVisibility(View.GONE);
                                holder.progressView.setVisibility(View.VISIBLE);
                                holder.progressView.setProgress(siteInfoBean.getProgressText());
                                VideoEditorApplication.getInstance().getMaterialStateMap().put(holder.material.getId() + "", 1);
                                MaterialDownloader.addDownloadTask(siteInfoBean, context);
                            }
                        } else
                            TimedToast.showResourceAt(R.string.network_connect_error, -1,  Toast.LENGTH_SHORT);
                    } else if (holder.state == 2) {
                        // Downloaded rows (states 2 and 3) do nothing on tap.
                        holder.state = 2;
                    } else if (holder.state == 3) {

                    }
                }
                return;

        }
    }

    /**
     * Builds a download task from the material and queues it. Returns true only when
     * MaterialDownloader's result array has the string "0" as its second element. state passes
     * into the task, and the value 4 also marks it as an update with "supdate".
     */
    private boolean downloadMaterial(Material material, String name, int state, int oldVerCode) {

        // Example: id 42, stored version 3 and item version 5 give downloadUrl +
        // "osType=1&materialId=42&verCode=3&newVerCode=5". A first download sends verCode=0.
        String materialUrl = downloadUrl + "osType=1&materialId=" + material.getId()
                + "&verCode=" + oldVerCode
                + "&newVerCode=" + material.getVer_code();

        String directory = FileManager.getMaterialDir();

        // Material type 5 downloads into the theme directory instead of the general material
        // directory.
        if (material.getMaterial_type() ==5){
            directory = FileManager.getThemeNewDir();
        }


        String materialID = material.getId() + "";
        String materialName = material.getMaterial_name();
        String materialIcon = material.getMaterial_icon();
        int id = material.getId();
        int materialType = material.getMaterial_type();
        int materialVerCode = material.getVer_code();
        int fileSize = material.getFile_size();
        double price = material.getPrice();
        String materialPaper = material.getMaterial_paper();
        String materialDetail = material.getMaterial_detail();
        String materialPubTime = material.getPub_time();
        int isNew = material.getIs_new();
        String materialPic = material.getMaterial_pic();

        int materialSort = material.getMaterial_sort();
        // The item list travels in the task as a JSON string. A null or blank result shows a
        // failure toast and returns false without queuing.
        Gson gson = new Gson();
        String itemList = gson.toJson(material.getItemlist());
        LogUtil2.logInfo("MaterialTextStyleListViewAdapter", "itemList为"+itemList);

        if (itemList != null && itemList.trim().length() > 0) {
            // A positional constructor: the order of the arguments must match SiteInfoBean's
            // constructor exactly.
            SiteInfoBean siteInfoBean = new SiteInfoBean(0, "", materialUrl, directory, materialID, 0, materialName, materialIcon, id + "", material.music_id, materialType, oldVerCode, materialVerCode, price, materialPaper, "", materialDetail, materialPubTime, isNew, materialPic, materialSort, itemList, fileSize, state, "", "", 1, null, null, null, state == 4 ? "supdate" : "");

            String[] result = MaterialDownloader.addDownloadTask(siteInfoBean, context);
            // Any other result, including a null second element, returns false, and the handler
            // then leaves the row's state unchanged.
            if (result[1] != null && result[1].equals("0")) {

                return true;
            }
        } else {
            TimedToast.showResourceAt(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
        }
        return false;
    }

    /**
     * Set by the pro gate in onClick and kept so that onProUnlocked can dismiss it.
     */
    private Dialog downloadDialog;
    /**
     * Acts only once a pro purchase is recorded: it closes and drops any open pro tip dialog,
     * shows a toast and rebinds all rows. Without a purchase it does nothing.
     */
    public void onProUnlocked() {
        if (AppSettings.isProPurchased(context)) {
            if (downloadDialog != null) {
                if (downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                downloadDialog = null;
            }
            TimedToast.showText(context.getString(R.string.remove_oro_success));
            notifyDataSetChanged();
        }
    }


    /**
     * Fills one ad row from the first source in a fixed order: facebookAd, then baiduAd, then
     * batMobiAd. Either of the first two is chosen when its field already holds an ad or its
     * loader reports loaded; the last only when its loader reports loaded. If the chosen source
     * yields no ad, the row is hidden without trying the next source.
     */
    public void bindAd(View adItem, ImageView adIcon, TextView name,TextView adTitle,LinearLayout adChoicesLayout){
        adItem.setVisibility(View.VISIBLE);
        if (facebookAd == null && !FaceBookNativeAdForMaterialList.getInstace().isLoaded()) {
            if (baiduAd == null && !BaiduAdMaterialList.getInstance().isLoaded()) {
                if (BatMobiAdMaterialList.getInstance().isLoaded()) {
                    // Fetched once and reused for every later ad row.
                    if (batMobiAd == null)
                        batMobiAd = BatMobiAdMaterialList.getInstance().getNextNativeAd();
                    if (batMobiAd != null) {
                        // An impression event is logged on every bind, including rebinds of
                        // recycled rows, for each of the three sources.
                        MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_BATMOBI_SHOW", "广告显示位置为：text_style");
                        // Ad icons use RGB_565 with disk and memory caching. The view is cleared
                        // before loading, so a recycled row does not keep an old icon.
                        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).cacheInMemory(true).build();
                        VideoEditorApplication.getInstance().displayImage(batMobiAd.getIcon(), adIcon, imageOptions);

                        // The displayed name comes from AdUtil.showAdNametitle, given the ad's
                        // name, a source label and the source id.
                        name.setText(AdUtil.showAdNametitle(context,batMobiAd.getName(),"BM",BatMobiAdMaterialList.getInstance().mBatMobiID+""));
                        adTitle.setText(batMobiAd.getDescription());

                        // The whole row, not only the icon, is registered through mBatNativeAd.
                        BatMobiAdMaterialList.getInstance().mBatNativeAd.registerView(adItem,batMobiAd);
                    } else {
                        adItem.setVisibility(View.GONE);
                    }
                } else {
                    // With no loaded source, both the material card and the ad view are hidden,
                    // leaving the cell empty.
                    adItem.setVisibility(View.GONE);
                }
            } else {
                // Fetched once and kept, like the other sources.
                if (baiduAd == null)
                    baiduAd = BaiduAdMaterialList.getInstance().getNativeAd();
                if (baiduAd!=null) {
                    baiduAd.c();
                    MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_BAIDU_SHOW", "广告显示位置为：text_style");
                    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).cacheInMemory(true).build();
                    VideoEditorApplication.getInstance().displayImage(baiduAd.g(), adIcon, imageOptions);
                    name.setText(AdUtil.showAdNametitle(context,baiduAd.e(),"baidu",BaiduAdMaterialList.getInstance().mBaiduID+""));
                    adTitle.setText(baiduAd.f());
                    baiduAd.a(adItem);
                } else {
                    adItem.setVisibility(View.GONE);
                }
            }
        } else {
            if (facebookAd == null)
                facebookAd = FaceBookNativeAdForMaterialList.getInstace().getNextNativeAd();
            if (facebookAd != null) {
                MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_FACEBOOK_SHOW", "广告显示位置为：text_style");
                name.setText(AdUtil.showAdNametitle(context,facebookAd.getAdTitle(),"facebook",FaceBookNativeAdForMaterialList.getInstace().mPalcementId));
                NativeAd.downloadAndDisplayImage(facebookAd.getAdCoverImage(),adIcon);
                adTitle.setText(facebookAd.getAdBody());
                adChoicesLayout.setVisibility(View.VISIBLE);
                // Cleared first because a recycled row may already hold an AdChoicesView.
                adChoicesLayout.removeAllViews();
                AdChoicesView adChoicesView = new AdChoicesView(context, facebookAd, true);
                adChoicesLayout.addView(adChoicesView);
                // Both the AdChoices container and the whole row are registered as clickable for
                // the ad.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adChoicesLayout);
                clickableViews.add(adItem);
                facebookAd.registerViewForInteraction(adItem,clickableViews);
            } else {
                adItem.setVisibility(View.GONE);
            }
        }
    }


}
