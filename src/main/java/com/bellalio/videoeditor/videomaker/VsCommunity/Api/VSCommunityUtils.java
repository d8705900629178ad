package com.bellalio.videoeditor.videomaker.VsCommunity.Api;

import java.util.UUID;

public class VSCommunityUtils {

    /**
     * A new id for each request, sent as "requestId" so the server can tell requests apart.
     */
    public static String getRequestID() {
        return UUID.randomUUID().toString();
    }
}
