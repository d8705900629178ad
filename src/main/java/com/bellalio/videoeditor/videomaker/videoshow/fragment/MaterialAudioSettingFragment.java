/*
 * Lists stored audio materials in a ListView and shows which item is playing. The first time the
 * page becomes visible, a worker thread reads the materials, and the result is posted back through
 * postHandler to fill the adapter and toggle the empty view. Once onResume registers the fragment
 * with PlayService, each playback callback becomes a coded Message on messageHandler. That handler
 * finds an item's icons by tags built from its material id and swaps the static icon for the
 * animated one or back. Results that arrive before onCreateView has built the views skip the view
 * updates, since every step checks them for null.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.SoundSettingAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MusicInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.music.PlayCallback;
import com.bellalio.videoeditor.videomaker.videoshow.music.PlayService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint's ValidFragment check is suppressed because newInstance sets fields directly; only the type
 * goes into the arguments bundle, so a fragment the system re-creates gets context and activity
 * back in onAttach.
 */
@SuppressLint("ValidFragment")
public class MaterialAudioSettingFragment extends Fragment implements
        MessageListener, PlayCallback {

    /**
     * Set by newInstance and onAttach, filled from getActivity in setUserVisibleHint if still
     * null, and passed to MobclickAgent in onResume and onPause.
     */
    private Activity activity;

    /**
     * Restored from the "type" argument in onCreateView; otherwise it is only logged.
     */
    private int materialType;

    private Context context;

    private ListView listView;

    private SoundSettingAdapter adapter;

    /**
     * Allows one load per view lifetime; onAttach and onDestroyView clear it so a new view loads
     * again when shown.
     */
    private boolean loadStarted;

    private RelativeLayout emptyView;

    /**
     * Created and configured in initViews; the load callbacks dismiss it only if it is showing.
     */
    private ProgressWheelDialog loadingDialog = null;

    /**
     * Starts empty and is handed to the adapter in initViews; the success runnable replaces it
     * with the loaded list.
     */
    List<Material> materials = new ArrayList<>();

    /**
     * Bound to the looper of the thread that builds the fragment; it carries load results off the
     * worker thread as posted Runnables, so its handleMessage has no case to act on.
     */
    Handler postHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * The cast on the activity assignment requires context to be an Activity, or it throws
     * ClassCastException.
     */
    public static MaterialAudioSettingFragment newInstance(Context context,
                                                           int materialType) {
        LogUtil2.logInfo("MaterialAudioSettingFragment", materialType
                + "===>initFragment");

        MaterialAudioSettingFragment f = new MaterialAudioSettingFragment();
        f.context = context;
        f.activity = (Activity) context;
        f.materialType = materialType;

        // onCreateView reads "type" back with getArguments, so a fragment built without these
        // arguments would hit a null bundle there.
        Bundle b = new Bundle();
        b.putInt("type", f.materialType);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil2.logInfo("MaterialAudioSettingFragment", materialType
                + "===>onAttach");
        // Covers fragments re-created by the system, which never pass through newInstance.
        this.activity = activity;
        this.context = activity;
        loadStarted = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil2.logInfo("MaterialAudioSettingFragment", materialType
                + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil2.logInfo("MaterialAudioSettingFragment", materialType
                + "===>onDestroyView");
        // The list and adapter belong to the destroyed view, so clearing the flag lets the next
        // visible hint reload into the new one.
        loadStarted = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil2.logInfo("MaterialAudioSettingFragment", materialType
                + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil2.logInfo("MaterialAudioSettingFragment", materialType
                + "===>onCreateView");

        // Falls back from the passed context to the hosting activity and then to the application
        // instance.
        if (context == null)
            context = getActivity();
        if (context == null)
            context = VideoEditorApplication.getInstance();
        materialType = getArguments().getInt("type");
        View view = inflater.inflate(R.layout.fragment_material_audio_setting,
                container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listview_material_setting);
        // The adapter wraps the current materials list; later results reach it through setItems.
        adapter = new SoundSettingAdapter(context, materials);
        listView.setAdapter(adapter);
        emptyView = (RelativeLayout) view
                .findViewById(R.id.rl_nodata_material_setting);
        loadingDialog = ProgressWheelDialog.create(context);
        // The back key can cancel the dialog, but touches outside it cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil2.logInfo("MaterialAudioSettingFragment", materialType
                + "===>onActivityCreated");

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil2.logInfo("MaterialAudioSettingFragment", materialType
                + "===>setUserVisibleHint=" + isVisibleToUser);

        // Load the materials only once, the first time the page becomes visible
        if (isVisibleToUser && !loadStarted && context != null) {
            // The flag is set before the activity check, so repeated visible hints never start a
            // second worker thread.
            loadStarted = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                } else {
                    activity = getActivity();
                }
            }
            // The callback runs on the worker thread, so each branch posts a Runnable to
            // postHandler and touches views only on that handler's thread.
            loadMaterials(new ImageLoader.DataCallback() {
                @Override
                public void onSuccess(final Object obj) {
                    postHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Skips the dismissal once the activity is finishing or the dialog is
                            // not showing.
                            if (context != null
                                    && !((Activity) context).isFinishing()
                                    && loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // loadMaterials never passes null here; if it did, the adapter would
                            // keep its previous items.
                            materials = (List<Material>) obj;
                            if (materials != null && adapter != null)
                                adapter.setItems(materials);
                            if (emptyView == null)
                                return;
                            // For example, an empty list from the store gives getCount 0, so the
                            // empty view becomes visible.
                            if (adapter == null || adapter.getCount() == 0)
                                emptyView.setVisibility(View.VISIBLE);
                            else
                                emptyView.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onFailed(final String msg) {
                    postHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null
                                    && !((Activity) context).isFinishing()
                                    && loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            // On failure the empty view reflects whatever the adapter already
                            // holds, and then the message is shown as a toast with the arguments
                            // -1 and 1.
                            if (emptyView != null) {
                                if (adapter == null || adapter.getCount() == 0)
                                    emptyView.setVisibility(View.VISIBLE);
                                else
                                    emptyView.setVisibility(View.GONE);
                            }
                            TimedToast.showTextAt(msg, -1, 1);
                        }
                    });
                }
            });
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Starts a new thread on each call and queries the download manager's store for material type
     * 4.
     */
    private void loadMaterials(final ImageLoader.DataCallback callback) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                List<Material> items = VideoEditorApplication.getInstance().getDownloadManager().store
                        .getMaterialsByType(4);
                // Only a null list counts as failure and produces "error"; an empty list takes the
                // success path.
                if (items != null) {
                    callback.onSuccess(items);
                } else {
                    callback.onFailed("error");
                }
            }
        });
        thread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on every resume makes this fragment the receiver of the playback callbacks
        // below.
        PlayService.setPlayCallback(this);
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is only logged; no state changes.
        LogUtil2.logInfo("MaterialAudioSettingFragment",
                "MaterialAudioSettingFragment" + materialType
                        + "===>onActivityResult: requestCode:" + requestCode
                        + "  resultCode:" + resultCode);

    }


    @Override
    public void onMessage(PublishedMessage message) {
    }

    // Switches the list items between the static and the playing sound icon
    private Handler messageHandler = new Handler() {
        // Codes 6 and 7 show the animated play icon, and 8 and 9 restore the static one. The views
        // are found by tag, so for material id 12 the tags are "sound_icon12" and
        // "sound_play_icon12". findViewWithTag searches only the rows the ListView currently
        // holds.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImageView iconView = null;
            ImageView playIconView = null;
            switch (msg.what) {
                case 7:
                    MusicInfoBean bean = (MusicInfoBean) msg.getData()
                            .getSerializable("musicInfoBean");
                    if (bean != null && listView != null) {
                        iconView = (ImageView) listView.findViewWithTag("sound_icon"
                                + bean.getMaterialID());
                        playIconView = (ImageView) listView
                                .findViewWithTag("sound_play_icon"
                                        + bean.getMaterialID());
                        // A zero progress leaves both icons unchanged, so the swap waits until
                        // playback has advanced.
                        if (bean.getMusic_progress() != 0) {
                            if (iconView != null) {
                                iconView.setVisibility(View.GONE);
                            }
                            if (playIconView != null) {
                                playIconView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case 6:
                    MusicInfoBean bean6 = (MusicInfoBean) msg.getData()
                            .getSerializable("musicInfoBean");
                    // Unlike code 7, a buffer update swaps the icons without checking progress.
                    if (bean6 != null && listView != null) {
                        iconView = (ImageView) listView.findViewWithTag("sound_icon"
                                + bean6.getMaterialID());
                        playIconView = (ImageView) listView
                                .findViewWithTag("sound_play_icon"
                                        + bean6.getMaterialID());

                        if (iconView != null) {
                            iconView.setVisibility(View.GONE);
                        }
                        if (playIconView != null) {
                            playIconView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 9:
                    if (listView != null) {
                        // The sender stored the id with putInt; the Bundle returns it as a boxed
                        // Integer, which is unboxed here.
                        int materialId9 = (Integer) msg.getData().getSerializable("material_id");
                        iconView = (ImageView) listView.findViewWithTag("sound_icon" + materialId9);
                        playIconView = (ImageView) listView.findViewWithTag("sound_play_icon" + materialId9);
                        if (iconView != null) {
                            iconView.setVisibility(View.VISIBLE);
                        }
                        // The cast requires the play icon's drawable to be an AnimationDrawable;
                        // the animation is stopped before the view is hidden.
                        if (playIconView != null) {
                            ((AnimationDrawable) playIconView.getDrawable()).stop();
                            playIconView.setVisibility(View.GONE);
                        }
                    }

                    break;
                // Sent on completion; it performs the same restore as code 9.
                case 8:
                    if (listView != null) {
                        int materialID = (Integer) msg.getData().getSerializable("material_id");
                        iconView = (ImageView) listView.findViewWithTag("sound_icon" + materialID);
                        playIconView = (ImageView) listView.findViewWithTag("sound_play_icon" + materialID);
                        if (iconView != null) {
                            iconView.setVisibility(View.VISIBLE);
                        }
                        if (playIconView != null) {
                            ((AnimationDrawable) playIconView.getDrawable()).stop();
                            playIconView.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onProgressChanged(MusicInfoBean musicInfoBean) {
        // obtainMessage targets messageHandler, so the icon change runs on that handler's looper
        // thread, whichever thread reports progress.
        Message message = messageHandler.obtainMessage();
        message.getData()
                .putSerializable("musicInfoBean", musicInfoBean);
        message.what = 7;
        messageHandler.sendMessage(message);
    }

    @Override
    public void onBufferUpdate(MediaPlayer mp, MusicInfoBean musicInfoBean) {
        Message message = messageHandler.obtainMessage();
        message.getData()
                .putSerializable("musicInfoBean", musicInfoBean);
        // Code 6 swaps the icons without checking progress.
        message.what = 6;
        messageHandler.sendMessage(message);
    }

    @Override
    public void onMusicPaused(MusicInfoBean musicInfoBean) {
        // Message.obtain has no target, and sendMessage assigns messageHandler; code 9 restores
        // the static icon for the paused material.
        Message message = Message.obtain();
        message.getData().putInt("material_id", musicInfoBean.getMaterialID());
        message.what = 9;
        messageHandler.sendMessage(message);
    }

    @Override
    public void onMusicResumed(MusicInfoBean musicInfoBean) {

    }

    @Override
    public void onMusicStopped(int materialId) {
        Message message = Message.obtain();
        message.getData().putInt("material_id", materialId);
        // A stop is handled by the same code 9 as a pause, keyed only by the material id.
        message.what = 9;
        messageHandler.sendMessage(message);
    }

    @Override
    public void onMusicCompleted(int materialId) {
        Message message = Message.obtain();
        // Completion sends code 8, which restores the same icons as code 9.
        message.what = 8;
        message.getData().putInt("material_id", materialId);
        messageHandler.sendMessage(message);
    }
}
