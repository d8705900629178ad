/*
 * Lists media folders with a thumbnail, a name and a count. Rows whose folderType is not -1 load a
 * thumbnail by path through the ThumbnailLoader obtained from getInstance and show a count taken
 * from the folder's image list. Rows with folderType -1 show a fixed icon resource and put the
 * item's path text in the count label. setItems replaces the list and redraws, and clearCache
 * empties the loader's cache.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.loader.ThumbnailLoader;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.MediaFolder;
import com.bellalio.videoeditor.videomaker.videoshow.view.CustomImageView;

import java.util.List;

public class EditListAdapter extends BaseAdapter {
    public ThumbnailLoader cacheManager;
    private Context context;
    private LayoutInflater inflater;
    private List<MediaFolder> items;
    private byte[] lock = new byte[0];

    public EditListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Obtained through ThumbnailLoader.getInstance rather than constructed here; clearCache
        // acts on this same object.
        this.cacheManager = ThumbnailLoader.getInstance(context);
    }

    public void setItems(List<MediaFolder> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Clear image cache
     */
    private void clearCacheInternal() {
        LogUtil2.logDebug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
        if (this.cacheManager != null) {
            this.cacheManager.clearCache();
        }
    }

    /**
     * Clear image cache
     */
    public void clearCache() {
        clearCacheInternal();
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        EditItemHolder holder;
        if (convertView == null) {
            holder = new EditItemHolder();
            convertView = this.inflater.inflate(R.layout.adapter_edit_list_item, null);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_content);
            holder.thumbnail = (CustomImageView) convertView.findViewById(R.id.adapter_edit_image);
            holder.label = (TextView) convertView.findViewById(R.id.adapter_edit_label);
            holder.countLabel = (TextView) convertView.findViewById(R.id.adapter_edit_label_count);
            convertView.setTag(holder);
        } else {
            holder = (EditItemHolder) convertView.getTag();
        }
        // Guards against a null list, a position past its end and a null item. In those cases the
        // recycled row keeps whatever it showed before.
        if (this.items != null && this.items.size() > position) {
            MediaFolder item = this.items.get(position);
            if (item != null) {
                if (item.name != null) {
                    holder.label.setText(String.format("%s", item.name.trim()));
                } else {
                    holder.label.setText("");
                }
                if (item.folderType != -1) {
                    this.cacheManager.loadThumbnail(item.path, holder.thumbnail, "hsview");
                    // With hasExtraItems set, 8 entries are excluded from the count: for example,
                    // 20 images show as 12, while without the flag they show as 20. A null list
                    // shows 0.
                    int count = item.images == null ? 0 : item.hasExtraItems ? item.images.size() - 8 : item.images.size();
                    // Formatting to a String matters here: passing a bare int to TextView.setText
                    // would be read as a string resource id, not as a number.
                    holder.countLabel.setText(String.format("%s", count));
                } else {
                    holder.thumbnail.setImageResource(item.iconResId);
                    holder.countLabel.setText(item.path);
                }
            }
        }
        return convertView;
    }

    private class EditItemHolder {
        public LinearLayout container;
        CustomImageView thumbnail;
        TextView label;
        TextView countLabel;
    }
}
