/*
 * Builds the app's home screen: it inflates its layout and resolves every view id by resource name
 * at runtime, wires all buttons to one click handler, starts several decorative animations, fills
 * ad slots and lists recent projects read from a SQLite table. onCreateView creates and preloads
 * both interstitial ads, then resolves ids in initID before init uses them to find views. onResume
 * re-queries the project list each time the screen returns, while onStart and onStop start and
 * stop the background GIF. Clicks go through onClick, which closes the drawer and either routes
 * four main buttons through a time-limited interstitial or dispatches straight to onClickActionID.
 * The interstitial limit is shared state kept as a timestamp in default SharedPreferences.
 */
package com.bellalio.videoeditor.videomaker.videoshow.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bellalio.videoeditor.videomaker.videoshow.activity.BaseFragment;
import com.bellalio.videoeditor.videomaker.videoshow.activity.CameraActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.EditorChooseActivityTab;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MyStudioActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.SettingActivity;
import com.bellalio.videoeditor.videomaker.videoshow.common.CustomDurationDrawerLayout;
import com.bellalio.videoeditor.videomaker.videoshow.common.gifview.GifImageView;
import com.bellalio.videoeditor.videomaker.videoshow.view.HorizontalListView;
import com.bellalio.videoeditor.videomaker.videoshow.common.listview.VideoAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.listener.VideoShowDBOpenHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.PromoPopup;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.tool.VideoToMp3Popup;
import com.bellalio.videoeditor.videomaker.videoshow.util.CameraUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.ads.NativeAdsBig;
import com.bellalio.videoeditor.videomaker.videoshow.view.ads.NativeAdsScrollMain;
import com.bellalio.videoeditor.videomaker.videoshow.view.ads.NativeAdsSmall;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.xvideo.videoeditor.database.VideoItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class HomeFragment extends BaseFragment
        implements View.OnClickListener {

    /**
     * Preference key holding the epoch milliseconds at which the last gated interstitial was
     * shown; showInterstitialAd writes it and isShowInterstitialAd reads it.
     */
    private static final String LAST_TIME_SHOW_INTERSTITIAL_AD = "last_time_show_interstitial_ad";
    private GifImageView mGifImageView;
    private AnimatorSet mAnimator;
    private CustomDurationDrawerLayout mDrawerLayout;
    private View mRootView;
    private ImageView mGiftIcon;
    private FrameLayout mAdsContainer;
    private View mMenuView;
    private View mListContainer;
    private View mNoVideoView;
    private HorizontalListView mVideoListView;
    private VideoAdapter mVideoAdapter;
    /**
     * Item size in pixels, taken from the list container's measured height and passed to the
     * adapter once layout has happened.
     */
    private int mSizeItem;
    private View mOpenSlidingUpMenuButton;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private View mStudioMoreDot;
    private View mGiftView;

    /**
     * Resource ids looked up by name in initID; they stay 0 until then, and getIdentifier also
     * yields 0 for a name the package does not contain.
     */
    private int R_id_action_menu, R_id_btn_video_editor, R_id_btn_slide_show,
            R_id_btn_shot_a_video, R_id_btn_my_studio, R_id_video_to_mp3_layout_2,
            R_id_ultra_cut_layout, R_id_fast_trim_layout, R_id_video_reverse_layout,
            R_id_compress_video_layout, R_id_video_to_mp3_layout, R_id_rate_us_layout,
            R_id_settings_layout, R_id_tv_create_one, R_raw_home_top_bg, R_id_im_pcssa_bg,
            R_id_layout_my_studio_null, R_id_lv_fx_list_material, R_id_rl_context_title,
            R_id_tv_power_ad_btn, R_id_ad_sponsored, R_id_f_grid_gift_new,
            R_id_fl_homead_icon_ad, R_id_ultra_cut_layout_2, R_id_fast_trim_layout_2,
            R_id_compress_video_layout_2;

    private NativeAdsScrollMain nativeAdsScrollMain;
    /**
     * Gates the editor, create, slide show and studio buttons; mTriggerAd below is shown only from
     * the gift icon.
     */
    private InterstitialAd mInterstitialAd;
    private InterstitialAd mTriggerAd;
    private SharedPreferences mPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is found by name, and getLayoutID needs getContext, so this only works once
        // the fragment is attached.
        mRootView = inflater.inflate(getLayoutID("fragment_home_views"), container, false);

        // Stores the last interstitial time so the one-minute limit holds across fragment and
        // process restarts.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The trigger ad's load listener sets mGiftView's visibility, and init assigns mGiftView
        // later in this method. Load results arrive after onCreateView has returned.
        initInterstitialAd();
        initTriggerAd();

        // Must come before init, which reads every R_id field to find views and register click
        // handlers.
        initID();
        init();
        return mRootView;
    }

    private void initID() {
        // Every id comes from getIdentifier, so renaming a resource in the layout fails only at
        // runtime, when the lookup returns 0 and findViewById returns null.
        R_id_action_menu = getID("action_item_help_new");
        R_id_btn_video_editor = getID("btn_preview_conf_sticker");
        R_id_btn_slide_show = getID("btn_preview_conf_text");
        R_id_btn_shot_a_video = getID("btn_web_clear");
        R_id_btn_my_studio = getID("btn_video_play");

        R_id_ultra_cut_layout = getID("ultra_cut_layout");
        R_id_fast_trim_layout = getID("fast_trim_layout");
        R_id_video_reverse_layout = getID("video_reverse_layout");
        R_id_compress_video_layout = getID("compress_video_layout");
        R_id_video_to_mp3_layout = getID("video_to_mp3_layout");
        R_id_rate_us_layout = getID("re_home_gallery");
        R_id_settings_layout = getID("re_home_transcode");
        R_id_layout_my_studio_null = getID("layout_my_studio_null");
        R_id_tv_create_one = getID("tv_create_one");

        R_id_im_pcssa_bg = getID("im_pcssa_bg");
        // This is a raw resource, not a view id; initBackground reads it as a byte stream for the
        // GIF view.
        R_raw_home_top_bg = getRawId("home_top_bg");

        R_id_lv_fx_list_material = getID("lv_fx_list_material");
        R_id_rl_context_title = getID("rl_context_title");


        R_id_tv_power_ad_btn = getID("tv_power_ad_btn");
        R_id_ad_sponsored = getID("ad_sponsored");

        R_id_f_grid_gift_new = getID("f_grid_gift_new");
        R_id_fl_homead_icon_ad = getID("fl_homead_icon_ad");


        // A second set of tool entries. onClickActionID handles each of these ids exactly like its
        // counterpart without the suffix.
        R_id_ultra_cut_layout_2 = getID("clip_select_marker");
        R_id_fast_trim_layout_2 = getID("clip_index");
        R_id_video_to_mp3_layout_2 = getID("text_before");
        R_id_compress_video_layout_2 = getID("clip_icon_capture");
    }

    private void init() {
        mDrawerLayout = (CustomDurationDrawerLayout) mRootView.findViewById(getID("home_item"));
        mStudioMoreDot = mRootView.findViewById(R_id_tv_power_ad_btn);

        // mGiftIcon must be assigned before initGifAnimation, which starts its background
        // drawable.
        mGiftIcon = (ImageView) mRootView.findViewById(R_id_f_grid_gift_new);
        mGiftView = mRootView.findViewById(R_id_fl_homead_icon_ad);
        initGifAnimation();
        mAdsContainer = (FrameLayout) mRootView.findViewById(R_id_ad_sponsored);
        // The onAdLoaded listener built in loadAdsView hides mGifImageView, which initBackground
        // assigns a few lines below.
        initAdsView();

        mMenuView = mRootView.findViewById(R_id_action_menu);
        mNoVideoView = mRootView.findViewById(R_id_layout_my_studio_null);
        mListContainer = mRootView.findViewById(R_id_rl_context_title);
        // The freshly inflated view has not been laid out, so its height is 0 and getItemSize
        // takes the deferred path. That path runs after mVideoAdapter is created below; the
        // immediate branch would need the adapter to exist already.
        getItemSize();
        mVideoListView = (HorizontalListView) mRootView.findViewById(R_id_lv_fx_list_material);
        mVideoAdapter = new VideoAdapter(getContext());
        mVideoListView.setAdapter(mVideoAdapter);

        initBackground();

        // Every clickable view shares this fragment as its listener, and onClick tells them apart
        // only by view id.
        mMenuView.setOnClickListener(this);
        mRootView.findViewById(R_id_btn_video_editor).setOnClickListener(this);
        mRootView.findViewById(R_id_btn_slide_show).setOnClickListener(this);
        mRootView.findViewById(R_id_btn_shot_a_video).setOnClickListener(this);
        mRootView.findViewById(R_id_btn_my_studio).setOnClickListener(this);
        mRootView.findViewById(R_id_ultra_cut_layout).setOnClickListener(this);
        mRootView.findViewById(R_id_fast_trim_layout).setOnClickListener(this);
        mRootView.findViewById(R_id_video_reverse_layout).setOnClickListener(this);
        mRootView.findViewById(R_id_compress_video_layout).setOnClickListener(this);
        mRootView.findViewById(R_id_video_to_mp3_layout).setOnClickListener(this);
        mRootView.findViewById(R_id_rate_us_layout).setOnClickListener(this);
        mRootView.findViewById(R_id_settings_layout).setOnClickListener(this);
        mRootView.findViewById(R_id_tv_create_one).setOnClickListener(this);
        mRootView.findViewById(R_id_fl_homead_icon_ad).setOnClickListener(this);

        mRootView.findViewById(R_id_ultra_cut_layout_2).setOnClickListener(this);
        mRootView.findViewById(R_id_fast_trim_layout_2).setOnClickListener(this);
        mRootView.findViewById(R_id_compress_video_layout_2).setOnClickListener(this);
        mRootView.findViewById(R_id_video_to_mp3_layout_2).setOnClickListener(this);

        animationMenuView();

        initAds();

        // Runs last because the shake loop and panel listener use views that are all found by now.
        initSlidingMenu();
    }

    private void initAds() {
        nativeAdsScrollMain = (NativeAdsScrollMain) mRootView.findViewById(getID("wrapper_states"));
        // The native scroll ad view may be absent from the layout, hence the null check; it loads
        // without a listener.
        if (nativeAdsScrollMain != null) {
            nativeAdsScrollMain.load(getContext(), null);
        }

    }

    private void initSlidingMenu() {
        mOpenSlidingUpMenuButton = mRootView.findViewById(getID("rotate_scroll_wheel"));
        mSlidingUpPanelLayout = (SlidingUpPanelLayout) mRootView.findViewById(getID("tool_video_seekbar"));
        // Returning to COLLAPSED restarts the shake loop. Any other state stops the button's
        // current animation.
        mSlidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    startAnimSlidingUp();
                } else {
                    mOpenSlidingUpMenuButton.clearAnimation();
                }
            }
        });
        // Starts the first shake cycle for the initial panel state.
        startAnimSlidingUp();
    }

    /**
     * Waits 2000 ms and, if the panel is still collapsed, plays the shake animation once.
     * onAnimationEnd schedules the next wait, so the button shakes about every two seconds plus
     * the shake's length. If the panel is not collapsed when the delay ends, the chain stops until
     * the panel listener restarts it.
     */
    private void startAnimSlidingUp() {
        mOpenSlidingUpMenuButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mOpenSlidingUpMenuButton.clearAnimation();
                    // The shake animation is also resolved by name, from the anim resource type.
                    Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), getContext().getResources().getIdentifier("shake", "anim", getContext().getPackageName()));
                    shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            startAnimSlidingUp();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    mOpenSlidingUpMenuButton.startAnimation(shakeAnimation);
                }
            }
        }, 2000);
    }

    private void initBackground() {

        // Decodes the background GIF from raw bytes held in memory. Playback is started and
        // stopped in onStart and onStop, not here.
        mGifImageView = (GifImageView) mRootView.findViewById(R_id_im_pcssa_bg);

        InputStream inStream = getResources().openRawResource(R_raw_home_top_bg);

        try {
            mGifImageView.setBytes(convertStreamToByteArray(inStream));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, whether or not the read succeeded.
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Uses the container height if it is already known. Otherwise it registers a one-shot global
     * layout listener that reads the height after layout and then removes itself, so the adapter
     * is not reset on every later layout pass.
     */
    private void getItemSize() {
        mSizeItem = mListContainer.getHeight();

        if (mSizeItem <= 0) {
            mListContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeGlobalOnLayoutListener is the pre-API-16 name of the same call.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mListContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mListContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    mSizeItem = mListContainer.getHeight();
                    mVideoAdapter.setItemSize(mSizeItem);
                }
            });
        } else {
            mVideoAdapter.setItemSize(mSizeItem);
        }

    }

    /**
     * Called on every resume, so new or deleted projects appear when the user comes back. The
     * empty view and the list are mutually exclusive.
     */
    private void initVideoList() {

        ArrayList<VideoItem> videoItems = getVideoLists();
        if (videoItems != null && videoItems.size() > 0) {
            mNoVideoView.setVisibility(View.GONE);
            mVideoListView.setVisibility(View.VISIBLE);
            mVideoAdapter.addList(videoItems);
            // getVideoLists returns at most 20 items, the query limit minus rows whose files are
            // gone. A full 20 passes false to setAddMore, and 1 to 19 passes true.
            if (videoItems.size() == 20) {
                mVideoAdapter.setAddMore(false);
            } else {
                mVideoAdapter.setAddMore(true);
            }

        } else {
            mNoVideoView.setVisibility(View.VISIBLE);
            mVideoListView.setVisibility(View.GONE);
        }
    }

    private void initAdsView() {
        // A zero width or height means the container has not been measured yet. The ad choice then
        // waits for the first layout pass, and the listener removes itself so it fires only once.
        if (mAdsContainer.getWidth() == 0 || mAdsContainer.getHeight() == 0) {
            mAdsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mAdsContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mAdsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    int width = mAdsContainer.getWidth();
                    int height = mAdsContainer.getHeight();
                    loadAdsView(width, height);
                }
            });
        } else {
            int width = mAdsContainer.getWidth();
            int height = mAdsContainer.getHeight();
            loadAdsView(width, height);
        }
    }

    private void loadAdsView(int width, int height) {
        // Converts the pixel height to dp to pick an ad size. For example, 390 px at density 3.0
        // is 130 dp, which gets the small ad, and 750 px is 250 dp, which gets the big one. Below
        // 130 dp nothing is loaded and the GIF background stays visible.
        float density = getResources().getDisplayMetrics().density;
        int heightDP = (int) (height / density);
        if (heightDP >= 130) {
            AdListener adsListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Once an ad arrives it covers the slot, so the background GIF is stopped and
                    // hidden to save work.
                    mGifImageView.stopAnimation();
                    mGifImageView.setVisibility(View.GONE);
                }
            };
            if (heightDP < 250) {
                NativeAdsSmall contentAdView = new NativeAdsSmall(getContext());
                contentAdView.load(getContext(), adsListener);
                // Clearing the container first keeps exactly one native ad view in it.
                mAdsContainer.removeAllViews();
                mAdsContainer.addView(contentAdView);
            } else {
                NativeAdsBig contentAdView = new NativeAdsBig(getContext());
                contentAdView.load(getContext(), adsListener);
                mAdsContainer.removeAllViews();
                mAdsContainer.addView(contentAdView);
            }
        }
    }

    private void initGifAnimation() {
        // Assumes the gift icon's background is an AnimationDrawable; any other drawable makes
        // this cast throw.
        AnimationDrawable animationDrawable = (AnimationDrawable) mGiftIcon.getBackground();
        animationDrawable.start();
    }

    public void refreshContent() {

    }

    @Override
    public void onVisibleChanged(boolean visible) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the database on each resume instead of caching the list.
        initVideoList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoAdapter.cleanUp();
    }

    private void animationMenuView() {

        // Each axis scales from 0.9 to 1.1 and back forever, taking 800 ms per direction, so the
        // menu button pulses about every 1.6 s.
        ObjectAnimator scaleXValue = ObjectAnimator.ofFloat(mMenuView, View.SCALE_X, 0.9f, 1.1f);
        scaleXValue.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXValue.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator scaleYValue = ObjectAnimator.ofFloat(mMenuView, View.SCALE_Y, 0.9f, 1.1f);
        scaleYValue.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYValue.setRepeatMode(ObjectAnimator.REVERSE);

        mAnimator = new AnimatorSet();
        mAnimator.playTogether(scaleXValue, scaleYValue);
        mAnimator.setDuration(800);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.start();
    }

    private void closeDrawer() {
        // Only closes when open, so a click with the drawer already shut changes nothing here.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The drawer is closed before any action, including the one that opens it again.
        closeDrawer();
        // These four actions first go through the interstitial gate, which may delay them until
        // the ad is closed. All other ids act at once.
        if (viewId == R_id_btn_video_editor || viewId == R_id_tv_create_one || viewId == R_id_btn_slide_show || viewId == R_id_btn_my_studio) {
            showInterstitialAd(viewId);
        } else {
            onClickActionID(viewId);
        }
    }

    private void onClickActionID(final int viewId) {

        if (viewId == R_id_action_menu) {
            // The first menu tap stops the pulse for good and resets the scale to 1, since
            // animationMenuView runs only from init.
            if (mAnimator != null && mAnimator.isRunning()) {
                mAnimator.cancel();
                mMenuView.setScaleY(1f);
                mMenuView.setScaleX(1f);
            }

            if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        } else if (viewId == R_id_btn_video_editor || viewId == R_id_tv_create_one) {
            // Each tool opens the same chooser activity and passes string extras; only load_type,
            // bottom_show and editortype differ between the tools.
            Intent intent = new Intent();
            intent.setClass(getActivity(),
                    EditorChooseActivityTab.class);
            intent.putExtra("type", "input");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            intent.putExtra("editortype", "editor_video");
            startActivity(intent);
        } else if (viewId == R_id_btn_slide_show) {
            Intent intent = new Intent();
            intent.setClass(getActivity(),
                    EditorChooseActivityTab.class);
            intent.putExtra("type", "input");
            intent.putExtra("load_type", "image");
            intent.putExtra("bottom_show", "true");
            intent.putExtra("editortype", "editor_photo");
            startActivity(intent);
        } else if (viewId == R_id_btn_shot_a_video) {
            // On API 23 and above, if the camera permission is missing, it is requested with
            // request code 1 and the camera is not opened on this tap.
            if (checkCameraPermission()) {
                final Intent intent = new Intent(
                        getActivity(),
                        CameraActivity.class);
                intent.setAction(
                        "com.bellalio.videoeditor.videomaker.videoshow.intent.action.CAMERA");

                // Even with permission, the device must have camera hardware; otherwise a short
                // toast is shown instead.
                if (CameraUtil.hasCamera(getContext())) {
                    startActivity(intent);
                } else {
                    TimedToast.showResourceText(getStringID(
                            "camera_util_no_camera_tip"));

                }
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
            }
        } else if (viewId == R_id_btn_my_studio) {
            // Opening the studio hides this indicator view.
            mStudioMoreDot.setVisibility(View.GONE);
            Intent intent = new Intent();
            intent.setClass(getActivity(), MyStudioActivity.class);
            intent.putExtra("type", "input");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            intent.putExtra("editortype", "editor");
            startActivity(intent);
        } else if (viewId == R_id_ultra_cut_layout || viewId == R_id_ultra_cut_layout_2) {
            Intent intent = new Intent();
            intent.setClass(getActivity(),
                    EditorChooseActivityTab.class);
            intent.putExtra("type", "input");
            intent.putExtra("load_type", "video");
            intent.putExtra("bottom_show", "false");
            intent.putExtra("editortype", "multi_trim");
            startActivity(intent);
        } else if (viewId == R_id_fast_trim_layout || viewId == R_id_fast_trim_layout_2) {
            Intent intent = new Intent();
            intent.setClass(getActivity(),
                    EditorChooseActivityTab.class);
            intent.putExtra("type", "input");
            intent.putExtra("load_type", "video");
            intent.putExtra("bottom_show", "false");
            intent.putExtra("editortype", "trim");
            startActivity(intent);
        } else if (viewId == R_id_video_reverse_layout) {
            Rect rectgle = new Rect();
            Window window = getActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
            PromoPopup promoPopup = new PromoPopup(getActivity());
            // The y offset raises the popup above whatever covers the bottom of the window. For
            // example, a decor height of 1920 and a visible frame bottom of 1776 lift it by 144
            // px.
            promoPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, getActivity().getWindow().getDecorView().getHeight() - rectgle.bottom);
        } else if (viewId == R_id_compress_video_layout || viewId == R_id_compress_video_layout_2) {
            Intent intent = new Intent();
            intent.setClass(getActivity(),
                    EditorChooseActivityTab.class);
            intent.putExtra("type", "input");
            intent.putExtra("load_type", "video");
            intent.putExtra("bottom_show", "false");
            intent.putExtra("editortype", "compress");
            startActivity(intent);
        } else if (viewId == R_id_video_to_mp3_layout || viewId == R_id_video_to_mp3_layout_2) {
            Rect rectgle = new Rect();
            Window window = getActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
            VideoToMp3Popup videoToMp3Popup = new VideoToMp3Popup(getActivity());
            videoToMp3Popup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, getActivity().getWindow().getDecorView().getHeight() - rectgle.bottom);
        } else if (viewId == R_id_rate_us_layout) {
            String appPackageName = getContext().getPackageName();
            try {
                // Tries the market: scheme first. If no app handles it, ActivityNotFoundException
                // falls back to the Play Store web address for the same package.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else if (viewId == R_id_settings_layout) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        } else if (viewId == R_id_fl_homead_icon_ad) {
            // Shown only from the gift icon, and not limited by the interstitial timestamp.
            showTriggerAds();
        }
    }

    private boolean checkCameraPermission() {
        // Below API 23 permissions are granted at install time, so only newer devices check at
        // runtime.
        return Build.VERSION.SDK_INT < 23 || getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the newest project rows and skips any whose file is missing, so the result can hold
     * fewer than 20 items. Any exception is printed, and the items gathered before it are still
     * returned. The result is never null.
     */
    public ArrayList<VideoItem> getVideoLists() {
        ArrayList<VideoItem> videoItems = new ArrayList<>();

        SQLiteDatabase db;

        try {
            db = (new VideoShowDBOpenHelper(getContext())).getReadDatabase();
            if (db != null) {
                Cursor c2 = db.rawQuery(
                        "select * from myvideo_prj order by show_time desc limit 20", null);
                while (c2.moveToNext()) {
                    VideoItem item = new VideoItem();
                    item.videoId = c2.getInt(c2.getColumnIndex("video_id"));
                    item.filePath = c2.getString(c2.getColumnIndex("file_path"));

                    // skip projects whose video file no longer exists
                    if (item.filePath == null || !(new File(item.filePath)).exists()) {
                        continue;
                    }

                    item.fileSize = c2.getString(c2.getColumnIndex("file_size"));
                    item.videoName = c2.getString(c2.getColumnIndex("video_name"));
                    // Falls back to the file name without its extension, e.g. "/videos/clip.mp4"
                    // gives "clip". With no dot after the last slash, substring throws, the error
                    // is printed, and the name stays as read.
                    if (TextUtils.isEmpty(item.videoName)) {
                        try {

                            item.videoName = item.filePath.substring(
                                    item.filePath.lastIndexOf("/") + 1,
                                    item.filePath.lastIndexOf("."));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    item.showTime = c2.getLong(c2.getColumnIndex("show_time"));
                    item.videoDuration = c2.getString(c2.getColumnIndex("video_duration"));


                    item.isShowName = c2.getInt(
                            c2.getColumnIndex("is_show_name"));
                    item.newName = c2.getString(
                            c2.getColumnIndex("video_new_name"));
                    item.ordinal = c2.getInt(
                            c2.getColumnIndex("video_ordinal"));

                    videoItems.add(item);
                }
                // Both are closed only when the loop ends normally; an exception jumps straight to
                // the outer catch.
                c2.close();
                db.close();


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoItems;
    }

    private void showTriggerAds() {
        // If the trigger ad is not ready, a long toast with a string resource looked up by name is
        // shown instead.
        if (mTriggerAd != null && mTriggerAd.isLoaded()) {
            // The gift is hidden while the ad is on screen. This listener replaces the load
            // listener, and onAdClosed calls requestNewTriggerAd, which requests a fresh ad and
            // puts back the listener that shows the gift again once it loads.
            mGiftView.setVisibility(View.INVISIBLE);
            mTriggerAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewTriggerAd();
                }
            });
            mTriggerAd.show();
        } else {
            Toast.makeText(getContext(), getStringID("mobpower_appwall_no_connection"), Toast.LENGTH_LONG).show();
        }
    }

    private void showInterstitialAd(final int viewId) {
        // All three must hold. The timestamp is written before show, so another gated tap within
        // the next minute skips the ad.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && isShowInterstitialAd()) {
            mPreferences.edit().putLong(LAST_TIME_SHOW_INTERSTITIAL_AD, System.currentTimeMillis()).apply();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // The user's action is deferred until the ad is dismissed, then the next ad is
                    // preloaded for a later tap.
                    onClickActionID(viewId);
                    requestNewInterstitialAd();
                }
            });
            mInterstitialAd.show();
        } else {
            // Without a ready ad, or within a minute of the last one, the action runs at once.
            onClickActionID(viewId);
        }
    }

    private void initTriggerAd() {
        mTriggerAd = new InterstitialAd(getContext());
        mTriggerAd.setAdUnitId("YOUR_AD_UNIT_ID");
        // Requested right away, so the gift icon can appear as soon as an ad is ready.
        requestNewTriggerAd();
    }

    private void requestNewTriggerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mTriggerAd.loadAd(adRequest);
        // The gift icon is shown only while a loaded ad exists, so a visible gift normally means
        // showTriggerAds can show it.
        mTriggerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                mGiftView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdLoaded() {
                mGiftView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initInterstitialAd() {
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        requestNewInterstitialAd();
    }

    private void requestNewInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // No listener is set here; showInterstitialAd installs one before each show.
        mInterstitialAd.loadAd(adRequest);
    }

    // at most one interstitial per minute
    private boolean isShowInterstitialAd() {
        // Example: last shown at 1,000,000 ms, so a tap at 1,059,999 gives 59,999 and no ad, while
        // 1,060,001 gives 60,001 and the ad. The default of 0 lets the very first tap show one.
        return System.currentTimeMillis() - mPreferences.getLong(LAST_TIME_SHOW_INTERSTITIAL_AD, 0) > 60000;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the shake and the pulse so they do not keep running on views that are being torn
        // down.
        if (mOpenSlidingUpMenuButton != null) {
            mOpenSlidingUpMenuButton.clearAnimation();
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The background GIF plays only while the fragment is started, matching the stop in
        // onStop.
        mGifImageView.startAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGifImageView.stopAnimation();
    }

    /**
     * Copies the stream into memory in 10240-byte chunks until read returns 0 or -1, and returns
     * all bytes read. It leaves the stream open, so the caller must close it, as initBackground
     * does.
     */
    public static byte[] convertStreamToByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[10240];
        int length = 0;
        while ((length = is.read(buff, 0, buff.length)) > 0) {
            baos.write(buff, 0, length);
        }
        return baos.toByteArray();
    }

    private int getID(String name) {
        // getIdentifier returns 0 when no resource of that name and type exists, and the caller
        // gets no other sign of failure.
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    private int getRawId(String name) {
        return getResources().getIdentifier(name, "raw", getContext().getPackageName());
    }

    private int getStringID(String name) {
        return getResources().getIdentifier(name, "string", getContext().getPackageName());
    }

    private int getLayoutID(String name) {
        return getResources().getIdentifier(name, "layout", getContext().getPackageName());
    }
}
