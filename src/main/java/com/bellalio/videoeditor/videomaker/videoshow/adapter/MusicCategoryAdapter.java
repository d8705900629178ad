/*
 * Feeds a grid of material categories, each shown as a square card with a title, a cover image and
 * a marker. The list is installed with setCategories or grown with appendCategories, and both
 * refresh the grid. getView reuses rows through a ViewHolder and sizes a row only when it is first
 * inflated. It decides the marker from each category's old and version codes, and passes
 * categories with an old code of 0 to the CategoryRecordStore given to the constructor.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.listener.CategoryRecordStore;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MaterialCategory;
import com.bellalio.videoeditor.videomaker.videoshow.tool.DimensionUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;

import java.util.List;

public class MusicCategoryAdapter extends BaseAdapter {
	private List<MaterialCategory> categories;
	private Context context;
	private LayoutInflater inflater;
	private int type;
	private DisplayImageOptions imageOptions;

	public MusicCategoryAdapter(Context context, Boolean updateCheckEnabled, int type,
	                            CategoryRecordStore categoryListener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.type = type;
		this.updateCheckEnabled = updateCheckEnabled;
		this.categoryListener = categoryListener;
		imageOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
	}

	/**
	 * Keeps the caller's list object, so later appendCategories calls add into that same list.
	 */
	public void setCategories(List<MaterialCategory> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}

	/**
	 * A null argument is ignored. With no current list the new one is adopted by reference;
	 * otherwise its elements are added to the end.
	 */
	public void appendCategories(final List<MaterialCategory> newCategories) {
		if (newCategories != null) {
			if (this.categories == null) {
				this.categories = newCategories;
				notifyDataSetChanged();
				return;
			}
			this.categories.addAll(newCategories);
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return categories != null ? categories.size() : 0;
	}

	public Object getItem(int position) {
		return getCategory(position);
	}

	/**
	 * Returns null while no list is set, and throws IndexOutOfBoundsException for a position
	 * outside the list.
	 */
	public MaterialCategory getCategory(int position) {
		return (categories != null ? categories.get(position) : null);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		TextView titleView;

		ImageView coverView;

		ImageView markerView;

		public LinearLayout containerView;

		public RelativeLayout rootLayout;

		public CardView cardView;

		public FrameLayout previewLayout;
	}

	private Boolean updateCheckEnabled = false;
	private CategoryRecordStore categoryListener;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Only a newly inflated row gets its holder and sizes; a recycled row keeps the sizes set
		// when it was created.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_music_category, null);

			holder.containerView = (LinearLayout) convertView.findViewById(R.id.ll_material_music_category_item);
			holder.cardView = (CardView) convertView.findViewById(R.id.fl_material_material_item);
			holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
			holder.previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);

			holder.titleView = (TextView) convertView.findViewById(R.id.tv_music_category_title);
			holder.coverView = (ImageView) convertView.findViewById(R.id.iv_music_category_cover);
			holder.markerView = (ImageView) convertView.findViewById(R.id.iv_music_category_marker);

			convertView.setTag(holder);

			// Two square cards fit across the screen. For example, with a 720 px screen and
			// dpToPx(context, 30) = 60, itemSize is (720 - 60) / 2 = 330.
			int itemSize = (VideoEditorApplication.getScreenWidth(context, true)- DimensionUtils.dpToPx(context, 30))/2;

			AbsListView.LayoutParams containerParam = new AbsListView.LayoutParams(itemSize, itemSize);
			holder.containerView.setLayoutParams(containerParam);

			int margin2 =  DimensionUtils.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));
			// The preview is inset by margin2 on every side, e.g. 330 - 2 * 10 = 310 px when
			// margin2 is 10 px.
			RelativeLayout.LayoutParams cardParam = new RelativeLayout.LayoutParams(itemSize - margin2 * 2,	itemSize - margin2 * 2);
			holder.previewLayout.setLayoutParams(cardParam);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MaterialCategory category = getCategory(position);
		holder.titleView.setText(category.getName());
		VideoEditorApplication.getInstance().displayImage(category.getIcon_url(), holder.coverView, imageOptions);
		// An old code of 0 hides the marker and saves the category through categoryListener on
		// every bind of that row. A version code above the old code shows the marker, and anything
		// else hides it. For example, version 3 with old code 2 shows the marker, while version 2
		// with old code 2 does not.
		if (category.getOld_code() == 0) {
			holder.markerView.setVisibility(View.GONE);
			categoryListener.saveCategory(category);
		} else if (category.getVer_code() > category.getOld_code() ) {
			holder.markerView.setVisibility(View.VISIBLE);
		} else{
			holder.markerView.setVisibility(View.GONE);

		}
		
				
		return convertView;
	}

}
