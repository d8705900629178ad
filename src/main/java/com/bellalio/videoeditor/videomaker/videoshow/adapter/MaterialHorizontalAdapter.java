/*
 * RecyclerView adapter for a horizontal strip of material tiles, where materialType 6 and 7 pick
 * the download URL path and target directory. bindViewHolder chooses each tile's thumbnail,
 * selection highlight and download overlay, reading the shared material state map and taskList on
 * the VideoEditorApplication singleton. A click on a tile that still needs downloading goes to
 * onDownloadClick instead of the listener. For a new download or an update, onDownloadClick posts
 * the holder to downloadHandler, whose downloadMaterial builds a SiteInfoBean and queues it with
 * MaterialDownloader. Resumed or restarted tasks are queued directly. The holder's state field
 * mirrors the map state and decides what a click does.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.entity.MaterialItem;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.loader.ThumbnailLoader;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.MaterialDownloader;
import com.bellalio.videoeditor.videomaker.videoshow.tool.DimensionUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;

import java.io.File;
import java.util.List;

import org.xvideo.videoeditor.database.ConfigServer;

public class MaterialHorizontalAdapter extends RecyclerView.Adapter {
    /**
     * Holder of the last tile clicked for download, read back from the clicked view's tag.
     */
    private MaterialViewHolder clickedHolder;
    private OnItemClickListener itemClickListener;
    private LayoutInflater inflater;
    private Context context;
    private List<MaterialItem> materials;
    private DisplayImageOptions imageOptions;
    /**
     * Set by onDownloadClick only for types 7 and 6 and read later by downloadMaterial. For other
     * types it stays "", so the built URL starts with "lang=".
     */
    private String downloadUrlPrefix = "";
    private int materialType;//此变量标识需要构建什么类型的adapter  6：字幕   7:fx
    /**
     * Created only when needLoader is true. When null, local items without iconResId get the
     * default drawable.
     */
    public ThumbnailLoader thumbnailLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MaterialViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    /**
     * Replaces the list reference, whereas updateMaterials refills the current list in place.
     */
    public void setMaterials(List<MaterialItem> materials) {
        this.materials = materials;
        notifyDataSetChanged();
    }

    public MaterialHorizontalAdapter(Context context, List<MaterialItem> materials, boolean needLoader, int materialType) {
        this.context = context;
        this.materials = materials;
        this.materialType = materialType;
        imageOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
        if (needLoader) {
            thumbnailLoader = new ThumbnailLoader(context);
        }

        inflater = LayoutInflater.from(context);
    }

    public MaterialViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        View v = inflater.inflate(R.layout.conf_text_subtitle_effect_slidingview_item, viewGroup, false);
        MaterialViewHolder holder = new MaterialViewHolder(v);
        v.setTag(holder);
        return holder;
    }

    public void bindViewHolder(MaterialViewHolder holder, final int position) {
        MaterialItem item = materials.get(position);
        holder.material = item.getMaterial();

        // Each tag joins a fixed prefix with the item id, so id 42 gives "iv_down42", "iv_lock42"
        // and so on.
        holder.downloadIcon.setTag("iv_down" + item.getId());
        holder.lockIcon.setTag("iv_lock" + item.getId());
        holder.downloadCover.setTag("view_down_cover" + item.getId());
        holder.progressText.setTag("tv_process" + item.getId());

        holder.itemText.setTag(item);
        bindClickListener(holder, item);
        holder.itemImage.setTag(holder);
        // onDownloadClick casts the clicked itemView's tag back to MaterialViewHolder, so this tag
        // must stay the holder.
        holder.itemView.setTag(holder);
        // iconResId 0 means no bundled icon. An http path is loaded remotely, and any other path
        // is treated as a local prefix for icon files.
        if (item.iconResId == 0) {
            if (null != item.path && item.path.startsWith("http://")) {
                VideoEditorApplication.getInstance().displayImage(item.path, holder.itemImage, imageOptions);
            } else {
                if (thumbnailLoader != null) {
                    // The path is joined without a separator. Path "/m/a/" tries "/m/a/icon.png",
                    // and path "/m/a" tries "/m/aicon.png" and then "/m/a_icon.png".
                    File thumbnail = new File(item.path + "icon.png");
                    if (!thumbnail.exists()) {
                        thumbnail = new File(item.path + "_icon.png");
                    }
                    if (thumbnail.exists()) {
                        thumbnailLoader.loadThumbnail(thumbnail.getAbsolutePath(), holder.itemImage, "hsview");
                    } else {
                        if (materialType == 7) {
                            holder.itemImage.setImageResource(R.drawable.icon_fx_sound_default);
                        } else {
                            holder.itemImage.setImageResource(R.drawable.icon__subtitle_effect_none);
                        }
                    }
                } else {
                    if (materialType == 7) {
                        holder.itemImage.setImageResource(R.drawable.icon_fx_sound_default);
                    } else {
                        holder.itemImage.setImageResource(R.drawable.icon__subtitle_effect_none);
                    }
                }
            }
        } else {
            holder.itemImage.setImageResource(item.iconResId);
        }

        holder.itemText.setText(item.name);
        // A tile is highlighted when either its position or its id matches. Each setter resets the
        // other value to -1, so only one of them applies at a time.
        if (selectionEnabled && (selectedPosition == position || selectedMaterialId == item.id)) {
            holder.itemLayout.setSelected(true);
            holder.itemText.setSelected(true);
        } else {
            holder.itemLayout.setSelected(false);
            holder.itemText.setSelected(false);
        }

        if (position < 0) {
            holder.itemImage.setBackgroundResource(R.drawable.ic_text_style_download_selector);
            holder.itemImage.setImageResource(R.drawable.transparent_background);
            FrameLayout.LayoutParams paras = new FrameLayout.LayoutParams(DimensionUtils.dpToPx(context, 60), DimensionUtils.dpToPx(context, 60));
            holder.itemImage.setLayoutParams(paras);
            holder.itemText.setVisibility(View.GONE);
            holder.itemLayout.setPadding(0, 0, 0, 0);
        } else {
            // Regular tile: the image is 60 by 39.5 dp, with 1 dp padding so the layout's selector
            // background frames it.
            FrameLayout.LayoutParams paras = new FrameLayout.LayoutParams(DimensionUtils.dpToPx(context, 60), DimensionUtils.dpToPx(context, 39.5f));
            holder.itemImage.setLayoutParams(paras);
            holder.itemImage.setBackgroundResource(R.color.bottom_pop_list_item_border_color);
            holder.itemText.setVisibility(View.VISIBLE);
            holder.itemLayout.setPadding(DimensionUtils.dpToPx(context, 1), DimensionUtils.dpToPx(context, 1), DimensionUtils.dpToPx(context, 1), DimensionUtils.dpToPx(context, 1));
            if (materialType == 7) {
                holder.itemLayout.setBackgroundResource(R.drawable.effect_bg_fx_selector);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.effect_bg_subtitle_effect_selector);
            }
        }

        // The download overlay applies only to types 6 and 7 when the item is still marked as not
        // downloaded (downloadState 1).
        if ((materialType == 7 || materialType == 6) && item.downloadState == 1) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.lockIcon.setVisibility(View.GONE);
            holder.downloadCover.setVisibility(View.VISIBLE);
            holder.state = 0;
            int state = 0;
            // The state comes from the app-wide map keyed by the id as a string. A missing key
            // keeps state 0, which offers a download.
            if (null != VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId())) {
                state = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId());
                // A finished download (3) whose local config.json is missing is undone: its store
                // record is deleted, a finished taskList entry is removed, and the tile goes back
                // to state 0.
                if (state == 3) {
                    if (!item.path.startsWith("http://")) {
                        if (!FileUtil.fileExists(item.path + "config.json")) {
                            VideoEditorApplication.getInstance().getDownloadManager().store.deleteSiteInfo(item.getId());
                            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get("" + item.getId());
                            if (siteInfoBean != null && siteInfoBean.state == 3) {
                                VideoEditorApplication.getInstance().taskList.remove("" + item.getId());
                            }
                            state = 0;
                        }
                    }
                }
            }

            switch (state) {
                case 0:
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadCover.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                    holder.state = 0;
                    break;
                case 1:
                    // A map state of 1 whose task is in state 6 is drawn as downloadable again.
                    // onDownloadClick restarts such a task directly.
                    if (VideoEditorApplication.getInstance().taskList.get("" + item.getId()) != null
                            && VideoEditorApplication.getInstance().taskList.get("" + item.getId()).state == 6) {
                        LogUtil2.logInfo("RecyclerViewHorizontalAdapter", "taskList state=6");
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.downloadCover.setVisibility(View.VISIBLE);
                        holder.progressText.setVisibility(View.GONE);
                    } else {
                        holder.state = 1;
                        holder.progressText.setVisibility(View.VISIBLE);

                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.downloadCover.setVisibility(View.VISIBLE);
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get("" + item.getId());
                        if (siteInfoBean != null) {
                            String tempLoaded = siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName;
                            File file = new File(tempLoaded);
                            // The size of the partial file on disk is preferred over the recorded
                            // downloadLength. For example, 2,567,000 of 10,000,000 bytes gives
                            // 256.7, floored to 256, then integer-divided to 25, so "25%".
                            long totalLength = (file.exists() ? file.length() : siteInfoBean.downloadLength);
                            float totalSize = siteInfoBean.fileSize;
                            int progress = (int) Math.floor(totalLength / totalSize * 1000) / 10;
                            holder.progressText.setText(progress + "%");
                        } else
                            holder.progressText.setText("0%");

                    }
                    break;

                case 2:
                    LogUtil2.logInfo("RecyclerViewHorizontalAdapter", "case1   View.GONE holder.state = 2  itemposition为" + position);
                    holder.state = 2;
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadCover.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // Downloaded: overlays are hidden and downloadState is cleared, so the next
                    // bind skips this block. The listener is removed, so clicks do nothing until
                    // the tile is bound again.
                    holder.state = 3;
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadCover.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    item.downloadState = 0;
                    materials.get(position).downloadState = 0;
                    holder.itemView.setOnClickListener(null);
                    break;
                case 4:
                    // Keeps the download icon and cover shown above. onDownloadClick treats state
                    // 4 as an update and passes the stored version code.
                    holder.state = 4;
                    break;
                case 5:
                    holder.state = 5;
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadCover.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                    break;
                default:
                    // Unknown states show the download icon but set holder state 3, which
                    // onDownloadClick ignores.
                    LogUtil2.logInfo("RecyclerViewHorizontalAdapter", "default  View.GONE    holder.state = 3    itemposition为" + position);
                    holder.state = 3;
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadCover.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.GONE);
                    break;
            }
        } else if (materialType == 0 && item.lockFlag == 1) {
            //  未解锁，显示未解锁的icon
            holder.downloadCover.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);

        } else {
            // Items that need no download and are not locked show no overlay at all.
            holder.downloadIcon.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.GONE);
            holder.downloadCover.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
        }
    }

    /**
     * A handler is attached only if a listener was already set when the tile was bound. This
     * covers download clicks too, so setOnItemClickListener must be called before binding.
     */
    protected void bindClickListener(final MaterialViewHolder holder, final MaterialItem item) {

        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it stays correct after items shift
                    // without a rebind.
                    int pos = holder.getLayoutPosition();
                    // downloadState is checked at click time, not bind time. After state 3 clears
                    // it, the same tile reports normal item clicks once it is bound again.
                    if ((materialType == 7 || materialType == 6) && item.downloadState == 1) {
                        onDownloadClick(view);
                    } else {
                        itemClickListener.onItemClick(holder.itemView, pos);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return materials == null ? 0 : materials.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public class MaterialViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public View downloadCover;
        public ImageView itemImage;
        public ImageView downloadIcon;
        public ImageView lockIcon;
        public ImageView markerImage;

        public TextView itemText;
        public TextView progressText;

        public Material material;
        public int state = 0;


        public MaterialViewHolder(View v) {
            super(v);
            itemLayout = v.findViewById(R.id.ll_item);
            itemImage = v.findViewById(R.id.itemImage);
            if (materialType == 7) {
                itemImage.setScaleType(ImageView.ScaleType.FIT_XY);
                itemLayout.setBackgroundResource(R.drawable.effect_bg_fx_selector);
            } else {
                itemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                itemLayout.setBackgroundResource(R.drawable.effect_bg_subtitle_effect_selector);
            }
            markerImage = v.findViewById(R.id.iv_marker);
            itemText = v.findViewById(R.id.itemText);
            downloadIcon = v.findViewById(R.id.itemDown);
            lockIcon = v.findViewById(R.id.itemLock);
            downloadCover = v.findViewById(R.id.view_down_cover);
            progressText = v.findViewById(R.id.tv_process);
        }
    }

    private int selectedPosition = -1;
    private int selectedMaterialId = -1;
    private boolean selectionEnabled = true;

    /**
     * Clears and refills the current list object, so any other holder of that list sees the change
     * too.
     */
    public void updateMaterials(List<MaterialItem> list) {
        if (materials != null) {
            materials.clear();
        }
        if (list != null && list.size() > 0) {
            materials.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int value) {
        selectedPosition = value;
        selectedMaterialId = -1;

        // Refreshes at once so the new highlight appears.
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the caller must refresh for the highlight to move.
     */
    public void setSelectedMaterialId(int value) {
        selectedPosition = -1;
        selectedMaterialId = value;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The clicked holder is kept in a field and also sent in the message to downloadHandler, so a
     * second click before the message is handled does not change which row downloads. Holder
     * states 2 and 3 take no action.
     */
    private void onDownloadClick(View view) {
        clickedHolder = (MaterialViewHolder) view.getTag();
        if (null == clickedHolder || null == clickedHolder.material) {
            return;
        }

        // Other types leave the prefix from an earlier click unchanged.
        if (materialType == 7) {
            downloadUrlPrefix = ConfigServer.getZoneUrl(false) + "/fxClient/downloadMaterial.htm?";
        } else if (materialType == 6) {
            downloadUrlPrefix = ConfigServer.getZoneUrl(false) + "/subtitleClient/downloadMaterial.htm?";
        }

        if (VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId()) != null)
            LogUtil2.logInfo("RecyclerViewHorizontalAdapter", "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId()).state);

        // A task in taskList in state 6 is restarted from its existing SiteInfoBean whatever the
        // holder state is, unless that state is 3.
        if (VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId()) != null && VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId()).state == 6 && clickedHolder.state != 3) {
            LogUtil2.logInfo("RecyclerViewHorizontalAdapter", "holder1.item.getId()" + clickedHolder.material.getId());
            LogUtil2.logInfo("RecyclerViewHorizontalAdapter", "holder1.state" + clickedHolder.state);
            LogUtil2.logInfo("RecyclerViewHorizontalAdapter", "state == 6");

            if (NetworkUtil.isNetworkAvailable(context)) {
                SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId());
                // The map is keyed by the bean's materialID here, while bindViewHolder looks up
                // the item id as a string.
                VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfoBean.materialID, 1);
                MaterialDownloader.addDownloadTask(siteInfoBean, context);
                clickedHolder.state = 1;

                // Progress text is getProgress() integer-divided by 10, so 450 shows "45%".
                clickedHolder.progressText.setText(siteInfoBean.getProgress() / 10 + "%");
                clickedHolder.downloadIcon.setVisibility(View.GONE);
                clickedHolder.downloadCover.setVisibility(View.VISIBLE);
            } else {
                TimedToast.showResourceAt(R.string.network_bad, -1, 0);
            }
        } else if (clickedHolder.state == 0) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                if (null != clickedHolder.material) {
                    clickedHolder.downloadIcon.setVisibility(View.GONE);
                    clickedHolder.downloadCover.setVisibility(View.VISIBLE);
                    clickedHolder.progressText.setVisibility(View.VISIBLE);
                    clickedHolder.progressText.setText("0%");

                    Message msg = Message.obtain();
                    msg.what = 1;
                    Bundle data = new Bundle();
                    data.putInt("oldVerCode", 0);
                    msg.obj = clickedHolder;
                    msg.setData(data);
                    downloadHandler.sendMessage(msg);
                }
            } else {
                TimedToast.showResourceAt(R.string.network_bad, -1, 0);
            }
        } else if (clickedHolder.state == 4) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                if (null != clickedHolder.material) {
                    clickedHolder.downloadIcon.setVisibility(View.GONE);
                    clickedHolder.downloadCover.setVisibility(View.VISIBLE);
                    clickedHolder.progressText.setVisibility(View.VISIBLE);
                    clickedHolder.progressText.setText("0%");
                    LogUtil2.logInfo("RecyclerViewHorizontalAdapter", "holder1.item.getId()" + clickedHolder.material.getId());
                    int materialId = clickedHolder.material.getId();
                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfo(
                            materialId);
                    int oldVerCode = 0;
                    if (null != siteInfoBean)
                        oldVerCode = siteInfoBean.materialVerCode;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    Bundle data = new Bundle();
                    data.putInt("oldVerCode", oldVerCode);
                    msg.obj = clickedHolder;
                    msg.setData(data);
                    downloadHandler.sendMessage(msg);
                }
            } else {
                TimedToast.showResourceAt(R.string.network_bad, -1, 0);
            }
        } else if (clickedHolder.state == 1) {
            // Already downloading: only a rebind, which redraws progress from the taskList.
            notifyDataSetChanged();
        } else if (clickedHolder.state == 5) {
            // Resume: the existing task is re-queued and the map is set to 1. The rebind then
            // redraws the tile from that state, replacing the icon choices made just above.
            if (NetworkUtil.isNetworkAvailable(context)) {
                SiteInfoBean item = VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId());
                if (null != item) {
                    clickedHolder.state = 1;
                    SiteInfoBean taskOld = VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId());
                    clickedHolder.progressText.setVisibility(View.VISIBLE);
                    clickedHolder.progressText.setText(taskOld.getProgress() / 10 + "%");
                    clickedHolder.downloadIcon.setVisibility(View.VISIBLE);
                    clickedHolder.downloadCover.setVisibility(View.GONE);
                    VideoEditorApplication.getInstance().getMaterialStateMap().put("" + clickedHolder.material.getId(), 1);
                    MaterialDownloader.addDownloadTask(VideoEditorApplication.getInstance().taskList
                            .get("" + clickedHolder.material.getId()), context);
                    notifyDataSetChanged();
                }
            } else {
                TimedToast.showResourceAt(R.string.network_bad, -1, 0);
            }
        } else if (clickedHolder.state == 2) {

        } else if (clickedHolder.state == 3) {

        }
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * built the adapter.
     */
    private Handler downloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    final MaterialViewHolder clickedHolder = (MaterialViewHolder) msg.obj;
                    if (null != clickedHolder && null != clickedHolder.material && null != msg.getData()) {
                        LogUtil2.logInfo("RecyclerViewHorizontalAdapter", "holder1.state" + clickedHolder.state);
                        // The holder's state goes through as the task state, and state 4 makes
                        // downloadMaterial tag the task "supdate". On success the holder is marked
                        // as downloading, and the tile is rebound either way.
                        if (downloadMaterial(clickedHolder.material, clickedHolder.material.getMaterial_name(), clickedHolder.state, msg.getData().getInt("oldVerCode", 0))) {
                            clickedHolder.state = 1;
                        }
                        notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds the download URL from the type's prefix plus language, material id and the old and
     * new version codes. For example, id 12 with old 0 and new 3 ends
     * "materialId=12&verCode=0&newVerCode=3". Returns true only when the queued task reports "0".
     */
    private boolean downloadMaterial(Material material, String downLoadName, int state, int oldVerCode) {
        boolean result = false;
        String downloadUrl = downloadUrlPrefix + "lang=" + VideoEditorApplication.currentLangCountry + "&osType=1&materialId=" + material.getId() + "&verCode=" + oldVerCode + "&newVerCode=" + material.getVer_code();
        // Defaults to the fx directory, so any type other than 6 downloads there.
        String basePath = FileManager.getFxSoundDir();
        if (materialType == 7) {
            basePath = FileManager.getFxSoundDir();
        } else if (materialType == 6) {
            basePath = FileManager.getSubtitleDownloadDir();
        }

        String path = basePath;
        String materialID = "" + material.getId();
        String name = material.getMaterial_name();
        String icon = material.getMaterial_icon();
        String url = "" + material.getId();
        int id = material.getMaterial_type();
        int materialVerCode = oldVerCode;
        int materialVerNewCode = material.getVer_code();
        String materialVerCodeFiles = "";
        double materialPrice = material.getPrice();
        String materialToast = material.getMaterial_paper();
        String materialToastUrl = "";
        String materialDetailUrl = material.getMaterial_detail();
        String createdAt = material.getPub_time();
        int isNew = material.getIs_new();
        String materialPicUrl = material.getMaterial_pic();
        int sort = material.getMaterial_sort();
        String content = new Gson().toJson(material.getItemlist());
        LogUtil2.logInfo("RecyclerViewHorizontalAdapter", "itemList为" + content);
        // A blank item list shows a retry toast and returns false without queuing anything.
        if (content == null || content.trim().length() <= 0) {
            TimedToast.showResourceAt(R.string.download_fail_try_again, -1, 0);
        } else {
            int materialSize = material.getFile_size();

            // The URL field is just the id as a string. The last argument is "supdate" only for
            // state 4 and "" otherwise.
            SiteInfoBean info = new SiteInfoBean(0, "",
                    downloadUrl, path, materialID, 0, name, icon, url,
                    material.music_id,
                    id, materialVerCode,
                    materialVerNewCode, materialPrice, materialToast, materialToastUrl,
                    materialDetailUrl, createdAt, isNew, materialPicUrl, sort, content, materialSize, state, materialVerCodeFiles, materialVerCodeFiles, 1,
                    null, null, null, state == 4 ? "supdate" : "");
            String[] taskJson = MaterialDownloader.addDownloadTask(info, context);
            // Anything other than "0" in the second element leaves result false, so the handler
            // does not mark the tile as downloading.
            if (null != taskJson[1] && taskJson[1].equals("0")) {
                result = true;
            }
        }
        return result;
    }
}
