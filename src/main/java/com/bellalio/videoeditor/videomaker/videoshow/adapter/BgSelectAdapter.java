/*
 * Backs a list of background choices, where each row shows the drawable whose resource id is
 * stored in the item's cropTop field, plus a selection mark shown when the item's flipped flag is
 * set. setItems swaps the whole list and triggers a redraw, and a null list gives zero rows.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.entity.ClipTransform;

import java.util.List;

public class BgSelectAdapter extends BaseAdapter {
    private final Context context;
    private List<ClipTransform> items;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public BgSelectAdapter(Context context, List<ClipTransform> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns null only when no list is set; otherwise List.get throws for a position outside the
     * list.
     */
    public ClipTransform getItemAt(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(List<ClipTransform> item) {
        this.items = item;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BgItemHolder holder;
        // Recycled rows carry their holder in the view tag, so the findViewById lookups run once
        // per inflated view rather than on every bind.
        if (convertView == null) {
            holder = new BgItemHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_bg_select_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_image);
            holder.selectMark = (ImageView) convertView.findViewById(R.id.item_select);
            convertView.setTag(holder);
        } else {
            holder = (BgItemHolder) convertView.getTag();
        }
        // Reads the list without a null check; with a null list getCount returns 0, so no row is
        // bound.
        ClipTransform item = this.items.get(position);
        holder.image.setImageResource(item.cropTop);
        if (item.flipped) {
            holder.selectMark.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's layout space, so the image does not
            // shift when selection changes.
            holder.selectMark.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public class BgItemHolder {
        ImageView image;
        ImageView selectMark;
    }
}
