package org.xvideo.videoeditor.database;

/**
 * Addresses of the app's server. All of them are built on SERVER_URL, which is the system property
 * "videoshow.server_url" and else this machine (http://127.0.0.1:8080). The release and test
 * servers are the same address.
 */
public class ConfigServer {
    public static String SERVER_URL = System.getProperty("videoshow.server_url", "http://127.0.0.1:8080");
    // Switched by the debug setting; both choices use SERVER_URL.
    public static boolean isConnRelUrl = true;

    /**
     * Base of the material zone; callers append a path such as "/themeClient/downloadMaterial.htm?".
     * Lists and downloads (isList) are served at the same address.
     */
    public static String getZoneUrl(boolean isList) {
        return SERVER_URL + "/zone";
    }

    /**
     * Base of the community pages; callers append "/" and a page.
     */
    public static String getVSZoneUrl() {
        return SERVER_URL + "/vszone";
    }

    /**
     * Material API; callers append the action name and its parameters. Lists and downloads
     * (isList) are served at the same address.
     */
    public static String getMaterialUrl(boolean isList) {
        return SERVER_URL + "/material?action=";
    }

    /**
     * App API; callers append the action name and its parameters.
     */
    public static String getBadgeAppIconUrl() {
        return SERVER_URL + "/app?action=";
    }

    /**
     * The video library for the processor: type 1 is ARMv6, any other x86.
     */
    public static String getSoDownloadUrl(int type) {
        return SERVER_URL + "/so/" + (type == 1 ? "libffmpegv6.so" : "libffmpegx86.so");
    }
}
