/*
 * Backs a list of downloadable audio materials, binding each row to a download or play state, or
 * to a native ad. getView reads a per-material state code from the application-wide material state
 * map and task list. From that code it chooses the icons, the progress pie and the download
 * button. onClick on the download button moves the row between those states, starting, pausing or
 * resuming downloads through MaterialDownloader and the application download manager. New
 * downloads pass through a worker thread that posts to downloadHandler, which calls
 * downloadMaterial to build the request and queue the task; row taps send play intents to
 * PlayService.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.welriren.Ad;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialPlayOrAdActivity;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdUtil;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdMaterialList;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BatMobiAdMaterialList;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookNativeAdForMaterialList;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MusicInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.listener.MaterialDao;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.MaterialDownloader;
import com.bellalio.videoeditor.videomaker.videoshow.music.PlayService;
import com.bellalio.videoeditor.videomaker.videoshow.preview.AudioPlayer;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * Registered as the click listener of each row's download button; onClick reads the row's
 * ViewHolder back from the button's tag.
 */
public class MaterialAudioAdapter2 extends BaseAdapter implements OnClickListener {
	// Context argument.
	private Context		context;
	/**
	 * Row mode: 0 shows a finish icon for downloaded items and ignores taps on the state icon. Any
	 * other value shows an add icon, and a tap on the state icon stops playback and reports the
	 * material to itemListener.
	 */
	private int			mode = 0;

	/**
	 * Base request URL ending in '?', built once in the constructor; downloadMaterial appends the
	 * query parameters to it.
	 */
	private String downloadUrl;

	/**
	 * Persists read marks when a row's badge is cleared, both on row tap and on download click.
	 */
	private MaterialDao	eventListener;
	/**
	 * Optional; called from the state icon tap when mode is not 0, and skipped when null.
	 */
	private ItemActionListener		itemListener;
	
	// Constant.
	private final String TAG = "MaterialAudioAdapterNew";

	private LayoutInflater	inflater;

	// Material list.
	private ArrayList<Material>	materials;
	/**
	 * Index whose player stopCurrent stops; it starts at -1, which stopCurrent treats as no
	 * selection.
	 */
	private int					selectedPosition = -1;
	/**
	 * Players keyed by Material; stopCurrent looks up the selected material here and does nothing
	 * when no player is mapped.
	 */
	private Map<Material, AudioPlayer> audioPlayers;

	// 点击的Holder
	private ViewHolder clickedHolder;
	/**
	 * Holds the last pro-tip dialog shown from onClick; each locked pro click replaces it.
	 */
	private Dialog	dialog;
	/**
	 * When true, a successful download start also logs a push-message download event.
	 */
	private Boolean fromPush = false;
	
	/**
	 * Ads are fetched once per adapter. showAd fills each field on first use and reuses it for
	 * every later ad row, so all ad rows from a given source show the same ad.
	 */
	private NativeAd				facebookAd	= null;
	private com.duapps.ad.e			baiduAd		= null;
	private Ad						batMobiAd	= null;

	// Starts the download of the clicked item with the old version code posted by the click handler.
	private Handler downloadHandler = new Handler() {
		// A Handler built without a Looper argument binds to the Looper of the thread that
		// constructs the adapter, so this runs on that thread and not on the worker thread that
		// sent the message.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int oldVerCode = 0;
				// The default 0 applies when the bundle lacks the key. State 0 clicks post 0, and
				// state 4 clicks post the stored version code.
				oldVerCode = msg.getData().getInt("oldVerCode", 0);
				LogUtil2.logError(TAG, "msg.getData().getIntoldVerCode" + oldVerCode);
				// msg.obj carries the holder captured at click time rather than the clickedHolder
				// field, so a later click on another row cannot change which row is updated.
				final ViewHolder clickedHolder = (ViewHolder) msg.obj;
				
				LogUtil2.logError(TAG, "holder1.state" + clickedHolder.state);
				// Only a queued task (downloadMaterial returns true) switches the row to the
				// downloading look; otherwise the row keeps its current state and icons.
				if (downloadMaterial(clickedHolder.material, clickedHolder.material.getMaterial_name(), clickedHolder.state, oldVerCode)) {
					if (fromPush)
						MobclickAgent.onEvent(context, "MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
					
					// State 1 makes the next download-button tap take the pause branch in onClick.
					clickedHolder.state = 1;
					clickedHolder.downloadState.setVisibility(View.GONE);
					clickedHolder.progressView.setVisibility(ProgressPieView.VISIBLE);
					clickedHolder.progressView.setProgress(0);
				}
				break;

			default:
				break;
			}
		}
	};

	// Construct function.
	public MaterialAudioAdapter2(Context context, Boolean fromPush, int mode, MaterialDao listener, ItemActionListener actionListener) {
		// Starts with an empty material list, so getCount is 0 until appendMaterials or
		// setMaterials adds items.
		this.context = context;
		this.mode = mode;
		eventListener = listener;
		this.itemListener = actionListener;

		inflater = LayoutInflater.from(context);

		materials = new ArrayList<Material>();

		// The zone URL comes from ConfigServer; the path and trailing '?' let downloadMaterial
		// append 'osType=1&...' directly.
		downloadUrl = ConfigServer.getZoneUrl(false) + "/soundClient/downloadMaterial.htm?";
		
		this.fromPush = fromPush;
		
		audioPlayers = new HashMap<Material, AudioPlayer>();
	}

	/**
	 * Stops the player mapped to the material at selectedPosition when the index lies in
	 * 0..getCount()-1. Out-of-range indices and materials without a player are ignored.
	 */
	public void stopCurrent() {
		if (selectedPosition >= 0 && selectedPosition >= 0
				&& selectedPosition < getCount()) {
			Material material = getMaterial(selectedPosition);
			AudioPlayer audioPlayer = audioPlayers.get(material);
			if (audioPlayer != null) {
				audioPlayer.stop();
			}
		}
	}
	
	// Hold materials.
	public class ViewHolder {
		/**
		 * Row state code, copied from the material state map in getView and changed by onClick. 0
		 * shows the download icon and 1 the progress pie; 2 and 3 show a finish or add icon with
		 * no button. 4 shows the download icon but reuses the stored version code, and 5 shows the
		 * pause icon.
		 */
		public int				state		= 0;
		public FrameLayout		materialItem;
		public ImageView		soundIcon;
		public ImageView		soundPlayIcon;
		public TextView			nameText;
		public ProgressPieView	progressView;
		public Button			downloadButton;
		public ImageView		downloadState;
		public ImageView		newTag;
		/**
		 * Set on every bind, so click handlers read the material at the row's current position,
		 * not the one the view was first inflated for.
		 */
		public Material			material;
		public String			materialIcon;
		public int				position;

		// Ads
		public FrameLayout	adItem;
		public RelativeLayout adRoot;
		public ImageView	adCover;
		public TextView		adName;
		public TextView		adPaper;
		public Button		adAction;

		public LinearLayout	adChoices;
	}

	// 添加素材到末尾
	public void appendMaterials(ArrayList<Material> materials, boolean isRefresh) {
		// Null or empty input is ignored. With isRefresh false the items are added, but the caller
		// must call notifyDataSetChanged before the list shows them.
		if (materials != null && materials.size() > 0) {
			this.materials.addAll(materials);
			LogUtil2.logError(TAG, "setList() materialLst.size()" + this.materials.size());
			if (isRefresh)
				notifyDataSetChanged();
		}
	}

	// Sets the material list, or appends to it if one already exists.
	public void setMaterials(ArrayList<Material> arrayList) {

		// Null input returns without notifying; any other list, even an empty one, triggers
		// notifyDataSetChanged.
		if (null == arrayList) {
			return;
		}
		if (materials == null) {
			this.materials = arrayList;
			notifyDataSetChanged();
		} else {
			this.materials.addAll(arrayList);
			LogUtil2.logError(TAG, "setList() materialLst.size()" + this.materials.size());
			notifyDataSetChanged();
		}
	}

	/**
	 * Does not notify; the caller must refresh the list, for example through appendMaterials with
	 * isRefresh true or through setMaterials.
	 */
	public void clearMaterials() {
		this.materials.clear();
	}

	@Override
	public int getCount() {
		return (materials != null) ? materials.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getMaterial(position);
	}

	/**
	 * No bounds check: an index outside 0..size-1 throws IndexOutOfBoundsException from ArrayList.
	 */
	public Material getMaterial(int position) {
		return this.materials.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not tied to a material and shift if earlier
		// items change.
		return position;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A recycled view carries its holder in its tag, and every field below is rebound because
		// the holder may still show another material's state.
		ViewHolder holder = null;
		final Material material = getMaterial(position);

		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.material_listview_audio, parent, false);
			holder.materialItem = (FrameLayout) view.findViewById(R.id.fl_material_material_item);
			holder.soundIcon = (ImageView) view.findViewById(R.id.iv_sound_icon);
			holder.soundPlayIcon = (ImageView) view.findViewById(R.id.iv_sound_play_icon);
			holder.nameText = (TextView) view.findViewById(R.id.tv_name_material_item);
			holder.downloadButton = (Button) view.findViewById(R.id.btn_download_material_item);
			// The adapter's onClick handles only this button's id.
			holder.downloadButton.setOnClickListener(this);
			holder.downloadState = (ImageView) view.findViewById(R.id.iv_download_state_material_item);
			// On every bind, the anonymous listener set after the state switch replaces this one.
			holder.downloadState.setOnClickListener(this);
			holder.newTag = (ImageView) view.findViewById(R.id.iv_new_material_item);
			holder.progressView = (ProgressPieView) view.findViewById(R.id.progressPieView_material_item);
			holder.progressView.setShowImage(false);
			holder.adItem = (FrameLayout) view.findViewById(R.id.fl_ad_material_item);
			holder.adRoot = (RelativeLayout) view.findViewById(R.id.rl_ad);
			holder.adCover = (ImageView) view.findViewById(R.id.iv_ad_cover_material_item);
			holder.adName = (TextView) view.findViewById(R.id.tv_ad_name_material_item);
			holder.adPaper = (TextView) view.findViewById(R.id.tv_ad_paper_material_item);
			holder.adAction = (Button) view.findViewById(R.id.btn_ad_action_material_item);
			holder.adChoices = (LinearLayout) view.findViewById(R.id.ad_choices);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A null material leaves the recycled holder's views and tags from the previous bind
		// untouched.
		if (material != null) {
			
			// Ad rows hide the material part, but the name, badge and state below are still bound
			// to the hidden views.
			if (material.getAdType() == 1) {
				holder.materialItem.setVisibility(View.GONE);
				showAd(holder.adItem, holder.adCover, holder.adName, holder.adPaper, holder.adChoices);
			} else {
				holder.materialItem.setVisibility(View.VISIBLE);
				holder.adItem.setVisibility(View.GONE);
			}
			
			holder.nameText.setText(material.getMaterial_name());
			holder.materialIcon = material.getMaterial_icon();

			// Pro takes precedence over new: a material flagged as both shows only the pro badge.
			if (material.getIs_pro() == 1) {
				holder.newTag.setImageResource(R.drawable.bg_store_pro);
				holder.newTag.setVisibility(View.VISIBLE);
			} else if (material.getIs_new() == 1 ) {
				holder.newTag.setImageResource(R.drawable.bg_store_newtip);
				holder.newTag.setVisibility(View.VISIBLE);
			} else {
				holder.newTag.setVisibility(View.GONE);
			}

			/**
			 * 根据id来获得是否正在下载，若正在下载，则获得下载状态：上一次出错、正在下载、下载完成
			 * 进入页面时，从下载队列表中读取之前的状态，更新holder1.state的状态，进行设置
			 */
			holder.state = 0;

			// The state map is keyed by the material id as a string; a missing entry leaves i at
			// 0, the not-downloaded state.
			int i = 0;
			if (VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId() + "") != null) {
				i = VideoEditorApplication.getInstance().getMaterialStateMap().get(material.getId() + "");
				
				LogUtil2.logError(TAG,"not null   getMaterial_name" + material.getMaterial_name() 
						+ ";   material_id" + material.getId() + ";  i" + i);
				
			} else {
				LogUtil2.logError(TAG,"null   getMaterial_name" + material.getMaterial_name() 
						+ ";   material_id" + material.getId() + ";  i" + i);
			}
			
			switch (i) {
			case 0:
				holder.downloadButton.setVisibility(Button.VISIBLE);
				holder.downloadState.setVisibility(View.VISIBLE);
				holder.downloadState.setImageResource(R.drawable.ic_store_download);
				holder.progressView.setVisibility(View.GONE);
				holder.state = 0;

				break;
			case 1:
				// Task state 6 shows the pause icon but leaves holder.state at 0. onClick checks
				// the task list for state 6 before holder.state, so the next button tap resumes
				// that task instead of starting a new one.
				if ((VideoEditorApplication.getInstance().taskList.get(material.getId() + "") != null) && (VideoEditorApplication.getInstance().taskList.get(material.getId() + "").state == 6)) {
					LogUtil2.logError(TAG, "taskList state=6");
					// 展示下载暂停
					holder.downloadButton.setVisibility(Button.VISIBLE);
					holder.downloadState.setVisibility(View.VISIBLE);

					holder.progressView.setVisibility(View.GONE);
					holder.downloadState.setImageResource(R.drawable.ic_store_pause);
				} else {
					holder.downloadButton.setVisibility(Button.VISIBLE);
					holder.downloadState.setVisibility(View.GONE);
					holder.state = 1;
					holder.progressView.setVisibility(ProgressPieView.VISIBLE);
					SiteInfoBean siteBean = VideoEditorApplication.getInstance().taskList.get(material.getId() + "");
					// A missing task bean or a zero fileSize shows 0 progress instead of dividing.
					if (siteBean != null && siteBean.fileSize != 0) {
						// Progress uses the partial file on disk when it exists, else the recorded
						// downloadLength. It is computed in tenths of a percent, floored, then
						// integer-divided by 10: 2599 of 10000 bytes gives 259.9, then 259, then
						// 25.
						File tempFile = new File(siteBean.sFilePath + File.separator + siteBean.sFileName);
						long tempLen = (tempFile.exists()) ? tempFile.length() : siteBean.downloadLength;
						float flt = (float) tempLen / (float) siteBean.fileSize * 1000;
						int tmp = (int) Math.floor(flt);
						holder.progressView.setProgress(tmp / 10);
					} else {
						holder.progressView.setProgress(0);

					}
				}
				break;
			
			case 2:
				holder.state = 2;
				holder.downloadButton.setVisibility(Button.GONE);
				holder.downloadState.setVisibility(View.VISIBLE);
				holder.downloadState.setImageResource(R.drawable.ic_store_add);
				holder.progressView.setVisibility(ProgressPieView.GONE);
				
				// Mode overrides the icon set just above: 0 switches to the finish icon, and other
				// modes keep the add icon.
				if(mode == 0){
					holder.downloadState.setImageResource(R.drawable.ic_store_finish);
				}else{
					holder.downloadState.setImageResource(R.drawable.ic_store_add);
				}
		
				break;
			
			
			case 3:
				holder.state = 3;
				holder.downloadState.setVisibility(View.VISIBLE);
				holder.downloadState.setImageResource(R.drawable.ic_store_add);

				holder.downloadButton.setVisibility(Button.GONE);
				holder.progressView.setVisibility(ProgressPieView.GONE);
				if(mode == 0){
					holder.downloadState.setImageResource(R.drawable.ic_store_finish);
				}else{
					holder.downloadState.setImageResource(R.drawable.ic_store_add);
				}
				
				break;
				
			// State 4 looks like state 0, but onClick looks up the stored version code before
			// downloading.
			case 4:
				holder.state = 4;
				holder.progressView.setVisibility(ProgressPieView.GONE);
				holder.downloadState.setVisibility(View.VISIBLE);
				holder.downloadState.setImageResource(R.drawable.ic_store_download);
				holder.downloadButton.setVisibility(Button.VISIBLE);
				break;
			case 5:
				
				holder.downloadState.setVisibility(View.VISIBLE);
				holder.downloadState.setImageResource(R.drawable.ic_store_pause);
				holder.downloadButton.setVisibility(Button.VISIBLE);
				holder.state = 5;
				holder.progressView.setVisibility(View.GONE);

				break;
			// Any other code is shown like state 3 and stored as 3.
			default:
				holder.progressView.setVisibility(ProgressPieView.GONE);
				holder.state = 3;
				holder.downloadButton.setVisibility(Button.GONE);
				holder.downloadState.setVisibility(View.VISIBLE);
				holder.downloadState.setImageResource(R.drawable.ic_store_add);

				if(mode == 0){
					holder.downloadState.setImageResource(R.drawable.ic_store_finish);
				}else{
					holder.downloadState.setImageResource(R.drawable.ic_store_add);
				}
				
				break;
			
			}

			// The material and position are bound last so that the click handlers and
			// downloadHandler act on this bind's material.
			holder.material = material;
			holder.position = position;

			// The button's tag is the holder itself, which onClick casts back. The other views get
			// string tags built from the material id, for example 'process42' for the progress pie
			// of material 42.
			holder.downloadButton.setTag(holder);
			holder.downloadState.setTag("play" + material.getId());
			holder.newTag.setTag("new_material" + material.getId());
			holder.progressView.setTag("process" + material.getId());

			holder.soundIcon.setTag("sound_icon" + material.getId());
			holder.soundPlayIcon.setTag("sound_play_icon" + material.getId());
			
			// Re-stores the holder as the row view's tag, which the row tap listener below reads.
			view.setTag(holder);
		}

		// Set on every bind so the closure's material matches this row; it replaces the listener
		// set at inflation.
		holder.downloadState.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mode != 0) {

					// The icon stays disabled while the stop intent is sent and the callback runs,
					// so repeated taps during that call are ignored.
					v.setEnabled(false);

					// Stops the music service before reporting the chosen material to
					// itemListener.
					Intent intent = new Intent();
					intent.setClass(context, PlayService.class);
					intent.setAction("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_STOP_SERVICE");
					context.startService(intent);

					if (itemListener != null)
					itemListener.onItemAction(MaterialAudioAdapter2.this, material);
					v.setEnabled(true);
				}
			}
		});

		// Captured so that the row tap clears the badge of this bind's newTag view.
		final ImageView newTagView = holder.newTag;
		
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				ViewHolder holder = (ViewHolder) clickedView.getTag();
				MobclickAgent.onEvent(context, "CLICK_AUDIO_PLAY");
				Intent intent = new Intent();
				intent.setClass(context, PlayService.class);
				MusicInfoBean infoBean;
				// A state 3 row sends its local audio path with flag false; any other state sends
				// the material picture value with flag true.
				if (holder.state == 3) {
					infoBean = new MusicInfoBean(material.getId(), false, material.getAudioPath(), 0, 0, 0);
				} else {
					infoBean = new MusicInfoBean(material.getId(), true, material.getMaterial_pic(), 0, 0, 0);
				}
				intent.putExtra("musicInfoBean", infoBean);
				intent.setAction("com.bellalio.videoeditor.videomaker.videoshow.ACTION_MEDIA_MUSIC_PLAY");
				
				context.startService(intent);
				
				// The cast requires an AnimationDrawable and throws otherwise. Each tap toggles
				// between the static and animated icons without checking what the service did.
				AnimationDrawable ad = (AnimationDrawable) holder.soundPlayIcon.getDrawable();
				if (holder.soundIcon.getVisibility() == View.VISIBLE) {
					holder.soundIcon.setVisibility(View.GONE);
					holder.soundPlayIcon.setVisibility(View.VISIBLE);
					ad.start();
				} else {
					holder.soundIcon.setVisibility(View.VISIBLE);
					holder.soundPlayIcon.setVisibility(View.GONE);
					ad.stop();
				}
				
				// 删除new标签
				if (newTagView.getVisibility() == View.VISIBLE) {
					// The badge view also shows the pro badge, so a visible pro badge is hidden
					// and marked read here too. The flag on the in-memory material is reset so
					// later binds show no new badge.
					newTagView.setVisibility(View.GONE);
					eventListener.markMaterialRead(material);
					material.setIs_new(0);
				}
			}
		});

		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the download button is handled; its tag holds the row's ViewHolder.
		switch (v.getId()) {
		case R.id.btn_download_material_item:
			clickedHolder = (ViewHolder) v.getTag();

			// 用户没有解锁，且为pro素材
			if ((!(AppSettings.isMaterialUnlocked(context))) && (clickedHolder.material.getIs_pro() == 1) && (!VideoEditorApplication.isProVersion()) && (clickedHolder.state == 0 || clickedHolder.state == 4)) {

				// Reached for pro materials in state 0 or 4 when materials are not unlocked and
				// the app is not the pro version. The click then opens MaterialPlayOrAdActivity or
				// a pro tip dialog instead of downloading.
				MobclickAgent.onEvent(context, "DOWNLOAD_THEME_CLICK_BUY_PRO");

				if (VideoEditorApplication.shouldOpenMaterialPlayOrAd()) {
					MobclickAgent.onEvent(context, "SUB_PAGE_MATERIAL_CLICK", "SOUND");
					Intent intent = new Intent(context, MaterialPlayOrAdActivity.class);
					context.startActivity(intent);
				} else {
					dialog = DialogUtils.showProTipDialog(context, 1, clickedHolder.material.getMaterial_type());
					dialog.show();
				}
				return;
			}
			//用户解锁了，下载pro素材，需要统计下来
			if (AppSettings.isMaterialUnlocked(context)) {
				// Downloads of pro material by unlocked users are counted, then fall through to
				// the download branches.
				if (clickedHolder.material.getIs_pro() == 1 && !VideoEditorApplication.isProVersion() ) {
					MobclickAgent.onEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
				}
			}


			// Download clicks clear the badge the same way row taps do.
			if (clickedHolder.newTag.getVisibility() == View.VISIBLE) {
				clickedHolder.newTag.setVisibility(View.GONE);
				eventListener.markMaterialRead(clickedHolder.material);
				clickedHolder.material.setIs_new(0);
			}

			// The shared task list is created on demand so the lookups below never read a null
			// table.
			if (VideoEditorApplication.getInstance().taskList == null) {
				VideoEditorApplication.getInstance().taskList = new Hashtable<String, SiteInfoBean>();
			}
			if (VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId() + "") != null) {
				LogUtil2.logError(TAG, "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state" +
						VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId() + "").state);
			}

			// 如果是前面下载中途失败的，点下载相当于继续下载
			if (( VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId() + "") != null ) && (VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId() + "").state == 6) && (clickedHolder.state != 3)) {

				// A task left in state 6 is resumed from its stored SiteInfoBean for any row state
				// except 3, before the holder.state branches are checked.
				LogUtil2.logError(TAG, "holder1.item.getId()" + clickedHolder.material.getId());
				LogUtil2.logError(TAG, "holder1.state" + clickedHolder.state);
				LogUtil2.logError(TAG, "state == 6");
				// Without a network the click only shows a toast and returns.
				if (NetworkUtil.isNetworkAvailable(context)) {
					SiteInfoBean mSiteInfoBean = VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId() + "");
					// Marks the material as downloading in the shared map before queueing, so
					// rebinding shows the progress pie.
					VideoEditorApplication.getInstance().getMaterialStateMap().put(mSiteInfoBean.materialID, 1);
					MaterialDownloader.addDownloadTask(mSiteInfoBean, this.context);

					clickedHolder.state = 1;
					clickedHolder.downloadState.setVisibility(View.GONE);
					clickedHolder.progressView.setVisibility(ProgressPieView.VISIBLE);
					clickedHolder.progressView.setProgress(mSiteInfoBean.getProgressText());

				} else {
					TimedToast.showResourceAt(R.string.network_connect_error, -1, 0);
					return;
				}

			} else if (clickedHolder.state == 0) {

				if (NetworkUtil.isNetworkAvailable(context)) {
					final ViewHolder holder = clickedHolder;
					// The worker thread only posts to downloadHandler, which then calls
					// downloadMaterial on the handler's thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Message msg = Message.obtain();
								msg.what = 1;
								Bundle data = new Bundle();
								// State 0 sends 0 as the old version code.
								int verCode = 0;
								data.putInt("oldVerCode", verCode);
								msg.obj = holder;
								msg.setData(data);
								downloadHandler.sendMessage(msg);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

				} else {

					TimedToast.showResourceAt(R.string.network_bad, -1,
							Toast.LENGTH_SHORT);
				}

			} else if (clickedHolder.state == 4) {

				if (NetworkUtil.isNetworkAvailable(context)) {
					
					LogUtil2.logError(TAG, "holder1.item.getId()" + clickedHolder.material.getId());

					// State 4 sends the materialVerCode of the download manager's stored
					// SiteInfoBean as the old version; a missing record sends 0.
					SiteInfoBean mSiteInfoBean = VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfo(clickedHolder.material.getId());
					
					final int verCode = (mSiteInfoBean != null) ? mSiteInfoBean.materialVerCode : 0;
					final ViewHolder holder = clickedHolder;
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Message msg = Message.obtain();
								msg.what = 1;
								Bundle data = new Bundle();
								int oldVerCode = verCode;
								data.putInt("oldVerCode", oldVerCode);
								msg.obj = holder;
								msg.setData(data);
								downloadHandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

				} else {

					TimedToast.showResourceAt(R.string.network_bad, -1, Toast.LENGTH_SHORT);
				}
			} else if (clickedHolder.state == 1) {
				// 设置下载暂停
				LogUtil2.logError(TAG, "设置holder1.state = 5");
				LogUtil2.logError(TAG, "holder1.item.getId()" + clickedHolder.material.getId());

				// Tapping while downloading switches the row to paused at once. The task bean then
				// goes to the download manager, and 5 is recorded in the shared map so rebinding
				// shows the pause icon.
				clickedHolder.state = 5;
				clickedHolder.progressView.setVisibility(View.GONE);
				clickedHolder.downloadState.setVisibility(View.VISIBLE);
				clickedHolder.downloadState.setImageResource(R.drawable.ic_store_pause);

				SiteInfoBean mSiteInfoBean = VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId() + "");
				LogUtil2.logError(TAG, "siteInfoBean" + mSiteInfoBean);
				if (mSiteInfoBean != null) {
					LogUtil2.logError(TAG, "siteInfoBean.materialID " + mSiteInfoBean.materialID);
					LogUtil2.logError(TAG, "siteInfoBean.state " + mSiteInfoBean.state);
				}

				VideoEditorApplication.getInstance().getDownloadManager().startDownload(mSiteInfoBean);
				VideoEditorApplication.getInstance().getMaterialStateMap().put(clickedHolder.material.getId() + "", 5);

				// 设置下载暂停且状态为暂停
			} else if (clickedHolder.state == 5) {

				if (NetworkUtil.isNetworkAvailable(context)) {

					// Resuming from pause needs the task bean in taskList; without one the tap
					// changes nothing.
					if (VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId() + "") != null) {

						clickedHolder.state = 1;
						SiteInfoBean mSiteInfoBean = VideoEditorApplication.getInstance().taskList.get(clickedHolder.material.getId() + "");

						clickedHolder.downloadState.setVisibility(View.GONE);
						clickedHolder.progressView.setVisibility(ProgressPieView.VISIBLE);
						clickedHolder.progressView.setProgress(mSiteInfoBean.getProgressText());

						VideoEditorApplication.getInstance().getMaterialStateMap().put(clickedHolder.material.getId() + "", 1);
						MaterialDownloader.addDownloadTask(mSiteInfoBean, this.context);

					}
				} else {
					TimedToast.showResourceAt(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
				}
			}
			//下载完成
			else if (clickedHolder.state == 2) {
				// A finished item only logs an event, and state 3 taps do nothing.
				clickedHolder.state = 2;
				MobclickAgent.onEvent(context, "DOWNLOAD_AUDIO_SUCCESS");

			} 
			//已经使用了，再点击下载
			else if (clickedHolder.state == 3) {

			}

			break;

		default:
			break;
		}

	}

	private boolean downloadMaterial(Material item, String name, int oldState,
			int verCode) {
		// Builds the request from the old and new version codes. For example, id 42 with verCode 4
		// and ver_code 5 gives downloadUrl + 'osType=1&materialId=42&verCode=4&newVerCode=5'.
		String reqUrl = downloadUrl + "osType=1&materialId=" + item.getId() + "&verCode=" + verCode + "&newVerCode=" + item.getVer_code();

		// Audio files are downloaded into FileManager's audio directory.
		String materialCacheDir = FileManager.getAudioDir();

		String id = item.getId() + "";
		String materialName = item.getMaterial_name();
		String materialIcon = item.getMaterial_icon();
		int mMaterialId = item.getId();
		int mMaterialType = item.getMaterial_type();
		int mMaterialVerCode = item.getVer_code();
		int fileSize = item.getFile_size();
		double price = item.getPrice();
		String murl = item.getMaterial_paper();
		String description = item.getMaterial_detail();
		String pubTime = item.getPub_time();
		int isNew = item.getIs_new();
		String materialThumb = item.getMaterial_pic();
		int materialSort = item.getMaterial_sort();
		// The material's item list travels with the task as a Gson JSON string; only a non-blank
		// result is queued.
		String itemList = new Gson().toJson(item.getItemlist());
		
		LogUtil2.logInfo(TAG, "itemList为" + itemList);
		if (itemList != null && itemList.trim().length() > 0) {

			// The task bean carries the old state. A state 4 click tags the task 'supdate', and
			// any other click tags it with an empty string.
			SiteInfoBean bean = new SiteInfoBean(0, "", reqUrl, materialCacheDir,
					id, 0, materialName, materialIcon,
					mMaterialId + "", item.getMusic_id(),
					mMaterialType, verCode,
					mMaterialVerCode,
					price, murl, "",
					description, pubTime, isNew, materialThumb,
					materialSort, itemList, fileSize, oldState,
					"", "", 1, null, null, null, oldState == 4 ? "supdate" : "");
			String[] result = MaterialDownloader.addDownloadTask(bean, this.context);
			
			// A result[1] equal to '0' counts as a queued task. Any other value, or null, returns
			// false, and the caller leaves the row unchanged.
			if (result[1] != null && result[1].equals("0")) {
				return true;
			} else {
				return false;
			}

		} else {
			// A blank item list shows the retry toast and returns false without queueing.
			TimedToast.showResourceAt(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
		}

		return false;
	}
	
	// Receive item action listener.
	public static interface ItemActionListener {
		/**
		 * Called with the adapter and the material when the state icon is tapped in a non-zero
		 * mode.
		 */
		public void onItemAction(MaterialAudioAdapter2 adapter, Material material);
	}
	
	/**
	 * Tries FaceBookNativeAdForMaterialList, BaiduAdMaterialList and BatMobiAdMaterialList in that
	 * order and uses the first that reports loaded. If that source returns no ad, the slot is
	 * hidden rather than falling through to the next source.
	 */
	public void showAd(View adItem, ImageView adCover, TextView adName, TextView adPaper, LinearLayout adChoices) {
		
		adItem.setVisibility(View.VISIBLE);
		if (FaceBookNativeAdForMaterialList.getInstace().isLoaded()) {
			if (facebookAd == null)
				facebookAd = FaceBookNativeAdForMaterialList.getInstace().getNextNativeAd();

			if (facebookAd != null) {
				MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_FACEBOOK_SHOW", "\u5e7f\u544a\u663e\u793a\u4f4d\u7f6e\u4e3a\uff1asounds");
				adName.setText(AdUtil.showAdNametitle(context, facebookAd.getAdTitle(), "facebook", FaceBookNativeAdForMaterialList.getInstace().mPalcementId));
				
				// The Facebook SDK loads this cover image, while the other sources use the
				// application's image loader with memory and disk caching.
				NativeAd.downloadAndDisplayImage(facebookAd.getAdCoverImage(), adCover);
				adPaper.setText(facebookAd.getAdBody());
				adChoices.setVisibility(View.VISIBLE);
				adChoices.removeAllViews();
				// Removing old children first keeps a single AdChoicesView when a recycled row
				// shows the ad again.
				adChoices.addView(new AdChoicesView(context, facebookAd, true));

				// Both the AdChoices container and the whole ad item are registered as clickable
				// areas of the ad.
				List<View> clickableViews = new ArrayList<View>();
				clickableViews.add(adChoices);
				clickableViews.add(adItem);

				facebookAd.registerViewForInteraction(adItem, clickableViews);

			} else {
				adItem.setVisibility(View.GONE);
			}

		} else if (BaiduAdMaterialList.getInstance().isLoaded()) {
			if (baiduAd == null)
				baiduAd = BaiduAdMaterialList.getInstance().getNativeAd();

			if (baiduAd != null) {
				baiduAd.c();
				MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_BAIDU_SHOW", "\u5e7f\u544a\u663e\u793a\u4f4d\u7f6e\u4e3a\uff1asounds");
				// RGB_565 uses half the bitmap memory of ARGB_8888, and EXIF orientation is
				// honoured when decoding.
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
						.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true).build();
				VideoEditorApplication.getInstance().displayImage(baiduAd.g(), adCover, options);
				adName.setText(AdUtil.showAdNametitle(context, baiduAd.e(), "baidu", "" + BaiduAdMaterialList.getInstance().mBaiduID));
				adPaper.setText(baiduAd.f());
				baiduAd.a(adItem);
			} else {
				adItem.setVisibility(View.GONE);
			}

		} else if (BatMobiAdMaterialList.getInstance().isLoaded()) {
			if (batMobiAd == null)
				batMobiAd = BatMobiAdMaterialList.getInstance().getNextNativeAd();

			if (batMobiAd != null) {
				MobclickAgent.onEvent(context, "ADS_MATERIAL_LIST_BATMOBI_SHOW", "\u5e7f\u544a\u663e\u793a\u4f4d\u7f6e\u4e3a\uff1asounds");
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
						.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true).build();
				VideoEditorApplication.getInstance().displayImage(batMobiAd.getIcon(), adCover, options);
				adName.setText(AdUtil.showAdNametitle(context, batMobiAd.getName(), "BM", "" + BatMobiAdMaterialList.getInstance().mBatMobiID));
				adPaper.setText(batMobiAd.getDescription());
				// Registration goes through the list's shared native-ad object, which is given the
				// cached ad.
				BatMobiAdMaterialList.getInstance().mBatNativeAd.registerView(adItem, batMobiAd);
			} else {
				adItem.setVisibility(View.GONE);
			}

		} else {
			// With no source loaded the ad slot is hidden; since getView already hid the material
			// part, the row shows neither.
			adItem.setVisibility(View.GONE);
		}
	}

}
