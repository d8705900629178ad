package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSApiInterFace;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.tool.GridViewDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.IconTextItem;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ShareAppListener;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ShareHelper;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements VSApiInterFace {

    /**
     * This static field holds a reference to the running activity, and both "more" grids read
     * packageManager through it.
     */
    public static ShareActivity instance;

    /**
     * Being static, this value holds across activity instances. Together with the stored login
     * flag it decides whether the Facebook button logs in first.
     */
    public static boolean facebookPending = false;

    static Dialog adDialog = null;

    private Context context11;

    private FrameLayout youtubeButton;

    String outputPath;
    private FrameLayout weixinButton;
    private FrameLayout weiboButton;
    private FrameLayout youkuButton;
    private FrameLayout whatsappButton;
    private FrameLayout smsButton;
    // 美拍
    private FrameLayout meipaiButton;
    private RelativeLayout shareVideoLayout;
    // 中国分享入口
    private FrameLayout moreCnButton;
    private FrameLayout moreButton;
    private FrameLayout instagramButton;
    private FrameLayout facebookButton;
    private FrameLayout messengerButton;

    private FrameLayout lineButton;
    // 微信朋友圈
    private FrameLayout weixinFriendButton;
    private FrameLayout emailButton;
    private LinearLayout shareContainer;
    private ImageView musicPlayImage;
    private ImageView videoFrameImage;
    private RelativeLayout adRelativeLayout;
    private LinearLayout grid1Layout;
    private LinearLayout grid3Layout;
    private LinearLayout grid2Layout;
    private LinearLayout grid4Layout;
    private ScrollView scrollView;
    private ScrollView pathScrollView;
    private TextView footerText;
    private RelativeLayout bottomLayout;
    private RelativeLayout progressLayout;
    private RelativeLayout footerLayout;
    private LinearLayout scrollContent;

    private Toolbar toolbar;
    private View contentView;
    private PackageManager packageManager;

    /**
     * Types 1 and 4 take the direct path that sends outputPath at once. Any other value passes the
     * button's channel number to exportForChannel instead. The numbers in use are 1 save to
     * studio, 2 WeChat, 3 Youku, 4 Weibo, 5 Instagram, 6 YouTube, 8 Line, 9 WhatsApp, 10 SMS, 13
     * email, 14 Messenger and 16 Meipai.
     */
    int shareType = 0;

    private ImageView previewButton;
    private String audioFormat = "";
    /**
     * playStoreBaseUrl is joined directly to "apps/details?id=", so it must end with its own
     * separator.
     */
    String instagramUrl = VideoEditorApplication.playStoreBaseUrl + "apps/details?id=com.instagram.android";
    String youtubeUrl = VideoEditorApplication.playStoreBaseUrl + "apps/details?id=com.google.android.youtube";
    String whatsappUrl = VideoEditorApplication.playStoreBaseUrl + "apps/details?id=com.whatsapp";
    String lineUrl = VideoEditorApplication.playStoreBaseUrl + "apps/details?id=jp.naver.line.android";
    String weixinUrl = "http://weixin.qq.com/";
    String youkuUrl = "http://mobile.youku.com/index/wireless";
    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    String meituUrl = "http://u.meitu.com/eu2e6rh";

    // Set once the video has been handed to a share target
    private boolean hasChosenExport = false;

    Messenger messenger = null;
    int currentPage = 0;

    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.share));
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above has run.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        scrollView = (ScrollView) findViewById(R.id.scrollView1);

        // This runs before the footer, grid and share buttons below are looked up and wired.
        setupExportModeView();

        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        footerText = (TextView) findViewById(R.id.tv_video_time_size);
        scrollContent = (LinearLayout) findViewById(R.id.ln_share_ex);
        bottomLayout = (RelativeLayout) findViewById(R.id.ll_btn_save_to_my_studio);
        footerLayout = (RelativeLayout) findViewById(R.id.btn_save_to_my_studio);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoEditorApplication.initShareState();
                // initShareState runs on every tap. The save export with channel 1 only starts for
                // non-pro users, and pro users get no further action here.
                if (!VideoEditorApplication.isProUser()) {
                    MobclickAgent.onEvent(ShareActivity.this, "CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
                    exportForChannel(1, null);
                }
            }
        });
        progressLayout = (RelativeLayout) findViewById(R.id.rl_upload_youtube);
        pathScrollView = (ScrollView) findViewById(R.id.scroll_view_video_path);

        previewButton = (ImageView) findViewById(R.id.bt_share_pre);

        // contentView must already be inflated when initViews runs. These two lookups go through
        // it rather than the activity, so a null contentView throws here.
        musicPlayImage = (ImageView) contentView.findViewById(R.id.bt_share_music_play);
        adRelativeLayout = (RelativeLayout) contentView.findViewById(R.id.share_video_play_img);
        adRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A getMediaType result of 0 is treated as video. Any other result opens the
                // player with an audio type.
                String type = Tools.getMediaType(outputPath) == 0 ? "video/*" : "audio/*";
                intent.setDataAndType(Uri.parse("file://" + outputPath), type);
                context11.startActivity(intent);
            }
        });

        // Types 1 and 4 show the share grid and hide the save-to-studio bar. Every other type
        // shows only the bar.
        if (1 != shareType && 4 != shareType) {
            scrollContent.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            scrollContent.setVisibility(View.VISIBLE);
        }

        grid1Layout = (LinearLayout) findViewById(R.id.share_to_grid1);
        grid2Layout = (LinearLayout) findViewById(R.id.share_to_grid2);
        grid3Layout = (LinearLayout) findViewById(R.id.share_to_grid3);
        grid4Layout = (LinearLayout) findViewById(R.id.share_to_grid4);

        weixinButton = (FrameLayout) findViewById(R.id.to_weixin);
        weixinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                JSONObject sharePlatform1 = new JSONObject();
                // JSONObject.put throws only for a null key or a non-finite number. With these
                // string literals the catch is not reached.
                try {
                    sharePlatform1.put("分享平台", "微信");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onShareClick("点击分享", sharePlatform1);

                // A null lookup means no matching share activity was found in WeChat, and the user
                // is offered weixinUrl instead.
                ResolveInfo resolveInfo = findShareActivity(context11, "com.tencent.mm");
                if (resolveInfo == null) {
                    showOpenUrlDialog(weixinUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIXIN");
                    if (1 == shareType || 4 == shareType) {
                        if (outputPath != null) {
                            // This is set before the file checks, so it stays true even when the
                            // file is missing and no intent is started.
                            hasChosenExport = true;
                            Intent intent = new Intent();
                            // A fixed WeChat component is targeted, not one taken from the lookup
                            // above. That lookup only decides between sharing and the download
                            // dialog.
                            ComponentName comp = new ComponentName("com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareImgUI");
                            intent.setComponent(comp);
                            intent.setAction(Intent.ACTION_SEND);
                            if (audioFormat != null
                                    && audioFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }

                            File file = new File(outputPath);
                            // Only an existing regular file is attached. For a directory or a
                            // missing path the click ends without any visible result.
                            if (file != null && file.exists() && file.isFile()) {
                                if (audioFormat != null
                                        && audioFormat.equalsIgnoreCase("mp3")) {
                                    intent.setType("audio/*");
                                } else {
                                    intent.setType("video/*");
                                }
                                intent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(file));
                                startActivity(intent);
                            }
                        }
                    } else {
                        exportForChannel(2, null);
                    }
                }
            }
        });

        meipaiButton = (FrameLayout) findViewById(R.id.to_meipai);
        meipaiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "美拍");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onShareClick("点击分享", sharePlatform);

                // There are three outcomes. Not installed opens meituUrl, installed but
                // unsupported shows the version dialog, and only a supported install reaches the
                // share.
                if (ShareHelper.isMeipaiInstalled(ShareActivity.this)) {
                    if (!ShareHelper.isMeipaiSupported(ShareActivity.this)) {
                        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI_VERSION_DODE");
                        showVersionDialog(meituUrl);
                    } else {
                        MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI");
                        if (1 == shareType || 4 == shareType) {
                            if (outputPath != null) {
                                hasChosenExport = true;
                                // The callback receives this activity's intent before Meipai is
                                // launched with outputPath.
                                ShareHelper.getInstance().callback.handleIntent(getIntent(), null);
                                ShareHelper.launchMeipai(ShareActivity.this, dialogListener, outputPath);
                            }
                        } else {
                            exportForChannel(16, null);
                        }
                    }
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_MEIPAI_NOT_INSTALL");
                    showOpenUrlDialog(meituUrl);
                }
            }
        });

        weixinFriendButton = (FrameLayout) findViewById(R.id.to_weixin_friend);
        weixinFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "微信朋友圈");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onShareClick("点击分享", sharePlatform);

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIXIN_FRIEND");
                DialogUtils.showWeixinFriendShareDialog(ShareActivity.this);
            }
        });

        youkuButton = (FrameLayout) findViewById(R.id.to_youku);
        youkuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "优酷");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onShareClick("点击分享", sharePlatform);

                ResolveInfo resolveInfo = findShareActivity(context11,
                        "com.youku.phone");
                if (resolveInfo == null) {
                    showOpenUrlDialog(youkuUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUKU");
                    // A null outputPath on the direct path ends the click after the analytics
                    // event, with no share and no export.
                    if (1 == shareType || 4 == shareType) {
                        if (outputPath != null) {
                            hasChosenExport = true;
                            ActivityInfo activity = resolveInfo.activityInfo;
                            ComponentName name = new ComponentName(
                                    activity.applicationInfo.packageName,
                                    activity.name);
                            final Intent intent = new Intent(Intent.ACTION_SEND);
                            if (audioFormat != null
                                    && audioFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }
                            intent.setComponent(name);
                            File file = new File(outputPath);
                            if (file != null && file.exists() && file.isFile()) {
                                if (audioFormat != null
                                        && audioFormat.equalsIgnoreCase("mp3")) {
                                    intent.setType("audio/*");
                                } else {
                                    intent.setType("video/*");
                                }
                                intent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(file));
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Youku passes its resolved activity to the export, while WeChat passes
                        // null.
                        exportForChannel(3, resolveInfo);
                    }
                }
            }
        });
        weiboButton = (FrameLayout) findViewById(R.id.to_weibo);
        weiboButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "微博");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onShareClick("点击分享", sharePlatform);

                ResolveInfo resolveInfo = findShareActivity(context11,
                        "com.sina.weibo");
                if (resolveInfo == null) {
                    showOpenUrlDialog(weiboUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIBO");
                    if (1 == shareType || 4 == shareType) {
                        if (outputPath != null) {
                            hasChosenExport = true;
                            Intent intent = new Intent();
                            ActivityInfo activity = resolveInfo.activityInfo;
                            ComponentName name = new ComponentName(
                                    activity.applicationInfo.packageName,
                                    activity.name);
                            intent.setComponent(name);
                            intent.setAction(Intent.ACTION_SEND);
                            if (audioFormat != null
                                    && audioFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }

                            File file = new File(outputPath);
                            if (file != null && file.exists() && file.isFile()) {
                                if (audioFormat != null
                                        && audioFormat.equalsIgnoreCase("mp3")) {
                                    intent.setType("audio/*");
                                } else {
                                    intent.setType("video/*");
                                }
                                intent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(file));
                                startActivity(intent);
                            }
                        }
                    } else {
                        exportForChannel(4, resolveInfo);
                    }
                }
            }
        });

        instagramButton = (FrameLayout) findViewById(R.id.to_instagram);
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "instagram");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onShareClick("点击分享", sharePlatform);

                ResolveInfo resolveInfo = findShareActivity(context11, "com.instagram.android");
                if (resolveInfo == null) {
                    showOpenUrlDialog(instagramUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_INSTAGRAM");
                    if (1 == shareType || 4 == shareType) {
                        if (outputPath != null) {
                            hasChosenExport = true;
                            Uri shareFile = Uri.parse(outputPath);
                            ActivityInfo activity = resolveInfo.activityInfo;
                            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                            final Intent intent = new Intent(Intent.ACTION_SEND);
                            if (audioFormat != null
                                    && audioFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }
                            intent.setComponent(name);
                            intent.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent.putExtra(Intent.EXTRA_TEXT, "#clipforgeapp made with @clipforgeapp");
                            intent.putExtra(Intent.EXTRA_STREAM, shareFile);
                            startActivity(intent);
                        }
                    } else {
                        exportForChannel(5, resolveInfo);
                    }
                }
            }
        });

        youtubeButton = (FrameLayout) findViewById(R.id.to_youtube);
        youtubeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "youtube");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onShareClick("点击分享", sharePlatform);

                ResolveInfo resolveInfo = findShareActivity(context11, "com.google.android.youtube");
                if (resolveInfo == null) {
                    showOpenUrlDialog(youtubeUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUTUBE");
                    if (1 == shareType || 4 == shareType) {
                        hasChosenExport = true;
                        // The intent below carries the content URI from this MediaStore insert,
                        // not a file path. DATE_ADDED is in seconds: 1700000000123 ms becomes
                        // 1700000000.
                        ContentValues content = new ContentValues(4);
                        content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
                                System.currentTimeMillis() / 1000);
                        // The MIME_TYPE column is always video/mp4 here, while the intent type
                        // below still follows audioFormat.
                        content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        LogUtil2.logInfo("share", "share path = " + outputPath);
                        content.put(MediaStore.MediaColumns.DATA, outputPath);
                        ContentResolver resolver = context11.getContentResolver();
                        Uri uri = resolver
                                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        content);
                        // When the insert returns null, an existing row is looked up by path. If
                        // that also fails, a toast and a failure event are the only outcome and
                        // nothing is launched.
                        if (uri == null) {
                            String path = getVideoUriByPath(context11, outputPath);
                            if (path == null) {
                                TimedToast.showTextAt(
                                        context11.getResources().getString(R.string.share_info_error),
                                        -1, 1);
                                MobclickAgent.onEvent(context11, "SHARE_VIA_YOUTUBE_FAIL");
                                // This returns before any intent is built, but hasChosenExport has
                                // already been set above.
                                return;
                            } else {
                                uri = Uri.parse(path);
                            }
                        }
                        ActivityInfo activity = resolveInfo.activityInfo;
                        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        if (audioFormat != null
                                && audioFormat.equalsIgnoreCase("mp3")) {
                            intent.setType("audio/*");
                        } else {
                            intent.setType("video/*");
                        }
                        intent.setComponent(name);
                        intent.putExtra(Intent.EXTRA_TITLE, "Title");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Created by ClipForge:https://clipforge.example/app");
                        intent.putExtra(Intent.EXTRA_TEXT, "#clipforgeapp made with @clipforgeapp");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(intent);
                    } else {
                        exportForChannel(6, resolveInfo);
                    }
                }

            }
        });
        messengerButton = (FrameLayout) findViewById(R.id.to_facebook_messenger);
        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "facebook_messenger");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onShareClick("点击分享", sharePlatform);

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_FB_MESSENGER");
                if (1 == shareType || 4 == shareType) {
                    // No install lookup is done for Messenger before sending.
                    hasChosenExport = true;
                    sendToMessenger();
                } else {
                    exportForChannel(14, null);
                }
            }
        });
        facebookButton = (FrameLayout) findViewById(R.id.to_facebook);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "facebook");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onShareClick("点击分享", sharePlatform);

                // The stored login flag is set to true before loginFacebook runs. A later tap
                // therefore skips the login branch unless something clears the flag again.
                if (facebookPending && !SettingsUtil.isFacebookLoggedIn(ShareActivity.this)) {
                    SettingsUtil.setFacebookLoggedIn(ShareActivity.this, true);
                    loginFacebook();
                } else {
                    shareFacebookDirect();
                }
            }
        });

        moreButton = (FrameLayout) findViewById(R.id.to_more);
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "更多");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onShareClick("点击分享", sharePlatform);

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");

                // Icons are added in the same order as resolveInfos, and that same list is handed
                // to ShareAppListener. Keep the two lists aligned when changing either.
                List<ResolveInfo> resolveInfos = getShareResolveInfos();

                ArrayList<IconTextItem> iconAndLabels = new ArrayList<IconTextItem>();
                for (ResolveInfo sinfo : resolveInfos) {
                    IconTextItem iconTextItem = new IconTextItem();
                    iconTextItem.id = -1;
                    // This goes through the static instance, so instance and its packageManager
                    // must be set before any click reaches here.
                    iconTextItem.icon = sinfo.loadIcon(instance.packageManager);
                    iconTextItem.title = sinfo.loadLabel(instance.packageManager);
                    iconAndLabels.add(iconTextItem);
                }

                GridViewDialog gridViewDialog = new GridViewDialog(instance, iconAndLabels,
                        new ShareAppListener(instance, resolveInfos));
                gridViewDialog.show();
            }
        });

        moreCnButton = (FrameLayout) findViewById(R.id.to_more_cn);
        moreCnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // This builds the same grid as the other "more" button but logs no StatisticsUtil
                // share click.
                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");

                List<ResolveInfo> resolveInfos = getShareResolveInfos();

                ArrayList<IconTextItem> iconAndLabels = new ArrayList<IconTextItem>();
                for (ResolveInfo sinfo : resolveInfos) {
                    IconTextItem iconTextItem = new IconTextItem();
                    iconTextItem.id = -1;
                    iconTextItem.icon = sinfo.loadIcon(instance.packageManager);
                    iconTextItem.title = sinfo.loadLabel(instance.packageManager);
                    iconAndLabels.add(iconTextItem);
                }

                GridViewDialog gridViewDialog = new GridViewDialog(instance, iconAndLabels,
                        new ShareAppListener(instance, resolveInfos));
                gridViewDialog.show();
            }
        });

        lineButton = (FrameLayout) findViewById(R.id.to_line);
        lineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "line");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onShareClick("点击分享", sharePlatform);

                ResolveInfo resolveInfo = findShareActivity(context11, "jp.naver.line.android");
                if (resolveInfo == null) {
                    showOpenUrlDialog(lineUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_LINE");
                    if (1 == shareType || 4 == shareType) {
                        if (outputPath != null) {
                            hasChosenExport = true;
                            Uri shareFile = Uri.parse(outputPath);
                            ActivityInfo activity = resolveInfo.activityInfo;
                            // This is a fixed component inside the LINE package. The activity
                            // resolved above only proves the package is installed.
                            ComponentName name = new ComponentName("jp.naver.line.android",
                                    "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                            final Intent intent = new Intent(Intent.ACTION_SEND);
                            if (audioFormat != null
                                    && audioFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }
                            intent.setComponent(name);
                            intent.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent.putExtra(Intent.EXTRA_TEXT, "#clipforgeapp made with @clipforgeapp");
                            intent.putExtra(Intent.EXTRA_STREAM, shareFile);
                            startActivity(intent);
                        }
                    } else {
                        exportForChannel(8, resolveInfo);
                    }
                }
            }
        });
        whatsappButton = (FrameLayout) findViewById(R.id.to_whatApp);
        whatsappButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "whatApp");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onShareClick("点击分享", sharePlatform);

                ResolveInfo resolveInfo = findShareActivity(context11, "com.whatsapp");
                if (resolveInfo == null) {
                    showOpenUrlDialog(whatsappUrl);
                } else {

                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WHATSAPP");
                    if (1 == shareType || 4 == shareType) {
                        if (outputPath != null) {
                            hasChosenExport = true;
                            Uri shareFile = Uri.parse(outputPath);
                            // The WhatsApp component is fixed in the same way, and
                            // exportForChannel below gets null rather than the resolved info.
                            ComponentName name = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                            final Intent intent = new Intent(Intent.ACTION_SEND);
                            if (audioFormat != null
                                    && audioFormat.equalsIgnoreCase("mp3")) {
                                intent.setType("audio/*");
                            } else {
                                intent.setType("video/*");
                            }
                            intent.setComponent(name);
                            intent.putExtra(Intent.EXTRA_TITLE, "Title");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            intent.putExtra(Intent.EXTRA_TEXT, "#clipforgeapp made with @clipforgeapp");
                            intent.putExtra(Intent.EXTRA_STREAM, shareFile);
                            startActivity(intent);

                        }
                    } else {
                        exportForChannel(9, null);
                    }
                }
            }
        });
        smsButton = (FrameLayout) findViewById(R.id.to_SMS);
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "SMS");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onShareClick("点击分享", sharePlatform);

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_SMS");
                if (1 == shareType || 4 == shareType) {
                    if (outputPath != null) {
                        hasChosenExport = true;
                        File file = new File(outputPath);
                        Intent intent = new Intent(Intent.ACTION_SEND,
                                Uri.parse("smsto:"));
                        // This uses the plain keys "subject" and "body" rather than the Intent
                        // EXTRA constants, and the file name becomes the subject.
                        intent.putExtra("subject", file.getName());
                        if (audioFormat != null
                                && audioFormat.equalsIgnoreCase("mp3")) {
                            intent.setType("audio/*");
                        } else {
                            intent.setType("video/*");
                        }
                        intent.putExtra("body", context11.getResources().getString(
                                        R.string.send_to_friend_sms));
                        intent.putExtra(Intent.EXTRA_STREAM,
                                Uri.fromFile(file)); // 添加附件，附件地址是file对象
                        startActivity(intent);

                    }
                } else {
                    exportForChannel(10, null);
                }
            }
        });
        // 分享面板：邮件分享
        emailButton = (FrameLayout) findViewById(R.id.to_email);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject sharePlatform = new JSONObject();
                try {
                    sharePlatform.put("分享平台", "email");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsUtil.onShareClick("点击分享", sharePlatform);

                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_EMAIL");
                if (1 == shareType || 4 == shareType) {
                    if (outputPath != null) {
                        hasChosenExport = true;

                        File file = new File(outputPath);
                        // No component or chooser is set, so the system picks any ACTION_SEND
                        // handler for the type.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra("subject", file.getName());
                        if (audioFormat != null
                                && audioFormat.equalsIgnoreCase("mp3")) {
                            intent.setType("audio/*");
                        } else {
                            intent.setType("video/*");
                        }

                        intent.putExtra(
                                "body",
                                context11.getResources().getString(R.string.send_to_friend_sms)); // 正文
                        intent.putExtra(Intent.EXTRA_STREAM,
                                Uri.fromFile(file)); // 添加附件，附件地址是file对象
                        startActivity(intent);

                    }
                } else {
                    exportForChannel(13, null);
                }
            }
        });

        shareContainer = (LinearLayout) findViewById(R.id.share_video_root_lay);
        shareVideoLayout = (RelativeLayout) findViewById(R.id.share_video_lay);

        videoFrameImage = (ImageView) findViewById(R.id.share_video_frame);
        // The frame width is five sevenths of the first screen dimension. Multiplying before
        // dividing means integer division loses only the remainder: 1080 gives 5400 / 7 = 771.
        int videoW = (int) Tools.getScreenSize(ShareActivity.this)[0] * 5 / 7;
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(videoW, LinearLayout.LayoutParams.WRAP_CONTENT);
        l.gravity = Gravity.CENTER;
        l.topMargin = getResources().getDimensionPixelSize(
                R.dimen.share_act_margintop);

        // The height equals the width, so these params describe a square box.
        int frameHeight = videoW;
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(videoW, frameHeight);
        adParams.gravity = Gravity.CENTER;
    }

}
