package org.xvideo.videoeditor.database;

import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSCommunityConfig;

/**
 * Addresses of the app's server. All of them are built on the one server setting that
 * VSCommunityConfig reads (the system property "videoshow.server", else this machine,
 * http://127.0.0.1:8080). The release and test servers are the same address.
 */
public class ConfigServer {
    public static String SERVER_URL = VSCommunityConfig.getserveurlByActionID("");
    // Switched by the debug setting; both choices use the same server.
    public static boolean isConnRelUrl = true;

    /**
     * Base of the material zone; callers append a path such as "/themeClient/downloadMaterial.htm?".
     * Lists and downloads (isList) are served at the same address.
     */
    public static String getZoneUrl(boolean isList) {
        return VSCommunityConfig.getserveurlByActionID("");
    }

    /**
     * Base of the community pages; callers append "/" and a page.
     */
    public static String getVSZoneUrl() {
        return VSCommunityConfig.getserveurlByActionID("");
    }

    /**
     * Material API; callers append the action name and its parameters. Lists and downloads
     * (isList) are served at the same address.
     */
    public static String getMaterialUrl(boolean isList) {
        return VSCommunityConfig.getserveurlByActionID("/zone/action.htm?actionID=");
    }

    /**
     * App API; callers append the action name and its parameters.
     */
    public static String getBadgeAppIconUrl() {
        return VSCommunityConfig.getserveurlByActionID("/zone/action.htm?actionID=");
    }

    /**
     * The video library for the processor: type 1 is ARMv6, any other x86.
     */
    public static String getSoDownloadUrl(int type) {
        return VSCommunityConfig.getserveurlByActionID("/soClient/downloadSo.htm?type=" + type);
    }
}
