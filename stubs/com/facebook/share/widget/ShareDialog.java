// Stand-in for the Facebook SDK (an outside SDK): nobody is signed in; shares go through Android's share chooser.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Shares content: show() hands the link's title, description and address to Android's ACTION_SEND
 * chooser, started from the activity given. The chooser does not tell whether a share was made, so the
 * registered callback hears nothing.
 */
public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Whether content of this kind can be shared: the share chooser takes any link. */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }

    public void show(ShareLinkContent content) {
        StringBuilder text = new StringBuilder();
        if (content.getContentDescription() != null) {
            text.append(content.getContentDescription());
        }
        if (content.getContentUrl() != null) {
            text.append(text.length() > 0 ? " " : "").append(content.getContentUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (content.getContentTitle() != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, content.getContentTitle()));
    }
}
