/*
 * Shows SongInfo entries in Android's two-line simple_list_item_2 rows: the song name on top, and
 * below it the artist, two spaces and the time text. A null list, whether given at construction or
 * to setMusicList, is replaced by an empty one, so getCount and getView never see null.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.entity.SongInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the music picker's lists: the track name over its artist and length.
 */
public class MusicAdapter extends BaseAdapter {
    private Context context;
    private List<SongInfo> musicList;

    /**
     * type is the list's music type (0 downloaded, 1 device, 2 history); the rows look the same.
     */
    public MusicAdapter(Context context, List<SongInfo> musicList, int type) {
        this.context = context;
        this.musicList = musicList == null ? new ArrayList<SongInfo>() : musicList;
    }

    public void setMusicList(List<SongInfo> musicList) {
        // Replacing the list redraws the whole view; callers must pass a new list here rather than
        // editing the old one unseen.
        this.musicList = musicList == null ? new ArrayList<SongInfo>() : musicList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        SongInfo song = musicList.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(song.name);
        // Example: artist "Ann" and time "03:15" give "Ann  03:15". A null artist drops both the
        // name and the spaces, giving "03:15"; a null time leaves the artist with its two trailing
        // spaces.
        String artist = song.artist == null ? "" : song.artist + "  ";
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(artist + (song.time == null ? "" : song.time));
        return convertView;
    }
}
