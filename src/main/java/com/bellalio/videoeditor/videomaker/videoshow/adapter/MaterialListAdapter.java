/*
 * Backs a grid of downloadable materials, each either an ad row or a material card showing a
 * cover, badge and download-state icon. getView reads each material's state from the application's
 * state map. It mirrors that state into the row's ViewHolder, which onClick later reads to decide
 * whether a tap starts, pauses, resumes or updates a download, or opens or applies the material.
 * New downloads go through a worker thread that posts to messageHandler, which calls
 * downloadMaterial on the handler's thread. showAd fills ad rows from whichever cached native ad
 * source is available, trying the Facebook one first.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Activity;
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

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.welriren.Ad;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialNativeAdActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialPlayOrAdActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialStickerDetailActivity;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdConfig;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdUtil;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdMaterialList;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiAdMaterialList;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookNativeAdForMaterialList;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.MaterialDownloader;
import com.bellalio.videoeditor.videomaker.videoshow.tool.DimensionUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.FastChargeUnlock;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.SuperHeaderGridview;
import com.bellalio.videoeditor.videomaker.videoshow.view.ProgressPieView;

import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Clicks from every row's card and download-state icon come back to this one listener, which
 * branches on the clicked view's id and reads the row's ViewHolder or string tag.
 */
public class MaterialListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private SuperHeaderGridview gridView;
    /**
     * Declared as Object, but addMaterials only appends Material instances, which is what
     * getView's cast relies on.
     */
    private ArrayList<Object> materials;
    private DisplayImageOptions imageOptions;
    /**
     * Controls only whether a successful download also logs the push-origin analytics event.
     */
    private Boolean fromPush = false;
    /**
     * Set on each click to the clicked row's holder; it is shared across clicks, so later code
     * that must keep a particular row copies it into a local first.
     */
    private ViewHolder currentHolder;
    /**
     * Rebuilt on each unlocked click according to the material type, and read later by
     * downloadMaterial when the URL for a new task is built.
     */
    private String materialUrl;
    /**
     * A value of 0 shows the finished icon on downloaded rows; a value of 1 shows the add icon and
     * lets that icon apply the material and close the screen. The value is also passed to the
     * detail screen.
     */
    private int categoryType;
    /**
     * The ad fields are filled once on first use and then reused, so every ad row in this adapter
     * shows the same ad object.
     */
    private NativeAd facebookAd = null;
    private com.duapps.ad.e baiduAd = null;
    private Ad batMobiAd = null;
    public MaterialListAdapter(LayoutInflater inflater, Context context,
                               SuperHeaderGridview grid, Boolean fromPush, int categoryType) {

        this.context = context;
        this.gridView = grid;

        // Falls back from the given inflater to one built from the context, then to one built from
        // the application instance, so inflater is never null after construction.
        if (inflater != null) {
            this.inflater = inflater;
        } else {
            if (context != null) {
                this.inflater = LayoutInflater.from(context);
            } else {
                this.inflater = LayoutInflater.from(VideoEditorApplication.getInstance());
            }
        }
        this.materials = new ArrayList<Object>();
        imageOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        // Default download URL. onClick replaces it before any download is started from a click.
        materialUrl = ConfigServer.getMaterialUrl(false) + "downMaterialItem&";
        this.fromPush = fromPush;
        this.categoryType = categoryType;
    }

    /**
     * Appends rather than replaces; a null or empty list is ignored, and the grid is only
     * refreshed when isNotify is true, so callers batching several adds can notify once at the
     * end.
     */
    public void addMaterials(ArrayList<Material> materials, boolean isNotify) {
        if (materials != null && materials.size() > 0) {
            this.materials.addAll(materials);
            LogUtil2.logInfo("MaterialListViewAdapter","setList() materialLst.size()" + this.materials.size());
            if (isNotify) {
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the grid after clearing or it
     * may still ask for positions that no longer exist.
     */
    public void clear() {
        this.materials.clear();
    }

    @Override
    public int getCount() {
        // materials is assigned in the constructor and never set to null, so the zero branch is
        // only a guard.
        return materials != null ? materials.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..getCount()-1, as ArrayList
        // does.
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if items are inserted before
        // existing ones.
        return position;
    }

    /**
     * Inflates and sizes a row once, then reuses its ViewHolder from the view tag on recycling.
     * Each call rebinds either the ad part or the material part, and stores the material, its
     * position and its download state back into the holder for onClick.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Material item = (Material) getItem(i);
        final ViewHolder holder;
        // Sizing happens only on first inflation; recycled views keep the sizes set here.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.material_theme_fx_listview_item,
                    viewGroup, false);
            holder.stickerItemLayout = (LinearLayout) view.findViewById(R.id.ll_material_theme_fx_sticker_item);
            holder.cardView = (CardView) view.findViewById(R.id.fl_material_material_item);
            holder.materialItemLayout = (RelativeLayout) view.findViewById(R.id.rl_material_material_item);
            holder.adMaterialLayout = (RelativeLayout) view.findViewById(R.id.ad_rl_material_material_item);
            holder.previewLayout = (FrameLayout) view.findViewById(R.id.fl_preview_material_item);
            holder.adPreviewLayout = (FrameLayout) view.findViewById(R.id.ad_fl_preview_material_item);
            holder.cardView.setOnClickListener(this);
            holder.coverView = (ImageView) view
                    .findViewById(R.id.iv_cover_material_item);
            holder.adCoverView = (ImageView) view
                    .findViewById(R.id.ad_iv_cover_material_item);
            holder.nameView = (TextView) view
                    .findViewById(R.id.tv_name_material_item);
            holder.adNameView = (TextView) view
                    .findViewById(R.id.ad_tv_name_material_item);
            holder.downloadButton = (Button) view
                    .findViewById(R.id.btn_download_material_item);
            holder.downloadButton.setVisibility(View.GONE);
            holder.downloadStateView = (ImageView) view
                    .findViewById(R.id.iv_download_state_material_item);
            holder.downloadStateView.setOnClickListener(this);
            holder.adDownloadView = (ImageView) view
                    .findViewById(R.id.iv_download_ad_material_item);
            holder.previewButton = (Button) view
                    .findViewById(R.id.btn_preview_material_item);
            holder.previewButton.setVisibility(View.GONE);
            holder.newTagView = (ImageView) view
                    .findViewById(R.id.iv_new_material_item);
            holder.progressView = (ProgressPieView) view
                    .findViewById(R.id.progressPieView_material_item);
            holder.progressView.setShowImage(false);
            holder.progressView.setVisibility(View.GONE);
            holder.adTitleView = (TextView) view.findViewById(R.id.tv_ad_material_name);
            holder.adChoicesLayout = (LinearLayout) view.findViewById(R.id.ad_choices);
            view.setTag(holder);


            // Row width is the screen width less 26dp. For example, a 1080 px screen at density 3
            // loses 78 px, giving width 1002 and height 501.
            int width = VideoEditorApplication.getScreenWidth(context, true) - DimensionUtils.dpToPx(context,26);
            // Each row is a square of half that width, plus a text strip below it.
            int height = width / 2;
            int textHeight = context.getResources().getInteger(R.integer.material_grid_text_height) + 10;

            // 条目布局的宽高
            AbsListView.LayoutParams coverParam = new AbsListView.LayoutParams(height, height + DimensionUtils.dpToPx(context, textHeight));
            holder.stickerItemLayout.setLayoutParams(coverParam);

            // The preview frame is the square less a margin on each side; the same params object
            // is shared by the material preview and the ad preview.
            int margin = DimensionUtils.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));
            RelativeLayout.LayoutParams previewParam = new RelativeLayout.LayoutParams(height - margin * 2, height - margin * 2);
            holder.previewLayout.setLayoutParams(previewParam);
            holder.adPreviewLayout.setLayoutParams(previewParam);
            // The cover is 35/47 of the square, multiplied before dividing so integer math keeps
            // precision: 501 * 35 / 47 = 373 px.
            FrameLayout.LayoutParams coverViewLp = new FrameLayout.LayoutParams(height * 35 / 47,height * 35 / 47);
            coverViewLp.gravity = Gravity.CENTER;
            holder.coverView.setLayoutParams(coverViewLp);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A null item leaves the recycled view's previous content in place.
        if (item != null) {
            // An ad row hides the material card and leaves the ad layout for showAd to show or
            // hide.
            if(item.getAdType() == 1) {
                //广告项
                holder.cardView.setVisibility(View.GONE);
                showAd(holder.adMaterialLayout, holder.adCoverView, holder.adTitleView, holder.adNameView,holder.adChoicesLayout);
            }else{
                // The ad layout must be hidden explicitly here because a recycled view may have
                // been an ad row before.
                holder.cardView.setVisibility(View.VISIBLE);
                holder.adMaterialLayout.setVisibility(View.GONE);

                holder.nameView.setText(item.getMaterial_name());
                holder.iconUrl = item.getMaterial_icon();
                // The pro badge takes precedence; a material that is both pro and new shows only
                // the pro badge.
                if(item.getIs_pro()==1){
                    holder.newTagView.setImageResource(R.drawable.bg_store_pro);
                    holder.newTagView.setVisibility(View.VISIBLE);
                }else if(item.getIs_new()==1){
                    holder.newTagView.setImageResource(R.drawable.bg_store_newtip);
                    holder.newTagView.setVisibility(View.VISIBLE);
                }else{
                    holder.newTagView.setVisibility(View.GONE);
                }
                VideoEditorApplication.getInstance().displayImage(holder.iconUrl,
                        holder.coverView, imageOptions);

                // Reset first so a recycled holder never carries another material's state into
                // branches of the switch below that leave it unchanged.
                holder.downloadState = 0;
                int state=0;
                // States are keyed by the material id as a string; a material with no entry is
                // treated as state 0.
                if(VideoEditorApplication.getInstance().getMaterialStateMap().get(""+ item.getId())!=null){
                    state= VideoEditorApplication.getInstance().getMaterialStateMap().get(""+ item.getId());
                    LogUtil2.logInfo("MaterialListViewAdapter","not null " +
                            "  getMaterial_name" + item.getMaterial_name()
                            +";   material_id"+item.getId()
                            +";  i"+state);
                }else{
                    LogUtil2.logInfo("MaterialListViewAdapter","null " +
                            "  getMaterial_name" + item.getMaterial_name()
                            +";   material_id"+item.getId()
                            +";  i"+state);
                }
                // Only state 3 and unknown states show the download-state icon; unknown states are
                // also treated as downloaded (3). Value 2 is stored unchanged.
                switch (state) {// 根据该状态显示判断显示哪个图标，根据点击图标开始或暂停下载任务
                    case 0:// 未下载
                        LogUtil2.logInfo("MaterialListViewAdapter",
                                "case0   iv_new     holder.state = 0  itemposition为" + i);
                        holder.downloadStateView.setVisibility(View.GONE);
                        holder.downloadState = 0;
                        break;
                    case 1:// 正在下载
                        // When the task list holds this material's task with state 6,
                        // downloadState stays at 0 from above rather than 1. onClick then sees
                        // that task and re-queues it instead of starting a new one.
                        if (VideoEditorApplication.getInstance().taskList.get(""+ item.getId()) != null
                                && VideoEditorApplication.getInstance().taskList.get(""+ item.getId()).state == 6) {
                            LogUtil2.logInfo("MaterialListViewAdapter","taskList state=6");
                            holder.downloadStateView.setVisibility(View.GONE);
                            break;
                        }
                        holder.downloadStateView.setVisibility(View.GONE);
                        holder.downloadState = 1;
                        break;
                    case 2:
                        holder.downloadState = 2;
                        holder.downloadStateView.setVisibility(View.GONE);
                        break;
                    case 3:// 已下载
                        holder.downloadState = 3;
                        holder.downloadStateView.setVisibility(View.VISIBLE);
                        break;
                    case 4:// 有新版本
                        holder.downloadStateView.setVisibility(View.GONE);
                        holder.downloadState = 4;
                        break;
                    case 5:// 已经暂停下载
                        LogUtil2.logInfo("MaterialListViewAdapter",
                                "case1  iv_pause     holder.state = 5  itemposition为" + i);
                        holder.downloadStateView.setVisibility(View.GONE);
                        holder.downloadState = 5;
                        break;
                    default:
                        LogUtil2.logInfo("MaterialListViewAdapter",
                                "default  View.GONE    holder.state = 3    itemposition为" + i);
                        holder.downloadState = 3;
                        holder.downloadStateView.setVisibility(View.VISIBLE);
                        break;
                }

                // The icon choice depends only on categoryType; it is visible only for the states
                // noted above.
                if(categoryType == 0){
                    holder.downloadStateView.setImageResource(R.drawable.ic_store_finish);
                }else{
                    holder.downloadStateView
                            .setImageResource(R.drawable.ic_store_add);
                }
                // These values are what onClick reads back from the tags, so they must be
                // refreshed on every bind or a recycled row would act on the old material.
                holder.material = item;
                holder.position = i;
                holder.cardView.setTag(holder);
                holder.coverView.setTag(holder);
                // The download-state icon carries a "play" prefix plus the id instead of the
                // holder; onClick strips the first four characters to recover the id.
                holder.downloadStateView.setTag("play"+ item.getId());
                view.setTag(holder);
            }

        }
        return view;
    }

    /**
     * Built with the default constructor, so messages run on the looper of the thread that created
     * the adapter. It acts on the holder carried in the message, the row that was clicked.
     */
    private Handler messageHandler = new Handler() {
        // Only message 1 is handled; others fall through to the default and are ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    LogUtil2.logInfo("MaterialListViewAdapter", "msg.getData().getIntoldVerCode"+msg.getData().getInt("oldVerCode", 0));
                    // This local name shadows the currentHolder field, so the row acted on is the
                    // one the worker thread captured even if another click has since changed the
                    // field.
                    final ViewHolder currentHolder = (ViewHolder) msg.obj;
                    LogUtil2.logInfo("MaterialListViewAdapter","holder1.state"+currentHolder.downloadState);
                    // The old version code travels in the bundle; it is 0 for a first download, or
                    // the stored version for an update.
                    if (downloadMaterial(currentHolder.material,
                            currentHolder.material.getMaterial_name(),
                            currentHolder.downloadState, msg.getData().getInt("oldVerCode", 0))) {
                        // Analytics is logged and downloadState set to 1 only if downloadMaterial
                        // reports the task was accepted.
                        if (fromPush) {
                            MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
                        }

                        currentHolder.downloadState = 1;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Dispatches on the clicked view's id. Views without an id take the download/apply path, the
     * card opens the detail screen, the ad item launches the native ad screen, and the
     * download-state icon applies the material when categoryType is 1.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // This branch expects the view tag to be a ViewHolder.
            case View.NO_ID:// 下载或播放、应用
                currentHolder = (ViewHolder) view.getTag();
                // A pro material is locked only when every unlock route fails. Because &&
                // short-circuits, FastChargeUnlock.unlockMaterial is called only after the share,
                // pro-unlock, is_pro and pro-version checks have all passed.
                if(!AppSettings.isShareUnlocked(context) && !AppSettings.isProUnlocked(context) && currentHolder.material.getIs_pro() == 1  && !VideoEditorApplication.isProVersion() && !FastChargeUnlock.unlockMaterial(context, currentHolder.material.getMaterial_name())&& !AppSettings.isMaterialUnlocked(context)){
                    // A locked material either opens the play-or-ad screen or shows the pro tip
                    // dialog, as the application decides; no download is started.
                    if(VideoEditorApplication.shouldOpenMaterialPlayOrAd()){
                        MobclickAgent.onEvent(context, "SUB_PAGE_MATERIAL_CLICK", "STICKER");
                        Intent intent = new Intent(context, MaterialPlayOrAdActivity.class);
                        context.startActivity(intent);
                    }else {
                        DialogUtils.showProTipDialog(context, VideoEditorApplication.proTipType, currentHolder.material.getMaterial_type());
                    }
                }else{
                    // Logs a separate analytics event when a pro material is reachable only
                    // because sharing unlocked it.
                    if(AppSettings.isShareUnlocked(context) && currentHolder.material.getIs_pro() == 1 && !VideoEditorApplication.isProVersion()) {
                        MobclickAgent.onEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                    }
                    // Type 5 uses a different server path. The else has no braces, so it covers
                    // only the next assignment, and every state check below runs for all material
                    // types.
                    if (currentHolder.material.getMaterial_type() == 5){
                        materialUrl = ConfigServer.getZoneUrl(false)
                                + "/themeClient/downloadMaterial.htm?";
                    }else
                        materialUrl = ConfigServer.getMaterialUrl(false)
                                + "downMaterialItem";

                        if(VideoEditorApplication.getInstance().taskList.get(""+ currentHolder.material.getId())!=null) {
                            LogUtil2.logInfo("MaterialListViewAdapter", "VideoEditorApplication.getInstance().getTaskList()" +
                                    ".get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().taskList.get(""+ currentHolder.material.getId()).state);
                        }
                        // A queued task in state 6 is re-queued before the holder's own state is
                        // checked, unless the row already counts as downloaded (3).
                        if (VideoEditorApplication.getInstance().taskList.get(""+ currentHolder.material.getId()) != null && VideoEditorApplication.getInstance().taskList.get(""+ currentHolder.material.getId()).state == 6&&currentHolder.downloadState!=3){
                            LogUtil2.logInfo("MaterialListViewAdapter","holder1.item.getId()"+currentHolder.material.getId());
                            LogUtil2.logInfo("MaterialListViewAdapter","holder1.state"+currentHolder.downloadState);
                            LogUtil2.logInfo("MaterialListViewAdapter","state == 6");
                            if (NetworkUtil.isNetworkAvailable(context)) {
                                SiteInfoBean siteInfoBean=VideoEditorApplication.getInstance().taskList.get(""+ currentHolder.material.getId());
                                // The state map is set to 1 before the task is added so that a
                                // rebind shows the row as downloading.
                                VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);
                                MaterialDownloader.addDownloadTask(siteInfoBean, context);
                                currentHolder.downloadState=1;
                            } else {
                                TimedToast.showResourceAt(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                            }
                        }else if (currentHolder.downloadState == 0) {// 未下载
                            // Without a network only a toast is shown and the holder state is left
                            // unchanged.
                            if (NetworkUtil.isNetworkAvailable(context)) {
                                // The field may be reassigned by another click before the thread
                                // runs, so the clicked holder is pinned in a final local for the
                                // message.
                                final ViewHolder clicked = currentHolder;
                                // The thread only builds and posts the message; downloadMaterial
                                // itself runs on the handler's thread.
                                new Thread( new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Message msg = Message.obtain();
                                            msg.what = 1;
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("oldVerCode", 0);
                                            msg.obj = clicked;
                                            msg.setData(bundle);
                                            messageHandler.sendMessage(msg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            } else {
                                TimedToast.showResourceAt(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                            }
                        } else if (currentHolder.downloadState == 4) {// 已下载，但有新版本资源
                            // Updating works like a first download except that the stored version
                            // code is sent as the old version.
                            if (NetworkUtil.isNetworkAvailable(context)) {

                                LogUtil2.logInfo("MaterialListViewAdapter","holder1.item.getId()"+currentHolder.material.getId());

                                SiteInfoBean info = VideoEditorApplication.getInstance()
                                        .getDownloadManager().store.getSiteInfo(currentHolder.material.getId());

                                // With no stored record for this material, the update is requested
                                // with old version 0.
                                final int oldVerCode = info == null ? 0 : info.materialVerCode;
                                final ViewHolder clicked = currentHolder;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Message msg = Message.obtain();
                                            msg.what = 1;
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("oldVerCode", oldVerCode);
                                            msg.obj = clicked;
                                            msg.setData(bundle);
                                            messageHandler.sendMessage(msg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            } else {
                                TimedToast.showResourceAt(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                            }
                        } else if (currentHolder.downloadState == 1) {
                            // 当前状态为正在下载，点击后，变为暂停下载
                            LogUtil2.logInfo("MaterialListViewAdapter","设置holder1.state = 5");
                            LogUtil2.logInfo("MaterialListViewAdapter","holder1.item.getId()"+currentHolder.material.getId());

                            // The holder changes to 5 before the manager is called, and the state
                            // map also records 5 so the next bind shows the paused state.
                            currentHolder.downloadState = 5;
                            SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get(""+currentHolder.material.getId());
                                LogUtil2.logInfo("MaterialListViewAdapter","siteInfoBean"+bean);
                            if(bean!=null) {
                                LogUtil2.logInfo("MaterialListViewAdapter","siteInfoBean.materialID "+bean.materialID);
                                LogUtil2.logInfo("MaterialListViewAdapter","siteInfoBean.state "+bean.state);
                            }
                            // Passes the task bean, which may be null when the task list has no
                            // entry for this id, to the manager's startDownload.
                            VideoEditorApplication.getInstance().getDownloadManager().startDownload(bean);
                            VideoEditorApplication.getInstance().getMaterialStateMap().put(""+currentHolder.material.getId(), 5);
                        }else if (currentHolder.downloadState == 5) { // 当前状态为暂停下载，点击后，可以变为继续下载
                            // Resuming needs both a network and an existing task; if the task list
                            // has no entry, the click does nothing.
                            if (NetworkUtil.isNetworkAvailable(context)) {
                                // State map and holder both go back to 1 before the same task
                                // object is re-added to the downloader.
                                if(VideoEditorApplication.getInstance().taskList.get(""+currentHolder.material.getId())!=null) {
                                    currentHolder.downloadState = 1;
                                    SiteInfoBean info = VideoEditorApplication.getInstance().taskList.get(""+ currentHolder.material.getId());
                                    VideoEditorApplication.getInstance().getMaterialStateMap().put(""+currentHolder.material.getId(), 1);
                                    MaterialDownloader.addDownloadTask(VideoEditorApplication.getInstance().taskList.get(""+ currentHolder.material.getId()), context);
                                }
                            } else {
                                TimedToast.showResourceAt(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                            }
                        } else if (currentHolder.downloadState == 2) {
                            currentHolder.downloadState = 2;
                        } else if (currentHolder.downloadState == 3) { // 下载完毕，打开详情
                            // Unlike a card click, this opens the detail screen without
                            // category_type and without waiting for a result.
                            Intent intent = new Intent(context, MaterialStickerDetailActivity.class);
                            intent.putExtra("material", currentHolder.material);
                            context.startActivity(intent);
                        }
                }
                break;

            // The card carries its holder as its tag, set in getView.
            case R.id.fl_material_material_item:
                currentHolder=(ViewHolder) view.getTag();
                Material material=currentHolder.material;
                // Started for a result with request code 9, which requires context to be an
                // Activity or the cast throws ClassCastException.
                Intent intent = new Intent(context, MaterialStickerDetailActivity.class);
                intent.putExtra("material", material);
                intent.putExtra("category_type",categoryType);
                ((Activity)context).startActivityForResult(intent,9);

                MobclickAgent.onEvent(context,"CLICK_MATERIAL_STICKER_DETAIL");
                break;
            // The incentive ad type is set and the reward flag cleared before launch, so the ad
            // screen starts with no reward recorded.
            case R.id.material_ad_item:
                AdConfig.incentiveADType = "download_pro_material";
                VideoEditorApplication.incentiveAdRewarded = false;
                Intent mIntent =new Intent(context,MaterialNativeAdActivity.class);
                context.startActivity(mIntent);
                break;

            // Only categoryType 1 acts on this icon; other categories ignore the click.
            case R.id.iv_download_state_material_item:
                if(categoryType == 1){
                    // Strips the four-character "play" prefix from the tag set in getView, so
                    // "play42" yields "42".
                    String material_id = ((String) view.getTag()).substring(4);
                    Intent rintent = new Intent();
                    rintent.putExtra("apply_new_material_id",material_id);
                    ((Activity)context).setResult(-1,rintent);
                    ((Activity)context).finish();
                }

                break;

            default:
                break;
        }
    }

    /**
     * 下载素材
     */
    private boolean downloadMaterial(Material material, String sticker_name, int downloadState,int oldverCode) {

        // Builds a SiteInfoBean describing the material and hands it to MaterialDownloader.
        // Returns true only when the downloader's second result entry is "0"; an empty item list
        // shows a failure toast and returns false.
        int verCode = oldverCode;
        // For material 42 with old version 0 and server version 3, the URL ends with
        // "&osType=1&materialId=42&verCode=0&newVerCode=3".
        String url = materialUrl+"&osType=1&materialId=" + material.getId() + "&verCode=" + verCode + "&newVerCode=" + material.getVer_code();
        // Type 5 materials go to the theme directory; every other type goes to the material
        // directory.
        String path = FileManager.getMaterialDir();
        if(material.getMaterial_type() == 5)
            path = FileManager.getThemeNewDir();

        String id = "" + material.getId();
        String name = material.getMaterial_name();
        String icon = material.getMaterial_icon();
        int materialId = material.getId();
        int type = material.getMaterial_type();
        int newVerCode = material.getVer_code();
        int size = material.getFile_size();
        double price = material.getPrice();
        String paper = material.getMaterial_paper();
        String detail = material.getMaterial_detail();
        String pub_time = material.getPub_time();
        int is_new = material.getIs_new();
        String pic = material.getMaterial_pic();
        int sort = material.getMaterial_sort();
        // The item list is sent to the downloader as JSON text; a blank result is treated as a
        // failure below.
        String itemListJson = new Gson().toJson(material.getItemlist());
        LogUtil2.logInfo("MaterialListViewAdapter","itemList为"+itemListJson);
        if (itemListJson != null && itemListJson.trim().length() > 0) {
            // downloadState is passed through. State 4 also marks the task with "supdate" so it is
            // treated as an update rather than a fresh download.
            SiteInfoBean info = new SiteInfoBean(0, "", url, path, id, 0,
                    name, icon, "" + materialId, material.music_id,
                    type, verCode, newVerCode, price,
                    paper, "", detail, pub_time, is_new,pic,sort,
                    itemListJson, size,
                    downloadState,
                    "", "", 1,
                    null, null, null, downloadState == 4?"supdate":"");
            String[] ret = MaterialDownloader.addDownloadTask(info, context);
            // Any other value, including null, means the task was not accepted, and the method
            // falls through to return false.
            if (ret[1] != null && ret[1].equals("0")) {
                // 申请成功
                return true;
            }
        } else {
            TimedToast.showResourceAt(R.string.download_fail_try_again, -1,Toast.LENGTH_SHORT);
        }
        return false;
    }

    //Material懒加载广告
    public void showAd(View adView,ImageView coverView,TextView adTitle,TextView adDesc,LinearLayout choicesLinearLayout){
        // Makes the ad layout visible first, then hides it again on any branch where no ad can be
        // shown, so a row without an ad takes no space.
        adView.setVisibility(View.VISIBLE);
        // The Facebook path is chosen once an ad object is held or its loader reports loaded.
        // Otherwise BaiduAdMaterialList is tried first, then BatMobiAdMaterialList.
        if(facebookAd == null && !FaceBookNativeAdForMaterialList.getInstace().isLoaded()){
            //忽略facebook广告，直接尝试baidu，batmobi广告显示
            if(BaiduAdMaterialList.getInstance().isLoaded()){//baidu广告显示
                // The first available ad is cached in the field and reused for later ad rows
                // rather than fetched again.
                if(baiduAd == null){
                    baiduAd = BaiduAdMaterialList.getInstance().getNativeAd();
                }
                if(baiduAd != null){
                    baiduAd.c();
                    MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_BAIDU_SHOW", "广告显示位置为：sticker");
                    // Ad images use RGB_565 with memory and disk caching, separate from the
                    // imageOptions used for material covers.
                    DisplayImageOptions dio = new DisplayImageOptions.Builder()
                            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true).build();
                    VideoEditorApplication.getInstance().displayImage(baiduAd.g(), coverView, dio);
                    adTitle.setText(AdUtil.showAdNametitle(context, baiduAd.e(),"baidu", BaiduAdMaterialList.getInstance().mBaiduID+""));
                    adDesc.setText(baiduAd.f());
                    // Binds the ad layout view to the ad object last, after its text and image are
                    // set.
                    baiduAd.a(adView);
                } else {
                    adView.setVisibility(View.GONE);
                }

            }else if(BatMobiAdMaterialList.getInstance().isLoaded()){//batMobi广告显示
                if(batMobiAd == null){
                    batMobiAd = BatMobiAdMaterialList.getInstance().getNextNativeAd();
                }
                if(batMobiAd != null){
                    MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_BATMOBI_SHOW", "广告显示位置为：sticker");
                    DisplayImageOptions dio = new DisplayImageOptions.Builder()
                            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true).build();
                    VideoEditorApplication.getInstance().displayImage(batMobiAd.getIcon(), coverView, dio);
                    adTitle.setText(AdUtil.showAdNametitle(context, batMobiAd.getName(), "BM", BatMobiAdMaterialList.getInstance().mBatMobiID+""));
                    adDesc.setText(batMobiAd.getDescription());
                    // Registration goes through the loader's shared native ad instance, passing
                    // both the layout and the cached ad.
                    BatMobiAdMaterialList.getInstance().mBatNativeAd.registerView(adView,batMobiAd);
                } else {
                    adView.setVisibility(View.GONE);
                }

            }else{
                adView.setVisibility(View.GONE);
            }
        }else{//尝试facebook广告
            // Once set, facebookAd keeps this branch selected even if the loader later reports it
            // is not loaded.
            if(facebookAd == null){
                facebookAd = FaceBookNativeAdForMaterialList.getInstace().getNextNativeAd();
            }
            if(facebookAd != null){
                MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_FACEBOOK_SHOW", "广告显示位置为：sticker");
                adTitle.setText(AdUtil.showAdNametitle(context, facebookAd.getAdTitle(), "facebook", FaceBookNativeAdForMaterialList.getInstace().mPalcementId));
                NativeAd.downloadAndDisplayImage(facebookAd.getAdCoverImage(), coverView);
                adDesc.setText(facebookAd.getAdBody());

                //添加AdChoices并注册可点击的视图
                choicesLinearLayout.setVisibility(View.VISIBLE);
                // Clearing first keeps a recycled row from stacking a second AdChoices view each
                // time it is bound.
                choicesLinearLayout.removeAllViews();
                choicesLinearLayout.addView(new AdChoicesView(context, facebookAd, true));
                // Both the AdChoices container and the whole ad layout are registered as clickable
                // for the same ad.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(choicesLinearLayout);
                clickableViews.add(adView);
                facebookAd.registerViewForInteraction(adView,clickableViews);

            }else{
                adView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores one row's views together with the data that onClick needs, because click handlers
     * only receive the clicked view and read everything from its tag.
     */
    public class ViewHolder {
        public ImageView coverView;
        public ImageView adCoverView;
        private TextView adTitleView;
        public TextView nameView;
        public TextView adNameView;
        public Button downloadButton;
        public ImageView downloadStateView;
        public ImageView adDownloadView;
        public Button previewButton;
        public ImageView newTagView;
        public ProgressPieView progressView;

        public Material material;
        public String iconUrl;
        /**
         * Uses the codes from getView's switch: 0 not downloaded, 1 downloading, 3 downloaded, 4
         * newer version available, 5 paused; 2 is stored but has no action on click.
         */
        public int downloadState = 0;
        public boolean selected = false;
        public int position;// 编号
        public LinearLayout stickerItemLayout;
        public CardView cardView;
        public RelativeLayout materialItemLayout;
        public FrameLayout previewLayout;
        public RelativeLayout adMaterialLayout;
        public FrameLayout adPreviewLayout;
        public LinearLayout adChoicesLayout;
    }


}
