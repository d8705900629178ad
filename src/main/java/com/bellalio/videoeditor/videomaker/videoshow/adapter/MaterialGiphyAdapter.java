/*
 * Backs a grid of Giphy results held in a GiphyResult, showing each GIF's still thumbnail and a
 * download control whose look is derived from the siteInfos table and the application's material
 * state map. The adapter is its own click listener: a download-button click stores the cell's
 * holder in selectedHolder and runs handleDownloadClick, which uses the holder's state to queue,
 * pause or resume work through MaterialDownloader and the application's download manager. A first
 * download is not queued directly; a background thread posts the clicked holder to
 * downloadHandler, which calls checkDownloadable and switches the cell to a progress pie only when
 * queuing succeeds. In mode 1, a click on the state icon returns the GIF's local path as the
 * activity result and finishes the activity.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.GiphyList;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.GiphyResult;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.listener.MaterialDao;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.MaterialDownloader;
import com.bellalio.videoeditor.videomaker.videoshow.tool.DimensionUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.SuperHeaderGridview;
import com.bellalio.videoeditor.videomaker.videoshow.view.ProgressPieView;

import java.util.Hashtable;

public class MaterialGiphyAdapter extends BaseAdapter
		implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private GiphyResult giphyResult; // 列表数据
	private SuperHeaderGridview gridView;
	/**
	 * Download records keyed by material id string; setData replaces the whole table only when it
	 * is given a non-null one.
	 */
	private Hashtable<String, SiteInfoBean> siteInfos = new Hashtable<String, SiteInfoBean>();
	private DisplayImageOptions imageOptions;
	/**
	 * Set by onClick before handleDownloadClick runs and read throughout it; a later click
	 * overwrites it.
	 */
	private GiphyViewHolder selectedHolder;
	private Boolean fromPush = false;
	/**
	 * Mode 1 also changes the finished icon to the add icon and lets a state-icon click return the
	 * GIF path.
	 */
	private int mode = 0; // 0-商店模式,1-预览模式
	private final MaterialDao materialStore;

	/**
	 * The inflater falls back from the one passed in, to one from the context, to one from the
	 * application instance.
	 */
	public MaterialGiphyAdapter(LayoutInflater inflater, Context context, int mode,
								SuperHeaderGridview gridView, Boolean fromPush, MaterialDao materialStore) {
		this.context = context;
		this.mode = mode;
		this.gridView = gridView;

		if (inflater != null) {
			this.inflater = inflater;
		} else {
			if (context != null) {
				this.inflater = LayoutInflater.from(context);
			} else {
				this.inflater = LayoutInflater
						.from(VideoEditorApplication.getInstance());
			}
		}

		imageOptions =
				ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg,
						true, true, true);

		this.fromPush = fromPush;
		this.materialStore = materialStore;
	}

	/**
	 * A null or empty result is ignored, so the grid keeps its previous contents; with isNotify
	 * false the caller must refresh the grid itself.
	 */
	public void setData(GiphyResult data,
			Hashtable<String, SiteInfoBean> sitesInfo, boolean isNotify) {
		if (data != null && data.getData().size() > 0) {

			giphyResult = data;
			if (sitesInfo != null) {
				siteInfos = sitesInfo;
			}
			if (isNotify) {
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {
		// No data yet means an empty grid.
		return giphyResult != null ? giphyResult.getData().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Only called for positions below getCount, which is 0 until setData has stored a result.
		return giphyResult.getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GiphyList item = (GiphyList) getItem(position);
		GiphyViewHolder holder;

		if (convertView == null) {
			holder = new GiphyViewHolder();

			convertView =
					inflater.inflate(R.layout.material_giphy_listview_item,
							parent, false);
			holder.stickerLayout =
					(LinearLayout) convertView
							.findViewById(R.id.ll_material_theme_fx_sticker_item);
			holder.itemLayout =
					(RelativeLayout) convertView
							.findViewById(R.id.rl_material_material_item);
			holder.coverView =
					(ImageView) convertView
							.findViewById(R.id.iv_cover_material_item);
            holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
            // Both clickable views use this adapter as their listener; onClick tells them apart by
            // view id.
            holder.downloadButton.setOnClickListener(this);
			holder.stateView =
					(ImageView) convertView
							.findViewById(R.id.iv_download_state_material_item);
			holder.stateView.setOnClickListener(this);
			holder.progressView =
					(ProgressPieView) convertView
							.findViewById(R.id.progressPieView_material_item);
			holder.progressView.setShowImage(false);

			// Same square sizing as the history grid: three columns from the screen width minus 30
			// dp, for example (1080 - 90) / 3 = 330 px.
			int width =
					(VideoEditorApplication.getScreenWidth(context, true) - DimensionUtils
							.dpToPx(context, 30)) / 3;
			int height = width;
			AbsListView.LayoutParams param =
					new AbsListView.LayoutParams(width, height);
			holder.stickerLayout.setLayoutParams(param);

			convertView.setTag(holder);
		} else {
			holder = (GiphyViewHolder) convertView.getTag();
		}

		// With a null item the recycled view is returned with whatever it last showed.
		if (item != null) {
			LogUtil2.logDebug("MaterialGiphyAdapter", item.getImages().getFixed_height_still().getUrl());
			VideoEditorApplication.getInstance().displayImage(
					item.getImages().getFixed_height_still().getUrl(),
					holder.coverView, imageOptions);
			// Reset on every bind so a recycled holder never keeps the previous cell's state.
			holder.state = 0;

			// Status comes from siteInfos first, and the state map only overrides a 0: no record
			// but a map entry gives 7, while a record with state 3 plus a map entry stays 3.
			int status = 0;
			if (siteInfos.get("" + item.getId()) != null) {
				status = siteInfos.get(item.getId()).state;
			}
			if (VideoEditorApplication.getInstance().getMaterialStateMap()
					.get("" + item.getId()) != null) {
				LogUtil2.logDebug("MaterialGiphyAdapter", "getMaterialMap==" + status + "==" + position);
				if (status == 0) {
					status = 7;
				}
				LogUtil2.logDebug("MaterialGiphyAdapter", "getMaterialMap" + status);
			}
			switch (status) {
			case 0:
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.stateView.setVisibility(View.VISIBLE);
				holder.stateView
						.setImageResource(R.drawable.ic_store_download);
				holder.progressView.setVisibility(View.GONE);
				holder.state = 0;
				break;
			case 1:
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.stateView.setVisibility(View.VISIBLE);
				holder.progressView.setVisibility(View.GONE);
				holder.stateView
						.setImageResource(R.drawable.ic_store_pause);
				holder.state = 1;
				break;
			// A finished cell hides the download button, so only the state icon stays clickable.
			case 3:
				holder.state = 3;
				holder.stateView.setVisibility(View.VISIBLE);
				if (mode == 0) {
					holder.stateView
							.setImageResource(R.drawable.ic_store_finish);
				} else {
					holder.stateView
							.setImageResource(R.drawable.ic_store_add);
				}

				holder.downloadButton.setVisibility(View.GONE);
				holder.progressView.setVisibility(View.GONE);

				break;
			// Shows the progress pie but leaves holder.state at 0, so a download click on this
			// cell takes the state-0 path unless its task-list entry has state 6.
			case 7:
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.stateView.setVisibility(View.GONE);
				holder.progressView.setVisibility(View.VISIBLE);
				LogUtil2.logDebug("MaterialGiphyAdapter", "777==" + position);
				break;

			// Any other status, such as 2, 4, 5 or 6, is drawn like a not-yet-downloaded cell with
			// state 0.
			default:
				LogUtil2.logDebug("MaterialGiphyAdapter", "default==" + position);
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.stateView.setVisibility(View.VISIBLE);
				holder.stateView
						.setImageResource(R.drawable.ic_store_download);
				holder.progressView.setVisibility(View.GONE);
				holder.state = 0;
				break;
			}

			// The holder carries the item and position so click handlers can recover them from the
			// view tag.
			holder.item = item;
			holder.position = position;

			holder.coverView.setTag(holder);
			holder.downloadButton.setTag(holder);
			holder.stateView.setTag(holder);
			// The progress view is tagged with a string built from the id, for example
			// "process123", rather than with the holder.
			holder.progressView.setTag("process" + item.getId());
		}

		return convertView;
	}

	/**
	 * Per-cell views plus the bound item and a state value that handleDownloadClick branches on:
	 * 0, 1, 2, 3, 4 or 5.
	 */
	public class GiphyViewHolder {
		public ImageView coverView; // 封面
        public Button downloadButton; // 下载按钮
		public ImageView stateView; // 下载状态
		public ProgressPieView progressView;
		public GiphyList item;
		public int position;
		public int state = 0;
		private LinearLayout stickerLayout;
		private RelativeLayout itemLayout;
	}

	/**
	 * A Handler built without a Looper binds to the looper of the thread that constructs the
	 * adapter, so handleMessage touches views on that thread.
	 */
	private Handler downloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				LogUtil2.logInfo("MaterialGiphyAdapter", "msg.getData().getIntoldVerCode"
						+ msg.getData().getInt("oldVerCode", 0));
				// The holder travels in the message, so it is the one clicked when it was sent,
				// not whichever holder was clicked last.
				final GiphyViewHolder selectedHolder = (GiphyViewHolder) msg.obj;
				LogUtil2.logInfo("MaterialGiphyAdapter", "holder1.state" + selectedHolder.state);
				// The cell switches to a progress pie at 0 only when checkDownloadable reports
				// that the task was queued; otherwise it is left unchanged.
				if (checkDownloadable(selectedHolder.item)) {
					if (fromPush) {
						MobclickAgent.onEvent(context,
								"MATERIAL_DOWNLOAD_FROM_PUSH_MESSAGE");
					}
					selectedHolder.state = 1;
					selectedHolder.stateView.setVisibility(View.GONE);
					selectedHolder.progressView.setVisibility(View.VISIBLE);
					selectedHolder.progressView.setProgress(0);
				}
				break;

			default:
				break;
			}

		}

	};

    /**
     * Both cases store the clicked cell's holder first, since the handlers below read
     * selectedHolder rather than the view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_material_item:
                selectedHolder = (GiphyViewHolder) v.getTag();
                handleDownloadClick();
                break;
            case R.id.iv_download_state_material_item:
                selectedHolder = (GiphyViewHolder) v.getTag();
                // RESULT_OK is -1; the returned path is giphy dir + id + ".gif". In mode 0 a
                // state-icon click only updates selectedHolder.
                if (mode == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("gif_path",
                            FileManager
                                    .getGiphyDir()
                                    + selectedHolder.item.getId()
                                    + ".gif");
                    ((Activity) context).setResult(-1,
                            intent);
                    ((Activity) context).finish();
                }
                break;
        }
    }

    /**
     * Chooses an action from the task list and the clicked holder's state; each network-dependent
     * path shows a toast instead when no network is available.
     */
    private void handleDownloadClick(){
        if (VideoEditorApplication.getInstance().taskList
                .get("" + selectedHolder.item.getId()) != null) {
            LogUtil2.logInfo("MaterialGiphyAdapter",
                    "VideoEditorApplication.getInstance().getTaskList().get(holder1.item.getId()).state"
                            + VideoEditorApplication
                            .getInstance().taskList.get("" + selectedHolder.item.getId()).state);
        }
        // An existing task with state 6 on a cell that is not finished is queued again, marked 1
        // in the state map, and its progress pie resumes from getProgressText.
        if (VideoEditorApplication.getInstance().taskList
                .get("" + selectedHolder.item.getId()) != null
                && VideoEditorApplication.getInstance()
                .taskList.get("" + selectedHolder.item.getId()).state == 6
                && selectedHolder.state != 3) {
            LogUtil2.logInfo("MaterialGiphyAdapter", "holder1.item.getId()" + selectedHolder.item.getId());
            LogUtil2.logInfo("MaterialGiphyAdapter", "holder1.state" + selectedHolder.state);
            LogUtil2.logInfo("MaterialGiphyAdapter", "state == 6");
            if (NetworkUtil
                    .isNetworkAvailable(context)) {
                SiteInfoBean taskSiteInfoBean =
                        VideoEditorApplication.getInstance().taskList
                                .get("" + selectedHolder.item.getId());
                VideoEditorApplication.getInstance().getMaterialStateMap()
                        .put(taskSiteInfoBean.materialGiphyId, 1);
                MaterialDownloader
                        .addDownloadTask(taskSiteInfoBean, context);
                selectedHolder.state = 1;
                selectedHolder.stateView.setVisibility(View.GONE);
                selectedHolder.progressView.setVisibility(View.VISIBLE);
                selectedHolder.progressView.setProgress(taskSiteInfoBean
                        .getProgressText());

            } else {
                TimedToast.showResourceAt(
                        R.string.network_connect_error, -1, 0);
            }
        } else {
            // For a fresh download the thread only builds and sends a message; the task itself is
            // queued later by downloadHandler through checkDownloadable.
            if (selectedHolder.state == 0) {
                // 没有安装,直接下载
                if (NetworkUtil
                        .isNetworkAvailable(context)) {

                    final GiphyViewHolder clicked = selectedHolder;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                // A first download sends 0; the handler only logs this value.
                                bundle.putInt("oldVerCode", 0);
                                msg.obj = clicked;
                                msg.setData(bundle);
                                downloadHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    TimedToast.showResourceAt(R.string.network_bad,
                            -1, 0);
                }
            } else if (selectedHolder.state == 4) {
                if (NetworkUtil
                        .isNetworkAvailable(context)) {
                    LogUtil2.logInfo("MaterialGiphyAdapter", "holder1.item.getId()" + selectedHolder.item.getId());
                    final int oldVerCode;
                    SiteInfoBean siteInfoBean =
                            VideoEditorApplication.getInstance().getDownloadManager().store
                                    .getSiteInfo(selectedHolder.item.getId());
                    if (siteInfoBean != null) {
                        oldVerCode = siteInfoBean.materialVerCode;
                    } else {
                        oldVerCode = 0;
                    }
                    final GiphyViewHolder clicked = selectedHolder;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putInt("oldVerCode", oldVerCode);
                                msg.obj = clicked;
                                msg.setData(bundle);
                                downloadHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    TimedToast.showResourceAt(R.string.network_bad,
                            -1, 0);
                }

            } else if (selectedHolder.state == 1) {// 在下载阶段
                // A click while state is 1 moves the cell to state 5, shows the pause icon, hands
                // the task-list record to the download manager's startDownload and records 5 in
                // the state map.
                LogUtil2.logInfo("MaterialGiphyAdapter", "设置holder1.state = 5");
                LogUtil2.logInfo("MaterialGiphyAdapter", "holder1.item.getId()" + selectedHolder.item.getId());
                // 下载中点击,暂停下载
                selectedHolder.state = 5;
                selectedHolder.progressView.setVisibility(View.GONE);
                selectedHolder.stateView.setVisibility(View.VISIBLE);
                selectedHolder.stateView
                        .setImageResource(R.drawable.ic_store_pause);
                SiteInfoBean siteInfoBean =
                        VideoEditorApplication.getInstance().taskList
                                .get(""
                                        + selectedHolder.item.getId());
                if (siteInfoBean != null) {
                    LogUtil2.logInfo("MaterialGiphyAdapter", "siteInfoBean.materialGiphyId " + siteInfoBean.materialGiphyId);
                    LogUtil2.logInfo("MaterialGiphyAdapter", "siteInfoBean.state " + siteInfoBean.state);
                }
                VideoEditorApplication.getInstance().getDownloadManager().startDownload(siteInfoBean);
                VideoEditorApplication.getInstance().getMaterialStateMap()
                        .put(selectedHolder.item.getId(),
                                5);

            } else if (selectedHolder.state == 5) {
                // Resuming needs a task-list entry; without one the click changes nothing.
                if (NetworkUtil
                        .isNetworkAvailable(context)) {
                    if (VideoEditorApplication.getInstance()
                            .taskList.get("" + selectedHolder.item.getId()) != null) {
                        // 点击恢复下载
                        selectedHolder.state = 1;
                        SiteInfoBean siteInfoBean =
                                VideoEditorApplication
                                        .getInstance().taskList
                                        .get(""
                                                + selectedHolder.item.getId());
                        selectedHolder.stateView.setVisibility(View.GONE);
                        selectedHolder.progressView.setVisibility(View.VISIBLE);
                        selectedHolder.progressView.setProgress(siteInfoBean
                                .getProgressText());
                        // 开始下载
                        VideoEditorApplication.getInstance().getMaterialStateMap()
                                .put(
                                        "" + selectedHolder.item.getId(),
                                        1);
                        // The state map is set to 1 before queuing, so a rebind while the task
                        // runs draws the cell as in progress.
                        MaterialDownloader.addDownloadTask(siteInfoBean, context);
                    }
                } else {
                    TimedToast.showResourceAt(
                            R.string.network_connect_error, -1, 0);
                }
            } else if (selectedHolder.state == 2) {
                // States 2 and 3 leave the cell unchanged.
                selectedHolder.state = 2;
            } else if (selectedHolder.state == 3) {
            }
        }
    }

	/**
	 * Deletes any stored record for this id whose getMusicPath() is empty, builds a new download
	 * record for the GIF and queues it, returning true only when the queue reports "0" in the
	 * second result slot.
	 */
	private boolean checkDownloadable(GiphyList item) {
		if (!TextUtils.isEmpty(item.getId())) {
			SiteInfoBean siteInfoBean =
					VideoEditorApplication.getInstance().getDownloadManager().store
							.getSiteInfo(item.getId());
			if (siteInfoBean != null) {
				if (TextUtils.isEmpty(siteInfoBean.getMusicPath())) {
					VideoEditorApplication.getInstance().getDownloadManager().store
							.deleteSiteInfo(item.getId());
				}
			}
		}

		// The downsized rendition is downloaded into the giphy directory, while the fixed-height
		// still serves as the thumbnail.
		String url = item.getImages().getDownsized().getUrl();
		String savePath = FileManager.getGiphyDir();
		String clickThumb = "" + item
				.getId();
		String nClickThumb = item.getImages().getFixed_height_still().getUrl();
		String id = item.getId();
		String mid = item.getId();
		// The size string is parsed as an int below, so "245760" becomes 245760.
		String size = item.getImages().getDownsized().getSize();

		// The id fills several positional slots of the constructor.
		SiteInfoBean siteInfoBean = new SiteInfoBean(1, id, url, savePath,
				mid, 0, id, nClickThumb, id, 0, 12, 0, 0,
				0.0, "", "", "", "", 0, "", 0, "", Integer.parseInt(size),
				0, "", "", 0, null, null, null, "");
		String[] result = MaterialDownloader.addDownloadTask(siteInfoBean, context);
		// The null check on the element comes first, so only a non-null "0" counts as success.
		if (result[1] != null && result[1].equals("0")) {
			return true;
		} else {
			return false;
		}
	}

}
