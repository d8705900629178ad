/*
 * Lists the fonts already stored on the device, read through FontCenter.getLocalFontList and shown
 * newest-first in a plain ListView, with an empty-state layout when there are none. As in the
 * online list, the scan runs only once the view exists and the fragment is visible. Both
 * onCreateView and setUserVisibleHint call loadLocalFonts, and dataLoaded keeps setUserVisibleHint
 * from rescanning until onAttach or onDestroyView clears it.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.FontListAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;

import java.util.Collections;
import java.util.List;

@SuppressLint("ValidFragment")
public class MaterialStickerFragment extends Fragment implements AdapterView.OnItemClickListener {

	private Context context;
	private Activity activity;
	private ListView listView;
	private FontListAdapter adapter;
	/**
	 * Set when setUserVisibleHint starts a scan, and cleared in onAttach and onDestroyView, so a
	 * recreated view scans again when next shown.
	 */
	private boolean dataLoaded;

	private int type = 0;

	private boolean viewCreated = false;
	private boolean visible = false;
	private RelativeLayout emptyLayout;
	private ProgressWheelDialog loadingDialog;

	public MaterialStickerFragment() {
		super();
	}

	public MaterialStickerFragment(Context context, int type) {
		super();
		LogUtil2.logInfo("MaterialStickerFragment", type + "===>initFragment");
		this.context = context;
		this.activity = (Activity) context;
		this.type = type;
	}

	@Override
	public void onAttach(Activity paramActivity) {
		LogUtil2.logInfo("MaterialStickerFragment", type + "===>onAttach");
		this.activity = paramActivity;
		this.context = activity;
		this.dataLoaded = false;
		super.onAttach(paramActivity);
	}
	
	private void loadLocalFonts() {
		// Does nothing until both flags are set. Whichever of onCreateView or setUserVisibleHint
		// completes the pair triggers the scan.
		if (viewCreated && visible) {
			FontCenter.getInstance().getLocalFontList(new FontScanCallBack() {
				
				@Override
				public void onSuccess(List<Font> fonts) {
					adapter.clear();
					// Reverses the scanned order before display, and the reversal changes the list
					// passed in by the callback.
					Collections.reverse(fonts);
					adapter.addFonts(fonts);
					adapter.notifyDataSetChanged();
					// The empty-state layout follows the adapter's row count after each scan. On
					// failure, rows from an earlier scan stay visible.
					if (adapter == null
							|| adapter.getCount() == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
					} else {
						emptyLayout.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void onFailure(String msg) {
					if (adapter == null
							|| adapter.getCount() == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
					} else {
						emptyLayout.setVisibility(View.GONE);
					}
					LogUtil2.logError("", msg);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil2.logInfo("MaterialStickerFragment", type + "===>onDestroy");
	}

	public void onDestroyView() {
		super.onDestroyView();
		LogUtil2.logInfo("MaterialStickerFragment", type + "===>onDestroyView");
		this.dataLoaded = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil2.logInfo("MaterialStickerFragment", type + "===>onDetach");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle paramBundle) {

		LogUtil2.logInfo("MaterialStickerFragment", type + "===>onCreateView");
		
		// Falls back to the host activity and then the application context, so the dialog below
		// always has a context.
		if (context == null) {
			context = getActivity();
		}
		if (context == null) {
			context = VideoEditorApplication.getInstance();
		}

		View view = inflater.inflate(R.layout.fragment_material_font_setting, container, false);
		initViews(view);
		viewCreated = true;
		loadLocalFonts();

		return view;
	}

	public void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.listview_material_setting);
		adapter = new FontListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material_setting);
		loadingDialog = ProgressWheelDialog.create(context);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int paramInt, long paramLong) {
		
	}

	@Override
	public void onActivityCreated(Bundle paramBundle) {
		LogUtil2.logInfo("MaterialStickerFragment", type + "===>onActivityCreated");
		super.onActivityCreated(paramBundle);
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {

		LogUtil2.logInfo("MaterialStickerFragment", type
				+ "===>setUserVisibleHint=" + isVisibleToUser);

		if (isVisibleToUser) {
			this.visible = true;
		} else {
			this.visible = false;
		}
		// Stops early without loading when no activity is available yet. dataLoaded is already
		// true at that point, so later hints skip the scan until onAttach resets it.
		if (isVisibleToUser && (!this.dataLoaded) && this.context != null) {
			this.dataLoaded = true;
			if(activity==null){
				if(getActivity()==null) {
					return;
				}else {
					this.activity = getActivity();
				}
			}
			loadLocalFonts();
		}
		super.setUserVisibleHint(isVisibleToUser);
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
}
