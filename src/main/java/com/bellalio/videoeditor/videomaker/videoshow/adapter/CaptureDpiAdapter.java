/*
 * Lists resolution labels and colours the currently chosen one. The choice is read and written
 * through SettingsUtil in a primary or a secondary slot, picked by the mode that setPaths stores.
 * setPaths loads the stored choice for the new list, and selectPath stores a new one, both falling
 * back to the first entry when the value is the empty string.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;

import java.util.List;

public class CaptureDpiAdapter extends BaseAdapter {
    private final Context context;
    /**
     * 0 selects the primary setting slot and any other value the secondary one. It stays 0 until
     * setPaths is called.
     */
    private int mode;
    private List<String> paths;
    private String selectedPath;

    @Override
    public Object getItem(int position) {
        return getPathAt(position);
    }

    public CaptureDpiAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    /**
     * The mode parameter shadows the field: the slot is chosen by the field set in setPaths, while
     * the parameter is only passed on to SettingsUtil. Replacing an empty string needs a non-null
     * list, because size() is called; null is stored as is and then highlights no row.
     */
    public void selectPath(String dsize, int mode) {
        this.selectedPath = dsize;
        if ("".equals(this.selectedPath) && this.paths.size() > 0) {
            this.selectedPath = this.paths.get(0);
        }
        if (this.mode == 0) {
            SettingsUtil.setPrimaryResolution(this.context, this.selectedPath, mode);
        } else {
            SettingsUtil.setSecondaryResolution(this.context, this.selectedPath, mode);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.paths == null ? 0 : this.paths.size();
    }

    public String getPathAt(int position) {
        return this.paths == null ? null : this.paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setPaths(List<String> items, int mode, int itemMode) {
        this.paths = items;
        this.mode = mode;
        if (this.mode == 0) {
            this.selectedPath = SettingsUtil.getPrimaryResolution(this.context, itemMode);
        } else {
            this.selectedPath = SettingsUtil.getSecondaryResolution(this.context, itemMode);
        }
        if ("".equals(this.selectedPath) && this.paths.size() > 0) {
            this.selectedPath = this.paths.get(0);
        }
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DpiItemHolder holder;
        if (convertView == null) {
            holder = new DpiItemHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_capture_hdpi, null);
            holder.label = (TextView) convertView.findViewById(R.id.tv_opera);
            convertView.setTag(holder);
        } else {
            holder = (DpiItemHolder) convertView.getTag();
        }
        String path = getPathAt(position);
        // path is non-null for every position below getCount. If selectedPath is null, no row
        // matches.
        if (path.equals(this.selectedPath)) {
            holder.label.setTextColor(this.context.getResources().getColor(R.color.capture_dpi_select_color));
        } else {
            // -1 as an ARGB int is 0xFFFFFFFF, opaque white.
            holder.label.setTextColor(-1);
        }
        holder.label.setText(path);

        return convertView;
    }

    public class DpiItemHolder {
        TextView label;
    }
}
