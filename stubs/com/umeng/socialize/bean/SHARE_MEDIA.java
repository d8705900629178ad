// Stand-in for the Umeng social share SDK (not served by any registry here): shares through Android's share chooser.
package com.umeng.socialize.bean;

/** The platforms a share can go to. */
public enum SHARE_MEDIA {
    /** WeChat Moments. */
    WEIXIN_CIRCLE
}
