// Stand-in for the Umeng social share SDK (not served by any registry here): shares through Android's share chooser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * One share: share() hands the title, text and link to Android's ACTION_SEND chooser, started from the
 * activity given, as plain text (the image is not attached). The chooser does not tell whether a share
 * was made, so the callback hears nothing.
 */
public class ShareAction {
    private final Activity activity;
    private String title;
    private String text;
    private String targetUrl;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public void share() {
        StringBuilder body = new StringBuilder();
        if (text != null) {
            body.append(text);
        }
        if (targetUrl != null) {
            body.append(body.length() > 0 ? " " : "").append(targetUrl);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        activity.startActivity(Intent.createChooser(send, title));
    }
}
