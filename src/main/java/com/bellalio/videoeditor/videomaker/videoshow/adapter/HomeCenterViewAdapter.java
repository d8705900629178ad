/*
 * Builds the pages of the home screen's center pager. Page 0 is a grid of built-in actions: video
 * edit, photo movie, camera, material store, my studio, and an optional sixth featured or guide
 * cell. Each later page is a grid of promoted apps taken from the application's shared
 * homeAppList. The constructor sizes icons from the screen width and counts the pages once;
 * createView then installs a GridLayout.GridAdapter whose getView builds one cell per index,
 * branching on the page number. Built-in cells click through onItemClick using the index stored in
 * the view tag, app cells open their link and report the package through ActionListener, and the
 * static loadType is shared by all instances and forwarded to the launched screens.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.activity.BuyVipActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.CameraActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.EditorChooseActivityTab;
import com.bellalio.videoeditor.videomaker.videoshow.activity.HTML5Activity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MainActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MaterialActivity;
import com.bellalio.videoeditor.videomaker.videoshow.activity.MyStudioActivity;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AppPowerWallControl;
import com.bellalio.videoeditor.videomaker.videoshow.ads.FaceBookNativeAdPopHome;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.NativeAdPopupWindow;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.CameraUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.PermissionUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.view.GridLayout;

import org.json.JSONObject;

/**
 * Pager adapter and CountProvider at once; getItemCount and getCount both return the page count
 * fixed in the constructor, so later changes to homeAppList do not add or remove pages.
 */
public class HomeCenterViewAdapter extends CachingPagerAdapter implements CountProvider {

    /**
     * Last chosen media filter, "image/video" or "image"; static so it carries across adapter
     * instances, and onItemClick sets MainActivity.ready only when it changes.
     */
    public static String loadType = "";
    /**
     * Shared display options for promoted-app icons, built lazily by the first constructor call
     * and reused by every later instance.
     */
    private static DisplayImageOptions loadingOptions;
    private boolean enabled;
    private FragmentActivity activity;
    private LayoutInflater inflater;
    private ActionListener listener;
    /**
     * One LayoutParams object is given to several views in every cell, so the icon and its overlay
     * frames all share the size iconSize x iconSize, centered.
     */
    private FrameLayout.LayoutParams iconParams = null;
    private int iconSize = 0;
    private int iconPadding = 0;
    private FrameLayout.LayoutParams giftIconParams = null;
    private int giftIconSize = 0;
    /**
     * These four are rebuilt per cell in getView from each divider's inflated params; the fields
     * only hold the most recently built cell's copies.
     */
    private LinearLayout.LayoutParams leftLineParams = null;
    private LinearLayout.LayoutParams rightLineParams = null;
    private int lineMargin = 0;
    private LinearLayout.LayoutParams topLineParams = null;
    private LinearLayout.LayoutParams bottomLineParams = null;
    /**
     * Page-0 resources are picked by cell index: indices 0 to 4 match the cases in onItemClick,
     * and the featured and guide arrays differ only in their sixth entry.
     */
    private int[] featuredIcons = new int[]{
            R.drawable.ic_home_videoedit,
            R.drawable.ic_home_photovideo,
            R.drawable.ic_home_shootvideo,
            R.drawable.ic_home_materialsstore,
            R.drawable.ic_home_mystudio,
            R.drawable.ic_home_featuredapps
    };
    private int[] guideIcons = new int[]{
            R.drawable.ic_home_videoedit,
            R.drawable.ic_home_photovideo,
            R.drawable.ic_home_shootvideo,
            R.drawable.ic_home_materialsstore,
            R.drawable.ic_home_mystudio,
            R.drawable.ic_home_guide
    };
    /**
     * Used when featured apps are off; with five entries the grid's getCount also returns 5, so
     * getView never reads a sixth element here.
     */
    private int[] baseIcons = new int[]{
            R.drawable.ic_home_videoedit,
            R.drawable.ic_home_photovideo,
            R.drawable.ic_home_shootvideo,
            R.drawable.ic_home_materialsstore,
            R.drawable.ic_home_mystudio
    };
    private int[] featuredTitles = new int[]{
            R.string.home_adv_edit,
            R.string.home_photo_movie,
            R.string.home_record_video,
            R.string.material_new_shop_title,
            R.string.home_my_studio,
            R.string.home_app_store
    };
    private int[] guideTitles = new int[]{
            R.string.home_adv_edit,
            R.string.home_photo_movie,
            R.string.home_record_video,
            R.string.material_new_shop_title,
            R.string.home_my_studio,
            R.string.home_new_user_guide
    };
    private int[] baseTitles = new int[]{
            R.string.home_adv_edit,
            R.string.home_photo_movie,
            R.string.home_record_video,
            R.string.material_new_shop_title,
            R.string.home_my_studio
    };
    /**
     * True unless the app is ad-free or featured apps are hidden in settings; getView and the
     * grid's getCount also re-check the hidden setting on every call.
     */
    private boolean featuredAppsEnabled = false;
    /**
     * Makes startAnimation schedule at most one animation per adapter; nothing in this class sets
     * it back to false.
     */
    private boolean animationStarted = false;
    private TranslateAnimation translateAnimation = null;
    private int scrollOffset = 0;
    private ImageView animatedView;
    private int itemCount = 0;
    /**
     * Cells per promoted-app page; used both for the page count and for turning a page and cell
     * index into a list index.
     */
    private int columnCount = 6;
    private boolean showAds = true;

    public HomeCenterViewAdapter(FragmentActivity activity,
                                 ActionListener listener, boolean showAds) {
        // With a null activity every field keeps its default, including the inflater that
        // createView needs.
        if (activity == null) {
            return;
        }

        this.activity = activity;
        this.enabled = false;
        this.inflater = activity.getLayoutInflater();
        this.listener = listener;
        this.showAds = showAds;
        // Starts at one page for the built-in actions before any app pages are added.
        itemCount = 1;
        // one extra page of ads when there are ads
        if (VideoEditorApplication.getInstance().homeAppList != null && VideoEditorApplication.getInstance().homeAppList.size() != 0) {
            // One page per six apps plus one: 13 apps give 13 / 6 + 1 = 3 pages, so itemCount is
            // 4; 12 apps also give 12 / 6 + 1 = 3, and that last page's cells (list indices 12 to
            // 17) are all hidden by the bounds check in getView.
            itemCount = itemCount + (VideoEditorApplication.getInstance().homeAppList.size() / columnCount + 1);
        }
        LogUtil2.logDebug("HomeCenterViewAdapter", itemCount + "");
        // Sizes scale from a 1080-pixel-wide design with integer division: at width 720 the icon
        // is 216 * 720 / 1080 = 144 px and the gift icon 110 * 720 / 1080 = 73 px; screens no
        // larger than 320 x 480 use the 180 base, giving 180 * 320 / 1080 = 53 px.
        if (VideoEditorApplication.screenWidth <= 320 && VideoEditorApplication.screenHeight <= 480) {
            iconSize = 180 * VideoEditorApplication.screenWidth / 1080;
        } else {
            iconSize = 216 * VideoEditorApplication.screenWidth / 1080;
        }
        iconPadding = 0 * VideoEditorApplication.screenWidth / 1080;
        // Divider margin scales from a 1440-pixel-wide design: at width 1080 it is 30 * 1080 /
        // 1440 = 22 px after truncation.
        lineMargin = 30 * VideoEditorApplication.screenWidth / 1440;
        giftIconSize = 110 * VideoEditorApplication.screenWidth / 1080;
        iconParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        iconParams.gravity = Gravity.CENTER;
        giftIconParams = new FrameLayout.LayoutParams(giftIconSize, giftIconSize);
        giftIconParams.gravity = Gravity.CENTER;
        if (VideoEditorApplication.isAdFree()
                || AppSettings.isFeaturedAppsHidden(activity)) {
            featuredAppsEnabled = false;
        } else {
            featuredAppsEnabled = true;
        }

        // Built only while null, so the first instance creates the options and later ones reuse
        // them.
        if (loadingOptions == null) {
            loadingOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.homead_img_loading, true, true, true);
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getCount() {
        // Each call, not each display, records one analytics event: the blank event when only the
        // built-in page exists, the show event when app pages follow.
        if (itemCount <= 1) {
            MobclickAgent.onEvent(activity, "ADS_MY_SELF_HOME_BLANK");
        } else {
            MobclickAgent.onEvent(activity, "ADS_MY_SELF_HOME_SHOW");
        }
        return itemCount;
    }

    /**
     * Inflates the page layout only for a fresh view and caches its grid in a ViewHolder tag; a
     * reused convertView keeps its grid but still gets a new GridAdapter bound to this position.
     */
    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_home_center, null);
            vh.grid = (GridLayout) convertView
                    .findViewById(R.id.home_gridlayout);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Copied into a final local so the anonymous GridAdapter can read it; 0 selects the
        // built-in actions, any other value a page of promoted apps.
        final int pos = position;
        vh.grid.setGridAdapter(new GridLayout.GridAdapter() {

            // Inflates a fresh actions_item for every cell, sizes its icon, overlay and divider
            // views, then fills it by page; no cell view is reused.
            @Override
            public View getView(final int index) {

                // set view
                final ViewGroup actionView = (ViewGroup) LayoutInflater.from(
                        HomeCenterViewAdapter.this.activity).inflate(
                        R.layout.actions_item, null);

                LinearLayout actions_item = (LinearLayout) actionView
                        .findViewById(R.id.ll_action_item);

                final FrameLayout new_fl = (FrameLayout) actionView
                        .findViewById(R.id.f_grid_new);
                // The overlay frames and the ad-marker frame share iconParams so they line up over
                // the icon image.
                new_fl.setLayoutParams(iconParams);
                FrameLayout new_gift_fl = (FrameLayout) actionView
                        .findViewById(R.id.f_grid_gift_new);
                new_gift_fl.setLayoutParams(iconParams);

                FrameLayout new_ad = (FrameLayout) actionView
                        .findViewById(R.id.fl_homead_icon_ad);
                new_ad.setLayoutParams(iconParams);

                FrameLayout new_gift = (FrameLayout) actionView
                        .findViewById(R.id.fl_gift_layout);
                ImageView new_gift_iv = (ImageView) actionView
                        .findViewById(R.id.grid_gift_new);

                ImageView new_element = (ImageView) actionView
                        .findViewById(R.id.im_homead_icon_ad);

                ImageView content_iv = (ImageView) actionView
                        .findViewById(R.id.grid_iv);
                content_iv.setLayoutParams(iconParams);
                content_iv.setPadding(iconPadding, 0, iconPadding, iconPadding);

                ImageView content_iv_gift = (ImageView) actionView
                        .findViewById(R.id.grid_iv_gift);
                content_iv_gift.setLayoutParams(giftIconParams);
                content_iv_gift.setPadding(0, 0, 0, 0);

                ImageView new_iv = (ImageView) actionView
                        .findViewById(R.id.grid_new);

                TextView text_tv = (TextView) actionView
                        .findViewById(R.id.grid_tv);

                View right_line = actionView.findViewById(R.id.grid_right_line);
                View right_bottom_line = actionView
                        .findViewById(R.id.grid_right_bottom_line);
                View bottom_line = actionView
                        .findViewById(R.id.grid_bottom_line);
                View bottom_left_line = actionView
                        .findViewById(R.id.grid_bottom_left_line);
                View bottom_right_line = actionView
                        .findViewById(R.id.grid_bottom_right_line);

                // Each divider gets a copy of its inflated params with one margin replaced by
                // lineMargin, keeping the inflated width and height.
                topLineParams = new LinearLayout.LayoutParams(
                        right_line.getLayoutParams());
                topLineParams.topMargin = lineMargin;
                right_line.setLayoutParams(topLineParams);
                bottomLineParams = new LinearLayout.LayoutParams(
                        right_bottom_line.getLayoutParams());
                bottomLineParams.bottomMargin = lineMargin;
                right_bottom_line.setLayoutParams(bottomLineParams);

                leftLineParams = new LinearLayout.LayoutParams(
                        bottom_left_line.getLayoutParams());
                leftLineParams.leftMargin = lineMargin;
                bottom_left_line.setLayoutParams(leftLineParams);
                rightLineParams = new LinearLayout.LayoutParams(
                        bottom_right_line.getLayoutParams());
                rightLineParams.rightMargin = lineMargin;
                bottom_right_line.setLayoutParams(rightLineParams);


                // The tag carries the cell index (the list index on ad pages) into the click
                // handlers, which parse it back with Integer.parseInt.
                actions_item.setTag(index);
                // ad marker only on ad pages
                if (pos != 0) {
                    // Default marker for every app page; the ad branch below overrides it per app
                    // from getIs_ad.
                    new_ad.setVisibility(View.VISIBLE);
                } else {
                    new_ad.setVisibility(View.GONE);
                }
                if (pos == 0) {// built-in actions
                    // Cells 0 to 4 click through onItemClick with their tag as the module index;
                    // cell 5 gets no listener here and instead gets one on its gift frame further
                    // down, only in featured mode.
                    if (index != 5) {
                        content_iv_gift.setVisibility(View.GONE);
                        actions_item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int moduleIndex = Integer.parseInt(v.getTag().toString());
                                HomeCenterViewAdapter.this.onItemClick(v, moduleIndex);
                            }
                        });
                        new_gift_fl.setVisibility(View.GONE);
                    }
                    new_gift_fl.setVisibility(View.GONE);
                    // Featured apps on and not hidden: the sixth cell is the user guide when the
                    // guide is enabled, otherwise the featured apps entry; with featured apps off
                    // the five-entry arrays are used.
                    if (featuredAppsEnabled && !AppSettings.isFeaturedAppsHidden(activity)) {
                        if (VideoEditorApplication.isUserGuideEnabled()) {
                            content_iv.setImageResource(guideIcons[index]);
                            text_tv.setText(activity.getResources().getString(
                                    guideTitles[index]));
                        } else {
                            content_iv.setImageResource(featuredIcons[index]);
                            text_tv.setText(activity.getResources().getString(
                                    featuredTitles[index]));
                        }
                    } else {
                        content_iv.setImageResource(baseIcons[index]);
                        text_tv.setText(activity.getResources().getString(
                                baseTitles[index]));
                    }

                    // Only cell 3, the material store, shows the new badge, and only while the
                    // setting reports it as shown.
                    new_iv.setTag("ic_new" + index);
                    if (index == 3 && SettingsUtil.isNewBadgeShown(VideoEditorApplication.applicationContext)) {
                        new_iv.setVisibility(View.VISIBLE);
                        // The listener hears about the badge from every page-0 cell, with false
                        // from every cell other than 3.
                        listener.onNewBadgeChanged(true);
                    } else {
                        new_iv.setVisibility(View.GONE);
                        listener.onNewBadgeChanged(false);
                    }

                    // Divider choice by position in rows of three: cells 2 and 5 (index % 3 == 2)
                    // get no right divider, cells 0 and 1 the top-margined one, cells 3 and 4 the
                    // bottom-margined one; below, cells 0, 1 and 2 get left, full and right bottom
                    // dividers.
                    if (index % 3 == 2) {
                        right_line.setVisibility(View.GONE);
                        right_bottom_line.setVisibility(View.GONE);
                    } else {
                        if (index == 0 || index == 1) {
                            right_line.setVisibility(View.VISIBLE);
                            right_bottom_line.setVisibility(View.GONE);
                        } else {
                            right_line.setVisibility(View.GONE);
                            right_bottom_line.setVisibility(View.VISIBLE);
                        }
                    }

                    if (index > 2) {
                        bottom_line.setVisibility(View.GONE);
                        bottom_left_line.setVisibility(View.GONE);
                        bottom_right_line.setVisibility(View.GONE);
                    } else {
                        if (index == 0) {
                            bottom_line.setVisibility(View.GONE);
                            bottom_left_line.setVisibility(View.VISIBLE);
                            bottom_right_line.setVisibility(View.GONE);
                        } else if (index == 1) {
                            bottom_line.setVisibility(View.VISIBLE);
                            bottom_left_line.setVisibility(View.GONE);
                            bottom_right_line.setVisibility(View.GONE);
                        } else {
                            bottom_line.setVisibility(View.GONE);
                            bottom_left_line.setVisibility(View.GONE);
                            bottom_right_line.setVisibility(View.VISIBLE);
                        }
                    }
                    // hide all lines
                    right_line.setVisibility(View.GONE);
                    right_bottom_line.setVisibility(View.GONE);
                    bottom_line.setVisibility(View.GONE);
                    bottom_left_line.setVisibility(View.GONE);
                    bottom_right_line.setVisibility(View.GONE);

                    if (featuredAppsEnabled && !AppSettings.isFeaturedAppsHidden(activity)) {
                        // On cell 5 the gift icon shows only in featured mode, not guide mode; the
                        // click handler re-reads the guide flag when tapped, so it follows the
                        // setting at click time rather than build time.
                        if (index == 5) {
                            if (VideoEditorApplication.isUserGuideEnabled()) {
                                content_iv_gift.setVisibility(View.GONE);
                            } else {
                                content_iv_gift.setVisibility(View.VISIBLE);
                            }
                            new_gift.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (VideoEditorApplication.isUserGuideEnabled()) {
                                        //start html5
                                        Intent intent_html5 = new Intent(
                                                activity, HTML5Activity.class);
                                        activity.startActivity(intent_html5);
                                    } else {
                                        // appFeaturedStatus picks the action: 1 logs the tap and
                                        // opens the app wall when the configured channel string
                                        // matches; -1 shows a bad-network toast only when no
                                        // network is available; 0 shows a loaded native ad in a
                                        // popup, or the VIP purchase screen if none is loaded;
                                        // other values do nothing.
                                        if (VideoEditorApplication.appFeaturedStatus == 1) {
                                            MobclickAgent.onEvent(activity,
                                                    "UBA_HOMEPAGE_CLICK_FEATUREDAPPS");

                                            if (AppSettings
                                                    .getAppWallChannel(activity).equals(
                                                            "MOBVISTA")) {
                                                AppPowerWallControl.getInstace()
                                                        .onShowMobvista(
                                                                activity,
                                                                VideoEditorApplication.mobvistaUnitId);
                                            }
                                        } else if (VideoEditorApplication.appFeaturedStatus == -1) {
                                            if (!NetworkUtil.isNetworkAvailable(activity)) {
                                                TimedToast
                                                        .showResourceAt(
                                                                R.string.network_bad,
                                                                -1,
                                                                0);
                                            }
                                        } else if (VideoEditorApplication.appFeaturedStatus == 0) {
                                            if (FaceBookNativeAdPopHome
                                                    .getInstace().isLoaded()) {

                                                MobclickAgent.onEvent(activity,
                                                        "UBA_HOMEPAGE_CLICK_FACEBOOK");

                                                final NativeAd nativeAd = FaceBookNativeAdPopHome
                                                        .getInstace()
                                                        .getNextNativeAd();

                                                NativeAdPopupWindow dialog = new NativeAdPopupWindow(
                                                        activity, nativeAd);
                                                // The popup is anchored on this cell's f_grid_new
                                                // frame, looked up from the captured actionView, and
                                                // centered vertically.
                                                dialog.showAtLocation(
                                                        (View) actionView.findViewById(R.id.f_grid_new),
                                                        Gravity.CENTER_VERTICAL, 0, 0);
                                            } else {
                                                MobclickAgent.onEvent(activity,
                                                        "UBA_HOMEPAGE_CLICK_BUTPRO");
                                                Intent buyvip = new Intent(
                                                        activity,
                                                        BuyVipActivity.class);
                                                activity.startActivity(buyvip);
                                            }

                                        }
                                    }
                                }
                            });

                        } else {
                            // Cells 0 to 4 are forced visible in featured mode; with featured apps
                            // off this branch is skipped.
                            actions_item.setVisibility(View.VISIBLE);
                        }
                    }

                } else { // ads


                    // Maps page and cell to a list index: page 2, cell 4 gives (2 - 1) * 6 + 4 =
                    // 10, and page 1 covers indices 0 to 5.
                    final int adIndex = (pos - 1) * columnCount + index;
                    // Replaces the cell-index tag set above, so the click handler reads the list
                    // index instead.
                    actions_item.setTag(adIndex);
                    // Cells past the end of the list are hidden rather than left empty, by setting
                    // the text, gift frame and whole item to GONE.
                    if (adIndex < VideoEditorApplication.getInstance().homeAppList.size()) {
                        VideoEditorApplication.getInstance().displayImage(VideoEditorApplication.getInstance().homeAppList.get(adIndex).getIcon_url(), content_iv, loadingOptions);
                        text_tv.setText(VideoEditorApplication.getInstance().homeAppList.get(adIndex).getApp_name());
                        if (VideoEditorApplication.getInstance().homeAppList.get(adIndex).getIs_ad() == 1) {
                            new_ad.setVisibility(View.VISIBLE);
                        } else {
                            new_ad.setVisibility(View.GONE);
                        }
                    } else {
                        text_tv.setVisibility(View.GONE);
                        new_gift.setVisibility(View.GONE);
                        actions_item.setVisibility(View.GONE);
                    }
                    actions_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the list index back from the tag and re-reads the shared list
                            // on click, so it uses whatever entry sits at that index when tapped.
                            int index = Integer.parseInt(v.getTag().toString());
                            listener.onAppSelected(VideoEditorApplication.getInstance().homeAppList.get(index).getPackage_name());
                            MobclickAgent.onEvent(activity, "ADS_MY_SELF_CLICK", VideoEditorApplication.getInstance().homeAppList.get(index).getPackage_name());
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            String url = VideoEditorApplication.getInstance().homeAppList.get(index).getClick_url();
                            if (url.indexOf("https://play.google.com") > -1) {
                                if (VideoEditorApplication.isGooglePlayInstalled()) {
                                    intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                                    url = VideoEditorApplication.getInstance().homeAppList.get(index).getClick_url();
                                } else {
                                    url = "market://details?id=" + VideoEditorApplication.getInstance().homeAppList.get(index).getPackage_name();
                                }
                            }
                            // When nothing resolves the intent, the fallback clears the explicit
                            // store component and swaps in marketWebUrl, so startActivity gets a
                            // plain view intent.
                            intent.setData(Uri.parse(url));
                            // no app handles the link: fall back to the default URL
                            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                                intent.setComponent(null);
                                intent.setData(Uri.parse(VideoEditorApplication.marketWebUrl));
                            }
                            activity.startActivity(intent);
                        }
                    });

                    // hide views unused on ad pages
                    content_iv_gift.setVisibility(View.GONE);
                    // App pages use no overlay frames, gift icons or dividers; all are hidden
                    // whether or not the cell holds an app.
                    new_fl.setVisibility(View.GONE);
                    new_gift_fl.setVisibility(View.GONE);
                    content_iv_gift.setVisibility(View.GONE);
                    right_line.setVisibility(View.GONE);
                    right_bottom_line.setVisibility(View.GONE);
                    bottom_line.setVisibility(View.GONE);
                    bottom_left_line.setVisibility(View.GONE);
                    bottom_right_line.setVisibility(View.GONE);
                }
                return actionView;
            }

            @Override
            public int getCount() {
                // Cells per page, on app pages too: 6 when featured apps are on and not hidden,
                // otherwise 5; this keeps index within the resource arrays read on page 0.
                if (featuredAppsEnabled
                        && !AppSettings.isFeaturedAppsHidden(activity)) {
                    return featuredIcons.length;
                } else {
                    return baseIcons.length;
                }
            }
        });

        return convertView;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public HomeCenterViewAdapter setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Handles page-0 cells 0 to 4 by module index; any other value, including 5, reaches default
     * and does nothing. Each case logs analytics before starting its screen.
     */
    public void onItemClick(View view, int moduleIndex) {
        JSONObject jsonAD = new JSONObject();
        Intent intent = new Intent();
        switch (moduleIndex) {
            case 0: // Video editor.
                StatisticsUtil.trackEvent("点击视频编辑",
                        jsonAD);
                // Only a change of loadType sets MainActivity.ready: after a photo movie click
                // loadType is "image", so a video edit click switches it back and sets the flag,
                // while a second video edit click leaves the flag untouched.
                if (!loadType.equals("image/video")) {
                    loadType = "image/video";
                    MainActivity.ready = true;
                }
                MobclickAgent.onEvent(activity,
                        "UBA_HOMEPAGE_CLICK_VIDEOEDIT");
                MobclickAgent.onEvent(activity,
                        "CLICK_MAINMENU_MAKE_VIDEO_MAKE_VIDEO");
                intent.setClass(activity, EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", loadType);
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                activity.startActivity(intent);
                break;

            case 1: // Photo movie.
                StatisticsUtil.trackEvent("点击音乐相册",
                        jsonAD);
                if (!loadType.equals("image")) {
                    loadType = "image";
                    MainActivity.ready = true;
                }
                MobclickAgent.onEvent(activity,
                        "UBA_HOMEPAGE_CLICK_PHOTOVIDEO");
                MobclickAgent.onEvent(activity,
                        "CLICK_MAINMENU_MAKE_VIDEO_MAKE_MUSIC_PHOTOS");
                intent.setClass(activity, EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", loadType);
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_photo");
                activity.startActivity(intent);
                break;

            case 2: // Record a new video & launcher camera.
                StatisticsUtil.trackEvent("点击拍摄录像",
                        jsonAD);

                MobclickAgent.onEvent(activity,
                        "UBA_HOMEPAGE_CLICK_SHOOTVIDEO");
                MobclickAgent.onEvent(activity,
                        "CLICK_SHOOT_BY_MAIN_SCREEN");

                // Without the camera permission this path only requests it with request code 1 and
                // does not open the camera.
                if (PermissionUtil.hasPermission(
                        activity, "android.permission.CAMERA")) {
                    Intent camera = new Intent(activity,
                            CameraActivity.class);
                    camera.setAction("com.bellalio.videoeditor.videomaker.videoshow"
                            + ".intent.action.CAMERA");
                    // With permission but no camera hardware, a toast replaces the CameraActivity
                    // launch.
                    if (CameraUtil.hasCamera(activity)) {
                        activity.startActivity(camera);
                    } else {
                        TimedToast
                                .showResourceText(R.string.camera_util_no_camera_tip);
                    }
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{"android.permission.CAMERA"}, 1);
                }

                break;

            case 3: // Material shop.
                StatisticsUtil.trackEvent("点击素材商店",
                        jsonAD);
                // Tapping the store clears the badge setting and hides the badge found under the
                // clicked view, so later rebuilds also leave it hidden.
                if (SettingsUtil.isNewBadgeShown(VideoEditorApplication.applicationContext)) {
                    SettingsUtil.setNewBadgeShown(VideoEditorApplication.applicationContext, false);
                    ImageView new_tag = (ImageView) view
                            .findViewById(R.id.grid_new);
                    new_tag.setVisibility(View.GONE);
                }

                MobclickAgent.onEvent(activity,
                        "UBA_HOMEPAGE_CLICK_MATERIALSTORE");
                MobclickAgent.onEvent(activity,
                        "CLICK_MAINMENU_MATERIALDOWNLOAD");
                // A new explicit Intent replaces the empty one created at the start of the method.
                intent = new Intent(activity, MaterialActivity.class);
                activity.startActivity(intent);
                break;

            case 4: // My studio.
                StatisticsUtil.trackEvent("点击我的工作室",
                        jsonAD);
                // Same loadType rule as case 0: My studio resets it to "image/video".
                if (!loadType.equals("image/video")) {
                    loadType = "image/video";
                    MainActivity.ready = true;
                }
                MobclickAgent.onEvent(activity,
                        "UBA_HOMEPAGE_CLICK_MYSTUDIO");
                MobclickAgent.onEvent(activity,
                        "CLICK_MAINMENU_MYSTUDIO");
                intent.setClass(activity, MyStudioActivity.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", loadType);
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor");
                activity.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Runs once per adapter and only when animatedView is set; after a 300 ms delay the view
     * slides up by 8% of its parent's height over 600 ms and back, REVERSE with 5 repeats giving 6
     * passes, 3600 ms in all, ending at its start position.
     */
    public void startAnimation() {
        if (animationStarted || animatedView == null) {
            return;
        }
        animationStarted = true;
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -0.08f);
                translateAnimation.setDuration(600);
                translateAnimation.setStartTime(0L);
                translateAnimation.setRepeatCount(5);
                translateAnimation.setRepeatMode(Animation.REVERSE);
                animatedView.startAnimation(translateAnimation);
            }
        }, 300);
    }

    /**
     * Host callbacks: app taps report the package name before the link opens, and page-0 cells
     * report whether the new badge is showing.
     */
    public interface ActionListener {
        /**
         * Callback when an advertised app is selected.
         *
         * @param ads_app_pakage_name package name of the selected app
         */
        void onAppSelected(String ads_app_pakage_name);

        void onNewBadgeChanged(boolean leftShown);
    }

    /**
     * Stored as the page view's tag so a reused page skips findViewById.
     */
    private static class ViewHolder {

        private GridLayout grid;
    }
}
