package com.bellalio.videoeditor.videomaker.videoshow.control;

/**
 * The newest material versions the server announced, per store category; the store marks a
 * category as new while its version is above the one the user has seen (see AppSettings).
 */
public class ConfigConstants {
    public static int themeVersion;
    public static int musicVersion;
    public static int fxVersion;
    public static int textStyleVersion;
    public static int stickerVersion;
    public static int audioVersion;
    public static int musicCategoryVersion;
    public static int MUSIC_TAG_VERSION;
}
