/*
 * Shows music tags as chips in a RecyclerView and reports taps by position to an
 * OnTagClickListener. setTags swaps in the list and refreshes every row, and bindHolder labels
 * each chip and attaches the click handler. The first tag gets its own background and a plain
 * label, and every later tag gets another background and a "#" prefix.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MusicTag;

import java.util.List;

public class MusicTagAdapter extends RecyclerView.Adapter {
    private final Context context;
    private LayoutInflater inflater;
    private List<MusicTag> tags;
    private OnTagClickListener tagClickListener;

    public MusicTagAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setTags is given a non-null list.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int position) {
        return createHolder(p, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        final MusicTagHolder holder = (MusicTagHolder) rawHolder;
        bindHolder(holder, position);
    }

    public MusicTagHolder createHolder(ViewGroup p, int position) {
        // Inflating against the parent without attaching it gives the row the parent's layout
        // parameters.
        View view = inflater.inflate(R.layout.adapter_music_tag_header, p, false);
        MusicTagHolder vh = new MusicTagHolder(view);
        view.setTag(vh);
        return vh;
    }

    public void bindHolder(MusicTagHolder holder, int position) {
        holder.itemView.setTag(holder);
        MusicTag tag = tags.get(position);
        // For a tag named "Pop", position 0 reads "Pop" and position 2 reads "#Pop".
        if (position == 0) {
            holder.tagLayout.setBackgroundResource(R.drawable.selector_material_music_all_tag);
            holder.tagText.setText(tag.getName());
        } else {
            holder.tagLayout.setBackgroundResource(R.drawable.selector_material_music_tag);
            holder.tagText.setText("#" + tag.getName());
        }
        holder.tagLayout.setTag(tag);
        attachClickListener(holder);
    }

    /**
     * A handler is attached only when a listener is already set, so the listener must be set
     * before rows bind; rows bound earlier get no handler until they are bound again.
     */
    protected void attachClickListener(final MusicTagHolder holder) {
        if (tagClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time with getLayoutPosition rather than captured
                    // at bind time, so it matches the row's current place in the layout.
                    final int position = holder.getLayoutPosition();
                    tagClickListener.onTagClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the caller's list itself and rebinds every row.
     */
    public void setTags(List<MusicTag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    public interface OnTagClickListener {
        void onTagClick(View view, int position);
    }

    public class MusicTagHolder extends RecyclerView.ViewHolder {
        public RelativeLayout tagLayout;
        public TextView tagText;

        public MusicTagHolder(View v) {
            super(v);
            tagLayout = (RelativeLayout) v.findViewById(R.id.rl_tag);
            tagText = (TextView) v.findViewById(R.id.tv_tag);
        }
    }
}
