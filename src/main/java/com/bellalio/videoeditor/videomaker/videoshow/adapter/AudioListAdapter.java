package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ImageDetailInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;

import org.stagex.danmaku.helper.SystemUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the user's MP3 files: name, date and length. A tap plays the file in an audio app, the
 * share button sends it by ACTION_SEND, the delete button deletes it after a confirmation; when
 * the last row goes the listener shows the empty state.
 */
public class AudioListAdapter extends BaseAdapter {

    /**
     * Callback to the host screen, called only after a deletion leaves the list empty.
     */
    public interface AudioListListener {
        void showEmptyState();
    }

    private final Context context;
    private final AudioListListener listener;
    private List<ImageDetailInfo> list = new ArrayList<ImageDetailInfo>();

    public AudioListAdapter(Context context, AudioListListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Stores the caller's list itself, not a copy, so deletions here also remove entries from the
     * caller's list. A null list is accepted and counts as zero rows.
     */
    public void setList(List<ImageDetailInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Guards against a null list passed to setList, which would otherwise crash here.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // View recycling: a row is inflated only when none is offered, and its child views are
        // cached in a ViewHolder tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_audio_list_item, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_audio_name);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_audio_date);
            holder.durationText = (TextView) convertView.findViewById(R.id.tv_audio_duration);
            holder.shareButton = (Button) convertView.findViewById(R.id.bt_audio_share);
            holder.deleteButton = (Button) convertView.findViewById(R.id.bt_audio_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Listeners are reattached on every bind because a recycled row may last have shown
        // another track. track is final so each anonymous listener captures this row's entry.
        final ImageDetailInfo track = list.get(position);
        holder.nameText.setText(track.name);
        holder.dateText.setText(track.dateText);
        // duration is narrowed to int for SystemUtility's min:sec formatter.
        holder.durationText.setText(SystemUtility.getTimeMinSecFormt((int) track.duration));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(track.path)), "audio/*");
                context.startActivity(intent);
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(track.path)));
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is deleted only from the listener handed to the dialog, so closing the
                // dialog any other way leaves the file, the media row and the list untouched.
                DialogUtils.showMessageDialog(context, context.getString(R.string.delete_audio_title),
                        context.getString(R.string.delete_audio_content), true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delete(track);
                            }
                        });
            }
        });
        return convertView;
    }

    /**
     * Removes the track in three places: the file at its path, the MediaStore audio row with its
     * id, and the list entry, matched by equals. The list is then redrawn. The empty-state
     * callback fires only once the last entry is gone; with no listener, the empty list is just
     * shown blank.
     */
    private void delete(ImageDetailInfo track) {
        FileUtil.deleteFile(track.path);
        // The id is passed as a selection argument against MediaStore's _ID column; an id with no
        // matching row deletes nothing.
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(track.id)});
        list.remove(track);
        notifyDataSetChanged();
        if (list.isEmpty() && listener != null) {
            listener.showEmptyState();
        }
    }

    static class ViewHolder {
        TextView nameText;
        TextView dateText;
        TextView durationText;
        Button shareButton;
        Button deleteButton;
    }
}
