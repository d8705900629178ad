// Stand-in for the Umeng social share SDK (not served by any registry here): shares through Android's share chooser.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Hears how a share ended. */
public interface UMShareListener {
    void onResult(SHARE_MEDIA media);

    void onError(SHARE_MEDIA media, Throwable throwable);

    void onCancel(SHARE_MEDIA media);
}
