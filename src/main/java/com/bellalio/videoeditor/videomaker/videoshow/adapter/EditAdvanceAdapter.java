/*
 * Fills a horizontal strip of editing tools, each cell showing an icon and a name. Each cell is
 * one fifth and a half of the screen width wide, so about five and a half cells fit on screen. On
 * each bind the container is tagged with its position and given the click and touch listeners
 * passed to the constructor. A marker is shown only on the subtitle tool, and only when a setting
 * allows it, and one selected position is highlighted unless selection display is turned off.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.entity.MaterialItem;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;

import java.util.List;

public class EditAdvanceAdapter extends BaseAdapter {
    private final Context context;
    private List<MaterialItem> items;
    /**
     * One LayoutParams object, built once in the constructor and set on every inflated container.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;
    private View.OnClickListener itemClickListener;
    private View.OnTouchListener itemTouchListener;
    private int selectedPosition = -1;
    private boolean selectionVisible = true;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public EditAdvanceAdapter(Context context, List<MaterialItem> items,
                              View.OnClickListener clickListener, View.OnTouchListener touchListener) {
        this.context = context;
        this.items = items;
        this.itemClickListener = clickListener;
        this.itemTouchListener = touchListener;
        int screenWidth = VideoEditorApplication.getScreenWidth(context, true);
        // For example, a screen width of 1080 gives 1080 / 5.5 ≈ 196.36, rounded to 196 pixels per
        // cell.
        int itemWidth = Math.round((float) screenWidth / 5.5f);
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Marks item selected at position
     *
     * @param position Position of item
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Controls display state of the selection marker
     *
     * @param visible <p><i>True</i> if selection marker is to be
     *                visible, otherwise <i>false</i></p>
     */
    public void setSelectionVisible(boolean visible) {
        // Does not call notifyDataSetChanged, so the change appears only at the next redraw, for
        // example after setSelectedPosition or scrolling.
        selectionVisible = visible;
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public MaterialItem getItemAt(int position) {
        return this.items == null ? null : this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AdvanceItemHolder holder;
        if (convertView == null) {
            holder = new AdvanceItemHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_edit_advance, null);
            holder.image = (ImageView) convertView.findViewById(R.id.itemImage);
            holder.marker = (ImageView) convertView.findViewById(R.id.iv_marker);
            holder.text = (TextView) convertView.findViewById(R.id.itemText);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ln_editor_effect_item);
            // Set only when the view is inflated; recycled cells keep the same shared params.
            holder.container.setLayoutParams(itemLayoutParams);
            convertView.setTag(holder);
        } else {
            holder = (AdvanceItemHolder) convertView.getTag();
        }
        // Re-tagged on every bind because a recycled container may now stand for a different
        // position. The shared listeners receive this view with its current position as the tag.
        holder.container.setTag(position);
        holder.container.setOnClickListener(this.itemClickListener);
        holder.container.setOnTouchListener(this.itemTouchListener);
        MaterialItem item = this.items.get(position);

        // Reset before the check, so a recycled cell that showed the marker for the subtitle tool
        // does not keep it for another tool.
        holder.marker.setVisibility(View.INVISIBLE);
        // Dispatches on the icon resource id; the subtitle icon is the only case that can show the
        // marker.
        switch (item.iconResId) {
            case R.drawable.ic_proeditor_subtitle:
                if (SettingsUtil.isSubtitleMarkerShown(this.context)) {
                    holder.marker.setVisibility(View.VISIBLE);
                }
                break;
        }
        holder.image.setImageResource(item.iconResId);
        holder.text.setText(item.name);

        // set selected state
        if (selectedPosition == position && selectionVisible) {
            holder.image.setSelected(true);
            holder.text.setSelected(true);
        } else {
            holder.image.setSelected(false);
            holder.text.setSelected(false);
        }

        return convertView;
    }

    class AdvanceItemHolder {
        ImageView image;
        ImageView marker;
        TextView text;
        LinearLayout container;
    }
}
