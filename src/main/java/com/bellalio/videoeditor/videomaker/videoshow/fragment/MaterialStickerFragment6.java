/*
 * Shows a grid of locally stored materials of type 5, loading them the first time the fragment
 * becomes visible to the user. setUserVisibleHint starts a background fetch, guarded by isLoading
 * so only one fetch runs per attach or view lifetime. The fetch thread hands its result to a
 * callback, which posts the work through the shared handler to build the adapter and toggle the
 * no-data layout. Context and activity are taken from the constructor, then replaced in onAttach,
 * with further fallbacks in onCreateView and setUserVisibleHint.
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
 * The lint check for fragments with a non-default constructor is suppressed because the
 * two-argument constructor passes the context and type in directly.
 */
@SuppressLint("ValidFragment")
public class MaterialStickerFragment6 extends Fragment implements MessageListener {

    /**
     * Used only in log messages here; the store query in fetchMaterials uses its own fixed type
     * value.
     */
    private int type;
    /**
     * Set to true when a fetch starts and blocks further fetches until onAttach or onDestroyView
     * resets it.
     */
    private boolean isLoading;
    private Context context;
    private Activity activity;
    private ProgressWheelDialog loadingDialog = null;
    private SuperHeaderGridview gridView;
    private MaterialGridAdapter adapter;
    private RelativeLayout noDataLayout;

    public MaterialStickerFragment6() {
        super();
    }

    public MaterialStickerFragment6(Context context, int type) {
        super();
        LogUtil2.logInfo("MaterialStickerFragment", type + "===>initFragment");
        this.context = context;
        // The cast requires the given context to be an Activity, or it throws ClassCastException.
        this.activity = (Activity) this.context;
        this.type = type;
    }


    @Override
    public void onAttach(Activity activity) {
        LogUtil2.logInfo("MaterialStickerFragment", type + "===>onAttach");
        // The attached activity replaces any constructor-supplied context, and clearing isLoading
        // lets the next visible hint start a fetch.
        this.activity = activity;
        this.context = this.activity;
        this.isLoading = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil2.logInfo("MaterialStickerFragment", type + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil2.logInfo("MaterialStickerFragment", type + "===>onDestroyView");

        // Resetting the flag lets the fragment reload when its view is recreated, and the adapter
        // built by the last successful load has its cache cleared.
        this.isLoading = false;
        if (adapter != null) {
            adapter.clearCache();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil2.logInfo("MaterialStickerFragment", type + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil2.logInfo("MaterialStickerFragment", type + "===>onCreateView");

        // Context falls back first to the hosting activity, then to the application instance,
        // before the dialog is created in initView.
        if (this.context == null) {
            this.context = getActivity();
        }

        if (this.context == null) {
            this.context = VideoEditorApplication.getInstance();
        }

        View view = inflater.inflate(R.layout.fragment_material_theme_setting, container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {

        gridView = (SuperHeaderGridview) view.findViewById(R.id.listview_material_setting);
        gridView.getList().setSelector(R.drawable.listview_select);
        // Swipe-to-refresh is turned off, so the grid is filled only by the load in
        // setUserVisibleHint.
        gridView.getSwipeToRefresh().setEnabled(false);

        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_material_setting);
        loadingDialog = ProgressWheelDialog.create(context);
        // The dialog can be dismissed with back but not by touching outside it.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil2.logInfo("MaterialStickerFragment", type + "===>onActivityCreated");

        super.onActivityCreated(savedInstanceState);
    }

    List<Material> materials = new ArrayList<>();
    /**
     * Created at field initialization, so it is bound to the looper of the thread that constructs
     * the fragment; the callbacks below only post runnables to it, and handleMessage acts on no
     * message codes.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }

        ;
    };

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        LogUtil2.logInfo("MaterialStickerFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);

        // A fetch starts only when the fragment becomes visible, none has started since the last
        // reset, and a context is known.
        if (isVisibleToUser && !isLoading && context != null) {
            isLoading = true;

            if (this.activity == null) {

                // When the fragment is not attached there is no activity to use, so the method
                // returns before calling super.
                if (getActivity() == null) {
                    return;
                }
                this.activity = getActivity();
            }

            fetchMaterials(new ImageLoader.DataCallback() {
                @Override
                public void onSuccess(final Object data) {
                    // onSuccess runs on the fetch thread, so the view updates are posted to the
                    // handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (context != null && !((Activity) context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }


                            // fetchMaterials passes only the List of Material returned by the
                            // store to onSuccess, so this unchecked cast matches it.
                            materials = (List<Material>) data;

                            adapter = new MaterialGridAdapter(context, materials, 0);
                            gridView.setAdapter(adapter);

                            // A list with no items, for example an empty store result, shows the
                            // no-data layout; any items hide it.
                            if (adapter == null || adapter.getCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }

                        }
                    });
                }

                @Override
                public void onFailed(final String msg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && !((Activity) context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            // A failed fetch leaves any adapter from an earlier load in place, so
                            // the no-data layout appears only if there is none or it is empty.
                            if (adapter == null || adapter.getCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }

                            TimedToast.showTextAt(msg, -1, 1);
                        }
                    });
                }
            });
        }



        super.setUserVisibleHint(isVisibleToUser);
    }

    // Loads the materials on a background thread and reports the result through the callback.
    private void fetchMaterials(final ImageLoader.DataCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The store is queried with the fixed type 5 whatever this fragment's type is; a
                // null result goes to onFailed with the message "error", while an empty list still
                // counts as success.
                List<Material> materials = VideoEditorApplication.getInstance().getDownloadManager().store.getMaterialsByType(5);
                if (materials != null) {
                    callback.onSuccess(materials);
                } else {
                    callback.onFailed("error");
                }
            }
        }).start();

    }

    public void onResume() {
        super.onResume();
        // The analytics session is tied to the activity held by this fragment.
        MobclickAgent.onResume(this.activity);

    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this.activity);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only logged; no request code is handled.
        LogUtil2.logInfo("MaterialStickerFragment", "MaterialStickerFragment" + type + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);

    }

    @Override
    public void onMessage(PublishedMessage message) {

    }
}
