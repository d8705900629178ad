/*
 * Shows a grid of downloadable materials fetched page by page from the server, and keeps each
 * item's download state current. Loading starts only once the view exists and the fragment is
 * visible; requestMaterials sends a ThemeRequestParam through VSCommunityRequest with this
 * fragment as the callback. VideoShowActionApiCallBake stores the raw JSON in responseJson and the
 * next cursor in startId, then posts message 10 (refresh) or 11 (append), chosen by requestType,
 * to messageHandler. messageHandler parses the JSON with Gson and feeds the adapter. Download
 * progress, failure and completion callbacks are also turned into messages (5, 3, 4) so grid views
 * are changed only on the handler's thread.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSApiInterFace;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSCommunityRequest;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.BaseFragment;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialListAdapter2;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreListAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.bean.ThemeRequestParam;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MaterialResult;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.listener.MaterialDao;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.DownloadListener2;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.ServiceUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.OnLoadMoreListener;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.SuperHeaderGridview;
import com.bellalio.videoeditor.videomaker.videoshow.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取素材界面
 */
@SuppressLint("ValidFragment")
public class MaterialThemeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener, AdapterView.OnItemClickListener, VSApiInterFace, DownloadListener2, OnLoadMoreListener {

	/**
	 * Both flags must be true before loadIfVisible requests anything, because the view can be
	 * created before or after the fragment becomes visible.
	 */
	private boolean viewCreated = false;
	private boolean visibleToUser = false;

	/**
	 * Counts the pages requested so far; onLoadMore compares it with the item count to decide
	 * whether another page can exist.
	 */
	private int pageIndex = 1; // 当前页索引
	private int pageSize = 50; // 每页的大小
	private Activity activity;
	private Context context;  // 一般是和activity同一个
	private ProgressWheelDialog loadingDialog; // 正在主界面素材列表数据加载中
	private SuperHeaderGridview gridView;
	private RelativeLayout noDataLayout;
	private Button reloadButton;

	private MaterialDao downloadDao;
	private VSCommunityRequest request;
	/**
	 * Read by VideoShowActionApiCallBake to choose message 10, which replaces the list, or 11,
	 * which appends to it, so it must be set before requestMaterials is called.
	 */
	private int requestType; // 0:刷新; 1:加载更多
	public Handler handler;
	private MaterialListAdapter2 adapter;
	/**
	 * Server paging cursor, sent as startId and replaced by each response's nextStartId; every
	 * path that starts a fresh list resets it to 0.
	 */
	private int startId = 0;
	/**
	 * Last raw response; message handlers parse this field rather than carrying data in the
	 * message, so it is assigned before message 10 or 11 is posted.
	 */
	private String responseJson;
	private ArrayList<Material> materials;
	private ArrayList<Material> newMaterials;
	private int tabIndex = 0;

	private boolean showDownloadState;
	/**
	 * Filled from the constructor's fourth argument, not its themeType argument, and passed on to
	 * the adapter.
	 */
	private int themeType;

	public MaterialThemeFragment() {

	}

	/**
	 * Stops setUserVisibleHint from starting a load again each time the tab is shown; onAttach and
	 * onDestroyView clear it.
	 */
	private boolean loadStarted;

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException.
	 */
	public MaterialThemeFragment(Context context, int themeType, Boolean showDownloadState, int type) {
		LogUtil2.logInfo("MaterialThemeFragment", themeType + "===>initFragment");
		this.context = context;
		this.activity = (Activity) this.context;
		loadStarted = false;
		tabIndex = themeType;
		this.showDownloadState = showDownloadState;
		this.themeType = type;
	}

	/**
	 * Context falls back from the constructor value to getActivity() to the application instance,
	 * so the later UI calls have a context even when the no-argument constructor was used.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_material_theme, container, false);
		if (context == null) {
			context = getActivity();
		}
		if (context == null) {
			context = VideoEditorApplication.getInstance();
		}
		initViews(inflater, view);
		loadingDialog = ProgressWheelDialog.create(context);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// viewCreated is set only after initViews and the dialog exist, because loadIfVisible uses
		// noDataLayout, the adapter and loadingDialog.
		viewCreated = true;
		loadIfVisible();
		return view;
	}

	/**
	 * Requests the first page only when the adapter is missing or empty, so returning to a tab
	 * that already has data does not fetch it again.
	 */
	private void loadIfVisible() {

		if (viewCreated && visibleToUser) {

			if (NetworkUtil.isNetworkAvailable(context)) {
				noDataLayout.setVisibility(View.GONE);
				if (adapter == null || adapter.getCount() == 0) { // 有网络时，请求主题服务器并有显示
					// Cursor, page and request type are reset so that the response is handled as a
					// full refresh by message 10.
					startId = 0;
					loadingDialog.show();
					pageIndex = 1;
					requestType = 0;
					loadStarted = true;
					requestMaterials(0);
				}
			} else { // 没有网络时且adapter为空，显示无网络界面
				// With no network, the no-data screen appears only when nothing is listed yet;
				// existing items stay visible.
				if (adapter == null || adapter.getCount() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					TimedToast.showResourceText(R.string.network_bad);
				}
				dismissLoading();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// context takes the activity held before this call, which is null after the no-argument
		// constructor; onCreateView fills it in later.
		loadStarted = false;
		this.context = this.activity;
		this.activity = activity;
		this.handler = new Handler();
		super.onAttach(activity);
		// The DAO must exist before onCreateView, because initViews passes it to the adapter.
		downloadDao = new MaterialDao(getActivity(), "material_text_style_history");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The application holds one download listener, so only the visible tab claims it, and it
		// redraws rows whose download state may have changed meanwhile.
		if (visibleToUser) {
			VideoEditorApplication.getInstance().downloadListener = this;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

	private void initViews(final LayoutInflater inflater, View view) {
		// 初始化素材列表gridview
		gridView = (SuperHeaderGridview) view.findViewById(R.id.lv_theme_list_material);
		gridView.setRefreshListener(this);
		gridView.setRefreshingColors(getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent));
		gridView.setLoadMoreListener(this, 1);
		gridView.getList().setSelector(R.drawable.listview_select);
		// 初始化无网络与无数据的处理界面
		noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material);
		reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);

		// The adapter keeps a reference to gridView and downloadDao and updates rows from them.
		adapter = new MaterialListAdapter2(inflater, context, gridView, showDownloadState, themeType, downloadDao);
		gridView.setAdapter(adapter);
		reloadButton.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onDestroyView() {
		// Failure to unregister, for example when onStart never registered the receiver, is caught
		// and only logged.
		try {
			context.unregisterReceiver(adReceiver);
		} catch (Exception e) {

			e.printStackTrace();
		}
		super.onDestroyView();
		loadStarted = false;
	}

	@Override
	public void onStart() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Listens for the two ad broadcasts handled by adReceiver for as long as the fragment is
		// started.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ad_install_material");
		filter.addAction("ad_up");
		context.registerReceiver(adReceiver, filter);
		super.onStart();
	}

	private BroadcastReceiver adReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent em) {
			LogUtil2.logDebug("test", "Shareactity has reached ");
			String action = em.getAction();
			// In ad refresh mode, "ad_up" re-renders the last response, once one has come, through
			// message 10, which also reinserts the list ad.
			if (VideoEditorApplication.getInstance().shouldRefreshMaterialList()) {
				if (action.equals("ad_up") && responseJson != null) {
					messageHandler.sendEmptyMessage(10);
				}
			} else if (action.equals("ad_install_material")) {
				adapter.onProUnlocked();
			}
		};
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			visibleToUser = true;
			VideoEditorApplication.getInstance().downloadListener = this;
		} else {
			visibleToUser = false;
		}
		// Only the first visible transition with a known context triggers a load. loadStarted is
		// set before the activity check, so if no activity is available yet the load is skipped
		// until loadStarted is cleared again.
		if (isVisibleToUser && !loadStarted && context != null) {
			loadStarted = true;
			if (activity == null) {
				if (getActivity() == null) {
					return;
				}

				activity = getActivity();
			}
			loadIfVisible();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onVisibleChanged(boolean isLoading) {
	}

	/**
	 * Offline with data already shown, nothing happens. Offline with no data, the no-data screen,
	 * toast and stopped refresh indicator tell the user why nothing loaded.
	 */
	private void requestMaterials(final int type) {
		if (!NetworkUtil.isNetworkAvailable(context)) { //无网络
			if (adapter == null || adapter.getCount() == 0) { // 没有数据
				noDataLayout.setVisibility(View.VISIBLE);
				if (gridView != null) {
					gridView.getSwipeToRefresh().setRefreshing(false);
				}
				TimedToast.showResourceText(R.string.network_bad);
				dismissLoading();
			}
		} else { // 有网络
			try {
				ThemeRequestParam param = new ThemeRequestParam();
				// Passing the current cursor makes the same call serve both refresh (startId 0)
				// and load-more (the last nextStartId).
				param.setStartId(startId);
				param.setActionId("/subtitleClient/getSubtitles.htm");
				param.setLang(VideoEditorApplication.currentLangCountry);
				param.setMaterialType("8");
				param.setOsType("1");
				param.setPkgName(VideoEditorApplication.appPackageName);
				param.setVersionCode("" + VideoEditorApplication.versionCode);
				param.setVersionName(VideoEditorApplication.versionName);
				param.setScreenResolution(VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight);
				request = VSCommunityRequest.getInstance();
				// Registers this fragment as the receiver of VideoShowActionApiCallBake before the
				// request is sent.
				request.putParam(param, getActivity(), this);
				request.sendRequest("/subtitleClient/getSubtitles.htm");
			} catch (Exception e) {
				e.printStackTrace();
				dismissLoading();
			}
		}

	}

	@Override
	public void VideoShowActionApiCallBake(String actionName, int actionID,
			String result) { // 素材列表访问服务器的回调
		LogUtil2.logError("AppStoreFragment",
				String.format("actionID = %d and msg = %s", actionID, result));
		// Only a result for this action with actionID 1 is parsed; any other result just hides the
		// loading dialog.
		if (actionName.equals("/subtitleClient/getSubtitles.htm") && actionID == 1) {
			try {
				JSONObject obj = new JSONObject(result);
				// A server-supplied interface_url replaces the global one, and useCloudFront is
				// true exactly when that URL contains ".cloudfront".
				if (obj.has("interface_url")) {
					String url = obj.getString("interface_url");
					VideoEditorApplication.interfaceUrl = url;
					if (VideoEditorApplication.interfaceUrl.contains(".cloudfront")) {
						VideoEditorApplication.useCloudFront = true;
					} else {
						VideoEditorApplication.useCloudFront = false;
					}
				}
				// nextStartId is required; if it is missing, getInt throws and the catch posts
				// failure message 2.
				startId = obj.getInt("nextStartId");

				responseJson = result;

				if (actionID == 1) {
					LogUtil2.logError("MaterialThemeFragment", "result" + result);
					if (requestType == 0) {
						messageHandler.sendEmptyMessage(10);
					} else {
						messageHandler.sendEmptyMessage(11);
					}
				} else {
					LogUtil2.logError("MaterialThemeFragment", "获取失败,没有更新......");
					messageHandler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				messageHandler.sendEmptyMessage(2);
			}
		} else {
			dismissLoading();
		}
	}

	private Handler messageHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// The no-data screen is shown only when no response has ever arrived and the list
				// is empty; the network toast is shown in every case.
				case 2:
					// 请求失败
					dismissLoading();
					if (responseJson == null || responseJson.equals("")) {
						//无返回值且库中无数据
						if (adapter == null || adapter.getCount() == 0) {
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}
					TimedToast.showResourceAt(R.string.network_bad, -1, 0);
					break;

				case 3:
					// 下载失败
					Bundle b_E = msg.getData();
					// The failed bean travels as a Serializable in the bundle that onError2
					// builds.
					SiteInfoBean bean_E = (SiteInfoBean) b_E.getSerializable("item");
					if (bean_E != null) {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						if (gridView != null) {
							// Grid rows are found by tag, "play" plus the material id for the
							// status icon and "process" plus the id for the progress pie.
							ImageView imageView = (ImageView) gridView.findViewWithTag("play" + bean_E.materialID);
							if (imageView != null) {
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageResource(R.drawable.ic_store_pause);
							}
						}
						long spaceSize = ServiceUtils.getExternalAvailableBytes();
						// Reports lack of space when free external bytes are below the remaining
						// download; e.g. fileSize 5,000,000 with downloadLength 2,000,000 needs
						// 3,000,000 bytes free.
						if (spaceSize < (bean_E.fileSize - bean_E.downloadLength)) {
							TimedToast.showResourceAt(R.string.download_sd_full_fail, -1, 0);
						} else if (!NetworkUtil.isNetworkAvailable(context)) {
							TimedToast.showResourceAt(R.string.network_bad, -1, 0);
						}
					}
					break;

				case 4:
					// 下载完成
					int materialID = msg.getData().getInt("materialID");
					if (gridView != null) {
						ImageView view = (ImageView) gridView.findViewWithTag("play" + materialID);
						if (view != null) {
							view.setVisibility(View.VISIBLE);
							// A finished download switches the row icon from pause to add.
							view.setImageResource(R.drawable.ic_store_add);
						}
					} else {
						LogUtil2.logError("MaterialThemeFragment", "gv_album_list为空");
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						LogUtil2.logError("MaterialThemeFragment", "albumGridViewAdapter为空");
					}
					break;

				case 5:
					// 主题下载进度
					int materialID_s = msg.getData().getInt("materialID");
					int process = msg.getData().getInt("process");

					// onStart2 already divided the reported progress by 10; clamping keeps values
					// from larger raw progress at 100, and 0 is skipped so the pie is not reset.
					if (process > 100) {
						process = 100;
					}

					if (gridView != null) {
						if (process != 0) {
							ProgressPieView view = (ProgressPieView) gridView.findViewWithTag("process" + materialID_s);
							if (view != null) {
								view.setProgress(process);
							}
						}
					}
					break;

				case 10: { //刷新
					dismissLoading();
					noDataLayout.setVisibility(View.GONE);
					Gson gson = new Gson();
					MaterialResult mResult = gson.fromJson(responseJson, MaterialResult.class);
					String path = mResult.getResource_url();
					materials = new ArrayList<Material>();
					materials = mResult.getMateriallist();
					// Icon and picture paths come relative to resource_url and get it as a prefix.
					// Items already marked read are not new.
					for (int i = 0; i < materials.size(); i++) {
						materials.get(i).setMaterial_icon(path + materials.get(i).getMaterial_icon());
						materials.get(i).setMaterial_pic(path + materials.get(i).getMaterial_pic());
						if (downloadDao.findByMaterialId(materials.get(i).getId()) != null) {
							materials.get(i).setIs_new(0);
						}
					}
					// Download states from ServiceUtils are applied before the list reaches the
					// adapter.
					ServiceUtils.updateMaterialStates(context, materials);
					// 在列表前几项中随机插入一条广告
					if (MaterialStoreListAdHandle.getInstance().isAdSuccess() && !AppSettings.isAdFree(activity)) {
						// The ad goes in only when at least two items exist. With 2 or 3 items its
						// index is 1 to size, where size appends at the end; with more items it is
						// 1 to 4, so the ad is never first.
						if (materials.size() >= 2) {
							int adPosition = 1;
							if (materials.size() <= 3) {
								adPosition = (int) (Math.random() * materials.size()) + 1;
							} else {
								adPosition = 1 + (int) (Math.random() * 4);
							}
							Material item = new Material();
							item.setAdType(1);
							materials.add(adPosition, item);
						}
					}
					// A refresh replaces everything: the page counter restarts and the adapter is
					// emptied before the new list is added.
					pageIndex = 1;
					adapter.clearItems();
					adapter.addMaterials(materials, true);
					gridView.hideLoadMoreProgress();
				}
				break;
				case 11: { //加载更多
					dismissLoading();
					noDataLayout.setVisibility(View.GONE);
					Gson gson = new Gson();
					MaterialResult mResult = gson.fromJson(responseJson, MaterialResult.class);
					String path = mResult.getResource_url();
					newMaterials = new ArrayList<Material>();
					newMaterials = mResult.getMateriallist();
					for (int i = 0; i < newMaterials.size(); i++) {
						newMaterials.get(i).setMaterial_icon(path + newMaterials.get(i).getMaterial_icon());
						newMaterials.get(i).setMaterial_pic(path + newMaterials.get(i).getMaterial_pic());
						if (downloadDao.findByMaterialId(newMaterials.get(i).getId()) != null) {
							newMaterials.get(i).setIs_new(0);
						}
					}
					ServiceUtils.updateMaterialStates(context, newMaterials);
					// Appends to the list built by the last refresh, while the adapter receives
					// only the new page.
					materials.addAll(newMaterials);
					adapter.addMaterials(newMaterials, true);
					gridView.hideLoadMoreProgress();
				}
				break;
				default:
					break;

			}
		}
	};

	@Override
	public void onStart2(Object obj) {
		SiteInfoBean bean = (SiteInfoBean) obj;
		if (bean != null) {

			// Progress is divided by 10 before posting; e.g. a bean progress of 457 becomes 45
			// percent in message 5.
			int process = bean.getProgress() / 10;
			android.os.Message msg = messageHandler.obtainMessage();
			// materialID must be a decimal integer string, or parseInt throws
			// NumberFormatException here on the download callback thread.
			msg.getData().putInt("materialID", Integer.parseInt(bean.materialID));
			msg.getData().putInt("process", process);
			msg.what = 5;
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * 素材下载失败
	 */
	@Override
	public synchronized void onError2(Exception e, String msg, Object obj) {
		LogUtil2.logError("MaterialThemeFragment", "updateProcess(Exception e, String msg,Object object)");
		LogUtil2.logError("MaterialThemeFragment", "msg为" + msg);
		SiteInfoBean bean = (SiteInfoBean) obj;
		if (bean != null) {
			LogUtil2.logError("MaterialThemeFragment", "bean.materialID为" + bean.materialID);
			LogUtil2.logError("MaterialThemeFragment", "bean.state为" + bean.state);
			// 下载失败
			bean.state = 6;
			android.os.Bundle b = new Bundle();
			b.putString("msg", msg);
			b.putSerializable("item", bean);
			android.os.Message m = android.os.Message.obtain();
			m.setData(b);
			m.what = 3;
			messageHandler.sendMessage(m);
		}
	}

	/**
	 * 下载完成
	 */
	@Override
	public void onFinish(Object obj) {
		LogUtil2.logError("MaterialThemeFragment", "updateFinish");
		SiteInfoBean bean = (SiteInfoBean) obj;

		LogUtil2.logError("MaterialThemeFragment", "materialID" + bean.materialID);
		LogUtil2.logError("MaterialThemeFragment", "bean.sFileName" + bean.sFileName);
		LogUtil2.logError("MaterialThemeFragment", "bean.sFilePath" + bean.sFilePath);
		LogUtil2.logError("MaterialThemeFragment", "bean.materialOldVerCode" + bean.materialOldVerCode);
		LogUtil2.logError("MaterialThemeFragment", "bean.materialVerCode" + bean.materialVerCode);
		LogUtil2.logError("MaterialThemeFragment", "bean.fileSize" + bean.fileSize);
		LogUtil2.logError("MaterialThemeFragment", "filePath" + bean.sFilePath + File.separator + bean.sFileName);

		// The file, zip and ".size" paths built here are only logged; completion handling needs
		// just the material id.
		String fileName = bean.sFileName;
		String zipPath = bean.sFilePath;
		String filePath = zipPath + File.separator + fileName;
		String oldPath = zipPath + File.separator + fileName + ".size";
		LogUtil2.logError("MaterialThemeFragment", "filePath" + filePath);
		LogUtil2.logError("MaterialThemeFragment", "zipPath" + zipPath);
		LogUtil2.logError("MaterialThemeFragment", "zipName" + fileName);

		// 完成情况
		android.os.Message m;
		LogUtil2.logError("MaterialThemeFragment", "解压完成状态");

		// downloadLength is cleared and the numeric id is posted as message 4, which resets the
		// row icon and refreshes the adapter.
		bean.downloadLength = 0;
		Bundle b = new Bundle();
		b.putInt("materialID", Integer.parseInt(bean.materialID));
		m = android.os.Message.obtain();
		m.setData(b);
		m.what = 4;
		messageHandler.sendMessage(m);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The reload button does the same reset as the first load, with the loading dialog
			// shown, and only when the network is available.
			case R.id.btn_reload_material_list: // 点击刷新数据按钮
				if (NetworkUtil.isNetworkAvailable(context)) {
					loadingDialog.show();
					pageIndex = 1;
					startId = 0;
					requestType = 0;
					requestMaterials(0);
				} else {
					TimedToast.showResourceAt(R.string.network_bad, -1, 0);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapter != null) {
			if (position >= adapter.getCount()) {
				return;
			}
		} else { // adapter为空
			return;
		}
	}

	/**
	 * The dialog is dismissed only while it is showing and its activity is neither finishing nor
	 * destroyed, so late server or download callbacks can call this at any time.
	 */
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()
				&& activity != null &&
				!activity.isFinishing()) {
			if (!VideoEditorApplication.isActivityDestroyed(activity)) {
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	public void onLoadMore(int totalItemCount, int lastPosition, int page) {
		// Integer division decides whether the last page was full; with pageSize 50 and pageIndex
		// 1, 49 items give 0 and stop, while 50 items give 1 and request page 2.
		if (totalItemCount / pageSize < pageIndex) {
			gridView.hideLoadMoreProgress();
			return;
		}

		if (NetworkUtil.isNetworkAvailable(context)) { //网络正常才请求新增数据
			// pageIndex is raised before the request, so it counts pages asked for, and
			// requestType 1 makes the response append through message 11.
			pageIndex++;
			gridView.showLoadMoreProgress();
			requestType = 1;
			requestMaterials(1);
		} else {
			TimedToast.showResourceAt(R.string.network_bad, -1, 0);
			gridView.hideLoadMoreProgress();
		}
	}

	@Override
	public void onRefresh() {
		// Swipe refresh resets the cursor like the reload button but shows no loading dialog;
		// offline it stops the refresh indicator at once.
		if (NetworkUtil.isNetworkAvailable(context)) { //网络正常才刷新数据
			pageIndex = 1;
			startId = 0;
			requestType = 0;
			requestMaterials(0);
		} else {
			if (gridView != null) {
				gridView.getSwipeToRefresh().setRefreshing(false);
			}
			TimedToast.showResourceAt(R.string.network_bad, -1, 0);
		}
	}
}
