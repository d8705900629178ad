/*
 * ListView adapter that shows the title of each EditSkillInf in a row inflated from
 * adapter_setting_edit_skill. getView inflates a row only when no recycled convertView is offered,
 * and caches the title and marker views in a SkillViewHolder kept as the row's tag, so recycled
 * rows skip findViewById. The item id is the position, and a null list gives zero rows.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.bean.EditSkillInf;

import java.util.ArrayList;

public class EditSkillAdapter extends BaseAdapter {

    private ArrayList<EditSkillInf> skills;
    private Context context;
    private LayoutInflater inflater;
    private int selectedPosition = -1;

    @Override
    public Object getItem(int position) {
        return getSkill(position);
    }

    public EditSkillAdapter(Context context, ArrayList<EditSkillInf> skills) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.skills = skills;
    }

    @Override
    public int getCount() {

        return skills == null ? 0 : skills.size();
    }

    /**
     * No bounds or null check, so callers must pass a position below getCount() on a non-null
     * list.
     */
    public EditSkillInf getSkill(int position) {
        return skills.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkillViewHolder holder = null;

        if (convertView == null) {
            holder = new SkillViewHolder();
            // Inflated without a parent, so layout params from the row's root in the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.adapter_setting_edit_skill,
                    null);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            holder.markerView = (ImageView) convertView
                    .findViewById(R.id.extension_marker);

            convertView.setTag(holder);
        } else {
            holder = (SkillViewHolder) convertView.getTag();
        }

        // Only the title is bound; markerView is looked up but keeps whatever the layout gives it.
        EditSkillInf item = getSkill(position);
        holder.titleText.setText(item.getTitle());
        return convertView;
    }

    private class SkillViewHolder {
        TextView titleText;
        ImageView markerView;
    }
}
