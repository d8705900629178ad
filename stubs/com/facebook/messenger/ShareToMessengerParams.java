// Stand-in for the Facebook SDK (an outside SDK): nobody is signed in; shares go through Android's share chooser.
package com.facebook.messenger;

import android.net.Uri;

/** What to share to Messenger: a file (by its address) and its MIME type. */
public class ShareToMessengerParams {
    public final Uri uri;
    public final String mimeType;

    private ShareToMessengerParams(Builder builder) {
        this.uri = builder.uri;
        this.mimeType = builder.mimeType;
    }

    public static Builder newBuilder(Uri uri, String mimeType) {
        return new Builder(uri, mimeType);
    }

    public static class Builder {
        private final Uri uri;
        private final String mimeType;

        Builder(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }

        /** Extra data for Messenger; the share chooser has no place for it. */
        public Builder setMetaData(String metaData) {
            return this;
        }

        public ShareToMessengerParams build() {
            return new ShareToMessengerParams(this);
        }
    }
}
