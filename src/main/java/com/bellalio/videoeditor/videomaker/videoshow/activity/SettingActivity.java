/*
 * Builds the settings screen and keeps its saved preferences in step with what the user picks.
 * onCreate reads the install channel from manifest metadata and calls initViews, which finds each
 * row, shows or hides it by edition, language, login state, SDK level and screen size, and
 * attaches its listener. Rows that offer several values share one click listener: it stores the
 * row's mode in the static settingCategory and calls showOptionsDialog. That method's radio
 * listener switches on the same field to save the pick through SettingsUtil, AdStateHelper or
 * FxConfig and to refresh the row subtitles. A receiver registered in onResume and unregistered in
 * onDestroy finishes the screen when the language broadcast arrives, and the language choice
 * itself sends that broadcast.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.message.PushAgent;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.config.AppConfigChecker;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.ChangelogAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.ads.AdTrafficControl;
import com.bellalio.videoeditor.videomaker.videoshow.bean.PowerAdResponse;
import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.tool.AdStateHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.DimensionUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.tool.WidthFitDialog;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.UserSession;
import com.xvideostudio.videoeditor.activity.Tools;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;

/**
 * The activity is the click listener only for the follow buttons, which its onClick tells apart by
 * view id; every other row gets its own anonymous listener inside initViews.
 */
public class SettingActivity extends BaseActivity implements OnClickListener{
    /**
     * Records which row opened the choice dialog. It is static, so it outlives any one instance.
     * The radio listener in showOptionsDialog reads it when a choice is tapped, not when the
     * dialog is built. It starts at 1, which equals editorMode.
     */
    private static int settingCategory = 1;

    private Handler handler;
    private Context context;
    private Toolbar toolbar;
    private Button debugButton;
    /**
     * Install channel read from the UMENG_CHANNEL manifest metadata in onCreate. The end of
     * initViews compares it with one channel name to hide the purchase rows again.
     */
    String channel;
    private LinearLayout tipsLayout;
    private LinearLayout buyProBetaLayout;
    private LinearLayout wipeoffWatermarkLayout;
    private LinearLayout groupBuyLayout;
    private LinearLayout editGuideLayout;
    private LinearLayout languageLayout;
    private LinearLayout pathLayout;
    private LinearLayout squareModeLayout;
    private LinearLayout pushLayout;
    private LinearLayout watermarkLayout;
    private LinearLayout hardwareAccelLayout;
    private LinearLayout guideLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout rateLayout;
    private LinearLayout evaluateLayout;     // 应用评价
    private LinearLayout changelogLayout;
    private LinearLayout aboutLayout;
    private LinearLayout helpLayout;
    private LinearLayout termsLayout;
    private LinearLayout editorLayout;
    private LinearLayout exportModeLayout;
    private LinearLayout videoBackgroundLayout;
    private LinearLayout sendAppLayout;
    private LinearLayout signOutLayout;
    private TextView qualitySubtitle;
    private TextView exportSubtitle;
    private SwitchButton pushSwitch;
    private SwitchButton hardwareAccelSwitch;
    private SwitchButton fileScanSwitch;
    private RelativeLayout updateLayout;
    private ImageView updateBadge;
    private TextView probetaText;
    private RelativeLayout powerAccelLayout;
    private SwitchButton powerAccelSwitch;
    private ImageView newPowerIcon;
    private Button followFacebookButton;
    private Button twitterButton;
    private Button instagramButton;
    private Button youtubeButton;
    private Button qqButton;
    private Button wechatButton;
    private Button sinaButton;
    private Button youkuButton;

    final String tag = "SettingActivity";
    TextView headerText = null;
    boolean enabled = false;
    /**
     * Purchase-row states. initViews sets purchaseState to statePro for lite builds, stateUpgrade
     * for beta builds and stateOther for pro builds, and leaves it at stateNone otherwise.
     * showPurchaseDialog fills in texts and acts on OK only for statePro and stateUpgrade.
     */
    final int stateNone = 0, statePro = 1, stateUpgrade = 2, stateOther = 3;
    final int apiLevelKitKat = 19;
    int purchaseState=0;

    /**
     * Time of the previous tap on the hidden toolbar button. A later tap within 2000 ms of it
     * shows the device summary.
     */
    private long lastTapTime = 0;   //最后一次单击时间
    /**
     * Set on ACTION_DOWN over the terms row and subtracted from the time of ACTION_UP. The gap
     * tells a normal tap from a hold of 15 seconds or more, and the field is reset to 0 after each
     * release.
     */
    private long touchDownTime = 0;   //触摸按下时间

    /**
     * Values stored in settingCategory. Each one matches one case in showOptionsDialog, which
     * builds the option labels and the preselected index, and one case in its radio listener,
     * which saves the pick.
     */
    public final int editorMode = 1, pathMode = 2, languageMode = 3, pushMode = 4, squareMode = 5, watermarkMode = 6,
            backgroundMode = 7, exportMode = 8;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        handler = new Handler();
        context = this;

        // Reports app start to the push SDK before the layout's views are looked up.
        PushAgent.getInstance(context).onAppStart();
        try {
            // GET_META_DATA makes the returned ApplicationInfo carry the manifest metadata bundle
            // that holds the channel key. A missing package is only logged, and channel keeps its
            // previous value.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            channel = ai.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Every view lookup and listener setup happens here, after setContentView has inflated the
        // layout they come from.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the analytics session; onPause pauses it again.
        MobclickAgent.onResume(this);
        try {
            // Listens for the same action string that the language choice in showOptionsDialog
            // broadcasts, so picking a language ends this screen. Errors while registering are
            // only logged.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("SETTING_LANGUAGE_BROADER");
            registerReceiver(finishReceiver,intentFilter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The intent's contents are ignored: any broadcast that matches the filter finishes the
     * activity.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // The stored flag is compared as a string. When it reads "false", MainActivity is started
        // before this screen finishes, so leaving settings lands on the main screen.
        if (SettingsUtil.getMainLaunchedFlag(context).equals("false")) {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed through onBackPressed, so it gets the same main-screen
        // check as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs once from onCreate. Besides finding views, it decides the visibility of rows from
     * edition flags, system language, login state, SDK level and screen area, and attaches every
     * listener. Order matters where a later step overrides an earlier one. For example, the
     * channel check at the end hides the purchase rows that the edition check may have shown.
     */
    public void initViews(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        //添加一个debugButton，用户获取包信息
        debugButton=new Button(context);
        // A transparent 56 dp square added at the right of the toolbar. It shows nothing, so it
        // reacts only to taps in that corner.
        debugButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        LinearLayout.LayoutParams debug_layoutParams=new LinearLayout.LayoutParams(DimensionUtils.dpToPx(context,56.0F),DimensionUtils.dpToPx(context,56.0F));
        debug_layoutParams.gravity=Gravity.RIGHT;
        toolbar.addView(debugButton,debug_layoutParams);
        debugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap counts as the second of a pair when an earlier tap exists and came at most
                // 2000 ms before it; otherwise the tap time is recorded. lastTapTime is not
                // cleared after a match, so further taps within 2000 ms of the recorded tap show
                // the summary again.
                if(lastTapTime>0 && System.currentTimeMillis()-lastTapTime<=2000){
                    try{
                        // Builds a newline-separated summary: channel with GOOGLEPLAY passed as
                        // the default, package, device model, OS and SDK level, screen size, CPU
                        // details, a config summary and network type. Any exception while
                        // collecting it is swallowed, and then nothing is shown.
                        String portInfo="umeng:"+FileUtil.getMetaData(context,"UMENG_CHANNEL","GOOGLEPLAY");
                        portInfo+="\npackagename:"+DeviceInfo.getAppPackageName(context);
                        portInfo+="\nphoneModel:"+DeviceInfo.getPhoneModel()+"\nProduct:"+DeviceInfo.getProduct();
                        portInfo+="\nbrandHW:"+DeviceInfo.getBrand();
                        portInfo+="\nAndroidId:"+DeviceInfo.getAndroidId(context);
                        portInfo+="\nAndroidOS:"+DeviceInfo.getOsVersionName()+"("+DeviceInfo.getSdkInt()+")";
                        // Screen size is filled in on demand. If either dimension still reads 0,
                        // the size is initialised before it is printed as width*height.
                        if (DeviceInfo.getScreenHeight(context) == 0 || DeviceInfo.getScreenWidth(context) == 0) {
                            DeviceInfo.initScreenSize(context);
                        }
                        portInfo+="\nwidthHeight="+DeviceInfo.getScreenWidth(context)+"*"+DeviceInfo.getScreenHeight(context);
                        portInfo+="\ncurCpuName:"+DeviceInfo.getCpuName();
                        portInfo+="\ncoreNum:"+DeviceInfo.getCpuCoreCount();
                        portInfo+="\ncommand="+DeviceInfo.getCpuCommand()+"\nmaxCpu:"+DeviceInfo.getMaxCpuFreq()+"\nminCpu:"+DeviceInfo.getMinCpuFreq()+"\ncurCpu:"+DeviceInfo.getCurCpuFreq();

                        portInfo=portInfo+AppConfigChecker.getDeviceSummary(context);
                        portInfo += "\nphoneNet=" + DeviceInfo.getNetworkType(context) + "\n";
                        TimedToast.showTextAt(portInfo, -1, 1000 * 10);
                    }catch(Exception e){

                    }
                }else{
                    lastTapTime = System.currentTimeMillis();
                }
            }
        });

        groupBuyLayout = findViewById(R.id.ln_setting_group_buy);
        buyProBetaLayout= findViewById(R.id.ln_setting_buyprobeta);
        probetaText=findViewById(R.id.tex_setting_probeta);
        wipeoffWatermarkLayout= findViewById(R.id.ln_wipeoff_watermark);
        watermarkLayout = findViewById(R.id.ln_setting_watermark);
        videoBackgroundLayout = findViewById(R.id.ln_setting_video_background);

        // 加速按钮
        powerAccelLayout= findViewById(R.id.rl_setting_power_hardware_acceleration);
        powerAccelSwitch= findViewById(R.id.bt_setting_power_hardware_acceleration);
        newPowerIcon = findViewById(R.id.iv_new_power_setting);
        // Has to run after the three power-acceleration views are found, because it sets their
        // visibility, badge and switch state.
        refreshPowerAdVisibility();

        // The system language is compared with "zh-CN" here, again near the end of this method,
        // and inside the rate listener that captures this local.
        String language = DeviceInfo.getSystemLanguage();
        // The edition picks the purchase row. Lite builds show a pay label and show the buy rows
        // only when the system language is not zh-CN. Beta builds set an upgrade label but hide
        // the rows. Pro and other builds hide them. purchaseState records which dialog a click on
        // the row opens.
        if (VideoEditorApplication.isLiteVersion()) {
            purchaseState=statePro;
            probetaText.setText(R.string.setting_pay);
            boolean isToBuy = !language.equals("zh-CN");
            setBuyProVisibility(isToBuy);
        } else if (VideoEditorApplication.isBetaVersion()) {
            purchaseState=stateUpgrade;
            probetaText.setText(R.string.setting_updateto_normal_version);
            setBuyProVisibility(false);
        } else if (VideoEditorApplication.isProVersion()) {
            purchaseState=stateOther;
            setBuyProVisibility(false);
        } else {
            setBuyProVisibility(false);
        }


        // The watermark-removal row is hidden here unconditionally, and hidden again for the
        // special channel at the end.
        wipeoffWatermarkLayout.setVisibility(View.GONE);
        editGuideLayout = findViewById(R.id.ln_setting_edit_guide);
        editorLayout = findViewById(R.id.ln_setting_editor);
        exportModeLayout = findViewById(R.id.ln_setting_export_mode);
        // The export-mode row is hidden only when the feature flag is off and the device check
        // also fails. Either one being true keeps it.
        if (!FxConfig.exportModeEnabled && !FxConfig.isExportModeSupported(this)) {
            exportModeLayout.setVisibility(View.GONE);
        }
        qualitySubtitle = findViewById(R.id.tv_setting_quality_subtitle);
        exportSubtitle = findViewById(R.id.tv_setting_export_subtitle);

        // The position of each label matches the export quality values 0 to 3 that the editor-mode
        // radio listener saves, so a saved value can index this array directly.
        String[] imageDurationArray = new String[] {
                getString(R.string.export_mode_manual),
                getString(R.string.export_mode_fast),
                getString(R.string.export_mode_hd),
                getString(R.string.export_mode_1080p)
        };
        // The saved quality, with 0 as the default, chooses the subtitle. For example, a saved 2
        // shows the third label.
        int quality = SettingsUtil.getExportQuality(context, 0);
        qualitySubtitle.setText(imageDurationArray[quality]);

        pathLayout = findViewById(R.id.ln_setting_path);
        // Below API 19 the save-path row appears only when the app found two SD cards. From API 19
        // on it is always hidden, but its subtitle is still filled in below.
        if (DeviceInfo.getSdkInt() < 19) {
            if (!VideoEditorApplication.hasTwoSdCards) {
                pathLayout.setVisibility(View.GONE);
            } else {
                pathLayout.setVisibility(View.VISIBLE);
            }
        } else {
            pathLayout.setVisibility(View.GONE);

        }
        String[] stringArray = getResources().getStringArray(R.array.set_path_list);
        // A saved index beyond the label array is reset to 0 before indexing. For example, index 3
        // against a two-entry array shows entry 0.
        int path = SettingsUtil.getSavePathIndex(context, 0);
        if (path >= stringArray.length) {
            path = 0;
        }
        exportSubtitle.setText(stringArray[path]);

        languageLayout = findViewById(R.id.ln_setting_language);
        rateLayout = findViewById(R.id.ln_setting_rate);
        updateLayout = findViewById(R.id.ln_setting_update);
        updateBadge = findViewById(R.id.iv_need_update_setting);

        // 应用评价
        evaluateLayout = findViewById(R.id.ln_setting_evaluate);
        aboutLayout = findViewById(R.id.ln_setting_about);

        squareModeLayout = findViewById(R.id.ln_square_mode);
        pushLayout = findViewById(R.id.ln_setting_push_z);

        TextView confRel = findViewById(R.id.setting_open_conn_rel_url);
        // Only in debug mode: long-pressing this text flips the static ConfigServer.isConnRelUrl
        // and shows a toast with the new state. Returning false lets normal long-click handling go
        // on.
        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
            confRel.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ConfigServer.isConnRelUrl = !ConfigServer.isConnRelUrl;
                    TimedToast.showText(ConfigServer.isConnRelUrl ? "Release URL Open!" : "Release URL Close!");
                    return false;
                }
            });
        }

        // Only in debug mode: long-pressing the about text flips the stored ad-block flag and
        // shows a toast describing the new state.
        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
            ((TextView)findViewById(R.id.text_about)).setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (AppSettings.isFacebookAdBlocked(context)) {
                        AppSettings.setFacebookAdBlocked(context, false);
                        TimedToast.showText("展示facebook广告，获取不到时再展示solo广告");
                    } else {
                        AppSettings.setFacebookAdBlocked(context, true);
                        TimedToast.showText("屏蔽facebook广告，只展示solo广告");
                    }

                    return false;
                }
            });
        }

        pushSwitch = (SwitchButton) findViewById(R.id.bt_setting_push_switch);
        fileScanSwitch = (SwitchButton) findViewById(R.id.bt_setting_file_scan);
        hardwareAccelLayout = findViewById(R.id.rl_setting_hardware_acceleration);
        hardwareAccelSwitch = (SwitchButton) findViewById(R.id.bt_setting_hardware_acceleration);
        followFacebookButton = findViewById(R.id.setting_follow_facebook);
        twitterButton = findViewById(R.id.setting_follow_twitter);
        instagramButton = findViewById(R.id.setting_follow_instagram);
        qqButton = findViewById(R.id.setting_follow_qq);
        wechatButton = findViewById(R.id.setting_follow_wechat);
        sinaButton = findViewById(R.id.setting_follow_sina);
        youkuButton = findViewById(R.id.setting_follow_youku);
        youtubeButton = findViewById(R.id.setting_follow_youtube);

        //判断如果是国内版，则添加微信公众号、QQ群、Y优酷、新浪微博账号，
        String appLanguage = DeviceInfo.getLanguageCountry(this);
        // The follow buttons switch as a set. A zh-CN app language shows the four local-service
        // buttons and hides the three international ones; any other language does the reverse. The
        // YouTube button is set separately near the end.
        boolean isZh = "zh-CN".equals(appLanguage);
        if (isZh) {
            followFacebookButton.setVisibility(View.GONE);
            twitterButton.setVisibility(View.GONE);
            instagramButton.setVisibility(View.GONE);
            qqButton.setVisibility(View.VISIBLE);
            wechatButton.setVisibility(View.VISIBLE);
            sinaButton.setVisibility(View.VISIBLE);
            youkuButton.setVisibility(View.VISIBLE);
        } else {
            followFacebookButton.setVisibility(View.VISIBLE);
            twitterButton.setVisibility(View.VISIBLE);
            instagramButton.setVisibility(View.VISIBLE);
            qqButton.setVisibility(View.GONE);
            wechatButton.setVisibility(View.GONE);
            sinaButton.setVisibility(View.GONE);
            youkuButton.setVisibility(View.GONE);
        }

        guideLayout = findViewById(R.id.ln_setting_guide);
        feedbackLayout = findViewById(R.id.ln_setting_feekback);
        tipsLayout = findViewById(R.id.ln_setting_tips);
        helpLayout = findViewById(R.id.ln_setting_help);
        termsLayout = findViewById(R.id.ln_setting_terms_privacy);
        changelogLayout = findViewById(R.id.ln_setting_changelog);
        sendAppLayout = findViewById(R.id.ln_setting_sendapp);
        signOutLayout = findViewById(R.id.ln_setting_sign_out);
        // Login state 0 hides the sign-out row and the divider inside the share row above it. Any
        // other value shows the sign-out row.
        int userSessionCode = UserSession.getLoginState();
        if (userSessionCode == 0) {
            View splitLine = sendAppLayout.findViewById(R.id.split_line);
            splitLine.setVisibility(View.INVISIBLE);
            signOutLayout.setVisibility(View.GONE);
        } else {
            signOutLayout.setVisibility(View.VISIBLE);
        }
        // The sign-out row's own divider is hidden whatever the login state.
        View splitLine = signOutLayout.findViewById(R.id.split_line);
        splitLine.setVisibility(View.INVISIBLE);

        // After logout the screen switches to the logged-out layout in place: a toast, the
        // share-row divider hidden and the sign-out row gone, without recreating the activity.
        signOutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSession.logout();
                TimedToast.showText(getResources().getString(R.string.user_logout));
                View splitLine = sendAppLayout.findViewById(R.id.split_line);
                splitLine.setVisibility(View.INVISIBLE);
                signOutLayout.setVisibility(View.GONE);
            }
        });

        buyProBetaLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes purchaseState as it stands at click time, set earlier by the edition
                // check.
                showPurchaseDialog(purchaseState);
            }
        });

        editGuideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 日志
                MobclickAgent.onEvent(context, "SETTING_CLICK_EDIT_TIPS");

                ActivityLauncher.launch(context, EditGuideActivity.class);
            }
        });

        sendAppLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the share link by system language and sends it as plain text, after the
                // invite prefix string, through a system chooser.
                String lang = DeviceInfo.getSystemLanguage();
                String appUrl = "";
                if (lang.equals("zh-CN")) {
                    appUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.bellalio.videoeditor.videomaker.videoshow";
                } else {
                    appUrl = "https://goo.gl/sample";
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_friend_prefix) + appUrl);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.setting_recommend_to_friend)));
            }
        });

        LinearLayout purchaseLayout = (LinearLayout) findViewById(R.id.la_setting_purchase);
        VideoEditorApplication vApp = VideoEditorApplication.getInstance();
        // The whole purchase section follows the application-wide hidden flag.
        if (vApp.isPurchaseHidden()) {
            purchaseLayout.setVisibility(View.GONE);
        } else {
            purchaseLayout.setVisibility(View.VISIBLE);
        }

        // The feedback row is always hidden; no listener is attached to it.
        feedbackLayout.setVisibility(View.GONE);


        // 为 编辑设置 、 导出模式、水印设置、视频背景、分享布局视频保存设置 添加点击事件
        OnClickListener modeClick = new OnClickListener() {
            // Shared by every multi-value row. The view id picks the mode, and showOptionsDialog
            // reads settingCategory afterwards. The push case stores its mode and returns without
            // opening a dialog. An unknown id keeps the previous settingCategory and still opens
            // the dialog for it.
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ln_setting_editor:
                        settingCategory = editorMode;
                        break;
                    case R.id.ln_setting_path:
                        settingCategory = pathMode;
                        break;
                    case R.id.ln_setting_language:
                        settingCategory = languageMode;
                        break;
                    case R.id.ln_square_mode:
                        settingCategory = squareMode;
                        break;
                    case R.id.ln_setting_push_z:
                        settingCategory = pushMode;
                        return;
                    case R.id.ln_setting_watermark:
                        settingCategory = watermarkMode;
                        break;
                    case R.id.ln_setting_video_background:
                        settingCategory = backgroundMode;
                        break;
                    case R.id.ln_setting_export_mode:
                        settingCategory = exportMode;
                        break;
                    default:
                        break;
                }

                showOptionsDialog();
            }
        };
        editorLayout.setOnClickListener(modeClick);
        exportModeLayout.setOnClickListener(modeClick);
        watermarkLayout.setOnClickListener(modeClick);
        videoBackgroundLayout.setOnClickListener(modeClick);

        pathLayout.setOnClickListener(modeClick);
        squareModeLayout.setOnClickListener(modeClick);

        // The switch mirrors the saved push flag. setChecked runs before the listener is attached,
        // so the initial state writes nothing; after that, each toggle is saved at once.
        boolean toSend = SettingsUtil.isPushEnabled(this);
        pushSwitch.setChecked(toSend);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                SettingsUtil.setPushEnabled(context, isChecked);
            }
        });

        // Preview area is width times height from the first two entries of previewVideoSize. It
        // stays 0 when the array is null or has fewer than two entries.
        int previewVideoWHTemp = 0;
        if (VideoEditorApplication.previewVideoSize != null) {
            if (VideoEditorApplication.previewVideoSize.length >= 2) {
                previewVideoWHTemp = VideoEditorApplication.previewVideoSize[0] * VideoEditorApplication.previewVideoSize[1];
            }
        }

        int screenWHTemp = DeviceInfo.getScreenWidth(context)*DeviceInfo.getScreenHeight(context);
        // The hardware-acceleration row shows only on API 18 or later, when the preview area is at
        // least 384000 pixels and the screen area is larger than 384000 or differs from the
        // preview area. Example: a 1080x1920 screen (2073600) with an 800x480 preview (384000)
        // shows it; a 640x480 preview (307200) hides it.
        if ((screenWHTemp > 384000 || screenWHTemp != previewVideoWHTemp) && previewVideoWHTemp >= 384000 && DeviceInfo.getSdkInt() >= 18) {
            hardwareAccelLayout.setVisibility(View.VISIBLE);
            // When FxConfig forces the setting, the encoder flag overrides the saved choice, and
            // both the switch and the saved setting are set from it. Otherwise the switch shows
            // the saved choice.
            if (FxConfig.hardwareAccelForced) {
                hardwareAccelSwitch.setChecked(FxConfig.hardwareEncode);
                SettingsUtil.setHardwareAccelEnabled(context, FxConfig.hardwareEncode);
            } else {
                boolean isHardwareAccel = SettingsUtil.isHardwareAccelEnabled(this);
                hardwareAccelSwitch.setChecked(isHardwareAccel);
            }
        } else {
            hardwareAccelLayout.setVisibility(View.GONE);
        }


        // Attached after the initial setChecked, so only user toggles run it. One switch drives
        // the saved setting and both the encode and decode flags in FxConfig, then a toast reports
        // the new state.
        hardwareAccelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                SettingsUtil.setHardwareAccelEnabled(context, isChecked);
                FxConfig.hardwareEncode = isChecked;
                FxConfig.hardwareDecode = isChecked;
                if (isChecked) {
                    TimedToast.showResourceText(R.string.setting_hw_acc_toast_2);
                } else {
                    TimedToast.showResourceText(R.string.setting_hw_acc_toast_1);
                }
            }
        });


        // 视频扫描模式
        int fileScanMode = SettingsUtil.getFileScanMode(this);
        // File scan mode 0 hides the row and attaches no listener. Mode 1 shows the switch on and
        // mode 2 shows it off; these are the same values the listener writes back.
        LinearLayout fileScanLayout = (LinearLayout) findViewById(R.id.rl_setting_file_scan);
        if (fileScanMode == 0) {
            fileScanLayout.setVisibility(View.GONE);
        } else {
            boolean isFileScan = (fileScanMode == 1);
            fileScanSwitch.setChecked(isFileScan);
            fileScanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    if (isChecked) {
                        SettingsUtil.setFileScanMode(context, 1);
                    } else {
                        SettingsUtil.setFileScanMode(context, 2);
                    }
                }
            });
        }

        languageLayout.setOnClickListener(modeClick);

        rateLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs an event, then shares fixed subject, title and text strings through a
                // chooser titled Share Text.
                MobclickAgent.onEvent(context, "TELL_A_FRIEND");

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/*");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.settingg_share_friend_title));
                sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.settingg_share_friend_text));
                sendIntent.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.settingg_share_friend_title));
                context.startActivity(Intent.createChooser(sendIntent, "Share Text"));
            }
        });
        // Of this preferences file, only need_update changes the screen: when true, the update
        // badge on the update row is shown.
        SharedPreferences sharedPrefs = context.getSharedPreferences("update_info", Context.MODE_PRIVATE);
        if (language.equals("zh-CN")) {
            sharedPrefs.getString("app_down_url", ConfigServer.SERVER_URL + "/download/X-VideoEditor_latest.apk");
        } else {
            sharedPrefs.getString("app_down_url", VideoEditorApplication.marketWebUrl);
        }


        boolean needUpdate = sharedPrefs.getBoolean("need_update", false);
        if (needUpdate) {
            updateBadge.setVisibility(View.VISIBLE);
        }

        updateLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    MobclickAgent.onEvent(context, "SETTING_CLICK_UPDATE");
                    // Opens a market search for this package name. Any failure to start it, such
                    // as no app handling the URL, is caught and only logged.
                    String url = "market://search?q=pname:" + VideoEditorApplication.appPackageName;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //应用评价
        evaluateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds both buttons' listeners for the rate dialog. The feedback button only
                // logs an analytics event.
                OnClickListener feedbackListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(SettingActivity.this, "CLICK_SETTING_EVALUATE_DIALOG_FEEDBACK");
                    }
                };
                OnClickListener evaluateListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(SettingActivity.this, "CLICK_SETTING_EVALUATE_DIALOG_EVALUATE");
                        // 跳转到应用市场评价
                        Intent it = new Intent();
                        it.setAction(Intent.ACTION_VIEW);
                        // A zh-CN system language uses a market details link for this package.
                        // Other languages target the store app's browser activity with the web
                        // store URL when that app is installed, and otherwise use the same details
                        // link.
                        if (language.equals("zh-CN")) {
                            it.setData(Uri.parse("market://details?id="+VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                        } else {
                            if (VideoEditorApplication.isGooglePlayInstalled()) {
                                it.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                                it.setData(Uri.parse(VideoEditorApplication.marketWebUrl));
                            } else {
                                it.setData(Uri.parse("market://details?id="+VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                            }
                        }

                        // When no installed app resolves the intent, the explicit component is
                        // cleared and the web store URL is used, so startActivity still has a
                        // target.
                        if (it.resolveActivity(getPackageManager()) == null) {
                            it.setComponent(null);
                            it.setData(Uri.parse(VideoEditorApplication.marketWebUrl));
                        }
                        startActivity(it);
                    }
                };

                MobclickAgent.onEvent(SettingActivity.this, "CLICK_SETTING_EVALUATE");
                DialogUtils.showRateDialog(SettingActivity.this, feedbackListener, evaluateListener);
            }
        });


        //关于面板
        aboutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about row opens a dialog built with the fade style and shows it at once.
                HomeAdvPagerAdapter adv=new HomeAdvPagerAdapter(context, R.style.fade_dialog_style);
                adv.show();
            }
        });

        //follow us
        followFacebookButton.setOnClickListener(this);
        // All follow buttons are handled by this activity's onClick, which switches on view id.
        twitterButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        youkuButton.setOnClickListener(this);

        // Only in debug mode: opens a text dialog whose OK button parses the entry as an integer
        // material time. Input that fails to parse logs the error and sets 0. Cancel is only
        // recoloured here. Returning false lets normal long-click handling go on.
        twitterButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Debug dialog for setting the material time
                if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    final Dialog dialog = DialogUtils.showEditTextDialog(context, null, null);
                    final EditText edittext = (EditText) dialog.findViewById(R.id.dialog_edit);
                    Button ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
                    ok.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String str = edittext.getText().toString();
                            try {
                                AdTrafficControl.getInstace().setMaterialTime(Integer.parseInt(str));
                            }catch (Exception e){
                                e.printStackTrace();
                                AdTrafficControl.getInstace().setMaterialTime(0);
                            }
                            dialog.dismiss();
                        }
                    });
                    Button cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
                    cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));

                }
                return false;
            }
        });


        guideLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets each guide flag back to true, using a separate editor and a synchronous
                // commit for each key. It then opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP,
                // which clears the activities above it when it is already in the task.
                SharedPreferences sharedPrefernext = VideoEditorApplication.getGuidePreferences();
                sharedPrefernext.edit().putBoolean("main_menu", true).commit();
                sharedPrefernext.edit().putBoolean("choose_menu", true).commit();
                sharedPrefernext.edit().putBoolean("choose_menu_new", true).commit();
                sharedPrefernext.edit().putBoolean("choose_menu_new_one", true).commit();
                sharedPrefernext.edit().putBoolean("editop_menu", true).commit();
                sharedPrefernext.edit().putBoolean("editop_trim", true).commit();
                sharedPrefernext.edit().putBoolean("editop_text", true).commit();
                sharedPrefernext.edit().putBoolean("editor_voice", true).commit();
                sharedPrefernext.edit().putBoolean("editor_voice_set", true).commit();
                sharedPrefernext.edit().putBoolean("editop_music", true).commit();
                sharedPrefernext.edit().putBoolean("editop_fx", true).commit();
                sharedPrefernext.edit().putBoolean("editor_text", true).commit();
                LogUtil2.logInfo("cxs", "--------------");
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // The tips row gets an empty handler and is hidden right after.
        tipsLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        tipsLayout.setVisibility(View.GONE);

        changelogLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the changelog from the primary path. An empty result makes it read the
                // alternate path, and then the text is parsed into entries for the list adapter.
                String filePath = Tools.getChangelogPath(context, false);
                LogUtil2.logInfo("SettingActivity", "filePath======" + filePath);
                String changelogText = Tools.readChangelog(context, filePath);
                // Fall back to the alternative changelog file when the first one is empty
                if ("".equals(changelogText)) {
                    String fallbackPath = Tools.getChangelogPath(context, true);
                    changelogText = Tools.readChangelog(context, fallbackPath);
                }
                ArrayList infos = Tools.parseChangelog(changelogText);
                LogUtil2.logInfo("SettingActivity", "infs======" + infos.size());
                ChangelogAdapter changelogAdapter = new ChangelogAdapter(context, infos);
                WidthFitDialog changelogDialog = DialogUtils.showListDialog(context,
                        getString(R.string.changelog_setting), changelogAdapter, null);
                // The dialog closes only through its own controls; tapping outside it does
                // nothing.
                changelogDialog.setCanceledOnTouchOutside(false);
            }
        });

        helpLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "SETTING_CLICK_FAQ");
                JSONObject property =new JSONObject();
                StatisticsUtil.trackEvent("点击FAQ",property);
                Intent intent = new Intent();
                intent.setClass(context, SettingHelpActivity.class);
                startActivity(intent);
            }
        });
        // Uses timing as a gesture on the terms row. A press released within 15000 ms of touching
        // down opens the terms page, and a longer hold opens a server-choice dialog. Releases
        // return true, consuming the event; DOWN and other actions return false.
        termsLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isSpecOver = false;
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    touchDownTime = System.currentTimeMillis();
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    long spac=System.currentTimeMillis()-touchDownTime;
                    if(spac<15000){
                        touchDownTime = 0;
                        MobclickAgent.onEvent(context, "SETTING_CLICK_TERMS_PRIVACY");
                        Intent intent = new Intent();
                        intent.setClass(context, SettingTermsPrivacyActivity.class);
                        startActivity(intent);
                        isSpecOver = true;
                    }else{
                        // A press held for 15 seconds opens the server switch dialog
                        touchDownTime = 0;
                        // The prompt text depends on whether the release server is active, and the
                        // dialog shows the current server URL. The first button saves false for
                        // the release-server flag and the second saves true.
                        String isConnStr = AppSettings.isReleaseServer(SettingActivity.this)?"是否连接测试服务器":"已连接";
                        DialogUtils.showTwoButtonDialog(SettingActivity.this,"",isConnStr+"=="+AppSettings.getServerUrl(SettingActivity.this), false, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppSettings.setReleaseServer(SettingActivity.this,false);
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppSettings.setReleaseServer(SettingActivity.this,true);
                            }
                        });
                        isSpecOver = true;
                    }
                }
                return isSpecOver;
            }
        });

        // Both language branches hide the YouTube button.
        String lang = language;
        if (lang.equals("zh-CN")) {
            youtubeButton.setVisibility(View.GONE);
        } else {
            youtubeButton.setVisibility(View.GONE);
        }
        // For one install channel, the watermark-removal and purchase rows are hidden last,
        // overriding whatever the edition check chose.
        if (channel.equals("CHUANYIN")) {
            wipeoffWatermarkLayout.setVisibility(View.GONE);
            setBuyProVisibility(false);
        }


    }

    /**
     * The group-buy and buy rows always share one visibility.
     */
    private void setBuyProVisibility(boolean buy) {
        if (!buy) {
            groupBuyLayout.setVisibility(View.GONE);
            buyProBetaLayout.setVisibility(View.GONE);
            return;
        }

        buyProBetaLayout.setVisibility(View.VISIBLE);
        groupBuyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only statePro and stateUpgrade log an event and fill in the button, title and body texts.
     * Any other state leaves them as empty strings. OK acts only for those two states as well.
     */
    private void showPurchaseDialog(final int purchaseState) {
        String ok = "";
        String title = "";
        String content = "";

        switch (purchaseState) {

            case statePro:
                MobclickAgent.onEvent(this, "SETTING_BUY_PRO_VERSION");
                ok = getString(R.string.setting_purchase);
                title = getString(R.string.app_pro_version);
                content = getString(R.string.buy_pro_tip_content_new);
                break;

            case stateUpgrade:
                MobclickAgent.onEvent(this, "SETTING_UPDATE_TO_NORMAL_VERSION");
                ok = getString(R.string.setting_updateto_normal_version_ok);
                title = getString(R.string.setting_updateto_normal_version_title);
                content = getString(R.string.setting_updateto_normal_version_content);
                break;

            default:
                break;
        }

        Dialog dialog = DialogUtils.showMessageDialog(
                this,
                title,
                content,
                true,
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    // For pro, OK opens the purchase flow with a setting source tag. For upgrade,
                    // OK opens the web store URL through openMarketUrl.
                    if (purchaseState == statePro) {
                        MobclickAgent.onEvent(SettingActivity.this, "SETTING_BUY_PRO_VERSION_OK");
                        VideoEditorApplication.openProPurchase(context, "utm_source%3Dsetting_pro");
                    } else if (purchaseState == stateUpgrade) {
                        MobclickAgent.onEvent(SettingActivity.this, "SETTING_UPDATE_TO_NORMAL_VERSION_OK");
                        openMarketUrl(VideoEditorApplication.marketWebUrl);
                    }

                    }
                }

        );

        // The OK label is set after the dialog is built, by finding its button by id. The cancel
        // button is only recoloured.
        Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        okBtn.setText(ok);
        Button cancelBtn = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancelBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));

    }

    /**
     * A null URL does nothing. When the store app is installed the intent is aimed at it, and any
     * failure to start is swallowed.
     */
    private void openMarketUrl(String url) {
        if (url != null) {
            Intent intent;
            try {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                if (VideoEditorApplication.isGooglePlayInstalled()) {
                    intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                }
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Has two halves. A radio listener saves the tapped choice for the current settingCategory. A
     * switch builds the title, option labels and preselected index for that same category. Because
     * the listener reads settingCategory when it fires, it saves under whichever row last opened
     * the dialog.
     */
    private void showOptionsDialog() {
        OnCheckedChangeListener radioListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (settingCategory) {
                    case editorMode:
                        switch (checkedId) {
                            case R.id.rb_0:
                                SettingsUtil.setExportQuality(context, 0);
                                break;
                            case R.id.rb_1:
                                SettingsUtil.setExportQuality(context, 1);
                                break;
                            case R.id.rb_2:
                                SettingsUtil.setExportQuality(context, 2);
                                break;
                            case R.id.rb_3:
                                SettingsUtil.setExportQuality(context, 3);
                                break;
                            default:
                                break;
                        }
                        // The subtitle re-reads the saved quality instead of using checkedId, so
                        // it shows what was actually stored.
                        String[] imageDurationArray = new String[] {
                                getString(R.string.export_mode_manual),
                                getString(R.string.export_mode_fast),
                                getString(R.string.export_mode_hd),
                                getString(R.string.export_mode_1080p)
                        };
                        int quality = SettingsUtil.getExportQuality(context, 0);
                        qualitySubtitle.setText(imageDurationArray[quality]);
                        break;

                    case pathMode:
                        switch (checkedId) {
                            case R.id.rb_0:
                                SettingsUtil.setSavePathIndex(context, 0);
                                break;
                            case R.id.rb_1:
                                SettingsUtil.setSavePathIndex(context, 1);
                                break;
                            case R.id.rb_2:
                                SettingsUtil.setSavePathIndex(context, 2);
                                break;
                            default:
                                break;
                        }
                        // A new save path resets and re-initialises storage, records the new
                        // storage root, recreates the app folders and then updates the subtitle,
                        // in this order.
                        VideoEditorApplication.getInstance().resetStorage();
                        VideoEditorApplication vApp = (VideoEditorApplication) getApplicationContext();
                        vApp.initStorage();
                        SettingsUtil.updateStoragePath(context, false, DeviceInfo.getStorageRoot(context));
                        FileManager.initDirs();
                        String[] stringArray = getResources().getStringArray(R.array.set_path_list);
                        int path = SettingsUtil.getSavePathIndex(context, 0);
                        exportSubtitle.setText(stringArray[path]);
                        break;

                    case languageMode:
                        switch (checkedId) {
                            case R.id.rb_0:
                                AdStateHelper.setLanguageMode(context, 0);
                                break;
                            case R.id.rb_1:
                                AdStateHelper.setLanguageMode(context, 1);
                                // Picking the second language option also logs the device's
                                // default locale.
                                reportDefaultLanguage();
                                break;
                            default:
                                break;
                        }
                        // finishReceiver picks up this broadcast, so any language pick closes this
                        // screen.
                        sendBroadcast(new Intent("SETTING_LANGUAGE_BROADER"));
                        break;

                    case pushMode:
                        switch (checkedId) {
                            case R.id.rb_0:
                                SettingsUtil.setPushEnabled(context, true);
                                MobclickAgent.onEvent(context, "SETTING_RECEIVE_NOTIFICATIONS_ON");
                                break;
                            case R.id.rb_1:
                                SettingsUtil.setPushEnabled(context, false);
                                MobclickAgent.onEvent(context, "SETTING_RECEIVE_NOTIFICATIONS_OFF");
                                break;
                            default:
                                break;
                        }
                        break;
                    case squareMode:
                        switch (checkedId) {
                            case R.id.rb_0:
                                SettingsUtil.setSquareMode(context, 0);
                                MobclickAgent.onEvent(context, "SETTING_SQUARE_MODE_MANUALLY");
                                break;
                            case R.id.rb_1:
                                SettingsUtil.setSquareMode(context, 1);
                                MobclickAgent.onEvent(context, "SETTING_SQUARE_MODE_ON");
                                break;
                            case R.id.rb_2:
                                SettingsUtil.setSquareMode(context, 2);
                                MobclickAgent.onEvent(context, "SETTING_SQUARE_MODE_OFF");
                                break;
                            default:
                                break;
                        }
                        break;

                    case watermarkMode:
                        switch (checkedId) {
                            case R.id.rb_0:
                                SettingsUtil.setWatermarkMode(context, 0);
                                MobclickAgent.onEvent(context, "SETTING_WATERMARK_ON");

                                break;
                            case R.id.rb_1:
                                SettingsUtil.setWatermarkMode(context, 1);
                                MobclickAgent.onEvent(context, "SETTING_WATERMARK_OFF");
                                break;
                            default:
                                break;
                        }
                        break;

                    case backgroundMode:
                        switch (checkedId) {
                            case R.id.rb_0:
                                // Each pick writes the saved value and the static FxConfig fields
                                // together. Only the third option turns blur on.
                                SettingsUtil.setVideoBackground(context, 1);
                                FxConfig.blurBackground = false;
                                FxConfig.videoBackgroundType = 1;
                                MobclickAgent.onEvent(context, "SETTING_VIDEO_BACKGROUND_WHITE");
                                break;
                            case R.id.rb_1:
                                SettingsUtil.setVideoBackground(context, 2);
                                FxConfig.blurBackground = false;
                                FxConfig.videoBackgroundType = 2;
                                MobclickAgent.onEvent(context, "SETTING_VIDEO_BACKGROUND_BLACK");
                                break;
                            case R.id.rb_2:
                                SettingsUtil.setVideoBackground(context, 3);
                                FxConfig.blurBackground = true;
                                FxConfig.videoBackgroundType = 3;
                                MobclickAgent.onEvent(context, "SETTING_VIDEO_BACKGROUND_GAUSE");
                                break;
                            default:
                                break;
                        }
                        break;

                    case exportMode:
                        switch (checkedId) {
                            case R.id.rb_0:
                                SettingsUtil.setExportMode(context, 0);
                                break;
                            case R.id.rb_1:
                                SettingsUtil.setExportMode(context, 1);
                                break;
                            case R.id.rb_2:
                                SettingsUtil.setExportMode(context, 2);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        int selected = 0;
        String title = "";
        String[] options = new String[0];
        switch (settingCategory) {
            case editorMode:
                selected = SettingsUtil.getExportQuality(this, 0);
                title = getString(R.string.set_quality_info1);
                // The 1080p option appears only when it is enabled, the device counts as high
                // resolution and the shorter screen side is at least 1080. For example, 1080x1920
                // gives four options and 720x1280 gives three.
                if (FxConfig.export1080pEnabled && VideoEditorApplication.isHighResDevice()) {
                    if (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080) {
                        options = new String[] {
                                getString(R.string.export_mode_manual),
                                getString(R.string.export_mode_fast),
                                getString(R.string.export_mode_hd),
                                getString(R.string.export_mode_1080p)
                        };
                    } else {
                        options = new String[] {
                                getString(R.string.export_mode_manual),
                                getString(R.string.export_mode_fast),
                                getString(R.string.export_mode_hd)
                        };
                    }
                } else {
                    options = new String[] {
                            getString(R.string.export_mode_manual),
                            getString(R.string.export_mode_fast),
                            getString(R.string.export_mode_hd)
                    };
                }


                break;

            case pathMode:
                selected = SettingsUtil.getSavePathIndex(this, 0);
                title = getString(R.string.export_output_set);
                // Only the first two save-path labels are offered.
                String[] stringArray = getResources().getStringArray(R.array.set_path_list);
                options = new String[] {
                        stringArray[0],
                        stringArray[1]
                };
                break;

            case languageMode:
                selected = AdStateHelper.getLanguageMode(this);
                title = getString(R.string.setting_language);
                options = new String[] {
                        getString(R.string.setting_language_auto),
                        getString(R.string.setting_language_english)
                };
                break;

            // Push mode sets no title or options, so the dialog gets an empty title and an empty
            // list.
            case pushMode:
                selected = 0;
                break;

            case squareMode:
                selected = SettingsUtil.getSquareMode(this);
                title = getString(R.string.setting_edit_mode);
                options = new String[] {
                        getString(R.string.setting_edit_mode_manually),
                        getString(R.string.setting_edit_mode_crop),
                        getString(R.string.setting_edit_mode_fit)
                };
                break;

            case watermarkMode:
                selected = SettingsUtil.getWatermarkMode(this);
                title = getString(R.string.set_watermark);
                options = new String[] {
                        getString(R.string.setting_watermark_open),
                        getString(R.string.setting_watermark_close)
                };
                break;

            case backgroundMode:
                // The saved background value runs from 1 to 3 while radio positions run from 0 to
                // 2, hence the minus one. Example: blur saves 3, so reopening preselects 3 - 1 =
                // 2. The default of 3 preselects blur.
                selected = SettingsUtil.getVideoBackground(this, 3) - 1;
                title = getString(R.string.set_video_background);
                options = new String[] {
                        getString(R.string.setting_video_background_white),
                        getString(R.string.setting_video_background_black),
                        getString(R.string.setting_video_background_blur)
                };
                break;

            case exportMode:
                selected = SettingsUtil.getExportMode(this, 0);
                title = getString(R.string.set_export_mode);
                options = new String[] {
                        getString(R.string.export_mode_background),
                        getString(R.string.export_mode_foreground)
                };
                break;
            default:
                break;
        }

        // For an unknown category the dialog still opens, with the empty title and the empty
        // option array set above.
        DialogUtils.showSingleChoiceDialog(this, title, options, selected, radioListener);
    }

    private void reportDefaultLanguage() {
        // Logs language and country joined by an underscore, for example en_US.
        String currentCountry = Locale.getDefault().getCountry();
        String currentLanguage = Locale.getDefault().getLanguage();
        MobclickAgent.onEvent(context, "SETTING_LANGUAGE_DEFAULT", currentLanguage + "_" + currentCountry);
    }

    private void openUrl(String url) {
        // A null URL is ignored; otherwise ACTION_VIEW hands the URL to whatever app handles it.
        if (url != null) {
            Intent intent;
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request code, result code and intent.
        LogUtil2.logDebug("onActivityResult", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with the registration in onResume. Errors, such as the receiver not being
            // registered, are only logged.
            unregisterReceiver(finishReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_follow_facebook:
                // Tries the app's deep link first. If starting it throws, the same page opens as a
                // mobile web link.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/sampleapp"));
                    startActivity(intent);
                }
                break;
            case R.id.setting_follow_instagram:
                openUrl("https://www.instagram.com/sampleapp");
                break;
            case R.id.setting_follow_twitter:
                openUrl("https://twitter.com/sampleapp");
                break;

            case R.id.setting_follow_sina:
                String urlSina = "http://www.weibo.com/u/0000000000";
                openUrl(urlSina);
                break;
            case R.id.setting_follow_qq:
                // The group id and key are put into the join instructions and shown in a message
                // dialog instead of opening a link.
                String urlQq = SettingsUtil.getQqGroupId();
                String qqText = SettingsUtil.getQqGroupKey();
                qqText = String.format(getString(R.string.join_qq_group_way), urlQq, qqText);

                DialogUtils.showMessageDialog(context, qqText, true);
                break;
            case R.id.setting_follow_wechat:
                String wechatText = SettingsUtil.getWechatAccount();
                wechatText = String.format(getString(R.string.join_wechat_way), wechatText);
                DialogUtils.showMessageDialog(context, wechatText, true);
                break;
            case R.id.setting_follow_youku:
                String urlYouKu = "http://i.youku.com/sampleapp";
                openUrl(urlYouKu);
                break;
            default:
                break;
        }
    }

    private void refreshPowerAdVisibility(){
        // The saved JSON decides the row. An empty string hides it. Otherwise the JSON is parsed,
        // and a pro build or an unlock interval of zero days or less hides the row. In all other
        // cases the row shows, with its new badge until the setting is marked as viewed.
        String response = AppSettings.getLockerVideoInfo(context);
        if (!TextUtils.isEmpty(response)) {
            PowerAdResponse powerAdResponse = new Gson().fromJson(response.toString(), PowerAdResponse.class);
            if (VideoEditorApplication.isProVersion() || powerAdResponse.getUnlock_interval_day() <= 0) {
                powerAccelLayout.setVisibility(View.GONE);
            } else {
                powerAccelLayout.setVisibility(View.VISIBLE);
                if (!AppSettings.isPowerSettingViewed(context)) {
                    newPowerIcon.setVisibility(View.VISIBLE);
                } else {
                    newPowerIcon.setVisibility(View.GONE);
                }
                powerAccelSwitch.setChecked(AppSettings.isFastChargeEnabled(SettingActivity.this));
                // Any toggle marks the setting as touched and viewed, hides the badge if it is
                // still visible, logs on or off, and saves the fast-charge flag.
                powerAccelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                        AppSettings.setPowerSwitchTouched(SettingActivity.this, true);
                        AppSettings.setPowerSettingViewed(SettingActivity.this, true);
                        if (newPowerIcon.getVisibility() == View.VISIBLE) {
                            newPowerIcon.setVisibility(View.GONE);
                        }
                        if (isChecked) {
                            MobclickAgent.onEvent(SettingActivity.this, "FAST_CHARGE_ON", "主页设置");
                            AppSettings.setFastChargeEnabled(SettingActivity.this, true);
                        } else {
                            MobclickAgent.onEvent(SettingActivity.this, "FAST_CHARGE_OFF", "主页设置");
                            AppSettings.setFastChargeEnabled(SettingActivity.this, false);
                        }
                    }
                });
            }
        } else {
            powerAccelLayout.setVisibility(View.GONE);
        }
    }
}
