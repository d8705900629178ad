/*
 * Lists materials of type 10 from the download manager's local store in a grid, loading them the
 * first time the fragment becomes visible. setUserVisibleHint sets loaded and calls loadMaterials,
 * which reads the store on a worker thread and reports through a DataCallback. Both callbacks post
 * to handler, so the adapter and empty view are updated on the main thread. loaded is cleared on
 * attach and when the view is destroyed, so the next visible hint loads again; onDestroyView also
 * clears the adapter's cache.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MaterialGridAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.ArrayList;
import java.util.List;

/**
 * The suppressed lint check covers the two-argument constructor below, which keeps context and
 * type in fields rather than in arguments.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment2 extends Fragment implements MessageListener {
	/**
	 * Set before the worker starts, so repeated visible hints do not start more loads while the
	 * view lives.
	 */
	private boolean loaded;
	private Activity activity;
	private Context context;
	private int type;
	private SuperHeaderGridview listView;
	private RelativeLayout emptyView;
	private ProgressWheelDialog loadingDialog = null;
	private MaterialGridAdapter adapter;
	/**
	 * Replaced with the new list on each successful load.
	 */
	List<Material> materials = new ArrayList<Material>();
	/**
	 * Callbacks post runnables here to get back to the main thread; handleMessage acts on no
	 * message codes.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				
			}
		};
	};
	/**
	 * The framework recreates fragments through this constructor, so after recreation type stays 0
	 * and context is only set in onAttach.
	 */
	public MaterialStickerFragment2() {
		super();
	}
	/**
	 * The context is cast to Activity, so it must be one.
	 */
	public MaterialStickerFragment2(Context context, int type) {
		LogUtil2.logInfo("MaterialStickerFragment", "" + type + "===>initFragment");
		this.context = context;
		this.activity = (Activity) context;
		this.type = type;
	}
	@Override
	public void onAttach(Activity activity) {
		LogUtil2.logInfo("MaterialStickerFragment", "" + type + "===>onAttach");
		this.activity = activity;
		this.context = this.activity;
		// Cleared on each attach, so a reattached fragment loads again on its next visible hint.
		loaded = false;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil2.logInfo("MaterialStickerFragment", "" + type + "===>onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil2.logInfo("MaterialStickerFragment", "" + type + "===>onDestroyView");
		// Resetting loaded lets a new view be filled when the fragment is next shown.
		loaded = false;
		if (adapter != null){
			adapter.clearCache();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil2.logInfo("MaterialStickerFragment", "" + type + "===>onDetach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil2.logInfo("MaterialStickerFragment", "" + type + "===>onCreateView");
		// Falls back to the host activity and then to the application, so the dialog and adapter
		// get a context.
		if (context == null) {
			context = getActivity();
		}
		if (context == null) {
			context = VideoEditorApplication.getInstance();
		}
		View view = inflater.inflate(R.layout.fragment_material_theme_setting, container, false);
		initViews(view);
		return view;
	}

	public void initViews(View view){
		listView = (SuperHeaderGridview)view.findViewById(R.id.listview_material_setting);
		// Pull-to-refresh is turned off, so the list is reloaded only through the visible hint.
		listView.getSwipeToRefresh().setEnabled(false);
		listView.getList().setSelector(R.drawable.listview_select);
		emptyView = (RelativeLayout)view.findViewById(R.id.rl_nodata_material_setting);
		loadingDialog = ProgressWheelDialog.create(context);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil2.logInfo("MaterialStickerFragment", "" + type + "===>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil2.logInfo("MaterialStickerFragment", "" + type + "===>setUserVisibleHint=" + isVisibleToUser);
		// Loads only when the fragment becomes visible, has not loaded yet and has a context. If
		// no activity is available, the method returns before calling super, with loaded already
		// true, so later hints do not retry.
		if (isVisibleToUser && loaded == false && context != null) {
			loaded = true;
			if (activity == null) {
				if (getActivity() == null) {
					return;
				}
				activity = getActivity();
			}
			loadMaterials(new ImageLoader.DataCallback() {
				@Override
				public void onSuccess(final Object data) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (context != null){
								if (!((Activity)context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
							// The adapter is rebuilt from the new list each time, and an empty
							// list shows the empty view.
							materials = (List<Material>) data;
							adapter = new MaterialGridAdapter(context, materials, 2);
							listView.setAdapter(adapter);
							if (adapter == null || adapter.getCount() == 0){
								emptyView.setVisibility(View.VISIBLE);
							} else {
								emptyView.setVisibility(View.GONE);
							}
						}
					});
				}

				@Override
				public void onFailed(final String error) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (context != null){
								if (!((Activity)context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
							// On failure the current grid stays, and the empty view appears only
							// if the grid has no items.
							if (adapter == null || adapter.getCount() == 0){
								emptyView.setVisibility(View.VISIBLE);
							} else {
								emptyView.setVisibility(View.GONE);
							}
							TimedToast.showTextAt(error, -1, 1);
						}
					});
				}
			});
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Reads the store off the main thread and calls back from the worker, so callers must switch
	 * threads before touching views. A null result goes to onFailed with the text error, while an
	 * empty list still counts as success.
	 */
	private void loadMaterials(final ImageLoader.DataCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				VideoEditorApplication videoEditorApplication = VideoEditorApplication.getInstance();
				List<Material> materials = videoEditorApplication.getDownloadManager().store
						.getMaterialsByType(10);
				if (materials != null) {
					callback.onSuccess(materials);
				} else {
					callback.onFailed("error");
				}
			}
		}).start();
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil2.logInfo("MaterialStickerFragment",
				"MaterialStickerFragment" + type + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
	}

	@Override
	public void onMessage(PublishedMessage message) {

	}
}
