/*
 * Shows filter choices as icon-and-name cells inside RotateViewGroups turned to the screen
 * orientation, and marks one selected position by setting the selected state on the icon and the
 * label. updateOrientation redraws with the caller's animating flag and clears the flag after 150
 * ms without another redraw, so the non-animated path is used only from the next bind onward.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.entity.MaterialItem;
import com.bellalio.videoeditor.videomaker.videoshow.util.ScreenOrientation;
import com.bellalio.videoeditor.videomaker.videoshow.view.RotateViewGroup;

import java.util.List;

public class CaptureFilterAdapter extends BaseAdapter {
    private final Context context;
    private List<MaterialItem> filters;
    /**
     * -1 matches no row, so nothing is marked until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private boolean selectionVisible = true;
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
    private boolean animating = false;
    private int rotation = 0;
    Handler handler = new Handler();

    @Override
    public Object getItem(int position) {
        return getFilterAt(position);
    }

    public CaptureFilterAdapter(Context context, List<MaterialItem> filters) {
        this.context = context;
        this.filters = filters;
    }

    public void updateOrientation(ScreenOrientation orientation, int rotation, boolean animating) {
        this.orientation = orientation;
        this.animating = animating;
        this.rotation = rotation;
        notifyDataSetChanged();
        // Only the flag is cleared here, with no redraw. Rows already bound keep the animation
        // they were given, and the cleared flag affects the next getView.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CaptureFilterAdapter.this.animating = false;
            }
        }, 150);
    }

    /**
     * Any int is accepted; a value outside 0..getCount()-1 marks no row.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filters == null ? 0 : filters.size();
    }

    public MaterialItem getFilterAt(int position) {
        return filters == null ? null : filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FilterItemHolder holder;
        if (convertView == null) {
            holder = new FilterItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_capture_filter, null);
            holder.rotateLayout = (RotateViewGroup) convertView.findViewById(R.id.item_rotate_layout);
            holder.image = (ImageView) convertView.findViewById(R.id.itemImage);
            holder.label = (TextView) convertView.findViewById(R.id.itemText);
            convertView.setTag(holder);
        } else {
            holder = (FilterItemHolder) convertView.getTag();
        }
        // Applied on every bind, so recycled cells pick up the latest orientation.
        holder.rotateLayout.rotateTo(orientation, rotation, animating);
        MaterialItem item = getFilterAt(position);
        holder.image.setImageResource(item.iconResId);
        holder.label.setText(item.name);

        // set selected state
        if (selectedPosition == position && selectionVisible) {
            holder.image.setSelected(true);
            holder.label.setSelected(true);
        } else {
            holder.image.setSelected(false);
            holder.label.setSelected(false);
        }

        return convertView;
    }

    public class FilterItemHolder {
        RotateViewGroup rotateLayout;
        ImageView image;
        TextView label;
    }
}
