/*
 * Lists groups of music tags: each row shows the group's icon and name and a cloud of its tags,
 * each prefixed with "#". The row position sets the cloud colour in a repeating cycle of three.
 * setList3 appends tag groups and clear empties them. Tapping a tag logs an analytics event and
 * opens the music category screen with a Bundle describing the tag. When addIconMode is 1 that
 * screen is opened for a result.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.ActivityLauncher;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MusicAllTag;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.TagCloudView;

import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.ConfigServer;

public class MusicAllTagAdapter extends BaseAdapter {

    private List<MusicAllTag> tagList;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;
    private Context context;
    /**
     * Forwarded unchanged into every tag-click Bundle.
     */
    private Boolean pushOpen = false;

    private String downloadUrl;
    /**
     * Sent as "is_show_add_icon"; the value 1 also makes a tag click open the category screen for
     * a result.
     */
    private int addIconMode;

    public MusicAllTagAdapter(Context context, Boolean pushOpen, int addIconMode) {
        this.context = context;
        this.addIconMode = addIconMode;
        inflater = LayoutInflater.from(context);
        tagList = new ArrayList<MusicAllTag>();

        // Built once from the zone URL returned for false plus a fixed download path.
        downloadUrl = ConfigServer.getZoneUrl(false) + "/musicClient/downloadMaterial.htm?";
        imageOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_music_taglibrary, true, true, true);
        this.pushOpen = pushOpen;
    }

    /**
     * Appends instead of replacing; a null or empty list is ignored, and the view redraws only
     * when isRefreshList is true.
     */
    public void setList3(List<MusicAllTag> musicLst, boolean isRefreshList) {
        if (null != musicLst && musicLst.size() > 0) {
            tagList.addAll(musicLst);
            LogUtil2.logInfo("MaterialMusicAllTagAdapter", "setList() materialLst.size()" + tagList.size());
            if (isRefreshList)
                notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the view, so the caller must trigger a redraw or the list may briefly show
     * positions that no longer exist.
     */
    public void clear() {
        tagList.clear();
    }

    @Override
    public int getCount() {
        return null == tagList ? 0 : tagList.size();
    }

    @Override
    public Object getItem(int position) {
        return getTagAt(position);
    }

    public MusicAllTag getTagAt(int position) {
        return tagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int aposition, View convertView, ViewGroup parent) {
        TagViewHolder holder = null;
        getTagAt(aposition);

        if (null == convertView) {
            holder = new TagViewHolder();

            convertView = inflater.inflate(R.layout.adapter_music_all_tags, parent, false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_tag_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_tag_name);
            holder.tagCloudView = (TagCloudView) convertView.findViewById(R.id.tag_cloud_view);

            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }

        MusicAllTag tagItem = tagList.get(aposition);
        VideoEditorApplication.getInstance().displayImage(tagItem.getIcon_url(), holder.iconView, imageOptions);
        holder.nameView.setText(tagItem.getName());

        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < tagItem.getTaglist().size(); i++) {
            tags.add("#" + tagItem.getTaglist().get(i).getName());
        }
        // Colour cycles by position: 0 default, 1 yellow, 2 blue; e.g. position 4 gives 4 % 3 = 1,
        // yellow.
        if (aposition % 3 == 0) {
            holder.tagCloudView.setTags(tags, R.drawable.tag_background);
        } else if (aposition % 3 == 1) {
            holder.tagCloudView.setTags(tags, R.drawable.tag_background_yellow);
        } else if (aposition % 3 == 2) {
            holder.tagCloudView.setTags(tags, R.drawable.tag_background_blue);
        }

        // A new listener is set on every bind, so a recycled row acts on its current position;
        // section indexes the taglist in the same order as the labels built above.
        holder.tagCloudView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            @Override
            public void onTagClick(int section) {
                String tagName = tagList.get(aposition).getTaglist().get(section).getName();

                MobclickAgent.onEvent(context, "TAG_CLICK", tagName);

                Bundle bundle = new Bundle();
                bundle.putString("material_music_tag_from", "materialMusicAllTag");
                // The tag's id goes under "category_type", and its name is sent both bare and with
                // the "#" prefix as the title.
                bundle.putInt("category_type", tagList.get(aposition).getTaglist().get(section).getId());
                bundle.putString("categoryTitle", "#" + tagName);
                bundle.putString("tag_name", tagName);
                bundle.putBoolean("pushOpen", pushOpen);
                bundle.putInt("is_show_add_icon", addIconMode);
                if (addIconMode == 1) {
                    ActivityLauncher.openMusicCategoryForResult(context, bundle, 0);
                } else {
                    ActivityLauncher.openMusicCategory(context, bundle);
                }
            }
        });
        return convertView;
    }

    public class TagViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public TagCloudView tagCloudView;
    }

    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

}
