/*
 * Hosts a web-based discover feed in a WebView and wraps it with native chrome: a toolbar whose
 * title and extra back item follow the loaded page, a progress wheel, a no-data view with a reload
 * button, and fullscreen video handling. onCreate builds the home URL and reads an optional
 * starting URL from the intent, then initViews wires the WebView and its clients and loads the
 * first page. The DiscoverWebViewClient updates the shared backMenuVisible flag and toolbar after
 * each load. Both back paths step through the page history and may reset to the home page.
 * Analytics events record stay time and homepage returns, and two message-bus topics hide or show
 * the app bar.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.UmWebviewClient;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VsCommunityVideoWebChromeClient;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VsCommunityWebView;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageBus;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.MessageListener;
import com.bellalio.videoeditor.videomaker.videoshow.messaging.PublishedMessage;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ProgressWheel;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.NetworkUtil;

import java.util.ArrayList;

import org.xvideo.videoeditor.database.ConfigServer;

@SuppressLint("JavascriptInterface")
public class DiscoverActivity extends BaseActivity {

    private Context context;

    private VsCommunityWebView webView;

    private VsCommunityVideoWebChromeClient videoChromeClient;

    private ProgressDialog progressDialog = null;

    private Handler handler;

    private Toolbar toolbar;

    private ProgressWheel progressWheel;

    private RelativeLayout noDataLayout;

    /**
     * Set in onCreate and read when the user backs out, to put the visit into a stay-duration
     * bucket.
     */
    private long startTimeMillis;

    /**
     * Intent extra "type"; a value of 1 lets the page show over the lock screen, and any other
     * value (default 0) changes nothing.
     */
    private int pageType;

    /**
     * Prefix used in onPageFinished to tell pages of the discover site from any other site.
     */
    private String vsZoneUrl;

    private final String discoverUrlPath = "content/discover.html";

    private String homeUrl;

    /**
     * Optional start page from the intent. It is kept only when it is a network URL, otherwise it
     * becomes empty. Once the user backs away from it, it is emptied and the home page is loaded
     * instead.
     */
    private String initialUrl;

    private final String videoUrlPath = "content/discover/video.html";

    private final String articleUrlPath = "content/discover/article.html";

    /**
     * The showing view state. True for no-data view showed, false for web/webview view showed
     */
    boolean showingNoData;

    /**
     * The first time of load the homepage for logging.
     */
    private boolean firstHomepageLoad = true;

    /**
     * The listener to listen hide & show message of the appbar layout.
     */
    private AppBarVisibilityListener appBarListener = new AppBarVisibilityListener();

    private ArrayList<String> recentUrls = new ArrayList<String>();

    /**
     * Drives the visibility of the extra back menu item in onPrepareOptionsMenu. It is true only
     * while a page outside vsZoneUrl is shown, and each change is followed by
     * invalidateOptionsMenu so the menu is rebuilt.
     */
    private Boolean backMenuVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        context = this;

        startTimeMillis = System.currentTimeMillis();
        vsZoneUrl = ConfigServer.getVSZoneUrl();
        VideoEditorApplication.deviceInfo = DeviceInfo.getEnvironmentSummary(context);

        // The language tag has "-" replaced by "_", so a tag such as "zh-CN" is sent as
        // langs=zh_CN after the path content/discover.html?v=2.
        homeUrl = ConfigServer.getVSZoneUrl() + "/" + discoverUrlPath
                + "?v=2&langs=" + DeviceInfo.getSystemLanguage().replace("-", "_");

        Bundle data = getIntent().getExtras();
        // Without extras, initialUrl stays null and pageType stays 0, so the home page is loaded;
        // later checks use TextUtils.isEmpty or an explicit null test for this reason.
        if (data != null) {
            initialUrl = data.getString("url", "");
            if (!URLUtil.isNetworkUrl(initialUrl)) {
                initialUrl = "";
            }
            pageType = data.getInt("type", 0);
        }

        if (pageType == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        initViews();
        // Paired with unregisterAppBarListener in onDestroy, so the listener is removed for the
        // same topics 31 and 32.
        registerAppBarListener();
    }

    /**
     * Register message of the listener (31: hide the appbar, 32: show the appbar)
     */
    private void registerAppBarListener() {
        MessageBus.getInstance().addListener(31,
                appBarListener);
        MessageBus.getInstance().addListener(32,
                appBarListener);
    }

    /**
     * Unregister message of the listener
     */
    private void unregisterAppBarListener() {
        MessageBus.getInstance().removeListener(31,
                appBarListener);
        MessageBus.getInstance().removeListener(32,
                appBarListener);
    }

    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.discover_page_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        handler = new Handler();
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_discover);
        ((Button) findViewById(R.id.btn_reload_material_list))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The no-data view must be hidden before reloading, because only a new
                        // load error (onReceivedError) switches back to it.
                        showWebContent();
                        webView.reload();
                    }
                });

        webView = (VsCommunityWebView) findViewById(R.id.webview_discover);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 17) {
            // The JsEventBridge object is exposed to page scripts under the name
            // mobClickEventAction, and only on API 17 and above.
            webView.addJavascriptInterface(new JsEventBridge(), "mobClickEventAction");
        }
        webSettings.setDomStorageEnabled(true);

        String dir = "/data/data/" + getPackageName() + "/databases/";
        webSettings.setDatabasePath(dir);
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy whenever one exists, even an expired one, and
        // goes to the network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        // 设置视频自动播放
        if (Build.VERSION.SDK_INT >= 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setVerticalScrollBarEnabled(false);

        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup)findViewById(R.id.videoLayout);
        // View to display while video loads
        View mLoadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

        // The client swaps between the normal layout and the video layout when a page video goes
        // fullscreen, showing mLoadingView meanwhile. Its progress callback is emptied, so the
        // progress wheel is only shown by loadPageWithProgress or shouldOverrideUrlLoading and
        // hidden in onPageFinished.
        videoChromeClient = new VsCommunityVideoWebChromeClient(nonVideoLayout, videoLayout,
                mLoadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };
        videoChromeClient
                .setOnToggledFullscreen(new VsCommunityVideoWebChromeClient.ToggledFullscreenCallback() {
                    @Override
                    public void toggledFullscreen(boolean fullscreen) {
                        // Handle the full-screen change by toggling window flags and orientation.
                        if (fullscreen) {
                            // Entering fullscreen hides the status bar, keeps the screen on, dims
                            // the system bars and forces landscape. Leaving it clears these flags
                            // and forces portrait, so after any video the activity is locked to
                            // portrait.
                            WindowManager.LayoutParams attrs = getWindow().getAttributes();
                            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            getWindow().setAttributes(attrs);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                            }

                            if (getRequestedOrientation()
                                    != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }

                        } else {
                            WindowManager.LayoutParams attrs = getWindow().getAttributes();
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            getWindow().setAttributes(attrs);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                            }

                            if (getRequestedOrientation()
                                    != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }
                    }
                });
        webView.setWebChromeClient(videoChromeClient);
        webView.setWebViewClient(new DiscoverWebViewClient());

        // An accepted intent URL takes priority over the home page for the first load.
        if (TextUtils.isEmpty(initialUrl)) {
            loadPageWithProgress(webView, homeUrl);
        } else {
            loadPageWithProgress(webView, initialUrl);
        }

        final AppCompatEditText webEditText = (AppCompatEditText) findViewById(R.id.et_web);
        webEditText.setSelection(webEditText.getText().length());
        ((Button) findViewById(R.id.btn_web_ok)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The typed text is loaded as-is, without the network-URL check applied to the
                // intent URL and without showing the progress wheel. Empty input only shows a
                // toast.
                String url = webEditText.getText().toString();
                if (TextUtils.isEmpty(url)) {
                    TimedToast.showText("请输入网址");
                    return;
                }

                webView.loadUrl(url);
            }
        });

        ((Button) findViewById(R.id.btn_web_clear)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                webEditText.setText("");
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_discover, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Relies on menu_discover containing action_back_discover; the flag is set by the
        // WebViewClient and navigateBackInHistory.
        menu.findItem(R.id.action_back_discover).setVisible(backMenuVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The toolbar up arrow behaves exactly like the hardware back key.
                onBackPressed();
                break;
            case R.id.action_back_discover:
                // Unlike onBackPressed, this skips back over pages until it reaches one of the
                // site's own pages.
                navigateBackInHistory();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Every load started through here shows the wheel, and DiscoverWebViewClient.onPageFinished
     * hides it.
     */
    private void loadPageWithProgress(WebView webView, String url) {
        progressWheel.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back is resolved in order: first leave fullscreen video if the chrome client handles it,
        // then WebView history, and only then exit the activity.
        if (videoChromeClient.onBackPressed()) {
            return;
        } else if (webView.canGoBack()) {
            // While the home page is in the history path, back leaves the activity at once instead
            // of stepping to earlier pages.
            if (webView.getUrl().contains(discoverUrlPath)) {
                VideoEditorApplication.exitActivity(this);
            } else {
                webView.goBack();
            }

        } else {
            // Buckets have inclusive upper bounds: a 45,000 ms visit is over 10*1000 and at most
            // 60*1000, so it logs DISCOVER_STAY_10S_60S; exactly 10,000 ms logs 0S_10S.
            long duration = System.currentTimeMillis() - startTimeMillis;
            if (duration <= 10 * 1000) {
                MobclickAgent.onEvent(context, "DISCOVER_STAY_0S_10S", DeviceInfo.getDeviceSummary());
            } else if (duration > 10 * 1000 && duration <= 60 * 1000) {
                MobclickAgent.onEvent(context, "DISCOVER_STAY_10S_60S", DeviceInfo.getDeviceSummary());
            } else if (duration > 60 * 1000 && duration <= 180 * 1000) {
                MobclickAgent.onEvent(context, "DISCOVER_STAY_60S_180S", DeviceInfo.getDeviceSummary());
            } else if (duration > 180 * 1000 && duration <= 300 * 1000) {
                MobclickAgent.onEvent(context, "DISCOVER_STAY_180S_300S", DeviceInfo.getDeviceSummary());
            } else if (duration > 300 * 1000) {
                MobclickAgent.onEvent(context, "DISCOVER_STAY_300S_MORE", DeviceInfo.getDeviceSummary());
            }

            // When the activity was opened on an intent URL and the user is now on a page outside
            // the home page, back returns to a fresh home page with cleared history instead of
            // exiting. initialUrl is emptied so this happens at most once.
            if (NetworkUtil.isNetworkAvailable(context) && !TextUtils.isEmpty(initialUrl)) {
                if (webView != null) {
                    if (webView.getUrl() != null && !webView.getUrl().contains(discoverUrlPath)) {
                        initialUrl = "";
                        webView.clearHistory();
                        loadPageWithProgress(webView, homeUrl);
                        return;
                    }
                }
            }
            VideoEditorApplication.exitActivity(this);

        }
    }

    private void navigateBackInHistory() {
        // Walks the history backwards from one step back until it finds a page of the home, video,
        // article or initial URL. For example, with history [home, video, other1, other2] at index
        // 3, step -1 finds other1 and is skipped, and step -2 finds the video page and goes there.
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        String nextUrl = "";
        int backStep = -1;
        while (webView.canGoBackOrForward(backStep)) {
            String url = mWebBackForwardList.getItemAtIndex(
                    mWebBackForwardList.getCurrentIndex() + backStep).getUrl();
            if (url.contains(discoverUrlPath) || url.contains(videoUrlPath)
                    || url.contains(articleUrlPath)
                    || (initialUrl != null && url.contains(initialUrl))) {
                webView.goBackOrForward(backStep);
                // Reads the copied list, whose current index was captured before the move, so this
                // gives the same URL the WebView just moved to. nextUrl stays empty only when no
                // matching page was found.
                nextUrl = mWebBackForwardList.getItemAtIndex(
                        mWebBackForwardList.getCurrentIndex() + backStep).getUrl();
                backMenuVisible = false;
                invalidateOptionsMenu();
                break;
            } else {
                backStep--;
            }
        }

        // With an intent URL still pending and the network up, a page outside the home page is
        // replaced by a fresh home page. In any other case, finding no matching page closes the
        // activity.
        if (NetworkUtil.isNetworkAvailable(context) && !TextUtils.isEmpty(initialUrl)) {
            if (!webView.getUrl().contains(discoverUrlPath)) {
                initialUrl = "";
                webView.clearHistory();
                loadPageWithProgress(webView, homeUrl);
            } else if (TextUtils.isEmpty(nextUrl)) {
                finish();
            }
        } else if (TextUtils.isEmpty(nextUrl)) {
            finish();
        }
    }

    private class DiscoverWebViewClient extends UmWebviewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Shows the wheel for in-page navigation too, since those loads do not go through
            // loadPageWithProgress.
            progressWheel.setVisibility(View.VISIBLE);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Form reposts are always resent without asking the user.
            resend.sendToTarget();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error replaces the WebView with the no-data view until the reload button is
            // pressed.
            showNoDataState();
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // Pages of the discover site hide the back item and map known English document titles
            // to localized toolbar titles; unknown titles leave the toolbar title unchanged.
            if (url.contains(vsZoneUrl)) {
                backMenuVisible = false;
                invalidateOptionsMenu();
                if (toolbar != null) {
                    String title = webView.getTitle();
                    if (title != null) {
                        if (title.equalsIgnoreCase("All Videos")) {
                            toolbar.setTitle(R.string.discover_all_videos);
                        } else if (title.equalsIgnoreCase("All Contents")) {
                            toolbar.setTitle(R.string.discover_all_contents);
                        } else if (title.equalsIgnoreCase("Discovery")) {
                            // The first "Discovery" page load is the initial open and is not
                            // logged; each later load of it counts as a return to the homepage.
                            if (!firstHomepageLoad) {
                                MobclickAgent.onEvent(context, "DISCOVER_CLICK_HOMEPAGE");
                            }
                            firstHomepageLoad = false;
                            toolbar.setTitle(R.string.discover_page_title);
                        }
                    }
                }


            } else {
                // Any other site shows the back item so the user can jump back to the discover
                // pages.
                backMenuVisible = true;
                invalidateOptionsMenu();
                if (toolbar != null) {
                    toolbar.setTitle(R.string.discover_page_title);
                }
            }
            // After every finished page, a script starts the first video element on the page.
            progressWheel.setVisibility(View.GONE);
            String javascript = "javascript:(function(){var videos = document.getElementsByTagName('video');videos[0].play();})()";
            webView.loadUrl(javascript);
        }
    }

    private class JsEventBridge {


    }

    @Override
    protected void onResume() {
        // The WebView is resumed and paused together with the activity, so page media and scripts
        // stop while the activity is hidden.
        webView.onResume();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterAppBarListener();
        if (webView != null) {
            // Stops any pending load before destroying the WebView; a null test guards the case
            // where it was never assigned.
            webView.stopLoading();
            webView.destroy();
        }
    }

    /**
     * Show the error tip.
     */
    protected void showNoDataState() {
        // Sets showingNoData to record which of the two views is currently visible.
        webView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        showingNoData = true;
    }

    /**
     * Show the webview content.
     */
    protected void showWebContent() {
        noDataLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        showingNoData = false;
    }

    /**
     * The listener to listen the message to hide & show the appbar layout.
     */
    private class AppBarVisibilityListener implements MessageListener {

        @Override
        public void onMessage(PublishedMessage message) {
            // Topic 31 hides the app bar and 32 shows it; other topics are ignored.
            switch (message.getTopic()) {

                case 31:
                    findViewById(R.id.appbar_layout).setVisibility(View.GONE);
                    break;
                case 32:
                    findViewById(R.id.appbar_layout).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;

            }
        }
    }
}
