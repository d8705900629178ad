/*
 * Shows downloaded music materials in a list and keeps each row's playback widgets in step with
 * the shared music player. The list is filled lazily: the first time the fragment becomes visible
 * to the user, setUserVisibleHint calls loadMaterials, which reads the local store on a worker
 * thread and hands the result back through a callback that posts to the UI handler. Playback
 * events arrive through the PlayCallback methods, are packed into Messages with a code (6, 7, 8 or
 * 9), and musicHandler looks up the matching row's views by tag and updates them. onResume
 * registers the fragment with PlayService so these events reach it.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.MusicSettingAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.control.ImageLoader.DataCallback;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MusicInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.music.PlayCallback;
import com.bellalio.videoeditor.videomaker.videoshow.music.PlayService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheelDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;

public class MaterialMusicFragment extends Fragment implements
        AdapterView.OnItemClickListener, MessageListener, PlayCallback {

    /**
     * Context used for the adapter, the loading dialog and the finishing check; casts elsewhere
     * assume it is an Activity unless onCreateView had to fall back to the application instance.
     */
    private Context context;
    private Activity activity;
    private ListView listView;
    private MusicSettingAdapter adapter;
    private RelativeLayout noDataView;
    private ProgressWheelDialog loadingDialog = null;
    /**
     * Guards loading so it happens at most once until onAttach or onDestroyView clears it again.
     */
    private boolean requested;
    /**
     * Copied into the arguments bundle so it can be restored in onCreateView after the system
     * recreates the fragment without going through newInstance.
     */
    private int type;

    /**
     * Fields set here are lost if the system recreates the fragment, so type is also written to
     * the arguments, which survive. The cast throws ClassCastException if the given context is not
     * an Activity.
     */
    public static MaterialMusicFragment newInstance(Context context, int type) {
        LogUtil2.logInfo("MaterialMusicSettingFragment", type + "===>initFragment");
        MaterialMusicFragment fragment = new MaterialMusicFragment();
        fragment.context = context;
        fragment.activity = (Activity) context;
        fragment.type = type;
        Bundle bundle = new Bundle();
        bundle.putInt("type", fragment.type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // 当fragment依附一个Activity的时候回调
        LogUtil2.logInfo("MaterialMusicSettingFragment", type + "===>onAttach");
        // Refreshes the Activity and context each time the fragment is attached, replacing
        // whatever newInstance stored.
        this.activity = activity;
        this.context = this.activity;
        // Clearing the flag lets a freshly attached fragment load its list again the next time it
        // becomes visible.
        this.requested = false;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil2.logInfo("MaterialMusicSettingFragment", type + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil2.logInfo("MaterialMusicSettingFragment", type + "===>onDestroyView");
        // A new view hierarchy starts with an empty adapter, so the list must be requested again
        // when the fragment is next shown.
        requested = false;//重置
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil2.logInfo("MaterialMusicSettingFragment", type + "===>onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil2.logInfo("MaterialMusicSettingFragment", type + "===>onCreateView");
        // Falls back step by step so initViews never receives a null context: first the hosting
        // Activity, then the application instance.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        // Read from the arguments rather than trusting the field, because the field is empty after
        // a system recreation.
        type = getArguments().getInt("type");
        View v = inflater.inflate(R.layout.fragment_material_setting, container, false);
        initViews(v);

        return v;
    }

    public void initViews(View v) {
        listView = (ListView) v.findViewById(R.id.listview_material_setting);
        // The adapter starts on the current materials list, which is empty until a load succeeds
        // and replaces it through setMaterials.
        adapter = new MusicSettingAdapter(context, materials);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        noDataView = (RelativeLayout) v.findViewById(R.id.rl_nodata_material_setting);
        loadingDialog = ProgressWheelDialog.create(context);
        // The dialog may be cancelled with the back key but not by a touch outside it.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    /**
     * Starts as an empty list so the adapter built in initViews always has a non-null backing
     * list.
     */
    List<Material> materials = new ArrayList<Material>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil2.logInfo("MaterialMusicSettingFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil2.logInfo("MaterialMusicSettingFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);
        // Loads only when the page becomes visible, has not already requested, and has a context;
        // pages that are never shown never hit the store.
        if (isVisibleToUser && !requested && (context != null)) {
            // Set before the asynchronous load starts, so repeated visibility changes while it is
            // running do not start a second thread.
            requested = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                }
                activity = getActivity();
            }

            // Both callbacks run on the loader's worker thread, so each posts its work to handler
            // to touch views on the thread that owns it.
            loadMaterials(new DataCallback() {

                @Override
                public void onSuccess(final Object object) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Dismisses the dialog only when it is actually showing and the
                            // Activity is not finishing, avoiding a dismiss on a window that is
                            // going away.
                            if (context != null && !((Activity) context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // Replaces the field with the list from the store; the unchecked cast
                            // relies on loadMaterials always passing a List of Material.
                            materials = (List<Material>) object;
                            if (materials != null && adapter != null)
                                adapter.setMaterials(materials);
                            if (noDataView == null) {
                                return;
                            }
                            // The empty placeholder appears when there is no adapter or it has no
                            // rows, for example when the store returned an empty list.
                            if (adapter == null || adapter.getCount() == 0) {
                                noDataView.setVisibility(View.VISIBLE);
                            } else {
                                noDataView.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(final String errMsg) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (context != null && !((Activity) context).isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // On failure the adapter keeps whatever rows it already had, so the
                            // placeholder only appears if there were none.
                            if (noDataView != null) {
                                if (adapter == null || adapter.getCount() == 0) {
                                    noDataView.setVisibility(View.VISIBLE);
                                } else {
                                    noDataView.setVisibility(View.GONE);
                                }
                            }
                            TimedToast.showTextAt(errMsg, -1, 1);
                        }
                    });
                }
            });

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Runs the store query off the calling thread and reports through the callback: success with
     * the list when the store returns one, failure with a fixed message when it returns null.
     */
    private void loadMaterials(final DataCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The numeric type passed to the store is fixed here and does not depend on the
                // type field.
                List<Material> materialList = VideoEditorApplication.getInstance().getDownloadManager().store.getMaterialsByType(7);

                if (materialList != null) {
                    callback.onSuccess(materialList);
                } else {
                    callback.onFailed("error");
                }

            }
        }).start();
    }

    /**
     * Created on the thread that builds the fragment and bound to that thread's Looper; the loader
     * uses it only through post, so handleMessage has nothing to dispatch.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Registering here means playback events are sent to whichever fragment resumed most
        // recently through this call.
        PlayService.setPlayCallback(this);

        // The analytics onResume and onPause calls are made as a pair from the matching lifecycle
        // methods.
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.logInfo("MaterialMusicSettingFragment", "MaterialMusicSettingFragment" + type + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);

    }


    @Override
    public void onMessage(PublishedMessage message) {

    }

    /**
     * Each PlayCallback method only wraps its data in a Message and sends it, so musicHandler
     * applies all view changes on its own thread, whatever thread the player calls from.
     */
    @Override
    public void onProgressChanged(MusicInfoBean musicInfoBean) {
        // Code 7 carries play progress; the bean travels as a Serializable in the message's data
        // bundle.
        Message msg = musicHandler.obtainMessage();
        msg.getData().putSerializable("musicInfoBean", musicInfoBean);
        msg.what = 7;
        musicHandler.sendMessage(msg);
    }

    @Override
    public void onBufferUpdate(MediaPlayer mediaPlayer, MusicInfoBean musicInfoBean) {
        // Code 6 carries buffering progress for the row being loaded.
        Message msg = musicHandler.obtainMessage();
        msg.getData().putSerializable("musicInfoBean", musicInfoBean);
        msg.what = 6;
        musicHandler.sendMessage(msg);

    }

    @Override
    public void onMusicPaused(MusicInfoBean musicInfoBean) {
        // Pause and stop share code 9, but only stop supplies a material id.
        Message msg = Message.obtain();
        msg.getData().putSerializable("musicInfoBean", musicInfoBean);
        msg.what = 9;
        musicHandler.sendMessage(msg);
    }

    @Override
    public void onMusicStopped(int currentID) {
        Message msg = Message.obtain();
        msg.getData().putInt("material_id", currentID);
        msg.what = 9;
        musicHandler.sendMessage(msg);
    }

    @Override
    public void onMusicCompleted(int preID) {
        Message msg = Message.obtain();
        // Code 8 resets the finished track's row to its idle look.
        msg.what = 8;
        msg.getData().putInt("material_id", preID);
        musicHandler.sendMessage(msg);

    }

    @Override
    public void onMusicResumed(MusicInfoBean musicInfoBean) {

    }

    /**
     * Each case finds a row's widgets with findViewWithTag using a prefix plus the material id,
     * for example "seekbar" followed by 12 for material 12. Rows not currently in the list's view
     * tree return null and are skipped, so an event for an off-screen track changes nothing.
     */
    private Handler musicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 6://更新音乐下载进度
                    MusicInfoBean bufferbean = (MusicInfoBean) msg.getData().getSerializable("musicInfoBean");
                    if (bufferbean != null && listView != null) {
                        TextView txtvUflineDuration = (TextView) listView.findViewWithTag("tv_end" + bufferbean.getMaterialID());
                        SeekBar sbar = (SeekBar) listView.findViewWithTag("seekbar" + bufferbean.getMaterialID());
                        TextView tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + bufferbean.getMaterialID());
                        RelativeLayout rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + bufferbean.getMaterialID());
                        ImageView sound_icon = (ImageView) listView.findViewWithTag("sound_icon" + bufferbean.getMaterialID());
                        ImageView sound_play_icon = (ImageView) listView.findViewWithTag("sound_play_icon" + bufferbean.getMaterialID());
                        // The total duration is filled in only while the label still shows the
                        // placeholder "--:--", so only the first buffer update with that label
                        // writes it.
                        if (txtvUflineDuration != null && "--:--".equals(txtvUflineDuration.getText().toString()))
                            txtvUflineDuration.setText(SystemUtility.getTimeMinSecNoMilliFormt(bufferbean.getMusic_duration()));
                        if (sbar != null) {
                            int bufferProgress = bufferbean.getMusic_buffering_progress();
                            // Values outside 0 to 100 are ignored because the seek bar's secondary
                            // progress is used as a percentage.
                            if (bufferProgress >= 0 && bufferProgress <= 100) {
                                sbar.setSecondaryProgress(bufferProgress);
                            }
                        }
                        // A buffering row switches to its playing look: the tag group and static
                        // sound icon are hidden, and the time layout and play icon are shown.
                        if (tv_tag_group != null) {
                            tv_tag_group.setVisibility(View.GONE);
                        }
                        if (rl_time != null) {
                            rl_time.setVisibility(View.VISIBLE);
                        }
                        if (sound_icon != null) {
                            sound_icon.setVisibility(View.GONE);
                        }
                        if (sound_play_icon != null) {
                            sound_play_icon.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 7://改变播放进度
                    MusicInfoBean chapengbean = (MusicInfoBean) msg.getData().getSerializable("musicInfoBean");
                    if (chapengbean != null && listView != null) {
                        TextView txtvCurDuration = (TextView) listView.findViewWithTag("tv_start" + chapengbean.getMaterialID());
                        TextView txtvUflineDuration = (TextView) listView.findViewWithTag("tv_end" + chapengbean.getMaterialID());
                        TextView tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + chapengbean.getMaterialID());
                        RelativeLayout rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + chapengbean.getMaterialID());
                        ImageView sound_icon = (ImageView) listView.findViewWithTag("sound_icon" + chapengbean.getMaterialID());
                        ImageView sound_play_icon = (ImageView) listView.findViewWithTag("sound_play_icon" + chapengbean.getMaterialID());
                        // A progress of 0 changes nothing, so the row keeps its current state
                        // until playback actually advances.
                        if (0 != chapengbean.getMusic_progress()) {
                            SeekBar sbar = (SeekBar) listView.findViewWithTag("seekbar" + chapengbean.getMaterialID());
                            if (sbar != null)
                                sbar.setProgress(chapengbean.getMusic_progress());
                            // Elapsed time is the duration scaled by the percentage with integer
                            // division; a duration of 240000 at 25 percent gives 60000, which is
                            // then formatted.
                            String durTime = SystemUtility.getTimeMinSecNoMilliFormt((chapengbean.getMusic_duration() * chapengbean.getMusic_progress()) / 100);
                            if (txtvCurDuration != null)
                                txtvCurDuration.setText(durTime);
                            if (txtvUflineDuration != null)
                                txtvUflineDuration.setText(SystemUtility.getTimeMinSecNoMilliFormt(chapengbean.getMusic_duration()));
                            if (tv_tag_group != null) {
                                tv_tag_group.setVisibility(View.GONE);
                            }
                            if (rl_time != null) {
                                rl_time.setVisibility(View.VISIBLE);
                            }
                            if (sound_icon != null) {
                                sound_icon.setVisibility(View.GONE);
                            }
                            if (sound_play_icon != null) {
                                sound_play_icon.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case 8:
                    if (listView != null) {
                        // The id was stored with putInt, and getSerializable returns it boxed, so
                        // it is unboxed through an Integer cast.
                        int material_id = (Integer) msg.getData().getSerializable("material_id");
                        TextView tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + material_id);
                        RelativeLayout rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + material_id);
                        ImageView sound_icon = (ImageView) listView.findViewWithTag("sound_icon" + material_id);
                        ImageView sound_play_icon = (ImageView) listView.findViewWithTag("sound_play_icon" + material_id);
                        TextView txtvCurDuration = (TextView) listView.findViewWithTag("tv_start" + material_id);
                        if (tv_tag_group != null) {
                            tv_tag_group.setVisibility(View.VISIBLE);
                        }
                        if (txtvCurDuration != null) {
                            // Resets the row for the next play: elapsed time back to "00:00", seek
                            // bar to 0 and the static icon shown again.
                            txtvCurDuration.setText("00:00");
                        }
                        if (rl_time != null) {
                            rl_time.setVisibility(View.GONE);
                        }
                        SeekBar sbar = (SeekBar) listView.findViewWithTag("seekbar" + material_id);
                        if (sbar != null)
                            sbar.setProgress(0);
                        if (sound_icon != null) {
                            sound_icon.setVisibility(View.VISIBLE);
                        }
                        if (sound_play_icon != null) {
                            ((AnimationDrawable) sound_play_icon.getDrawable()).stop();
                            sound_play_icon.setVisibility(View.GONE);
                        }
                    }

                    break;
                // For a stop this repeats the completion reset of case 8, so a stopped row goes
                // back to its idle state.
                case 9:
                    if (listView != null) {
                        Serializable materialIdValue = msg.getData().getSerializable("material_id");
                        // onMusicPaused sends no material id
                        if (materialIdValue == null) {
                            break;
                        }
                        int material_id = (Integer) materialIdValue;
                        TextView tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + material_id);
                        RelativeLayout rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + material_id);
                        ImageView sound_icon = (ImageView) listView.findViewWithTag("sound_icon" + material_id);
                        ImageView sound_play_icon = (ImageView) listView.findViewWithTag("sound_play_icon" + material_id);
                        TextView txtvCurDuration = (TextView) listView.findViewWithTag("tv_start" + material_id);
                        if (tv_tag_group != null) {
                            tv_tag_group.setVisibility(View.VISIBLE);
                        }
                        if (txtvCurDuration != null) {
                            txtvCurDuration.setText("00:00");
                        }
                        if (rl_time != null) {
                            rl_time.setVisibility(View.GONE);
                        }
                        SeekBar sbar = (SeekBar) listView.findViewWithTag("seekbar" + material_id);
                        if (sbar != null)
                            sbar.setProgress(0);
                        if (sound_icon != null) {
                            sound_icon.setVisibility(View.VISIBLE);
                        }
                        // As in case 8, the animation is stopped before the icon is hidden so it
                        // does not keep running on a hidden view.
                        if (sound_play_icon != null) {
                            ((AnimationDrawable) sound_play_icon.getDrawable()).stop();
                            sound_play_icon.setVisibility(View.GONE);
                        }
                    }

                    break;

            }
        }
    };

}
