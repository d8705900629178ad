/*
 * Lists stored music materials and lets the user preview, seek and remove them. getView binds each
 * row and hooks three actions: a row tap sends PlayService a play request and swaps the row
 * between its tag text and its time area with a running animation; releasing the seek bar sends a
 * seek request; the remove button opens a confirm dialog. Confirming sends a stop request, removes
 * the row from the list on the calling thread and clears the material's stored records and file on
 * a background thread. Every PlayService request carries a MusicInfoBean under the extra key
 * "musicInfoBean".
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageBus;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MusicInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.music.PlayService;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicSettingAdapter extends BaseAdapter {
    public com.bellalio.videoeditor.videomaker.videoshow.loader.ThumbnailLoader materialDb;
    public com.bellalio.videoeditor.videomaker.videoshow.tool.Marker toolHelper = new com.bellalio.videoeditor.videomaker.videoshow.tool.Marker() {
    };
    private LayoutInflater inflater;
    private List<Material> materials;
    private Context context;
    /**
     * Material picked for removal, set in showRemoveConfirm and read later by the background
     * delete thread to choose which message to publish.
     */
    private Material currentMaterial = null;
    /**
     * One listener serves every remove button: the button's tag holds its row position, and a
     * dialog opens only when none is showing, so repeated taps cannot stack dialogs.
     */
    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                showRemoveConfirm(position);
            }
        }
    };
    /**
     * The last confirm dialog opened, kept so removeClickListener can check whether it is still
     * showing.
     */
    private Dialog confirmDialog = null;
    private List<Material> cachedMaterials = new ArrayList<>();
    private boolean autoPlay = true;
    private int selectedPosition = -1;
    private int playingPosition = -1;
    private int lastPosition = -1;
    private boolean showEmptyState = true;
    private boolean loading = false;
    private com.bellalio.videoeditor.videomaker.videoshow.listener.MusicDataSource fileManager;

    public MusicSettingAdapter(Context context, List<Material> materials) {
        this.inflater = LayoutInflater.from(context);
        this.materialDb = new com.bellalio.videoeditor.videomaker.videoshow.loader.ThumbnailLoader(context);
        this.materials = materials;
        this.context = context;
        this.fileManager = new com.bellalio.videoeditor.videomaker.videoshow.listener.MusicDataSource(context);

    }

    /**
     * Keeps the caller's list itself, so changes the caller makes to it appear on the next
     * refresh.
     */
    public void setMaterials(List<Material> materials) {
        this.materials = materials;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.materials != null ? materials.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getMaterial(position);
    }

    /**
     * Expects a non-null list and a position below getCount, which returns 0 when the list is
     * null.
     */
    public Material getMaterial(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup root) {
        SettingItemHolder holder;
        final Material material = getMaterial(position);
        // A new row is inflated and its children looked up once; the holder then rides in the
        // view's tag and is reused whenever the list hands back an old view.
        if (view == null) {
            holder = new SettingItemHolder();
            view = inflater.inflate(R.layout.adapter_music_setting_item, null);
            holder.container = (RelativeLayout) view.findViewById(R.id.rl_play_setting_item);
            holder.nameText = (TextView) view.findViewById(R.id.tv_material_name_setting_item);
            holder.soundIcon = (ImageView) view.findViewById(R.id.iv_sound_icon_setting_item);
            holder.playIcon = (ImageView) view.findViewById(R.id.iv_sound_play_icon_setting_item);
            holder.tagText = (TextView) view.findViewById(R.id.tv_tag_group_setting_item);
            holder.removeButton = (Button) view.findViewById(R.id.btn_remove_emoji_setting_item);
            holder.tagText = (TextView) view.findViewById(R.id.tv_tag_group_setting_item);
            holder.timeLayout = (RelativeLayout) view.findViewById(R.id.rl_time_setting_item);
            holder.startText = (TextView) view.findViewById(R.id.tv_start_setting_item);
            holder.endText = (TextView) view.findViewById(R.id.tv_end_setting_item);
            holder.seekBar = (SeekBar) view.findViewById(R.id.seekbar_setting_item);
            // Drops the seek bar's default padding so its track reaches the bar's edges.
            holder.seekBar.setPadding(0, 0, 0, 0);
            view.setTag(holder);
        } else {
            holder = (SettingItemHolder) view.getTag();
        }
        // Every bind resets the row to idle, tag text shown and time area hidden, so a recycled
        // row that was playing does not keep its time area.
        if (material != null) {
            holder.tagText.setVisibility(View.VISIBLE);
            holder.timeLayout.setVisibility(View.GONE);
            holder.nameText.setText(material.getMaterial_name());
            holder.tagText.setText(material.getTag_name_merge());
            holder.iconUrl = material.getMaterial_icon();
            holder.material = material;
            holder.position = position;
            holder.container.setTag(holder);
            // Children are tagged with a prefix plus the material id, for example id 42 gives
            // "seekbar42", so each view can be told apart by material.
            holder.soundIcon.setTag("sound_icon" + material.getId());
            holder.playIcon.setTag("sound_play_icon" + material.getId());
            holder.seekBar.setTag("seekbar" + material.getId());
            holder.startText.setTag("tv_start" + material.getId());
            holder.endText.setTag("tv_end" + material.getId());
            holder.tagText.setTag("tv_tag_group" + material.getId());
            holder.timeLayout.setTag("rl_time" + material.getId());
            holder.nameText.setText(material.getMaterial_name());
            // The remove button's tag is the plain row position, which removeClickListener reads
            // back.
            holder.removeButton.setTag(position);
            holder.removeButton.setOnClickListener(removeClickListener);
            view.setTag(holder);
        }
        // The listener is replaced on every bind so it captures this row's material; the holder is
        // read back from the clicked container's tag, set above.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingItemHolder holder = (SettingItemHolder) view.getTag();
                if (material == null) {
                    return;
                }
                MobclickAgent.onEvent(context, "MUSIC_HISTORY_LISTEN");
                Intent intent = new Intent();
                intent.setClass(context, PlayService.class);
                // Play request built from the material id and its music path, with the flag false
                // and zero numbers.
                MusicInfoBean musicInfoBean = new MusicInfoBean(material.getId(), false, material.getMusicPath(), 0, 0, 0);

                intent.putExtra("musicInfoBean", musicInfoBean);
                intent.setAction("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_MUSIC_PLAY");
                context.startService(intent);
                // The play icon's drawable must be an AnimationDrawable, or this cast throws.
                final AnimationDrawable anim = (AnimationDrawable) holder.playIcon.getDrawable();

                // The tag text's visibility serves as the play state: visible means idle, so the
                // tap shows the time area and the animated play icon; otherwise the row returns to
                // idle, the seek bar goes back to 0 and the animation stops. The play request is
                // sent in both cases.
                if (holder.tagText.getVisibility() == View.VISIBLE) {
                    holder.tagText.setVisibility(View.GONE);
                    holder.timeLayout.setVisibility(View.VISIBLE);
                    holder.soundIcon.setVisibility(View.GONE);
                    holder.playIcon.setVisibility(View.VISIBLE);
                    anim.start();
                } else {
                    holder.timeLayout.setVisibility(View.GONE);
                    holder.seekBar.setProgress(0);
                    holder.tagText.setVisibility(View.VISIBLE);
                    holder.soundIcon.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.GONE);
                    anim.stop();
                }

            }
        });
        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar's progress at release, such as 1500, becomes the time of a seek request
                // with the flag true, so the service gets one request per drag rather than one per
                // change.
                int time = seekBar.getProgress();
                Intent intent = new Intent();
                intent.putExtra("musicInfoBean", new MusicInfoBean(material.getId(), true, material.getMaterial_pic(), time, 0, 0));
                intent.setClass(context, PlayService.class);
                intent.setAction("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_MUSIC_SEEK");
                context.startService(intent);
            }
        });

        return view;
    }

    /**
     * Opens the dialog only for a position inside the list; the message depends on material type
     * 7, 4 or 1, and any other type keeps the initial text.
     */
    private void showRemoveConfirm(final int position) {
        if (materials != null && position < materials.size()) {
            currentMaterial = materials.get(position);
            String confirmInfo = "";
            switch (currentMaterial.getMaterial_type()) {
                case 7:
                    confirmInfo = context.getString(R.string.material_store_music_remove_confirm);
                    break;
                case 4:
                    confirmInfo = context.getString(R.string.material_store_sound_effects_remove_confirm);
                    break;
                case 1:
                    confirmInfo = context.getString(R.string.material_store_sticker_remove_confirm);
                    break;
            }
            // The handler runs only on confirm and looks the material up again by position, so the
            // list must not shift between opening and confirming.
            confirmDialog = DialogUtils.showTipDialog(context, confirmInfo, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Material material = getMaterial(position);
                    final int id = material.getId();
                    Intent intent = new Intent();
                    intent.setClass(context, PlayService.class);
                    MusicInfoBean musicInfoBean = new MusicInfoBean(id, false, material.getMusicPath(), 0, 0, 0);
                    intent.putExtra("musicInfoBean", musicInfoBean);
                    // Playback of this material is stopped before its file is deleted.
                    intent.setAction("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_MUSIC_STOP");
                    context.startService(intent);
                    // Removal from the download store, task list, state map, file system and
                    // fileManager runs off the calling thread; any exception is printed and skips
                    // the remaining steps, while the row is already gone from the list.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VideoEditorApplication.getInstance().getDownloadManager().store.deleteSiteInfo(id);
                                // The task list and state map are keyed by the id as a string.
                                VideoEditorApplication.getInstance().taskList.remove("" + id);
                                VideoEditorApplication.getInstance().getMaterialStateMap().remove("" + id);

                                // Type 3 publishes code 7 and every other type code 2, both with
                                // the removed position.
                                if (currentMaterial.getMaterial_type() == 3) {
                                    MessageBus.getInstance().publish(7, position);
                                } else {
                                    MessageBus.getInstance().publish(2, position);
                                }
                                //删除文件
                                String path = material.getMusicPath();
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                                fileManager.deleteByPath(path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // The bounds check guards the removal; the row disappears on
                    // notifyDataSetChanged without waiting for the background thread to finish.
                    if (position > -1 && position < materials.size()) {
                        materials.remove(position);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Plain holder kept in the row view's tag; material, position and iconUrl record what the row
     * showed when it was last bound.
     */
    public class SettingItemHolder {
        public RelativeLayout container;
        public TextView nameText;
        public ImageView soundIcon;
        public ImageView playIcon;
        public TextView tagText;
        public RelativeLayout timeLayout;
        public TextView startText;
        public TextView endText;
        public SeekBar seekBar;
        Button removeButton;
        public Material material;
        public int position;
        public String iconUrl;
    }
}
