/*
 * Adapts a list of any type to rows of Android's built-in simple_list_item_1 layout, showing
 * String.valueOf of each item. A null item shows as "null", and a null list counts as zero rows.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the changelog dialog, one entry of the parsed changelog each.
 */
public class ChangelogAdapter extends BaseAdapter {
    private Context context;
    private List<?> items;

    public ChangelogAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the offered row when there is one; only the built-in text1 view is read, so no
        // holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(String.valueOf(items.get(position)));
        return convertView;
    }
}
