/*
 * Shows a grid of effect categories fetched from a server and opens a category's screen when one
 * is tapped. A load starts only once the view exists and the fragment is visible. loadCategories
 * sends a JSON request on a worker thread and passes the reply to the main-thread handler as
 * message 1, whose arg1 says whether to replace or append the list. Paging state lives in startId,
 * which replies advance and refresh resets to 0, and in page, which gates load-more. Each item
 * gets a stored code read through recordStore, and a tap updates that code.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.ActivityLauncher;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialCategoryAdapter2;
import com.bellalio.videoeditor.videomaker.videoshow.control.ApiClient;
import com.bellalio.videoeditor.videomaker.videoshow.listener.CategoryRecordStore;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MaterialCategory;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MaterialFxCategoryResult;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.OnLoadMoreListener;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.SuperGridview;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for swipe refresh, grid taps and load-more; onCreateView registers this object for all
 * three on the grid.
 */
public class MaterialFxCategoryFragment extends Fragment
		implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, OnLoadMoreListener {
	/**
	 * viewCreated and userVisible are the two conditions loadIfReady waits on; onCreateView sets
	 * the first, and setUserVisibleHint sets and clears the second.
	 */
	private boolean viewCreated = false;
	private boolean userVisible = false;
	private Activity activity;
	private Context context;
	private int type;
	/**
	 * Cursor sent as startId in each request. 0 asks for the first batch, and a positive
	 * nextStartId in a reply replaces it, so the next load-more continues from there.
	 */
	private int startId;
	private boolean pushOpen;
	private View emptyView;
	private Button reloadButton;
	private ProgressWheelDialog loadingDialog;
	private SuperGridview listView;
	private MaterialCategoryAdapter2 adapter;
	/**
	 * Counts the batches requested so far; onLoadMore compares it with start / pageSize to decide
	 * whether another batch is due.
	 */
	private int page = 1;
	private int pageSize = 50;
	private int loadMode;
	/**
	 * Copied from the categoryType argument. It is passed to the adapter, and the value 1 picks
	 * the launch overload in onItemClick.
	 */
	private int showAddIcon;
	/**
	 * Created in onAttach, keyed by fx_category, and handed to the adapter later in onCreateView.
	 */
	private CategoryRecordStore recordStore;

	/**
	 * Puts type, pushOpen and categoryType in the argument bundle and also copies them into fields
	 * by reading them back through the getters right after setArguments. The context is cast, so
	 * it must be an Activity.
	 */
	public static MaterialFxCategoryFragment newInstance(Context context, int type, Boolean pushOpen, int categoryType) {
		LogUtil2.logInfo("MaterialFxCategoryFragment", "" + type + "===>initFragment");
		MaterialFxCategoryFragment f = new MaterialFxCategoryFragment();
		f.context = context;
		f.activity = (Activity) context;
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putBoolean("pushOpen", pushOpen);
		bundle.putInt("categoryType", categoryType);
		f.setArguments(bundle);
		f.type = f.getType();
		f.pushOpen = f.isPushOpen();
		f.showAddIcon = f.getCategoryType();
		return f;
	}

	/**
	 * Each getter falls back to 0 or false when no arguments were set.
	 */
	private int getType() {
		return getArguments() != null ? getArguments().getInt("type", 0) : 0;
	}

	private boolean isPushOpen() {
		return getArguments() != null ? getArguments().getBoolean("pushOpen", false) : false;
	}
	private int getCategoryType() {
		return getArguments() != null ? getArguments().getInt("categoryType", 0) : 0;
	}

	@Override
	public void onAttach(Activity activity) {
		LogUtil2.logInfo("MaterialFxCategoryFragment", "" + type + "===>onAttach");
		this.activity = activity;
		this.context = this.activity;
		super.onAttach(activity);
		// getActivity() returns the host here because super.onAttach has already run.
		recordStore = new CategoryRecordStore(getActivity(), "fx_category");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil2.logInfo("MaterialFxCategoryFragment", "" + type + "===>onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil2.logInfo("MaterialFxCategoryFragment", "" + type + "===>onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil2.logInfo("MaterialFxCategoryFragment", "" + type + "===>onDetach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil2.logInfo("MaterialFxCategoryFragment", "" + type + "===>onCreateView");
		View view = inflater.inflate(R.layout.fragment_material_fx, container, false);
		listView = (SuperGridview) view.findViewById(R.id.material_fx_listview);
		listView.setOnItemClickListener(this);
		listView.setRefreshListener(this);
		listView.setRefreshingColors(getResources().getColor(R.color.orange), getResources().getColor(R.color.blue),
				getResources().getColor(R.color.green), getResources().getColor(R.color.red));
		listView.setLoadMoreListener(this, 1);
		listView.getList().setSelector(R.drawable.listview_select);
		emptyView = view.findViewById(R.id.rl_nodata_material);
		reloadButton = (Button) view.findViewById(R.id.btn_reload_material_list);
		// The dialog can be cancelled with back but not by touching outside it.
		loadingDialog = ProgressWheelDialog.create(getActivity());
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Reload resets paging to the first batch and asks for a replacing load, the same reset
		// onRefresh does, but it also shows the loading dialog.
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetworkUtil.isNetworkAvailable(context)) {
					loadingDialog.show();
					page = 1;
					startId = 0;
					loadMode = 0;
					loadCategories(0);
				} else {
					TimedToast.showResourceAt(R.string.network_bad, -1, 0);
				}
			}
		});
		adapter = new MaterialCategoryAdapter2(getActivity(), this.pushOpen, this.showAddIcon, this.recordStore);
		listView.setAdapter(adapter);
		viewCreated = true;
		// If the fragment was already marked visible before the view existed, the first load
		// starts here.
		loadIfReady();
		return view;
	}

	/**
	 * This runs from onCreateView and when the fragment becomes visible, and a load starts only
	 * once both hold. A grid that already has items is not fetched again.
	 */
	private void loadIfReady() {
		if (viewCreated && userVisible) {
			// Offline, the empty view appears only when nothing is listed, so items already shown
			// stay on screen.
			if (!NetworkUtil.isNetworkAvailable(context)) {
				if (adapter == null || adapter.getCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}
				dismissLoading();
			} else {
				emptyView.setVisibility(View.GONE);
				if (adapter == null || adapter.getCount() == 0) {
					startId = 0;
					loadingDialog.show();
					page = 1;
					loadMode = 0;
					loadCategories(0);
				}
			}
		}
	}

	/**
	 * requestCode reaches the handler as arg1: 0 replaces the list and 1 appends to it. Offline
	 * with an empty grid, the refresh spinner and loading dialog are stopped. Offline with items
	 * already shown, nothing happens.
	 */
	private void loadCategories(final int requestCode) {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			if (adapter == null || adapter.getCount() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				if (listView != null) {
					listView.getSwipeToRefresh().setRefreshing(false);
				}
				dismissLoading();
			}
		} else {
			// The network call runs off the main thread, and the result comes back through handler
			// so that views are touched only on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonObject = new JSONObject();
						// startId is read when the worker runs, so it holds any cursor set by
						// earlier replies.
						jsonObject.put("startId", startId);
						jsonObject.put("lang", VideoEditorApplication.currentLangCountry);
						jsonObject.put("versionCode", VideoEditorApplication.versionCode);
						jsonObject.put("versionName", VideoEditorApplication.versionName);
						jsonObject.put("actionId", "/fxClient/getFxTypeList.htm?");
						jsonObject.put("osType", 1);
						jsonObject.put("pkgName", VideoEditorApplication.appPackageName);
						String request = jsonObject.toString();
						String requestData = ApiClient.postRequest("/fxClient/getFxTypeList.htm?", request);
						LogUtil2.logError("MaterialFxCategoryFragment", "" + requestData);
						Message message = new Message();
						message.what = 1;
						message.arg1 = requestCode;
						Bundle bundle = new Bundle();
						bundle.putString("request_data", requestData);
						message.setData(bundle);
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Handles only message 1. Whatever the outcome, the loading dialog and the load-more progress
	 * are dismissed first.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dismissLoading();
				String requestData = msg.getData().getString("request_data");
				if (requestData != null && !requestData.equals("")) {
					emptyView.setVisibility(View.GONE);
					try {
						JSONObject dataInfo = new JSONObject(requestData);
						// getInt throws JSONException when nextStartId or retCode is missing, and
						// that lands in the catch below.
						int nextStartId = dataInfo.getInt("nextStartId");
						// A reply with nextStartId of 0 or less leaves the cursor unchanged; for
						// example, startId 50 stays 50.
						if (nextStartId > 0) {
							startId = nextStartId;
						}
						int retCode = dataInfo.getInt("retCode");
						if (retCode == 1) {
							Gson gson = new Gson();
							MaterialFxCategoryResult fxCategoryResult = gson.fromJson(requestData,
									MaterialFxCategoryResult.class);
							List<MaterialCategory> categories = fxCategoryResult.getFxTypelist();
							// Each category gets the code last saved for its id, so the adapter
							// can compare it with ver_code.
							for (int i = 0; i < categories.size(); i++) {
								MaterialCategory category = categories.get(i);
								category.setOld_code(recordStore.getCategoryCode(category.getId()));
							}
							// Request 0, from first load or refresh, replaces the list. 1, from
							// load more, appends to it.
							if (msg.arg1 == 0) {
								adapter.setCategories(categories);
							} else {
								adapter.appendCategories(categories);
							}

						} else {
							// Any retCode other than 1 shows a toast and keeps the current list.
							TimedToast.showResourceAt(R.string.network_bad, -1, 0);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						if (adapter == null || adapter.getCount() == 0) {
							TimedToast.showResourceText(R.string.network_bad);
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				} else if (adapter == null || adapter.getCount() == 0) {
					TimedToast.showResourceText(R.string.network_bad);
					emptyView.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * Needs onCreateView to have run, because listView is used without a null check. The dialog is
	 * dismissed only while its activity is alive, and load-more progress is hidden in every case.
	 */
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing() && activity != null && !activity.isFinishing()
				&& !VideoEditorApplication.isActivityDestroyed(activity)) {
			loadingDialog.dismiss();
		}
		listView.hideLoadMoreProgress();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When the stored code differs from ver_code, the new code is saved, copied onto the item
		// and the grid is redrawn. A second tap on the same category therefore skips this step.
		MaterialCategory category = adapter.getCategory(position);
		if (category.getVer_code() != category.getOld_code()){
			recordStore.saveCategory(category);
			category.setOld_code(category.getVer_code());
			adapter.notifyDataSetChanged();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("category_type", category.getId());
		bundle.putString("categoryTitle", category.getName());
		bundle.putBoolean("pushOpen", pushOpen);
		bundle.putInt("is_show_add_icon", showAddIcon);
		// A showAddIcon of 1 uses the launch overload with an extra 0 argument; any other value
		// uses the two-argument one.
		if (this.showAddIcon == 1){
			ActivityLauncher.launch(getActivity(), bundle, 0);
		} else {
			ActivityLauncher.launch(getActivity(), bundle);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil2.logInfo("MaterialFxCategoryFragment", "" + type + "===>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil2.logInfo("MaterialFxCategoryFragment", "" + type + "===>setUserVisibleHint=" + isVisibleToUser);
		// The flag follows every hint, but a load is attempted only when the fragment becomes
		// visible.
		if (isVisibleToUser) {
			userVisible = true;
		} else {
			userVisible = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			loadIfReady();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefresh() {
		// Refresh resets paging to the first batch, so the reply replaces the list. Offline, the
		// swipe spinner is stopped here because no request will end it.
		if (NetworkUtil.isNetworkAvailable(context)) {
			page = 1;
			startId = 0;
			loadMode = 0;
			loadCategories(0);
		} else {
			if (listView != null) {
				listView.getSwipeToRefresh().setRefreshing(false);
			}
			TimedToast.showResourceAt(R.string.network_bad, -1, 0);
		}
	}

	@Override
	public void onLoadMore(int start, int page, int totalPage) {
		// With pageSize 50, page is 1 after the first batch. A start of 50 gives 50 / 50 = 1,
		// which is not less than 1, so batch two is requested and page becomes 2. A start of 40
		// gives 0 < 1, so nothing is fetched. Integer division drops the remainder.
		if (start / this.pageSize < this.page) {
			listView.hideLoadMoreProgress();
			return;
		}
		if (NetworkUtil.isNetworkAvailable(context)) {
			// page advances before the request is sent, but the request itself carries startId,
			// not page.
			this.page += 1;
			listView.showLoadMoreProgress();
			loadMode = 1;
			loadCategories(1);
		} else {
			TimedToast.showResourceAt(R.string.network_bad, -1, 0);
			listView.hideLoadMoreProgress();
		}
	}
}
