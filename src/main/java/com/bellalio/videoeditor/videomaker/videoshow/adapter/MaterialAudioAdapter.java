/*
 * Lists audio materials in a picker, showing each title and a formatted duration, and lets the
 * user preview or add an item. getView reads durations from a static path-to-duration cache and
 * measures a file with a temporary MediaPlayer only on a miss. Tapping a row stops the preview of
 * the previously selected position, records the new position and runs a fresh AudioPreviewTask on
 * the serial executor. previewTasks maps each material to its latest task, so a row bound again
 * later reattaches to that task. Swapping lists through setMaterials stops any running preview and
 * clears the selection first.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.preview.AudioPreviewTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;

public class MaterialAudioAdapter extends BaseAdapter {
	/**
	 * Static, so every adapter instance shares it. Keys are audio paths and values are the
	 * millisecond durations MediaPlayer reports, kept for the life of the process.
	 */
	public static Map<String, Integer> durationCache = new HashMap<String, Integer>();
	private LayoutInflater inflater;
	/**
	 * Holds the most recent preview task per material; a new tap replaces the entry rather than
	 * adding a second one.
	 */
	private HashMap <Material,AudioPreviewTask> previewTasks;
	private Context context;
	private List <Material> materials;
	/**
	 * -1 means no row has been tapped yet; stopPreview treats any negative value as nothing to
	 * stop.
	 */
	private int selectedPosition = -1;
	private OnAddClickListener addListener;

	@Override
	public Object getItem(int arg0) {
		return getMaterial(arg0);
	}

	public MaterialAudioAdapter(Context context, ArrayList <Material> materials) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		previewTasks = new HashMap <Material,AudioPreviewTask> ();
		this.materials = materials;
	}

	public void setMaterials (List <Material> materials) {
		// Stopped before the list is replaced, because selectedPosition indexes the old list and
		// would point at a different material afterwards.
		stopPreview();
		selectedPosition = -1;
		this.materials = materials;
		this.notifyDataSetChanged();
	}
	
	public void setAddListener (OnAddClickListener listener) {
		this.addListener = listener;
	}
	
  public void stopPreview () {
    // Only the task for the selected position is stopped; tasks of other materials are left as
    // they are.
    if (selectedPosition >= 0) {
      Material mat = getMaterial(selectedPosition);
      AudioPreviewTask audioTask = previewTasks.get(mat);
      if (audioTask != null) {
        audioTask.stopPlayback();
      }
    }
  }
	
	@Override
	public int getCount () {
		return (null == materials) ? 0 : materials.size();
	}

	public Material getMaterial (int position) {
		// Returns null for an empty list or for a position at or past the end, e.g. position 3 in
		// a 3-item list.
		return (materials.size() > 0 && position < materials.size()) ? materials.get(position) : null;
	}
	
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_material_audio_picker, parent, false);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_sound_icon);
			viewHolder.playIconView = (ImageView) convertView.findViewById(R.id.iv_sound_play_icon);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.durationView = (TextView) convertView.findViewById(R.id.tv_duration);
			viewHolder.addButton = (Button) convertView.findViewById(R.id.bt_add);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still show another item's playing state, so the play icon and its
		// animation are reset before the current task, if any, rebinds them.
		viewHolder.playIconView.setVisibility(View.GONE);
		viewHolder.durationView.setVisibility(View.VISIBLE);
		viewHolder.playIconView.setImageResource(R.drawable.anim_sound_drawable);
		
		final Material material = getMaterial(position);
		
		AudioPreviewTask previewTask = previewTasks.get(material);
		
		// Every view in the row carries the current task, or null, so a task from the row's
		// previous item is not left attached.
		viewHolder.iconView.setTag(previewTask);
		viewHolder.playIconView.setTag(previewTask);
		viewHolder.addButton.setTag(previewTask);
		viewHolder.durationView.setTag(previewTask);
		if (previewTask != null) {
		  previewTask.bindViews(viewHolder.playIconView, viewHolder.iconView, null);
		}
		viewHolder.titleView.setText(material.getMaterial_name());
		
		final String path = materials.get(position).getAudioPath();
		// A cache hit avoids creating a MediaPlayer, which prepares the source synchronously on
		// the UI thread.
		if (durationCache.containsKey(path)) {
			int duration = durationCache.get(path);
			viewHolder.durationView.setText(SystemUtility.getTimeMinSecFormt(duration));
		}
		else {
			Uri uri = Uri.parse(path);
			if (null != uri) {
				MediaPlayer mediaPlayer = MediaPlayer.create(context, uri);
				if (null != mediaPlayer) {
					int duration = mediaPlayer.getDuration();
					// Released right after the duration is read, because only the length is
					// needed.
					mediaPlayer.release();
					viewHolder.durationView.setText(SystemUtility.getTimeMinSecFormt(duration));
					durationCache.put(path, duration);
				}
			}
		}
		
		final ImageView playIconView = viewHolder.playIconView;
		final ImageView iconView = viewHolder.iconView;
		final Button addButton = viewHolder.addButton;
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  MaterialAudioAdapter.this.stopPreview ();
			  MaterialAudioAdapter.this.selectedPosition = position;
			  // The row stays disabled after this; the view is handed to the task along with the
			  // icons and the add button.
			  v.setEnabled(false);
			  AudioPreviewTask audioTask = new AudioPreviewTask(material, v, playIconView, iconView, addButton);
			  previewTasks.put(material, audioTask);
        // The serial executor runs preview tasks one after another in submission order, not in
        // parallel.
        audioTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
      }
		});
		
		viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs synchronously on the UI thread, so the button is disabled only
				// while the callback runs.
				v.setEnabled(false);
				if (null != addListener) {
					addListener.onAddClick(MaterialAudioAdapter.this, material);
				}
				v.setEnabled(true);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView iconView;
		ImageView playIconView;
		TextView titleView;
		TextView durationView;
		Button addButton;
	}
	
	public interface OnAddClickListener {
		public void onAddClick(MaterialAudioAdapter adapter, Material material);
	}
}
