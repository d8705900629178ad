/*
 * Backs the list of the user's saved videos: each VideoItem becomes one inflated row, or a native
 * ad row when its adType is 1, 3 or 4. Rows are recycled through a ViewHolder, and on every bind
 * getView rewrites the path, position and name tags that the click listeners read at click time.
 * Tapping the thumbnail or play icon opens the file in an external viewer, or drops the entry when
 * the file is gone. The share button hands an intent to the fragment. The more button offers
 * delete and rename, and both keep VideoDao, the file on disk and the list in step.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.welriren.Ad;
import com.mobvista.msdk.out.Campaign;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MainActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.ShareActivity;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdUtil;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdMyVideo;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiMyStudio;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookNativeAdForMyStudio;
import com.bellalio.videoeditor.videomaker.videoshow.loader.ThumbnailLoader;
import com.bellalio.videoeditor.videomaker.videoshow.control.MediaScanner;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MyStudioFragment;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.fxlib.MediaPin;
import org.xvideo.videoeditor.database.VideoDao;
import org.xvideo.videoeditor.database.VideoItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyStudioVideosAdapter2 extends BaseAdapter {
	public ThumbnailLoader thumbnailLoader;
	private LayoutInflater inflater;
	/**
	 * The caller's list is held by reference, not copied, so removeItem and the rename path change
	 * the caller's list too.
	 */
	private List<VideoItem> items;
	MyStudioFragment listener;
	private ShareMode shareMode;
	private PopupMenu popupMenu;
	Context context;
	private VideoDao videoDao;
	private Boolean selectMode;
	/**
	 * Each ad object below is fetched once, on the first row of its type, then reused for every
	 * later row of that type for the adapter's lifetime.
	 */
	private NativeAd facebookNativeAd = null;

	private com.duapps.ad.e baiduNativeAd = null;
	private Campaign mobvistaCampaign = null;
	private Ad batMobiNativeAd = null;


	/**
	 * Set only by a successful rename in showRenameDialog.
	 */
	private String lastNewName = "";
	public MyStudioVideosAdapter2(Context context, List<VideoItem> list,
								  MyStudioFragment listener,ShareMode shareMode,Boolean selectMode,VideoDao videoDao) {
		inflater = LayoutInflater.from(context);
		thumbnailLoader = new ThumbnailLoader(context);
		items = list;
		this.context = context;
		this.listener = listener;
		this.selectMode = selectMode;
		this.shareMode = shareMode;
		this.videoDao = videoDao;
	}

	/**
	 * The flag is unboxed in getView, so it must be non-null before the list binds.
	 */
	public void setSelectMode(Boolean selectMode) {
		this.selectMode = selectMode;
	}

	public void setItems(List<VideoItem> list) {
		this.items = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Unlike setItems, this does not notify the list, so the caller must call notifyDataSetChanged
	 * itself before the change shows.
	 */
	public void updateItems(List<VideoItem> list) {
		this.items = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list can be shown before any data is loaded.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * An out-of-range index is ignored without error. Later items shift down one, so any position
	 * tags already on screen stay stale until the next bind.
	 */
	public void removeItem(int index) {
		if (index >= 0 && index < items.size()) {
			items.remove(index);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Changes the item in place and rebinds; out-of-range indexes are ignored.
	 */
	public void updateItem(int index, String name, String path, int isShowName) {
		if (index >= 0 && index < items.size()) {
			items.get(index).videoName = name;
			items.get(index).filePath = path;
			items.get(index).isShowName = isShowName;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Binds one row in three steps: create or reuse the holder, optionally turn the row into
		// an ad, then fill the video fields.
		ViewHolder holder = null;

		VideoItem item = items.get(position);
		String path = item.filePath;
		// Shown and passed to the rename dialog without its extension, so a renamed file keeps its
		// original extension.
		String name = FileUtil.getNameWithoutExtension(item.videoName);
		long showTime = item.showTime;
		String fileSize = item.fileSize;
		int adType = item.adType;
	    int isSelect = item.isSelect;
		String duration = item.videoDuration;
		int nameShow = item.isShowName;
 		// A fresh row gets its listeners once here. Recycled rows keep those same listener
 		// objects, so the listeners must never capture this position and must read the tags
 		// instead.
 		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mystudio_listview_item_new,
					null);
			holder = new ViewHolder();

			holder.selectBack = (LinearLayout) convertView
					.findViewById(R.id.selectBackView);

			holder.contentLayout = (RelativeLayout) convertView
					.findViewById(R.id.ll_my_studo);

			holder.thumbLayout = (RelativeLayout) convertView
					.findViewById(R.id.rela_thumb);

			holder.thumbView = (ImageView) convertView
					.findViewById(R.id.iv_thumb);
			// Tag keys are view ids reused only as keys. On the thumbnail and play icon,
			// iv_state_icon holds the path and iv_share holds the position.
			holder.thumbView.setTag(R.id.iv_state_icon, path);
			holder.thumbView.setTag(R.id.iv_share, position);
			// PreviewClickListener needs both the path and the position tags. Both thumbView and
			// stateIcon get them here.
			holder.thumbView.setOnClickListener(new PreviewClickListener());

			holder.stateIcon = (ImageView) convertView
					.findViewById(R.id.iv_state_icon);
			holder.stateIcon.setTag(R.id.iv_state_icon, path);
			holder.stateIcon.setTag(R.id.iv_share, position);

			holder.stateIcon.setOnClickListener(new PreviewClickListener());

			holder.moreButton = (RelativeLayout) convertView
					.findViewById(R.id.rl_more_menu);
			holder.moreButton.setTag(R.id.rl_more_menu, path);
			holder.moreButton.setTag(R.id.iv_share, position);
			holder.moreButton.setTag(R.id.tv_title, name);
			holder.moreButton
					.setOnClickListener(new MoreClickListener());

			// The share button swaps the two keys: iv_share holds the path and iv_state_icon holds
			// the position. ShareClickListener reads them in that order.
			holder.shareButton = (RelativeLayout) convertView
					.findViewById(R.id.rl_share);
			holder.shareButton.setVisibility(View.VISIBLE);
			holder.shareButton.setTag(R.id.iv_share, path);
			holder.shareButton.setTag(R.id.iv_state_icon, position);
			holder.shareButton.setOnClickListener(new ShareClickListener());

			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title);

			holder.emptyView = convertView.findViewById(R.id.view_empty);

			holder.durationLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_duration);

			holder.timeView = (TextView) convertView
					.findViewById(R.id.tv_time);

			holder.durationIcon = (ImageView) convertView
					.findViewById(R.id.tv_duration_icon);

			holder.durationView = (TextView) convertView
					.findViewById(R.id.tv_duration);

			holder.adFrame = (FrameLayout) convertView
					.findViewById(R.id.fl_ad);
			holder.adLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_ad);
			holder.adCover = (ImageView) convertView
					.findViewById(R.id.iv_ad_cover);
			holder.adName = (TextView) convertView
					.findViewById(R.id.tv_ad_name);
			holder.adBody = (TextView) convertView
					.findViewById(R.id.tv_ad_paper);
			holder.adChoices = (LinearLayout) convertView
					.findViewById(R.id.ad_choices);


			convertView.setTag(holder);
		} else if (convertView != null) {
			// A recycled row still carries tags from the item it showed before, so every tag is
			// rewritten here to point at this position's item.
			holder = (ViewHolder) convertView.getTag();
			holder.thumbLayout = (RelativeLayout)convertView.findViewById(R.id.rela_thumb);
			holder.thumbView.setTag(R.id.iv_state_icon, path);
			holder.thumbView.setTag(R.id.iv_share, position);
			holder.stateIcon.setTag(R.id.iv_state_icon, path);
			holder.stateIcon.setTag(R.id.iv_share, position);
			holder.moreButton.setTag(R.id.rl_more_menu, path);
			holder.moreButton.setTag(R.id.iv_share, position);
			holder.moreButton.setTag(R.id.tv_title, name);
			holder.shareButton.setVisibility(View.VISIBLE);
			holder.shareButton.setTag(R.id.iv_share, path);
			holder.shareButton.setTag(R.id.iv_state_icon, position);
		}
		// The ad branches hide the normal content and show the ad frame. Types 1 and 3 then fall
		// through, so the video fields below are still filled while hidden.
		if (adType == 1 ){  //FB ads
			if (facebookNativeAd == null){
				facebookNativeAd = FaceBookNativeAdForMyStudio.getInstace().getNextNativeAd();
			}
			if (facebookNativeAd != null){
				MobclickAgent.onEvent(context, "ADS_MY_STUDIO_FACEBOOK_SHOW", "type: MyStudioVideosAdapterNew");

				holder.contentLayout.setVisibility(View.GONE);
				holder.adFrame.setVisibility(View.VISIBLE);
				holder.adName.setText(AdUtil.showAdNametitle(context,facebookNativeAd.getAdTitle(),"facebook",FaceBookNativeAdForMyStudio.getInstace().mPalcementId));
				holder.adBody.setText(facebookNativeAd.getAdBody());
				NativeAd.downloadAndDisplayImage(facebookNativeAd.getAdIcon(), holder.adCover);

				holder.adChoices.setVisibility(View.VISIBLE);
				// A recycled row may already hold an AdChoicesView from an earlier bind. Clearing
				// it first stops them piling up.
				holder.adChoices.removeAllViews();

				AdChoicesView adChoicesViewItem = new AdChoicesView(context, facebookNativeAd, true);
				holder.adChoices.addView(adChoicesViewItem);
				List<View> clickViews = new ArrayList<View>();
				clickViews.add(holder.adChoices);
				clickViews.add(holder.adFrame);
				// Registers both the ad frame and the AdChoices container as clickable areas of
				// the native ad.
				facebookNativeAd.registerViewForInteraction(holder.adFrame,clickViews);
			}else {
				holder.contentLayout.setVisibility(View.GONE);
				holder.adFrame.setVisibility(View.GONE);
			}
		}else if (adType == 3){ //Baidu ads
			 if (baiduNativeAd == null){
				 baiduNativeAd = BaiduAdMyVideo.getInstance().getNativeAd();
			}

			if (baiduNativeAd != null){
				baiduNativeAd.d();
				MobclickAgent.onEvent(context, "ADS_MY_STUDIO_BAIDU_SHOW", "type: MyStudioVideosAdapterNew");
				holder.contentLayout.setVisibility(View.GONE);
				holder.adFrame.setVisibility(View.VISIBLE);
				// Memory and disk caching with RGB_565 bitmaps are used for the ad cover image.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.considerExifParams(true)
						.cacheOnDisk(true)
						.build();
				VideoEditorApplication.getImageLoader().displayImage(baiduNativeAd.g(),holder.adCover,options);
				holder.adName.setText(AdUtil.showAdNametitle(context,baiduNativeAd.e(),"baidu",""+BaiduAdMyVideo.getInstance().mBaiduID));
				holder.adBody.setText(baiduNativeAd.f());

				baiduNativeAd.a(holder.adFrame);
			}else {
				holder.contentLayout.setVisibility(View.GONE);
				holder.adFrame.setVisibility(View.GONE);
			}
		}else if (adType == 4){ //bat-Mobi ads
			if (batMobiNativeAd == null){
				batMobiNativeAd = BatMobiMyStudio.getInstance().getNextNativeAd();
			}

			if (batMobiNativeAd != null){
				MobclickAgent.onEvent(context, "ADS_MY_STUDIO_BATMOBI_SHOW", "type: MyStudioVideosAdapterNew");
				holder.contentLayout.setVisibility(View.GONE);
				holder.adFrame.setVisibility(View.VISIBLE);

				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.considerExifParams(true)
						.cacheOnDisk(true)
						.build();
				VideoEditorApplication.getImageLoader().displayImage(batMobiNativeAd.getIcon(),holder.adCover,options);
				holder.adName.setText(AdUtil.showAdNametitle(context,batMobiNativeAd.getName(),"BM",""+BatMobiMyStudio.getInstance().mBatMobiID));
				holder.adBody.setText(batMobiNativeAd.getDescription());

				// The row is registered through the BatMobiMyStudio instance's native ad object
				// and returned at once, so the thumbnail, date, title and selection steps below
				// are skipped for this row.
				BatMobiMyStudio.getInstance().mBatNativeAd.registerView(holder.adFrame,batMobiNativeAd);
				convertView.setTag(holder);
				return convertView;
			}

		}else {
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.adFrame.setVisibility(View.GONE);
		}

		// The thumbnail loader is keyed by the file path, under the "my_studio_videos" group name.
		thumbnailLoader.loadThumbnail(path, holder.thumbView, "my_studio_videos");

		// showTime is taken as epoch milliseconds and printed as month/day/year, three spaces,
		// then 24-hour hours:minutes in the device's default time zone.
		Date date = new Date(showTime);
		holder.timeView.setText(new SimpleDateFormat("MM/dd/yyyy   HH:mm").format(date));

		holder.titleView.setText(name);

		// When isShowName is 1, the title row is shown, the text is smaller (12sp), and the
		// title-variant colours, icon and margins are used. Any other value hides the title and
		// uses the 14sp variant.
		if (nameShow == 1) {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.emptyView.setVisibility(View.VISIBLE);
			holder.timeView.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
			holder.timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

			RelativeLayout.LayoutParams timeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The duration block always sits below the time text; only the top margin differs
			// between the two variants.
			timeLayoutParams.addRule(RelativeLayout.BELOW, R.id.tv_time);
			timeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			timeLayoutParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_with_title), 0, 0);
			holder.durationLayout.setLayoutParams(timeLayoutParams);

			holder.durationIcon.setImageResource(R.drawable.my_studio_time_icon);
			RelativeLayout.LayoutParams durationIconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The duration text is placed to the right of its icon, with a left margin taken from
			// the matching dimension resource.
			durationIconLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
			durationIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			durationIconLayoutParams.setMargins((int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_with_title), 0, 0, 0);
			holder.durationView.setLayoutParams(durationIconLayoutParams);
			holder.durationView.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
			holder.durationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		} else {
			holder.titleView.setVisibility(View.GONE);
			holder.emptyView.setVisibility(View.GONE);
			holder.timeView.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
			holder.timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			RelativeLayout.LayoutParams timeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			timeLayoutParams.addRule(RelativeLayout.BELOW, R.id.tv_time);
			timeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			timeLayoutParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_no_title), 0, 0);
			holder.durationLayout.setLayoutParams(timeLayoutParams);

			holder.durationIcon.setImageResource(R.drawable.my_studio_time_icon_no_title);
			RelativeLayout.LayoutParams durationIconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			durationIconLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
			durationIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			durationIconLayoutParams.setMargins((int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_no_title), 0, 0, 0);
			holder.durationView.setLayoutParams(durationIconLayoutParams);
			holder.durationView.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
			holder.durationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		}

		holder.durationView.setText(duration);
	    // Reset first because the row may be recycled from a selected item. The highlight then
	    // shows only in select mode for an item whose isSelect is 1.
	    holder.selectBack.setVisibility(View.GONE);
		if(selectMode)
		{
			if(isSelect == 1)
			{
				holder.selectBack.setVisibility(View.VISIBLE);
			}
			else{
				holder.selectBack.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Builds a new popup each time, anchored below and to the right of the more button. Menu ids 1
	 * and 2 map to delete and rename in the listener below.
	 */
	private void showMoreMenu(final View anchor) {
        popupMenu = new PopupMenu(context, anchor,Gravity.BOTTOM|Gravity.RIGHT);
        Menu menu = popupMenu.getMenu();
        menu.add(0, 1, 0, context.getResources().getString(R.string.delete));
        menu.add(0, 2, 1, context.getResources().getString(R.string.rename));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick (MenuItem item) {
				// The anchor is the more button, so path, position and name come from the tags
				// getView last wrote on it, which reflect the row as currently bound.
				String path = "";
				int position = 0;
				String name = "";
				switch (item.getItemId()) {
					case 1:
						MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_DELETE");
						path = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
						position = (Integer) ((RelativeLayout) anchor).getTag(R.id.iv_share);
						confirmDelete(context,position,path,MyStudioVideosAdapter2.this);
						break;
					case 2:
						MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_RENAME");
						path = (String) ((RelativeLayout) anchor).getTag(R.id.rl_more_menu);
						position = (Integer) ((RelativeLayout) anchor).getTag(R.id.iv_share);
						name = (String) ((RelativeLayout) anchor).getTag(R.id.tv_title);
						showRenameDialog(context, position, path, MyStudioVideosAdapter2.this, name);
						break;
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});

        popupMenu.show();
    }

	class MoreClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_BUTTON");
			showMoreMenu(v);
		}
	}

	/**
	 * Sends the clicked video to ShareActivity through the fragment's startEditorIntent rather
	 * than starting the activity directly.
	 */
	class ShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
			MobclickAgent.onEvent(context, "CLICK_SHARE_IN_MY_VIDEOS");
			// Key order is swapped compared with the other views: iv_share holds the path and
			// iv_state_icon holds the position.
			String path = (String) v.getTag(R.id.iv_share);
			int position = (Integer) v.getTag(R.id.iv_state_icon);
			Intent intent = new Intent();
			intent.setClass(context, ShareActivity.class);
			intent.putExtra("tag", 4);
			intent.putExtra("path",path);
			intent.putExtra("exporttype", "3");
			intent.putExtra("path", path);
			// The name comes from the list at click time, not from a tag, so it reflects any
			// rename made since the row was bound.
			intent.putExtra("name",FileUtil.getNameWithoutExtension(items.get(position).videoName));
			intent.putExtra("position", position);
			intent.putExtra("enableads", false);
			intent.putExtra("export2share",false);
			VideoEditorApplication.shareState = 0;
			listener.startEditorIntent(intent);
		}
	}



	class PreviewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only ImageViews that carry both the path and the position tag respond, which here
			// means the thumbnail and the play icon.
			if (v instanceof ImageView
					&& ((ImageView) v).getTag(R.id.iv_state_icon) != null &&
					((ImageView) v).getTag(R.id.iv_share)!=null) {
				String path = (String) ((ImageView) v)
						.getTag(R.id.iv_state_icon);
				int position = (Integer) ((ImageView) v).getTag(R.id.iv_share);
				File file = new File(path);
				// A file removed outside the app is dropped from the database and the list, and
				// the fragment is asked to load the next page.
				if (!file.exists()) {
					TimedToast.showResourceText(R.string.the_video_has_been_deleted);
					videoDao.deleteVideo(items.get(position));
					removeItem(position);
					listener.loadNextPage();
					notifyDataSetChanged();
				} else {
					// Only the file name is percent-encoded; the parent directory is kept as is.
					// For example, "my clip.mp4" becomes "my%20clip.mp4".
					String fileName = FileUtil.getFileName(path);
					String encodedName = Uri.encode(fileName);
					String encodedPath = FileUtil.getParentPath(path)+"/"
							+ encodedName;
					// The media player release runs on a separate thread, so the viewer intent
					// below is started without waiting for it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							MediaPin.releaseMediaPlayer();
						}
					}).start();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String datatype = "video/*";
					if(Tools.getMediaType(encodedPath) ==0)
					{
						datatype = "video/*";
					}
					else
					{
						datatype = "audio/*";
					}
					intent.setDataAndType(Uri.parse("file://" + encodedPath),
							datatype);
					context.startActivity(intent);
				}

			}

		}
	}

	class ViewHolder {
		public RelativeLayout thumbLayout;
		public ImageView thumbView;
		public ImageView stateIcon;
		public RelativeLayout moreButton;
		public RelativeLayout shareButton;
		public TextView titleView;
		public View emptyView;
		public RelativeLayout durationLayout;
		public TextView timeView;
		public TextView durationView;
		public ImageView durationIcon;
		public LinearLayout selectBack;
		public RelativeLayout contentLayout;
		public FrameLayout adFrame;
		public RelativeLayout adLayout;
		public ImageView adCover;
		public TextView adName;
		public TextView adBody;
		public LinearLayout adChoices;
	}

	 /**
	  * The database row is deleted before removeItem runs, because removeItem shifts the list and
	  * items.get(position) would then return a different item. Nothing happens until the dialog's
	  * confirm button calls back.
	  */
	 public void confirmDelete(final Context context,final int position,final String path, final MyStudioVideosAdapter2 adapter) {
	        DialogUtils.showMessageDialog(context, context.getString(R.string.sure_delete), context.getString(R.string.sure_delete_file),
					false, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					videoDao.deleteVideo(items.get(position));
					FileUtil.deleteFile(path);
					adapter.removeItem(position);
					listener.loadNextPage();
					// A MediaScanner is built for the deleted path after the file is removed.
					new MediaScanner(context, new File(path));
					MainActivity.ready = true;
					MainActivity.pendingText = "";
				}
			});
	    }

		/**
		 * Renames the file on disk, the database row and the list entry together. The OK handler
		 * dismisses the dialog in every case, even after showing an error toast.
		 */
		public void showRenameDialog(final Context context, final int position, final String path, final MyStudioVideosAdapter2 adapter, final String oldName) {

			final Dialog renameDialog = DialogUtils.showEditDialog(context, context.getString(R.string.rename_dialog_title), (String)null, (View.OnClickListener)null, (View.OnClickListener)null);

			final EditText editText = (EditText)renameDialog.findViewById(R.id.dialog_edit);
			editText.setText(oldName);
			// The old name is pre-selected, so typing replaces it whole.
			editText.selectAll();
			editText.requestFocus();
			editText.setFocusable(true);

			// The soft keyboard is toggled 200 ms later through a Handler on the calling thread's
			// looper, not right away.
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					InputMethodManager inputManager =
							(InputMethodManager)MyStudioVideosAdapter2.this.context.
									getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 200);

			Button okBtn = (Button)renameDialog.findViewById(R.id.bt_dialog_ok);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String newName = editText.getText().toString();
					// The checks run in order: empty text, then special characters, then unchanged
					// name (silently does nothing), then a name VideoDao already knows.
					if(!TextUtils.isEmpty(newName)){
						if (FileUtil.containsSpecialChars(newName)) {
							TimedToast.showText(MyStudioVideosAdapter2.this.context.getResources().getString(R.string.special_symbols_not_supported));
						} else {
							if (!oldName.equals(newName)) {
								if (videoDao.getVideoByName(newName) == null) {
									String suffixName = FileUtil.getFileExtension(path);
									// The new path keeps the old directory and extension. For
									// example, a file in directory D with extension mp4, renamed
									// to "trip", becomes D/trip.mp4.
									String newFilePath = FileUtil.getParentPath(path) + File.separator + newName + "." + suffixName;
									FileUtil.renameFile(path, newFilePath);
									// The item is changed in place and then passed to updateItem,
									// which writes the same values again and triggers the rebind.
									VideoItem item = items.get(position);
									item.filePath = newFilePath;
									item.videoName = newName;
									item.isShowName = 1;
									item.newName = newName;
									lastNewName = newName;
									videoDao.updateVideo(item);
									adapter.updateItem(position, newName, newFilePath, 1);
									// Both the old and the new path get a MediaScanner.
									new MediaScanner(context, new File(path));
									new MediaScanner(context, new File(newFilePath));
									MainActivity.ready = true;
									MainActivity.pendingText = "";
								} else {
									TimedToast.showText(MyStudioVideosAdapter2.this.context.getResources().getString(R.string.rename_used_before));
								}
							}
						}
					} else {
						TimedToast.showText(MyStudioVideosAdapter2.this.context.getResources().getString(R.string.rename_no_text));
					}
					renameDialog.dismiss();
				}
			});
		}

		public void clearThumbnailCache() {
			if (thumbnailLoader != null) {
				thumbnailLoader.clearCache();
			}
		}

	public enum ShareMode {
		ClientShare, Normal
	}
}
