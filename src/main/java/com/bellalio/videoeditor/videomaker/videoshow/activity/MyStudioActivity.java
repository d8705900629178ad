/*
 * Runs the studio screen: a two-page ViewPager of MyStudioFragment and MyStudioFragment2, kept in
 * step with a RadioGroup tab bar and a sliding indicator, plus a banner ad and an optional rating
 * prompt after export. Page changes and tab checks drive each other through onPageSelected and
 * onCheckedChanged. Batch-delete mode is state shared between the options menu and MessageBus:
 * topic 24 enters it and topic 25 leaves it. The menu and back key publish 26 or 28 to confirm and
 * 27 or 29 to cancel, chosen by batch type. onCreate must read REQUEST_CODE before initViews,
 * which picks the starting tab from it, and the bus listeners registered there are removed in
 * onDestroy.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.umeng.message.PushAgent;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdMyDraft;
import com.bellalio.videoeditor.videomaker.videoshow.ads.BaiduAdMyVideo;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MyStudioAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MyStudioFragment;
import com.bellalio.videoeditor.videomaker.videoshow.fragment.MyStudioFragment2;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MyStudioBatchDeleteInfo;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageBus;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.xvideostudio.videoeditor.activity.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces itself, so page swipes and tab taps are handled in one
 * place; of the page callbacks only onPageSelected does anything.
 */
public class MyStudioActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Assigned the current activity in onCreate.
     */
    public static MyStudioActivity instance;
    /**
     * When true at onStart or onResume, launchPendingEditor restarts this activity with editor
     * extras; onCreate resets it to false.
     */
    public static boolean pendingEditorLaunch = false;
    /**
     * 视图控件
     */
    private Toolbar toolbar;
    private ViewPager viewPager;
    private ImageView navIndicator;
    private RadioGroup navGroup;
    /**
     * Null until the first topic-24 message. normalMode only turns false in that same handler,
     * after this is assigned, so code that runs only when normalMode is false can dereference it.
     */
    private MyStudioBatchDeleteInfo batchDeleteInfo;
    private List<Fragment> fragments;
    private LayoutInflater inflater;
    private RadioButton myVideoTab;
    private RadioButton draftTab;

    private int shareChannel;
    private boolean firstCheck;
    private String gifVideoSource;
    private String gifPhotoSource;

    private String path;
    private Context hostContext;
    private String language;
    /**
     * Its length is the page count that TabPagerAdapter.getCount returns.
     */
    private String[] tabTitles;
    /**
     * Left edge in pixels of the tab the indicator last animated to, and the start x of the next
     * TranslateAnimation.
     */
    private int indicatorX = 0;
    private Handler handler = new Handler();
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    /**
     * Entry mode from the REQUEST_CODE extra: 0 opens on page 0, and 1 opens on page 1 with the
     * draft tab checked.
     */
    private int requestCode = 0;
    private EventReceiver eventReceiver = new EventReceiver();
    /**
     * True from a topic-24 message until the delete action or a tab switch; a tab switch while it
     * is set cancels batch mode.
     */
    private boolean batchPending = false;
    /**
     * Copy of the batch type taken when batch mode starts; onCheckedChanged uses it to pick cancel
     * topic 27 (type 0) or 29 (type 1).
     */
    private int batchType = 0;
    private int selectionCount = 0;
    /**
     * Enables the delete menu item; it is true when the latest topic-24 payload reports a size
     * above 0.
     */
    private boolean hasSelection = false;
    /**
     * False while batch deletion is active; onPrepareOptionsMenu, onBackPressed and
     * onOptionsItemSelected branch on it.
     */
    private boolean normalMode = true;
    public int defaultRequestCode = 101;
    int counter = 0;
    /**
     * Shared by initViews and onCheckedChanged: width is one tab's share of the screen, and
     * leftMargin places the indicator before any animation has run.
     */
    private ViewGroup.MarginLayoutParams indicatorParams;
    private Context activityContext;

    /**
     * Loads the banner ad; hides the ad container if loading fails.
     */
    private void initAdsView() {
        // Both views are looked up by resource name through getID; only a failed load changes the
        // UI, by hiding the container view.
        final View adsContainer = findViewById(getID("tv_power_ad_btn"));
        AdView adView = (AdView) findViewById(getID("rl_context_title"));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adsContainer.setVisibility(View.GONE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Resolves an id by name among this package's 'id' resources; Resources.getIdentifier returns
     * 0 when the name does not exist.
     */
    private int getID(String str) {
        return getResources().getIdentifier(str, "id", getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoEditorApplication.getInstance().thirdPartParams = null;
        setContentView(R.layout.act_mystudio);

        // initAdsView looks up its views in the layout set just above, so it must run after
        // setContentView.
        initAdsView();

        activityContext = this;
        PushAgent.getInstance(activityContext).onAppStart();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read before initViews, which chooses the starting page and indicator position from it;
        // the field's initial 0 is the default when the extra is absent.
        requestCode = getIntent().getIntExtra("REQUEST_CODE", requestCode);

        gifVideoSource = getIntent().getStringExtra("gif_video_activity");
        gifPhotoSource = getIntent().getStringExtra("gif_photo_activity");

        initViews();
        // Registered after initViews because both handlers call invalidateOptionsMenu, whose
        // onPrepareOptionsMenu uses the toolbar set up there.
        registerEvents();

        pendingEditorLaunch = false;
        // hostContext and language are set before the rating prompt below, which logs with
        // hostContext and reads language in its OK handler.
        hostContext = this;

        instance = this;

        firstCheck = true;
        language = DeviceInfo.getLanguageCountry(hostContext);

        shareChannel = getIntent().getIntExtra("shareChannel", 0);

        // export2share turns on the rating flow; any exception from it is printed and onCreate
        // carries on.
        boolean v = getIntent().getBooleanExtra("export2share", false);
        path = getIntent().getStringExtra("path");
        if (v) {
            try {
                promptRatingIfRequested(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VideoEditorApplication.onStudioOpened();


    }

    private void promptRatingIfRequested(Boolean _export2share) {
        if (_export2share) {
            checkRatingPrompt();
        }
    }

    /**
     * Does nothing once 'evaluate' is true. With 'evaluate_tiplater' set, each call adds one to
     * the stored count and shows the dialog only when the count reaches 5, saving 0 instead: a
     * stored 4 becomes 5, so the dialog shows and 0 is written, while stored values 0 to 3 just
     * save the next number. Without that flag, the dialog shows on every call.
     */
    private void checkRatingPrompt() {
        if (VideoEditorApplication.isRatingEnabled()) {
            SharedPreferences pref = VideoEditorApplication.getPreferences();
            boolean evaluate = pref.getBoolean("evaluate", false);
            if (!evaluate) {
                boolean evaluate_tiplater = pref.getBoolean("evaluate_tiplater", false);
                if (evaluate_tiplater) {
                    int evaluate_tiplater_count = pref.getInt("evaluate_tiplater_count", 0);
                    evaluate_tiplater_count += 1;
                    if (evaluate_tiplater_count < 5) {
                        // commit writes synchronously, so the new count is stored before the
                        // method returns.
                        pref.edit().putInt("evaluate_tiplater_count", evaluate_tiplater_count).commit();
                    } else {
                        pref.edit().putInt("evaluate_tiplater_count", 0).commit();
                        showRatingDialog();
                    }

                } else {
                    showRatingDialog();
                }
            }
        }
    }

    private void initViews() {
        tabTitles = getResources().getStringArray(R.array.studio_tab_title);
        fragments = new ArrayList<Fragment>();

        viewPager = findViewById(R.id.viewPager);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.home_my_studio));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        navIndicator = findViewById(R.id.studio_nav_indicator);
        navGroup = findViewById(R.id.studio_nav_bar);

        myVideoTab = (RadioButton) findViewById(R.id.studio_nav_myvideo);
        draftTab = (RadioButton) findViewById(R.id.studio_nav_draft);

        myVideoTab.setText(tabTitles[1]);
        draftTab.setText(tabTitles[0]);
        //判断入口
        if (requestCode == 1) {
            // These checks run before the listener is attached a few lines down, so they do not
            // trigger onCheckedChanged or its indicator animation.
            navGroup.check(R.id.main_nav_featured);
            draftTab.setChecked(true);
        }
        navGroup.setOnCheckedChangeListener(this);
        boolean tablet = DeviceInfo.isTablet(this);
        if (tablet) {
            LinearLayout.LayoutParams navGroupParams = (LinearLayout.LayoutParams) navGroup.getLayoutParams();
            // On tablets the tab bar grows by 20% and the indicator by 50% in height.
            navGroupParams.height = (int) (navGroupParams.height * 1.2f);
            navGroup.setLayoutParams(navGroupParams);
            float textSize = myVideoTab.getTextSize();
            // getTextSize returns pixels while setTextSize(float) takes sp, so dividing by density
            // converts back (equal to dp at the default font scale): 42 px at density 3 gives 42 ×
            // 1.2 / 3 = 16.8 sp.
            textSize = textSize * 1.2f / getResources().getDisplayMetrics().density;
            myVideoTab.setTextSize(textSize);
            draftTab.setTextSize(textSize);
            LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) navIndicator.getLayoutParams();
            indicatorParams.height = (int) (indicatorParams.height * 1.5f);
            navIndicator.setLayoutParams(indicatorParams);
        }
        // One tab's width: a 1080 px screen over 2 children gives 540 px, used as the indicator
        // width and as its offset under the second tab.
        int width = Tools.getScreenSize(this)[0] / navGroup.getChildCount();

        indicatorParams = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        indicatorParams.width = width;

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        fragments = new ArrayList<>();
        viewPager.setAdapter(adapter);
        // setCurrentItem runs before setOnPageChangeListener below, so choosing the initial page
        // does not call onPageSelected.
        if (requestCode == 0) {
            viewPager.setCurrentItem(0);
        } else if (requestCode == 1) {
            viewPager.setCurrentItem(1);
            // Places the indicator under the second tab by margin; the first onCheckedChanged call
            // zeroes this margin before animating.
            indicatorParams.leftMargin = width;
        }
        navIndicator.setLayoutParams(indicatorParams);

        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mystudio_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt after each invalidateOptionsMenu. Normal mode hides the delete item and restores
        // the back icon and title. Batch mode shows the delete item with a close icon, enabled
        // only when hasSelection is true.
        if (normalMode) {//正常模式
            menu.findItem(R.id.action_batch_delte).setVisible(false);
            toolbar.setNavigationIcon(R.drawable.ic_back_black);
            toolbar.setTitle(getResources().getText(R.string.home_my_studio));
        } else {//编辑模式
            toolbar.setTitle(getResources().getText(R.string.mystudio_batch_delete));
            menu.findItem(R.id.action_batch_delte).setVisible(true);
            toolbar.setNavigationIcon(R.drawable.ic_cross_black);
            if (hasSelection) {
                menu.findItem(R.id.action_batch_delte).setEnabled(true);
            } else {
                menu.findItem(R.id.action_batch_delte).setEnabled(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // In batch mode back does not finish; it publishes the cancel topic for the current batch
        // type, and normalMode stays false until a topic-25 message or a tab switch.
        if (!normalMode) {
            if (batchDeleteInfo.getType() == 0) {//视频批量删除取消
                MessageBus.getInstance().publish(27, null);
            } else if (batchDeleteInfo.getType() == 1) {//草稿箱批量删除取消
                MessageBus.getInstance().publish(29, null);
            }
        } else {
            // A stored launch flag of "false" starts MainActivity before this activity finishes.
            if (SettingsUtil.getMainLaunchedFlag(activityContext).equals("false")) {
                Intent intent = new Intent();
                intent.setClass(activityContext, MainActivity.class);
                startActivity(intent);
            }
            // && binds tighter than ||, so either matching gif extra on its own starts
            // MainActivity.
            if (gifPhotoSource != null && gifPhotoSource.equalsIgnoreCase("gif_photo_activity")
                    || gifVideoSource != null && gifVideoSource.equalsIgnoreCase("gif_video_activity")) {
                Intent intent = new Intent(activityContext, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // In batch mode the Up arrow publishes the cancel topic and refreshes the menu; normalMode
        // is left for a later topic-25 message to reset.
        if (id == android.R.id.home) {//返回键
            if (normalMode) {//正常模式
                onBackPressed();
            } else {//编辑模式
                //删除多选状态
                if (batchDeleteInfo != null) {

                    if (batchDeleteInfo.getType() == 0) {//视频批量删除取消
                        MessageBus.getInstance().publish(27, null);
                    } else if (batchDeleteInfo.getType() == 1) {//草稿箱批量删除取消
                        MessageBus.getInstance().publish(29, null);
                    }
                }
                invalidateOptionsMenu();
            }
        } else if (id == R.id.action_batch_delte) {
            // The delete item is only visible in batch mode, where batchDeleteInfo is set.
            // batchPending is cleared first, so a later tab switch does not also publish a cancel.
            batchPending = false;
            if (batchDeleteInfo.getType() == 0) {//视频批量删除
                MessageBus.getInstance().publish(26, null);
            } else if (batchDeleteInfo.getType() == 1) {//草稿箱批量删除
                MessageBus.getInstance().publish(28, null);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping checks the matching radio button, which runs onCheckedChanged; its
        // setCurrentItem then targets the page already shown.
        switch (position) {
            case 0:
                navGroup.check(R.id.studio_nav_myvideo);
                break;
            case 1:
                navGroup.check(R.id.studio_nav_draft);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Unknown ids fall back to index 0, the first page.
        int i = 0;
        switch (checkedId) {
            case R.id.studio_nav_myvideo:
                i = 0;
                break;
            case R.id.studio_nav_draft:
                i = 1;
                break;
            default:
                break;
        }
        // Switching tabs during batch deletion ends it: normal mode returns, the menu is rebuilt
        // and the cancel topic for batchType is published.
        if (batchPending) {
            batchPending = false;
            normalMode = true;
            invalidateOptionsMenu();
            if (batchType == 0) {//视频批量删除取消
                MessageBus.getInstance().publish(27, null);
            } else if (batchType == 1) {//草稿箱批量删除取消
                MessageBus.getInstance().publish(29, null);
            }
        }
        viewPager.setCurrentItem(i, true);
        // Animates from the last recorded left edge to the chosen child's left edge. setFillAfter
        // keeps the indicator at the end point, since its layout position itself does not move.
        TranslateAnimation animation = new TranslateAnimation(indicatorX, navGroup.getChildAt(i).getLeft(), 0, 0);

        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
        animation.setFillAfter(true);
        // On the first check after opening with requestCode 1, leftMargin still holds one tab
        // width. Keeping it while also translating would double the offset, for example 540 + 540
        // = 1080 px on a 1080 px screen, so it is zeroed first.
        if (firstCheck && requestCode == 1) {
            indicatorParams.leftMargin = 0;
            navIndicator.setLayoutParams(indicatorParams);
        }
        firstCheck = false;
        navIndicator.startAnimation(animation);
        // Stored so the next animation starts where this one ends.
        indicatorX = navGroup.getChildAt(i).getLeft();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts a fresh MyStudioActivity with editor extras and finishes this one. The flag is
     * cleared, so the second call, from onResume after onStart, does nothing.
     */
    private void launchPendingEditor() {
        if (pendingEditorLaunch) {
            if (activityContext != null) {
                Intent i = new Intent();
                i.setClass(activityContext, MyStudioActivity.class);
                i.putExtra("type", "input");
                i.putExtra("load_type", "image/video");
                i.putExtra("bottom_show", "true");
                i.putExtra("editortype", "editor");
                activityContext.startActivity(i);
                finish();

                pendingEditorLaunch = false;
            }
        }
    }

    @Override
    public void onStart() {
        launchPendingEditor();
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Checked again here, so a flag set after onStart has run still triggers the relaunch.
        launchPendingEditor();
        super.onResume();
    }

    /**
     * The analytics event is logged on every call, even when SettingsUtil.shouldShowRateDialog
     * then keeps the dialog from showing.
     */
    private void showRatingDialog() {
        MobclickAgent.onEvent(hostContext, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");
        if (SettingsUtil.shouldShowRateDialog(this)) {
            DialogUtils.showRateDialog(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(MyStudioActivity.this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_CANCEL");
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // State -1 is saved on OK before the store is opened.
                    SettingsUtil.setRateDialogState(MyStudioActivity.this, -1);
                    MobclickAgent.onEvent(MyStudioActivity.this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_OK");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (language.equals("zh-CN")) {
                        intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance()
                                .getApplicationContext().getPackageName()));
                    } else {
                        if (VideoEditorApplication.isGooglePlayInstalled()) {
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                            intent.setData(Uri.parse(VideoEditorApplication.marketWebUrl));
                        } else {
                            intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance()
                                    .getApplicationContext().getPackageName()));
                        }
                    }
                    // If no installed app can handle the intent, the explicit component is dropped
                    // and the web URL used, so any app that handles web links can open it.
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        intent.setComponent(null);
                        intent.setData(Uri.parse(VideoEditorApplication.marketWebUrl));
                    }
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for that
     * position, so each page's fragment is created once and then reused.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Only positions 0 and 1 produce a page, and any other position returns null, so
            // getCount, which is tabTitles.length, must not exceed 2.
            switch (position) {
                case 0:
                    fragment = new MyStudioFragment();
                    break;
                case 1:
                    fragment = new MyStudioFragment2();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the default, so existing pages stay at their positions when the adapter is
            // notified of changes.
            return super.getItemPosition(object);
        }


    }

    private void registerEvents() {
        // Topic 24 starts or updates batch mode and topic 25 ends it; the same receiver is removed
        // from both in onDestroy.
        MessageBus.getInstance().addListener(Integer.valueOf(24), eventReceiver);
        MessageBus.getInstance().addListener(Integer.valueOf(25), eventReceiver);
    }

    private void unregisterEvents() {
        MessageBus.getInstance().removeListener(24, eventReceiver);
        MessageBus.getInstance().removeListener(25, eventReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes the listeners off the bus, pairing with registerEvents in onCreate.
        unregisterEvents();
        // When ads are enabled and the Baidu ad flag is set, both Baidu ad singletons are
        // initialised again with hostContext as this screen closes.
        if (!VideoEditorApplication.isAdFree() && MyStudioAdHandle.getInstance().mBaiduAdShow && !VideoEditorApplication.adsDisabled) {
            MobclickAgent.onEvent(this, "ADS_INCENTIVE_SHARE_INIT_DES_BAIDU");
            BaiduAdMyVideo.getInstance().initAds(hostContext, null);
            BaiduAdMyDraft.getInstance().initAds(hostContext, null);
        }
    }

    private class EventReceiver implements MessageListener {

        @Override
        public void onMessage(PublishedMessage message) {

            // Topic 24 enters or updates batch mode from its payload, recording the type and
            // whether anything is selected; topic 25 returns to normal mode. Each branch calls
            // invalidateOptionsMenu, so onPrepareOptionsMenu redraws the toolbar.
            switch (message.getTopic()) {
                case 24:
                    // The payload is cast without a check, so anything publishing topic 24 must
                    // send a MyStudioBatchDeleteInfo.
                    batchDeleteInfo = (MyStudioBatchDeleteInfo) message.getPayload();
                    batchPending = true;
                    batchType = batchDeleteInfo.getType();
                    normalMode = false;
                    if (batchDeleteInfo.getSize() > 0) {
                        hasSelection = true;
                        invalidateOptionsMenu();
                    } else {
                        hasSelection = false;
                        invalidateOptionsMenu();
                    }

                    break;
                case 25:
                    normalMode = true;
                    invalidateOptionsMenu();
                    break;
            }
        }

    }

}
