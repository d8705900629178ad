/*
 * Binds a list of material items to rows, each one fifth of the screen wide, showing an icon, a
 * name, a selection highlight and, in mode 0, download or lock status. getView reads each item's
 * state from the application's material state map and task list to decide which of the download
 * button, cover, progress text and lock icon to show. While an item still needs downloading,
 * getView also wires the icon's click to onClick. onClick either resumes an existing task directly
 * or posts a message to updateHandler, which calls downloadMaterial to build the request URL and
 * SiteInfoBean and queue it with MaterialDownloader. Each row's holder state, set during binding,
 * decides what a later tap does.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.entity.MaterialItem;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.MaterialDownloader;
import com.bellalio.videoeditor.videomaker.videoshow.loader.ThumbnailLoader;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;

import java.io.File;
import java.util.List;

import org.xvideo.videoeditor.database.ConfigServer;

public class SlidingThemeFilterAdapter extends BaseAdapter implements View.OnClickListener{

	private final Context context;
	private List<MaterialItem> items;
	
	/**
	 * Index and id selection are mutually exclusive: each setter clears the other to -1, and -1
	 * matches no row.
	 */
	private int selectedIndex = -1;
	private int selectedId = -1;
	private boolean highlightEnabled = true;
	/**
	 * Left null unless lazy loading was requested; getView then shows the placeholder icon for
	 * local items instead of loading a thumbnail.
	 */
	public ThumbnailLoader thumbnailLoader;
	/**
	 * Only modes 0 and 2 get the first-row marker, and only mode 0 gets download and lock
	 * handling.
	 */
	private int mode = 0;

	private RelativeLayout.LayoutParams itemLayoutParams;
	private DisplayImageOptions imageOptions;
	private boolean showEditMark=false;
	
	public SlidingThemeFilterAdapter(Context context, List<MaterialItem> items,
			boolean lazyLoading, int mode) {
		super();
		this.context = context;
		this.items = items;
		this.mode = mode;
		if (lazyLoading)
			thumbnailLoader = new ThumbnailLoader(context);

		// Each row gets a fixed width of one fifth of the screen, so five rows fill it; a
		// 1080-pixel width gives 216 per row.
		int filterViewWidth = Math.round(VideoEditorApplication
						.getScreenWidth(context, true)
						/ 5f);

		itemLayoutParams = new RelativeLayout.LayoutParams(filterViewWidth,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		imageOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg,true,
				true, true);
	}
	
	public void setSelectedIndex(int pos) {
		selectedIndex = pos;
		selectedId = -1;
		notifyDataSetChanged();
	}

	public void setSelectedId(int pos) {
		selectedIndex = -1;
		selectedId = pos;
		notifyDataSetChanged();
	}

	public void setShowEditMark(boolean showEditMark) {
		// No refresh is triggered here, so the edit mark shows on the next redraw of the selected
		// row.
		this.showEditMark = showEditMark;
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public MaterialItem getItemAt(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public Object getItem(int i) {
		return getItemAt(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public void setItems(
			List<MaterialItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.conf_filter_slidingview_item,
					null);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.itemImage);
			holder.circleImage = (ImageView) convertView.findViewById(R.id.itemImage_circle);
			holder.circleEditImage = (ImageView) convertView.findViewById(R.id.itemImage_circle_edit);
			holder.markerImage = (ImageView) convertView.findViewById(R.id.iv_marker);
			holder.titleText = (TextView) convertView.findViewById(R.id.itemText);
			holder.downloadImage = (ImageView) convertView.findViewById(R.id.itemDown);
			holder.lockImage = (ImageView) convertView.findViewById(R.id.itemLock);
			holder.coverView = convertView.findViewById(R.id.view_down_cover);
			holder.progressText = (TextView) convertView.findViewById(R.id.tv_process);

			LinearLayout ln_editor_effect_item = (LinearLayout) convertView.findViewById(R.id.ln_editor_effect_item);
			ln_editor_effect_item.setLayoutParams(itemLayoutParams);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
        // onClick recovers the row through this tag, so it must be reset on every bind because
        // recycled views change rows.
        holder.itemImage.setTag(holder);
		MaterialItem item = getItemAt(pos);
		holder.material = item.getMaterial();
		// The status views are re-tagged with the current item's id on each bind, so a recycled
		// view never keeps the tag of its previous item.
		holder.downloadImage.setTag("iv_down" + item.getId());
		holder.lockImage.setTag("iv_lock" + item.getId());
		holder.coverView.setTag("view_down_cover" + item.getId());
		holder.progressText.setTag("tv_process" + item.getId());

		switch (mode){
			case 0:
				holder.titleText.setTag(item);
				// Only the first row can show the marker, and only until the matching setting
				// reports it as shown.
				if (pos == 0 && !SettingsUtil.isThemeMarkerShown(context)){
					holder.markerImage.setVisibility(View.VISIBLE);
				}
				else{
					holder.markerImage.setVisibility(View.INVISIBLE);
				}
				break;
			case 2:
				if (pos == 0 && !SettingsUtil.isTransMarkerShown(context)){
					holder.markerImage.setVisibility(View.VISIBLE);
				}
				else{
					holder.markerImage.setVisibility(View.INVISIBLE);
				}
				break;
		}

		if (item.iconResId != 0){
			holder.itemImage.setImageResource(item.iconResId);
		}
		else{
			// Remote paths go through the application's image loader. Local paths look for
			// "icon.png" and then "_icon.png" appended to the path. If neither exists, or no
			// thumbnail loader exists, the placeholder is used.
			if (item.path != null && item.path.startsWith("http://")) {
				VideoEditorApplication.getInstance().displayImage(item.path, holder.itemImage, imageOptions);
			}
			else
				if (thumbnailLoader != null){
					String sImgUrl = "";
					File file = new File(item.path + "icon.png");
					if (!file.exists()) {
						file = new File(item.path + "_icon.png");
					}
					if (file.exists()) {
						sImgUrl = file.getAbsolutePath();
					}

					if (sImgUrl.isEmpty()){
						holder.itemImage.setImageResource(R.drawable.ic_load_bg);
					}
					else{
						thumbnailLoader.loadThumbnail(sImgUrl, holder.itemImage, "hsview");
					}
				}
				else
					holder.itemImage.setImageResource(R.drawable.ic_load_bg);
		}
		holder.titleText.setText(item.name);
		// Hidden first on every bind so a recycled row never keeps the edit mark; it is shown
		// again only for a selected row past position 1 with the edit mark enabled.
		holder.circleEditImage.setVisibility(View.GONE);
		if (highlightEnabled
				&& (selectedIndex == pos|| selectedId == item.id)) {
			if(pos>1&&showEditMark){
				holder.circleEditImage.setVisibility(View.VISIBLE);
			}
			holder.itemImage.setSelected(true);
			holder.circleImage.setSelected(true);
			holder.titleText.setSelected(true);
		} else {
			holder.itemImage.setSelected(false);
			holder.circleImage.setSelected(false);
			holder.titleText.setSelected(false);
		}
		// A downloadable item starts with the download button, the cover and a click listener. The
		// scene read below can then override these, for example clearing the listener once
		// installed.
		if (mode == 0 && item.downloadState == 1) {
			holder.downloadImage.setVisibility(View.VISIBLE);
			holder.lockImage.setVisibility(View.GONE);
			holder.coverView.setVisibility(View.VISIBLE);
			holder.state = 0;
			holder.itemImage.setOnClickListener(this);

			// download state of the material as tracked by the application
			int scene = 0;
			if (VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId()) != null) {
				scene = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId());
				// A finished state is trusted only if the local folder still holds config.json.
				// Otherwise the stored site info and any finished task entry are dropped, and
				// scene falls back to 0 so the row offers the download again.
				if (scene == 3
						&& !item.path.startsWith("http://") &&
						!FileUtil.fileExists(item.path + "config.json")) {
						VideoEditorApplication.getInstance().getDownloadManager().store.deleteSiteInfo(item.getId());
						SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get("" + item.getId());
						if (bean != null&&bean.state == 3) {
							VideoEditorApplication.getInstance().taskList.remove("" + item.getId());
						}
						scene = 0;
				}
			}

			switch (scene) {
				case 0:
					holder.downloadImage.setVisibility(View.VISIBLE);
					holder.coverView.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.GONE);
					holder.state = 0;
					break;

				case 1:
					// A task entry in state 6 shows the download button again without setting
					// holder.state. The tap is then handled by onClick's task-list check rather
					// than by the holder state.
					if (VideoEditorApplication.getInstance().taskList.get("" + item.getId()) != null && VideoEditorApplication.getInstance().taskList.get("" + item.getId()).state == 6) {
						LogUtil2.logInfo("SlidingThemeFilterTransAdapter","taskList state=6");
						holder.downloadImage.setVisibility(View.VISIBLE);
						holder.coverView.setVisibility(View.GONE);
						holder.progressText.setVisibility(View.GONE);

					} else {
						holder.state = 1;

						holder.progressText.setVisibility(View.VISIBLE);
						holder.downloadImage.setVisibility(View.GONE);
						holder.coverView.setVisibility(View.VISIBLE);
						SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get("" + item.getId());
						if (bean != null) {
							File file = new File(
									bean.sFilePath + File.separator + bean.sFileName);
							// The percentage comes from the partial file's size if it exists, else
							// from the bean's recorded length. For example, 2567 of 10000 bytes
							// gives 256.7, floored to 256, then integer-divided by 10 to 25, shown
							// as "25%".
							int status = (int) Math.floor((file.exists() ? file.length() : bean.downloadLength) / (float) bean.fileSize * 1000) / 10;
							holder.progressText.setText(status + "%");
						} else
							holder.progressText.setText("0%");
					}
					break;
				case 2:
					LogUtil2.logInfo("SlidingThemeFilterTransAdapter", "case1   View.GONE holder.state = 2  itemposition为" + pos);
					holder.state = 2;
					holder.downloadImage.setVisibility(View.GONE);
					holder.coverView.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.VISIBLE);
					break;
				case 3:
					holder.state = 3;
					holder.downloadImage.setVisibility(View.GONE);
					holder.coverView.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.GONE);
					// The installed item is marked as no longer needing download, so later binds
					// skip this download branch.
					item.downloadState = 0;
					items.get(pos).downloadState = 0;
					holder.itemImage.setOnClickListener(null);
					break;
				case 4:
					holder.state = 4;
					break;
				case 5:
					holder.state = 5;
					holder.downloadImage.setVisibility(View.VISIBLE);
					holder.coverView.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.GONE);
					break;
				default:
					LogUtil2.logInfo("SlidingThemeFilterTransAdapter", "default  View.GONE    holder.state = 3    itemposition为" + pos);
					holder.state = 3;
					holder.downloadImage.setVisibility(View.VISIBLE);
					holder.coverView.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.GONE);
					break;
			}
		}
		else if (mode == 0 && item.lockFlag == 1) {
			holder.itemImage.setOnClickListener(null);
			holder.coverView.setVisibility(View.GONE);
			holder.downloadImage.setVisibility(View.GONE);
			holder.lockImage.setVisibility(View.VISIBLE);
			holder.progressText.setVisibility(View.GONE);
		}
		else {
			holder.itemImage.setOnClickListener(null);
			holder.downloadImage.setVisibility(View.GONE);
			holder.lockImage.setVisibility(View.GONE);
			holder.coverView.setVisibility(View.GONE);
			holder.progressText.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.itemImage:
				// The clicked holder is kept in a field, and the message to updateHandler carries
				// it too, so a second click before the message is handled does not change which
				// row downloads.
				holder1 = (ViewHolder) view.getTag();
				// zoneUrlPrefix is set on every tap because downloadMaterial later builds the
				// request URL from it.
				if (holder1 != null && holder1.material != null){
					zoneUrlPrefix = ConfigServer.getZoneUrl(false)+"/themeClient/downloadMaterial.htm?";
					if (VideoEditorApplication.getInstance().taskList.get(""+ holder1.material.getId())!=null){
						LogUtil2.logInfo("SlidingThemeFilterTransAdapter","VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state"+VideoEditorApplication.getInstance().taskList.get(""+ holder1.material.getId()).state);
					}
					// A task in state 6 is re-queued directly, unless the row is already
					// installed. The state map is set to 1 first so the next bind shows progress
					// instead of the download button.
					if (VideoEditorApplication.getInstance().taskList.get(""+ holder1.material.getId())!=null && VideoEditorApplication.getInstance().taskList.get(""+ holder1.material.getId()).state ==6&& holder1.state!=3){
						LogUtil2.logInfo("SlidingThemeFilterTransAdapter", "holder1.item.getId()" + holder1.material.getId());
						LogUtil2.logInfo("SlidingThemeFilterTransAdapter","holder1.state"+ holder1.state);
						LogUtil2.logInfo("SlidingThemeFilterTransAdapter","state == 6");
						if (NetworkUtil.isNetworkAvailable(context)) {
							SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get(""+ holder1.material.getId());
							VideoEditorApplication.getInstance().getMaterialStateMap().put(bean.materialID, 1);
							MaterialDownloader.addDownloadTask(bean,context);
							holder1.state = 1;
							holder1.progressText.setText(bean.getProgress() / 10 + "%");
							holder1.downloadImage.setVisibility(View.GONE);
							holder1.coverView.setVisibility(View.VISIBLE);
						}else{
							TimedToast.showResourceAt(R.string.network_bad,-1,0);
						}
					} else if(holder1.state == 0) {
						if (NetworkUtil.isNetworkAvailable(context)) {
							if (holder1.material != null){
								holder1.downloadImage.setVisibility(View.GONE);
								holder1.coverView.setVisibility(View.VISIBLE);
								holder1.progressText.setVisibility(View.VISIBLE);
								holder1.progressText.setText("0%");
								Message msg = Message.obtain();
								msg.what = 1;
								Bundle data = new Bundle();
								data.putInt("oldVerCode", 0);
								msg.obj = holder1;
								msg.setData(data);
								updateHandler.sendMessage(msg);
							}
						} else {
							TimedToast.showResourceAt(R.string.network_bad,-1,0);
						}
					} else if(holder1.state == 4){
						if(NetworkUtil.isNetworkAvailable(context)) {
							if (holder1.material != null){

								holder1.downloadImage.setVisibility(View.GONE);
								holder1.coverView.setVisibility(View.VISIBLE);
								holder1.progressText.setVisibility(View.VISIBLE);
								holder1.progressText.setText("0%");
								LogUtil2.logInfo("SlidingThemeFilterTransAdapter", "holder1.item.getId()" + holder1.material.getId());

								int curVersion = 0;
								SiteInfoBean siteBean = VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfo(holder1.material.getId());
								if (siteBean != null)
									curVersion = siteBean.materialVerCode;

								Message msg = Message.obtain();
								msg.what = 1;
								Bundle data = new Bundle();
								data.putInt("oldVerCode", curVersion);
								msg.obj = holder1;
								msg.setData(data);
								updateHandler.sendMessage(msg);
							}
						}else{
							TimedToast.showResourceAt(R.string.network_bad,-1,0);
						}
					}else if (holder1.state == 1){
						notifyDataSetChanged();
					}else if (holder1.state == 5){
						if (NetworkUtil.isNetworkAvailable(context)) {
							if (VideoEditorApplication.getInstance().taskList.get(""+ holder1.material.getId())!=null) {
								holder1.state = 1;
								SiteInfoBean bean = VideoEditorApplication.getInstance().taskList.get(""+ holder1.material.getId());
								holder1.progressText.setVisibility(View.VISIBLE);
								holder1.progressText.setText(bean.getProgress() / 10 + "%");
								holder1.downloadImage.setVisibility(View.GONE);
								holder1.coverView.setVisibility(View.VISIBLE);
								VideoEditorApplication.getInstance().getMaterialStateMap().put(""+ holder1.material.getId(), 1);
								MaterialDownloader.addDownloadTask(VideoEditorApplication.getInstance().taskList.get(""+ holder1.material.getId()),context);
								notifyDataSetChanged();
							}
						} else {
							TimedToast.showResourceAt(R.string.network_bad,-1,0);
						}
					}else if (holder1.state == 2){

					}else if(holder1.state == 3){

					}
				}
				break;
		}
	}
	/**
	 * Cached views of one row plus the material it currently shows. Its state mirrors the scene
	 * chosen in getView: 0 is not downloaded, 1 is downloading, 3 is installed, and 4 and 5 lead
	 * to update and resume in onClick.
	 */
	public class ViewHolder {
		public ImageView itemImage;
		public ImageView circleImage;
		public ImageView circleEditImage;
		public ImageView markerImage;

		public TextView titleText;
		public ImageView downloadImage;
		public ImageView lockImage;
		public View coverView;
		public TextView progressText;
		public Material material;
		public int state = 0;
	}

    /**
     * Holds the most recently tapped row.
     */
    private ViewHolder holder1;
	private String zoneUrlPrefix = "";

	/**
	 * Created with the no-argument Handler constructor, so messages are handled on the looper of
	 * the thread that built the adapter. The download therefore starts after onClick returns.
	 */
	private Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					final ViewHolder holder1 = (ViewHolder) msg.obj;
					if (holder1 != null && holder1.material != null && msg.getData() != null){
						LogUtil2.logInfo("SlidingThemeFilterTransAdapter", "holder1.state" + holder1.state);
						// The holder only moves to state 1 when queueing reports success. The list
						// is refreshed either way, so a failed attempt redraws the row from the
						// shared state maps.
						if (downloadMaterial(holder1.material, holder1.material.getMaterial_name(), holder1.state, msg.getData().getInt("oldVerCode", 0))) {
							holder1.state = 1;
						}
						notifyDataSetChanged();
					}
					break;
			}
		}

	};

	/**
	 * Builds the download query and a SiteInfoBean for the material, then hands it to
	 * MaterialDownloader. Returns true only when the downloader's second result is "0".
	 */
	private boolean downloadMaterial(Material item,String materialType, int state,int oldVerCode){
		String interfaceParam ="";
        String haveMusic = "1";
        // isMusic stays "1" unless the material names a music id whose stored site info has a
        // non-empty music path. A stored record with an empty path is deleted, so it is not
        // reused.
        if(item.music_id > 0) {
            SiteInfoBean musicBean = VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfo(item.music_id);
            if (musicBean != null) {
                if (TextUtils.isEmpty(musicBean.getMusicPath())) {
                    VideoEditorApplication.getInstance().getDownloadManager().store.deleteSiteInfo(item.music_id);
                    haveMusic = "1";
                } else {
                    haveMusic = "0";
                }
            } else {
                haveMusic = "1";
            }
        }
		// For material 12 at version 3 on a fresh download, this yields
		// "lang=…&osType=1&materialId=12&verCode=0&newVerCode=3&isMusic=1", appended to
		// zoneUrlPrefix.
		interfaceParam = interfaceParam
                + "lang=" + VideoEditorApplication.currentLangCountry
                + "&osType=1"
				+ "&materialId="+ item.getId()
				+ "&verCode=" + oldVerCode
				+ "&newVerCode=" + item.getVer_code()
                + "&isMusic=" + haveMusic;
		String themeDir = FileManager.getThemeNewDir();
		String zipName = "";
		// The item list is sent as JSON inside the bean; an empty or blank result skips queueing
		// and shows the retry toast.
		String itemList = new Gson().toJson(item.getItemlist());
		LogUtil2.logInfo("SlidingThemeFilterTransAdapter", "itemList为" + itemList);
		if (itemList != null && itemList.trim().length() > 0) {
			// The final argument marks the task as "supdate" only when state is 4, the update case
			// from onClick; other calls pass an empty string.
			SiteInfoBean siteBean = new SiteInfoBean(0, "",
					zoneUrlPrefix + interfaceParam,
					themeDir,
					item.getId() + "", 0, item.getMaterial_name(), item.getMaterial_icon(),
					item.getId() + "",item.music_id,
					item.getMaterial_type(),
					oldVerCode,
					item.getVer_code(), item.getPrice(),
					item.getMaterial_paper(), zipName,item.getMaterial_detail(),
					item.getPub_time(), item.getIs_new(),item.getMaterial_pic(),item.getMaterial_sort(),
					itemList,item.getFile_size(),state,"","",1,null,null,null,state==4?"supdate":"");
			String[] results = MaterialDownloader.addDownloadTask(siteBean,context);
			if (results[1] != null && results[1].equals("0")) {
				return  true;
			}
		} else{
			TimedToast.showResourceAt(R.string.download_fail_try_again,-1,0);
		}
		return false;
	}
}
