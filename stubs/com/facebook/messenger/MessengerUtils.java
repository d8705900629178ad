// Stand-in for the Facebook SDK (an outside SDK): nobody is signed in; shares go through Android's share chooser.
package com.facebook.messenger;

import android.app.Activity;
import android.content.Intent;

/** Shares a file: hands it to Android's ACTION_SEND chooser, started from the activity given. */
public class MessengerUtils {
    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(params.mimeType);
        send.putExtra(Intent.EXTRA_STREAM, params.uri);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
