package com.bellalio.videoeditor.videomaker.VsCommunity.Api;

/**
 * Where the community requests go. The server address is one setting, the system property
 * {@value #SERVER_PROPERTY} (default {@value #DEFAULT_SERVER}, the local server of stubs/server);
 * an action id is a path on it.
 */
public class VSCommunityConfig {

    public static final String SERVER_PROPERTY = "videoshow.server";

    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

    public static String getserveurlByActionID(String actionID) {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + actionID;
    }
}
