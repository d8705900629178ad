/*
 * Reads the export's extras once in onCreate and fills the result card. outputPath is the one
 * piece of state the later handlers share. isAudio derives the media type from its extension, the
 * thumbnail tap plays the file, showShareApps lists the apps that can take it, and shareToOtherApp
 * sends it to one chosen app. Back and the toolbar arrow both go through onBackPressed, which
 * starts the next list page and finishes. The home button leaves through the application helper
 * instead.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.tool.GridViewDialog;
import com.bellalio.videoeditor.videomaker.videoshow.tool.IconTextItem;
import com.bellalio.videoeditor.videomaker.videoshow.tool.ShareResultAppListener;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import org.stagex.danmaku.helper.SystemUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a finished export (extra "path"): its picture, place, length and size, and shares it
 * again to an app picked from the list of apps that take it by ACTION_SEND. The title follows
 * the tool ("editorType"); a compressed video (editTypeNew 1) also shows the size of its source
 * ("oldPath"). Back goes to the user's MP3 list for an mp3, otherwise to the studio's video page,
 * passing on "gif_video_activity" and "gif_photo_activity".
 */
public class ShareResultActivity extends BaseActivity {

    /**
     * Path of the exported file, null when the extra is missing; in that case the card stays
     * empty, and the play and send actions return without doing anything.
     */
    private String outputPath;
    private String editorType;
    /**
     * Both gif extras are kept only to be passed on unchanged to the studio page on back, and may
     * be null.
     */
    private String gifVideoActivity;
    private String gifPhotoActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_result);

        Intent intent = getIntent();
        outputPath = intent.getStringExtra("path");
        editorType = intent.getStringExtra("editorType");
        gifVideoActivity = intent.getStringExtra("gif_video_activity");
        gifPhotoActivity = intent.getStringExtra("gif_photo_activity");
        // Defaults to 0, so the source-size line appears only when the caller sets 1 explicitly.
        int editTypeNew = intent.getIntExtra("editTypeNew", 0);
        String oldPath = intent.getStringExtra("oldPath");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getTitleText());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        ImageView thumbImage = (ImageView) findViewById(R.id.iv_share_result_thumb);
        TextView pathText = (TextView) findViewById(R.id.tv_share_result_path);
        TextView infoText = (TextView) findViewById(R.id.tv_share_result_info);
        TextView sourceText = (TextView) findViewById(R.id.tv_share_result_source_size);
        Button shareButton = (Button) findViewById(R.id.bt_share_result_share);
        Button homeButton = (Button) findViewById(R.id.bt_share_result_home);

        if (outputPath != null) {
            pathText.setText(getResources().getString(R.string.file_path) + outputPath);
            // The fourth entry of the array returned for the file is shown as a min:sec time,
            // followed in parentheses by the formatted file size.
            infoText.setText(SystemUtility.getTimeMinSecFormt(Tools.getVideoRealWidthHeight(outputPath)[3])
                    + "(" + FileUtil.formatSize(FileUtil.getFileSize(outputPath), 1073741824L) + " )");
            // An mp3 gets a fixed music picture, since no video frame can be taken from it.
            if (isAudio()) {
                thumbImage.setImageResource(R.drawable.bg_music_mp3);
            } else {
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(outputPath, MediaStore.Images.Thumbnails.MINI_KIND);
                // createVideoThumbnail returns null when no frame can be read, and the layout's
                // default image then stays.
                if (thumb != null) {
                    thumbImage.setImageBitmap(thumb);
                }
            }
        }
        // Both conditions are needed: type 1 marks a compression, and without oldPath there is no
        // source file to measure.
        if (editTypeNew == 1 && !TextUtils.isEmpty(oldPath)) {
            sourceText.setText(getResources().getString(R.string.compress_source_size)
                    + FileUtil.formatSize(FileUtil.getFileSize(oldPath), 1073741824L));
            sourceText.setVisibility(View.VISIBLE);
        } else {
            sourceText.setVisibility(View.GONE);
        }

        thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is checked again here because the listener is attached even when no path
                // was given.
                if (outputPath == null) {
                    return;
                }
                Intent play = new Intent(Intent.ACTION_VIEW);
                play.setDataAndType(Uri.fromFile(new File(outputPath)), isAudio() ? "audio/*" : "video/*");
                startActivity(play);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareApps();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoEditorApplication.exitToMainPage(ShareResultActivity.this);
            }
        });
    }

    private CharSequence getTitleText() {
        // Comparisons call equals on the literals, so a null editorType fails each one and ends on
        // the generic share title; "compress_send" shares the compress title.
        if ("trim".equals(editorType)) {
            return getResources().getText(R.string.editor_trim);
        } else if ("mp3".equals(editorType)) {
            return getResources().getText(R.string.main_mp3);
        } else if ("compress".equals(editorType) || "compress_send".equals(editorType)) {
            return getResources().getText(R.string.main_video_compress);
        } else if ("video_reverse".equals(editorType)) {
            return getResources().getText(R.string.main_reverse);
        }
        return getResources().getText(R.string.share);
    }

    private boolean isAudio() {
        // The type is decided only by the case-sensitive ".mp3" suffix, so "song.MP3" or any other
        // file is treated as video.
        return outputPath != null && outputPath.endsWith(".mp3");
    }

    /**
     * The apps that take the file by ACTION_SEND, this app left out, in a grid; a tap goes to
     * shareToOtherApp.
     */
    private void showShareApps() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isAudio() ? "audio/*" : "video/*");
        PackageManager packageManager = getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only the activities that accept an implicit intent of this
        // kind.
        List<ResolveInfo> found = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ArrayList<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
        ArrayList<IconTextItem> items = new ArrayList<IconTextItem>();
        for (ResolveInfo info : found) {
            // This app's own share targets are skipped, so a file cannot be sent back into the
            // app.
            if (info.activityInfo.packageName.equals(getPackageName())) {
                continue;
            }
            IconTextItem item = new IconTextItem();
            // Every item gets id -1; items and resolveInfos are appended together in this loop, so
            // the same index names the same app in both lists.
            item.id = -1;
            item.icon = info.loadIcon(packageManager);
            item.title = info.loadLabel(packageManager);
            items.add(item);
            resolveInfos.add(info);
        }
        new GridViewDialog(this, items, new ShareResultAppListener(this, resolveInfos)).show();
    }

    /**
     * Sends the output file to the picked app.
     */
    public void shareToOtherApp(ResolveInfo info) {
        // The file is checked again at send time because it may have been deleted since the card
        // was shown; if so, nothing happens and no message appears.
        if (outputPath == null || !new File(outputPath).isFile()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isAudio() ? "audio/*" : "video/*");
        // Setting the component sends the file straight to the chosen activity, with no system
        // chooser.
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(outputPath)));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent;
        // An mp3 goes to the MP3 list; any other output goes to the studio with REQUEST_CODE 0 and
        // the two gif extras exactly as they were received.
        if (isAudio()) {
            intent = new Intent(this, MyNewMp3Activity.class);
        } else {
            intent = new Intent(this, MyStudioActivity.class);
            intent.putExtra("REQUEST_CODE", 0);
            intent.putExtra("gif_video_activity", gifVideoActivity);
            intent.putExtra("gif_photo_activity", gifPhotoActivity);
        }
        startActivity(intent);
        // Finishing after the start keeps this screen from staying under the list page.
        finish();
    }
}
