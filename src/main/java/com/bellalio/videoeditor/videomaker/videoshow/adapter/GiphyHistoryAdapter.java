/*
 * Shows saved GIF entries as a grid of square cells, each with a cover image and either one delete
 * control (source 0) or a delete-and-add pair (any other source). The add and delete listeners are
 * shared by every row and find their row through the position that getView stores in each
 * control's tag. Add writes the entry's local GIF path into ConfigGifActivity.gifPath and finishes
 * the hosting activity. Delete opens a confirmation dialog; on confirm the stored record and
 * state-map entry are removed on a background thread while the row is dropped from the list on the
 * UI thread.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.ConfigGifActivity;
import com.bellalio.videoeditor.videomaker.videoshow.loader.ThumbnailLoader;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageBus;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.tool.DimensionUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;

import java.util.Collections;
import java.util.List;

public class GiphyHistoryAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, so removals in confirmRemove and the in-place reverse in
     * updateItems also change the caller's list.
     */
    private List<SiteInfoBean> items;
    private Context context;
    /**
     * Created by the constructor; in this class it is used only to clear its cache in release.
     */
    public ThumbnailLoader historyDb;
    private DisplayImageOptions imageOptions;
    /**
     * getView treats any value other than 0 the same as the editor case.
     */
    private int source; // 0-store，1-editor
    private SiteInfoBean selectedItem = null;
    /**
     * Reads the row position from the view tag, so it depends on getView having tagged the control
     * for the current bind.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            ((Activity) context).finish();
            ConfigGifActivity.gifPath = FileManager
                    .getGiphyDir()
                    + (items.get(index)).materialGiphyId
                    + ".gif";
            MobclickAgent.onEvent(context, "MATERIAL_GIPHY_SETTING_ADD_EDITOR");
        }
    };

    /**
     * The isShowing check keeps a second tap from stacking another confirmation dialog over one
     * already open.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                if (source == 0) {
                    MobclickAgent.onEvent(context, "MATERIAL_GIPHY_SETTING_DELECT");
                } else {
                    MobclickAgent.onEvent(context, "MATERIAL_GIPHY_SETTING_DELECT_EDITOR");
                }
                confirmRemove(index);
            }
        }
    };

    /**
     * The dialog most recently opened by confirmRemove, checked by deleteClickListener to avoid
     * opening a duplicate.
     */
    private Dialog confirmDialog = null;

    public GiphyHistoryAdapter(Context context, List<SiteInfoBean> items, int source) {
        historyDb = new ThumbnailLoader(context);
        this.items = items;
        this.context = context;
        this.source = source;
        imageOptions =
                ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg,
                        true, true, true);
    }

    /**
     * The list is reversed in place before refreshing, so [a, b, c] displays as c, b, a; passing
     * the same list again flips it back.
     */
    public void updateItems(List<SiteInfoBean> items) {
        this.items = items;
        Collections.reverse(this.items);
        notifyDataSetChanged();
    }

    /**
     * Releases only the loader's cache; the adapter can still be bound afterwards.
     */
    private void closeHistoryDb() {
        if (historyDb != null) {
            historyDb.clearCache();
        }
    }

    public void release() {
        closeHistoryDb();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a removal every later row's id moves down by one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        final SiteInfoBean item = (SiteInfoBean) getItem(position);
        HistoryViewHolder holder;

        // Child views are looked up once per inflated row and kept in a holder on the row's tag,
        // so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new HistoryViewHolder();
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.material_giphy_setting_item,
                            parent, false);
            holder.stickerLayout =
                    (LinearLayout) convertView
                            .findViewById(R.id.ll_material_theme_fx_sticker_item);
            holder.itemLayout =
                    (RelativeLayout) convertView
                            .findViewById(R.id.rl_material_material_item);
            holder.coverView =
                    (ImageView) convertView
                            .findViewById(R.id.iv_cover_material_item);
            holder.previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
            holder.storeDeleteView = (ImageView) convertView.findViewById(R.id.img_giphy_store_del);
            holder.historyDeleteView = (LinearLayout) convertView.findViewById(R.id.img_giphy_history_del);
            holder.historyAddView = (LinearLayout) convertView.findViewById(R.id.img_giphy_history_add);
            holder.operateLayout = (LinearLayout) convertView.findViewById(R.id.layout_giphy_operate);

            // Three columns share the screen width minus 30 dp, with integer division; on a 1080
            // px screen at density 3 this is (1080 - 90) / 3 = 330 px per side.
            int width =
                    (VideoEditorApplication.getScreenWidth(context, true) - DimensionUtils
                            .dpToPx(context, 30)) / 3;
            int height = width;
            AbsListView.LayoutParams param =
                    new AbsListView.LayoutParams(width, height);
            holder.stickerLayout.setLayoutParams(param);

            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        VideoEditorApplication.getInstance().displayImage(item.materialIcon,
                holder.coverView, imageOptions);
        if (source == 0) {
            holder.operateLayout.setVisibility(View.GONE);
            holder.storeDeleteView.setVisibility(View.VISIBLE);
        } else {
            holder.operateLayout.setVisibility(View.VISIBLE);
            holder.storeDeleteView.setVisibility(View.GONE);
        }
        // Listeners and tags are set on every bind because a recycled row may previously have
        // shown a different position.
        holder.storeDeleteView.setOnClickListener(deleteClickListener);
        holder.historyDeleteView.setOnClickListener(deleteClickListener);
        holder.historyAddView.setOnClickListener(addClickListener);
        holder.storeDeleteView.setTag(position);
        holder.historyDeleteView.setTag(position);
        holder.historyAddView.setTag(position);
        return convertView;
    }

    /**
     * Holds the child views found when a row is inflated.
     */
    private class HistoryViewHolder {
        public ImageView coverView; // 封面
        public LinearLayout stickerLayout;
        public RelativeLayout itemLayout;
        public FrameLayout previewLayout; //预览图
        public ImageView storeDeleteView;
        public LinearLayout historyDeleteView;
        public LinearLayout historyAddView;
        public LinearLayout operateLayout;
    }

    /**
     * Opens the confirmation dialog only when the index is inside the current list; the work
     * itself happens in the dialog's confirm listener.
     */
    private void confirmRemove(int index) {

        if (items != null && index < items.size()) {
            if (selectedItem == null) {
                selectedItem = items.get(index);
            }

            String tipText =
                    context.getString(R.string.material_store_gif_remove_confirm);
            confirmDialog =
                    DialogUtils
                            .showTipDialog(
                                    context,
                                    tipText,
                                    false,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            // The index is checked again at confirm time because
                                            // the list may have been replaced or shortened while
                                            // the dialog was open.
                                            if (index < 0 || index >= items.size()) {
                                                notifyDataSetChanged();
                                                return;
                                            }
                                            // The id is read before the thread starts, so the
                                            // background work never reads the list after the row
                                            // is removed below.
                                            final String materialGiphyId =
                                                    (items.get(index)).materialGiphyId;

                                            // Deletion runs off the UI thread, and any exception
                                            // is printed and swallowed, so the row still
                                            // disappears even when the store delete fails.
                                            new Thread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    try {
                                                        VideoEditorApplication
                                                                .getInstance()
                                                                .getDownloadManager().store
                                                                .deleteSiteInfo(materialGiphyId);
                                                        // The lookup uses the id converted to a string; the
                                                        // map entry is removed only when it exists.
                                                        if (VideoEditorApplication.getInstance()
                                                                .getMaterialStateMap().get(""
                                                                        + materialGiphyId) != null) {

                                                            VideoEditorApplication
                                                                    .getInstance().getMaterialStateMap()
                                                                    .remove(materialGiphyId);
                                                        }
                                                        // Announces removal of this index with message code
                                                        // 2 to subscribers of the bus.
                                                        MessageBus
                                                                .getInstance().publish(2, index);
                                                        MobclickAgent.onEvent(context, "MATERIAL_GIPHY_SETTING_DELECT_SUCCESS");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();

                                            // Runs right after the thread starts, without waiting
                                            // for it, so the list update does not depend on
                                            // whether the store delete succeeds.
                                            if (index > -1
                                                    && index < items.size()) {
                                                items.remove(index);
                                            }
                                            notifyDataSetChanged();
                                        }
                                    });
        }

    }

}
