/*
 * Shows a grid of entries read from the application's download-manager store, loading them on a
 * background thread the first time the fragment becomes visible to the user. setUserVisibleHint
 * starts the load through loadSiteInfoAsync, whose callback posts its UI work to the handler, so
 * the adapter, the loading dialog and the empty-state layout are updated on the handler's thread.
 * The requested flag allows at most one load between resets; onAttach and onDestroyView clear it,
 * and onDestroyView also releases the adapter. The list field is shared between the loader thread,
 * which replaces it, and the posted runnable, which hands it to the adapter.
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
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.GiphyHistoryAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotation silences the lint check that flags fragments with a non-default constructor, such
 * as the one taking a context and a type.
 */
@SuppressLint("ValidFragment")
public class MaterialGiphySettingFragment extends Fragment implements AdapterView.OnItemClickListener, MessageListener {
	private Context context;
	private GiphyHistoryAdapter adapter;
    private SuperHeaderGridview listView;
	private RelativeLayout noDataLayout;
    /**
     * Passed to the adapter and written into every log line; only the two-argument constructor
     * sets it, so it stays 0 otherwise.
     */
    private int type;
	/**
	 * True once a load has been started for the current view; it keeps later visibility hints from
	 * starting another one.
	 */
	private boolean requested;
    private Activity activity;
    private ProgressWheelDialog loadingDialog = null;

    /**
     * Starts empty so the adapter can be built before any load; loadSiteInfoAsync later replaces
     * the reference from its worker thread, possibly with null.
     */
    List<SiteInfoBean> siteInfoList = new ArrayList<>();

    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs the fragment; handleMessage ignores every message, and the handler is used only
     * to post the load callbacks' runnables.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                default:
                    break;
            }
        }
    };

    /**
     * Leaves context, activity and type unset; onAttach and onCreateView fill in the context,
     * while type stays 0.
     */
    public MaterialGiphySettingFragment(){}

    /**
     * The cast requires the given context to be an Activity, otherwise a ClassCastException is
     * thrown here.
     */
    public MaterialGiphySettingFragment(Context context, int type) {
    	LogUtil2.logInfo("MaterialGiphySettingFragment",type+"===>" + "initFragment");
    	this.context = context;
        this.activity = (Activity)this.context;
    	this.type = type;
    }

	@Override
	public void onAttach(Activity a) {
		LogUtil2.logInfo("MaterialGiphySettingFragment",type+"===>" + "onAttach");
		// The attached host replaces whatever the constructor stored, and clearing requested lets
		// the next visible hint start a load.
		this.activity = a;
		this.context = this.activity;
		this.requested = false;
		super.onAttach(a);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil2.logInfo("MaterialGiphySettingFragment",type+"===>" + "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil2.logInfo("MaterialGiphySettingFragment",type+"===>" + "onDestroyView");
        // Clearing the flag lets a recreated view load its data again once it becomes visible.
        requested = false;
        if (adapter != null) {
            adapter.release();
        }
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil2.logInfo("MaterialGiphySettingFragment",type+"===>" + "onDetach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		LogUtil2.logInfo("MaterialGiphySettingFragment",type+"===>" + "onCreateView");

        // Falls back first to the host activity and then to the application object, so the adapter
        // and dialog built in initViews get a context.
        if(context == null){
            context = getActivity();
        }

        if(context == null){
            context = VideoEditorApplication.getInstance();
        }

		View view = inflater.inflate(R.layout.fragment_material_giphy_setting, container, false);
		initViews(view);
		return view;
	}

	public void initViews(View view) {
		listView = (SuperHeaderGridview) view.findViewById(R.id.listview_material_setting);
        // The adapter receives the current list, which is still empty at this point unless a load
        // finished earlier.
        adapter = new GiphyHistoryAdapter(context,siteInfoList,type);
        listView.setAdapter(adapter);
		noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material_setting);

        // The dialog can be dismissed with the back key but not by touching outside it.
        loadingDialog = ProgressWheelDialog.create(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil2.logInfo("MaterialGiphySettingFragment",type+"===>" + "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil2.logInfo("MaterialGiphySettingFragment",type+"===>" + "setUserVisibleHint="+isVisibleToUser);
		// A hint that arrives before onAttach or onCreateView has set the context is ignored and
		// does not use up the one-time load.
		if (isVisibleToUser && !requested && context != null) {
			requested = true;

            // If no host can be found, the method returns with requested already true and skips
            // the super call, so no later hint retries until the flag is cleared.
            if(activity == null){
                if(getActivity() == null){
                    return;
                }
                activity = getActivity();
            }
            loadSiteInfoAsync(new ImageLoader.DataCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The callback runs on the loader thread, so the dialog, adapter and
                    // empty-state view are updated inside a runnable posted to the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && !((Activity) context).isFinishing()) {
                                if (loadingDialog != null && loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                }
                            }

                            if(siteInfoList != null && adapter != null) {
                                adapter.updateItems(siteInfoList);
                            }

                            if (noDataLayout == null) {
                                return;
                            }
                            // When the adapter reports a non-zero count, the no-data layout is
                            // hidden; with a count of 0 it is shown.
                            if (adapter != null && adapter.getCount() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(String error) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && !((Activity) context).isFinishing()) {
                                if (loadingDialog != null && loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                }
                            }

                            if (noDataLayout != null) {
                                if (adapter != null && adapter.getCount() != 0) {
                                    noDataLayout.setVisibility(View.GONE);
                                } else {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            // Shows the text passed by the loader, which is the literal "error"
                            // when the store returns null.
                            TimedToast.showTextAt(error, -1, Toast.LENGTH_LONG);
                        }
                    });
                }
            });
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

    private void loadSiteInfoAsync(final ImageLoader.DataCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The field is reassigned on this worker thread, and the success callback receives
                // the same list.
                siteInfoList = VideoEditorApplication.getInstance().getDownloadManager().store.getAll();

                if(siteInfoList != null) {
                    callback.onSuccess(siteInfoList);
                }else{
                    callback.onFailed("error");
                }
            }
        }).start();
    }

	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume and the pause to the analytics library, using the host activity.
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.logInfo("MaterialGiphySettingFragment", "MaterialGiphySettingFragment" + type + "===>" + "onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }

    @Override
    public void onMessage(PublishedMessage message) {

    }
}
