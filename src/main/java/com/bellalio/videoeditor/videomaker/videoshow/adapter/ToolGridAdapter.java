/*
 * Fills the grid of a GridViewDialog with icon-and-title cells taken from a list of IconTextItem
 * entries. Cells are inflated from gridview_dialog_grid_item and recycled through a GridItemHolder
 * stored in each view's tag. The holder is built with the dialog. Each bind picks the icon either
 * from the item's own drawable or from a resource id.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.tool.GridItemHolder;
import com.bellalio.videoeditor.videomaker.videoshow.tool.GridViewDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.IconTextItem;

import java.util.ArrayList;

public class ToolGridAdapter extends BaseAdapter {
    private GridViewDialog host;
    /**
     * Kept by reference and never null-checked, so a null list makes getCount throw.
     */
    private ArrayList<IconTextItem> items;
    private LayoutInflater inflater;

    public ToolGridAdapter(GridViewDialog host, ArrayList<IconTextItem> items){
        this.host = host;
        this.items = items;
        // Inflates with the dialog's context, so cells pick up the dialog's theme.
        inflater = LayoutInflater.from(host.getContext());
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GridItemHolder holder;
        IconTextItem item = items.get(position);
        // A new cell is inflated only when the grid has no view to recycle. Otherwise the holder
        // is read back from the tag.
        if(null==view) {
            view = inflater.inflate(R.layout.gridview_dialog_grid_item, null);
            holder = new GridItemHolder(host);
            holder.iconView = (ImageView)view.findViewById(R.id.img_icon);
            holder.nameView = (TextView)view.findViewById(R.id.txt_name);
            view.setTag(holder);
        } else {
            holder = (GridItemHolder)view.getTag();
        }
        // A null item leaves the recycled icon and title unchanged.
        if (null != item) {
            // An id of -1 means the item carries its own drawable
            if(-1==item.id) {
                holder.iconView.setImageDrawable(item.icon);
            } else {
                // Any id other than -1 is treated as a drawable resource id.
                holder.iconView.setImageResource(item.id);
            }
            holder.nameView.setText(item.title);
        }

        return view;
    }

}
