/*
 * Lists the user's audio materials, each with a name, an icon, an animated play icon and a remove
 * button. Tapping a row starts PlayService with that row's material and flips between the static
 * icon and the running animation. Tapping remove goes through removeClickListener and
 * showRemoveConfirm to a confirmation dialog. On confirmation, stored records are cleared on a
 * background thread while the row is dropped from items (the list object passed to the constructor
 * or setItems) and the list is refreshed.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MusicInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.loader.ThumbnailLoader;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageBus;
import com.bellalio.videoeditor.videomaker.videoshow.music.PlayService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.Marker;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class SoundSettingAdapter extends BaseAdapter {
	private List<Material> items;
	private Context context;
	private LayoutInflater inflater;
	public ThumbnailLoader database;

	private Material pendingMaterial = null;
	
	private View.OnClickListener removeClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A dialog already showing blocks another confirmation; the position comes from the
			// tag set in getView.
			final int position = (Integer)v.getTag();
			if (dialog == null || !dialog.isShowing()) {
				showRemoveConfirm(position);
			}
		}
	};
	private Dialog dialog = null;
	
	public SoundSettingAdapter(Context context, List<Material> items) {
		inflater = LayoutInflater.from(context);
		database = new ThumbnailLoader(context);
		this.items = items;
		this.context = context;
	}

	/**
	 * Replaces the list by reference and refreshes, so rows already on screen are rebound.
	 */
	public void setItems(List<Material> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public int getCount() {
		return items != null ? items.size() : 0;
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Ids are positions, so they change when an earlier row is removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stored as the row's tag; besides the view lookups it records the bound material, its
	 * position and its icon URL.
	 */
	public class ViewHolder {
		public TextView nameView;

		public ImageView iconView;
		
		public ImageView playIconView;

		Button removeButton;
		
		public Material material;

		public int position;

		public String iconUrl;
	}

	private List<Material> materials = new ArrayList<Material>();

	private boolean showIcons = true;

	private int selectedIndex = -1;
	private int lastIndex = -1;
	private int pendingIndex = -1;
	
	private boolean playable = true;
	private boolean playing = false;

	public Marker listener = new Marker() {};
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getItem throws for a position outside items, so the null checks below only cover a null
		// entry in the list.
		final Material material = (Material) getItem(position);
		ViewHolder holder;
		// Both branches bind the same fields. The first also inflates the row and looks up its
		// views; the second reuses the holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_sound_setting_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_material_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_sound_icon_setting_item);
			holder.playIconView = (ImageView) convertView.findViewById(R.id.iv_sound_play_icon_setting_item);
			holder.removeButton = (Button) convertView.findViewById(R.id.btn_remove_emoji_setting_item);
			convertView.setTag(holder);

			if (material != null) {

				holder.nameView.setText(material.getMaterial_name());
				holder.iconUrl = material.getMaterial_icon();
				holder.material = material;
				holder.position = position;
				// The icon views are tagged with the material id, so each can be told apart per
				// material.
				holder.iconView.setTag("sound_icon" + material.getId());
				holder.playIconView.setTag("sound_play_icon" + material.getId());

				holder.nameView.setText(material.getMaterial_name());
				// The remove button's tag is refreshed to this position on every bind, so it
				// follows rows after removals.
				holder.removeButton.setTag(position);
				holder.removeButton.setOnClickListener(removeClickListener );

				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
			if (material != null) {

				holder.nameView.setText(material.getMaterial_name());
				holder.iconUrl = material.getMaterial_icon();
				holder.material = material;
				holder.position = position;
				holder.iconView.setTag("sound_icon" + material.getId());
				holder.playIconView.setTag("sound_play_icon" + material.getId());
				holder.nameView.setText(material.getMaterial_name());
				holder.removeButton.setTag(position);
				holder.removeButton.setOnClickListener(removeClickListener );

				convertView.setTag(holder);
			}
		}





		// A new listener replaces the old one on each bind, so the captured material is the one
		// bound last to this row.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				if (material == null) {
					return;
				}

				MobclickAgent.onEvent(context, "CLICK_AUDIO_PLAY");
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(context, PlayService.class);
				// Builds the play request from the material id and audio path; the other
				// constructor arguments are false and zeros.
				MusicInfoBean musicInfoBean = new MusicInfoBean(material.getId(), false, material.getAudioPath(), 0, 0, 0);
				serviceIntent.putExtra("musicInfoBean", musicInfoBean);
				serviceIntent.setAction("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_MUSIC_PLAY");
				context.startService(serviceIntent);
				//2.设置动画
				AnimationDrawable anim = (AnimationDrawable)holder.playIconView.getDrawable();
				// The static icon's visibility decides the toggle: if it is visible the animation
				// starts, otherwise it stops. The service is started with the same play action in
				// both cases.
				if (holder.iconView.getVisibility() == View.VISIBLE) {
					//3.显示动画，并开始播放动画
					holder.iconView.setVisibility(View.GONE);
					holder.playIconView.setVisibility(View.VISIBLE);
					anim.start();
				} else {

					holder.iconView.setVisibility(View.VISIBLE);
					holder.playIconView.setVisibility(View.GONE);
					//4.停止动画
					anim.stop();
				}

			}
		});

		return convertView;
	}

	private void showRemoveConfirm(final int position) {
		if(items == null || position >= items.size())
			return;
		pendingMaterial = items.get(position);
		
		String tip = "";
		// Picks the confirmation text for material types 7 and 4; any other type keeps the initial
		// tip.
		switch(pendingMaterial.getMaterial_type()){
		case 7:
			tip = context.getString(R.string.material_store_music_remove_confirm);
			break;
		case 4:
			tip = context.getString(R.string.material_store_sound_effects_remove_confirm);
			break;
		}
		// Kept so removeClickListener can check isShowing before opening another dialog.
		dialog = DialogUtils.showTipDialog(context, tip ,  false,
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final int pos = position;

						// The id is read before the row is removed below, so the background thread
						// does not need items.
						final int id = items.get(position).getId();
						// Remove the stored records of the material off the UI thread
						Thread runThread = new Thread(new Runnable() {
							@Override
							public void run() {

								try {
									// Clears the download store, state map and task list records
									// for the id. Failures are printed, and the row is still
									// removed below.
									VideoEditorApplication.getInstance().getDownloadManager().store.deleteSiteInfo(id);
									VideoEditorApplication.getInstance().getMaterialStateMap().remove("" + id);
									VideoEditorApplication.getInstance().taskList.remove("" + id);

									// The event code is taken from pendingMaterial when the thread
									// runs: 7 if its type is 5, otherwise 2, each sent with the
									// removed position.
									if (pendingMaterial.getMaterial_type() == 5) {
										MessageBus.getInstance().publish(7, pos);
									} else {
										MessageBus.getInstance().publish(
												2, pos);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
						runThread.start();
						
						// Removal happens on the UI thread right away, alongside the background
						// clean-up; the bounds check skips a position no longer in the list.
						if(pos > -1 && pos < items.size()){
							items.remove(pos);
						}
						
						notifyDataSetChanged();
						

					}
				});
	}

}
