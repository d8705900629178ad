/*
 * Shows the user's materials as a grid of cards, each with an icon, a name and a remove button,
 * and lets the user delete one after confirming in a dialog. getView builds and sizes every row,
 * can play a short slide animation, and wires the remove button with the row position as its tag.
 * That button leads through removeClickListener to showRemoveConfirm. On confirmation, stored
 * records for the material are cleared on a background thread, while the row is dropped at once
 * from items (the same list object the constructor received) and the grid is refreshed.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.loader.ThumbnailLoader;
import com.bellalio.videoeditor.videomaker.videoshow.tool.DimensionUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.Marker;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class EmojiSettingAdapter extends BaseAdapter {

	private List<Material> items;
	private Context context;
	private LayoutInflater inflater;
	public ThumbnailLoader database;
	private int type;

	private Material pendingMaterial = null;

	/**
	 * Reads the row position from the button tag set in getView. A dialog already on screen blocks
	 * a second one, so repeated taps do not stack confirmations.
	 */
	private View.OnClickListener removeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final int position = (Integer) v.getTag();
			if (dialog == null || !dialog.isShowing()) {
				showRemoveConfirm(position);
			}
		}
	};
	/**
	 * Last confirmation dialog shown; null until the first remove tap.
	 */
	private Dialog dialog = null;

	private DisplayImageOptions imageOptions;

	public EmojiSettingAdapter(Context context, List<Material> items, int type) {
		inflater = LayoutInflater.from(context);
		database = new ThumbnailLoader(context);
		this.items = items;
		this.context = context;
		this.type = type;
		imageOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
	}

	private void cleanCache() {
		LogUtil2.logDebug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");

		if (database != null) {
			database.clearCache();
		}
	}

	/**
	 * Public wrapper around cleanCache, which skips the clear when database is null.
	 */
	public void clearCache() {
		cleanCache();
	}

	public int getCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside items and a NullPointerException
	 * when items is null, whereas getCount treats a null list as empty.
	 */
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Ids are the row positions, so they shift when an earlier row is removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Built afresh in each getView call and never stored on the view, so it only groups the view
	 * lookups within one call.
	 */
	private class ViewHolder {
		public LinearLayout container;
		public RelativeLayout itemLayout;

		public FrameLayout previewLayout;

		ImageView iconView;

		Button removeButton;

		TextView nameView;

		public CardView cardView;
	}

	private List<Material> materials = new ArrayList<Material>();

	private boolean animate = true;

	/**
	 * Per getView, 1 slides rows after lastPosition up, 0 slides rows before lastPosition down,
	 * and -1 turns sliding off.
	 */
	private int scrollDirection = -1;
	private int holdPosition = -1;
	private int lastPosition = -1;

	/**
	 * Gates both the hiding of the lastPosition row and the slide animations in getView.
	 */
	private boolean useAnimation = true;

	private boolean holdVisible = false;

	/**
	 * Slide offset in pixels passed to createSlideAnimation; as an int field it is 0 until
	 * assigned.
	 */
	private int slideDistance;

	public Marker listener = new Marker() {};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = new ViewHolder();

		// Inflates a fresh row on every call instead of reusing convertView, so all the sizing
		// below runs for each bind.
		convertView = inflater.inflate(R.layout.emoji_setting_item, null);

		viewHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
		viewHolder.cardView = (CardView) convertView.findViewById(R.id.fl_material_material_item);
		viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
		viewHolder.previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
		viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_material_icon);
		viewHolder.removeButton = (Button) convertView.findViewById(R.id.btn_remove_emoji_setting_item);
		viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_material_name);

		viewHolder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Two cards fit across the screen. For example, on a 1080 px screen where dpToPx(context,
		// 26) gives 78, itemSize is (1080 - 78) / 2 = 501. The container is then 501 wide and 501
		// plus the text height plus 10 dp tall.
		int itemSize = (VideoEditorApplication.getScreenWidth(context, true) - DimensionUtils.dpToPx(context, 26)) / 2;
		int textHeight = context.getResources().getInteger(R.integer.material_grid_text_height);
		int containerHeight = DimensionUtils.dpToPx(context, textHeight + 10) + itemSize;
		AbsListView.LayoutParams containerParam = new AbsListView.LayoutParams(itemSize, containerHeight);
		viewHolder.container.setLayoutParams(containerParam);

		int margin2 = DimensionUtils.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));
		// The preview frame is square and inset by margin2 on each side, e.g. 501 - 2 * 15 = 471
		// px when margin2 is 15 px.
		RelativeLayout.LayoutParams previewParam = new RelativeLayout.LayoutParams(itemSize - margin2 * 2, itemSize - margin2 * 2);
		viewHolder.previewLayout.setLayoutParams(previewParam);

		// The icon takes 35/47 of itemSize and is centred: 501 * 35 / 47 = 373 with integer
		// division.
		FrameLayout.LayoutParams emoji_size_21 = new FrameLayout.LayoutParams(itemSize * 35 / 47, itemSize * 35 / 47);
		emoji_size_21.gravity = Gravity.CENTER;
		viewHolder.iconView.setLayoutParams(emoji_size_21);

		if (useAnimation) {

						LogUtil2.logInfo("EmojiSettingAdapter", "position == " + position	);
						LogUtil2.logInfo("EmojiSettingAdapter", "holdPosition == " + lastPosition);
			// The row at lastPosition is bound with its icon, button and name hidden unless
			// holdVisible is set; the row is still returned and may still slide.
			if (position == lastPosition && !holdVisible) {
				viewHolder.iconView.setVisibility(View.INVISIBLE);
				viewHolder.removeButton.setVisibility(View.INVISIBLE);
				viewHolder.nameView.setVisibility(View.INVISIBLE);
			}
			if (scrollDirection != -1) {
				if (scrollDirection == 1) {
					// do a slide up animation
					if (position > lastPosition) {
						// Moves the row up by slideDistance pixels; fillAfter in
						// createSlideAnimation keeps it at the end offset.
						Animation slideUpAnimation = createSlideAnimation(0, -slideDistance);
						convertView.startAnimation(slideUpAnimation);
					}
				} else if (scrollDirection == 0) {
					// do a slide down animation
					if (position < lastPosition) {
						Animation slideDownAnimation = createSlideAnimation(0, slideDistance);
						convertView.startAnimation(slideDownAnimation);
					}
				}
			}
		}

		// load image
		if (items != null && items.size() > position) {
			// pendingMaterial ends up as the most recently bound row. showRemoveConfirm sets it to
			// the tapped row.
			pendingMaterial = items.get(position);
			viewHolder.nameView.setText(pendingMaterial.getMaterial_name());
			// The tag carries this row's position for removeClickListener. Rebinding after a
			// removal refreshes it to the new index.
			viewHolder.removeButton.setTag(position);
			viewHolder.removeButton.setOnClickListener(removeClickListener);

			VideoEditorApplication.getInstance().displayImage(pendingMaterial.getMaterial_icon(), viewHolder.iconView, imageOptions);
		}

		return convertView;
	}

	/**
	 * Opens no dialog when items is null or the position is past the end of the list.
	 */
	private void showRemoveConfirm(final int position) {
		if (items == null || position >= items.size())
			return;
		pendingMaterial = items.get(position);
		// The type is copied into a final local, so the background thread below does not read
		// pendingMaterial, which later getView calls overwrite.
		final int materialType = pendingMaterial.getMaterial_type();

		// Picks the confirmation text by material type; types without a branch keep the initial
		// tip.
		String tip = "";
		if (pendingMaterial.getMaterial_type() == 5) {
			tip = context.getString(R.string.material_store_theme_remove_confirm);
		} else if (pendingMaterial.getMaterial_type() == 10) {
			tip = context.getString(R.string.material_store_fx_remove_confirm);
		} else if (pendingMaterial.getMaterial_type() == 8) {
			tip = context.getString(R.string.material_store_text_style_remove_confirm);
		} else if (pendingMaterial.getMaterial_type() == 8) {
			tip = context.getString(R.string.material_store_text_style_remove_confirm);
		} else if (pendingMaterial.getMaterial_type() == 1) {
			tip = context.getString(R.string.material_store_sticker_remove_confirm);
		}
		// The dialog is kept so removeClickListener can tell whether it is still showing.
		dialog = DialogUtils.showTipDialog(context, tip, false, new OnClickListener() {

			@Override
			public void onClick(View v) {
				final int pos = position;

				// The id is read on the UI thread before the row is removed below, so the thread
				// never indexes items after the list has shrunk.
				final int id = items.get(position).getId();
				// Remove the stored records of the material off the UI thread
				Thread runThread = new Thread(new Runnable() {
					@Override
					public void run() {

						try {
							// Clears the download store record, the state map entry and the task
							// list entry, the last two keyed by the id as a string. Any exception
							// is printed and ignored, and the row removal below goes ahead
							// regardless.
							VideoEditorApplication.getInstance().getDownloadManager().store.deleteSiteInfo(id);
							VideoEditorApplication.getInstance().getMaterialStateMap().remove("" + id);
							VideoEditorApplication.getInstance().taskList.remove("" + id);

							// Publishes the removed position on MessageBus, with event code 7 for
							// type 5 and 2 for any other type.
							if (materialType == 5) {
								com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageBus.getInstance().publish(7, pos);
							} else {
								com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageBus.getInstance().publish(2, pos);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				runThread.start();

				// Removes the row immediately on the UI thread without waiting for the background
				// thread; the bounds check keeps a stale position from throwing.
				if (pos > -1 && pos < items.size()) {
					items.remove(pos);
				}

				notifyDataSetChanged();

			}
		});
	}

	/**
	 * xstart and ystart are where the translation ends, in absolute pixels. It starts at the
	 * view's own position (0 relative to self) and runs for 100 ms.
	 */
	public Animation createSlideAnimation(int xstart, int ystart) {
		TranslateAnimation slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, xstart, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.ABSOLUTE, ystart);
		slideUpAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		slideUpAnimation.setFillAfter(true);
		slideUpAnimation.setDuration(100);
		// Set after the first interpolator, so this accelerate interpolator is the one that
		// applies.
		slideUpAnimation.setInterpolator(new android.view.animation.AccelerateInterpolator());
		return slideUpAnimation;
	}

}
