/*
 * Binds a list of TaskItem objects to rows inflated from adapter_task_item, each showing the
 * item's getLabel text in its tv_task_label view. A null list counts as zero rows, and the item
 * ids are simply positions.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.entity.TaskItem;

import java.util.List;

/**
 * List adapter that shows one label row per TaskItem.
 */
public class TaskAdapter extends BaseAdapter {

    private List<TaskItem> tasks;
    private LayoutInflater inflater;

    public TaskAdapter(Context context, List<TaskItem> tasks) {
        inflater = LayoutInflater.from(context);
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskViewHolder holder;
        // The label view is looked up and cached in a TaskViewHolder only for a new row. Recycled
        // rows reuse the holder from the tag, so the row layout must keep tv_task_label.
        if (convertView == null) {
            holder = new TaskViewHolder();
            convertView = inflater.inflate(R.layout.adapter_task_item, parent, false);
            holder.labelText = (TextView) convertView.findViewById(R.id.tv_task_label);
            convertView.setTag(holder);
        } else {
            holder = (TaskViewHolder) convertView.getTag();
        }
        holder.labelText.setText(tasks.get(position).getLabel());
        return convertView;
    }

    private class TaskViewHolder {
        TextView labelText;
    }
}
