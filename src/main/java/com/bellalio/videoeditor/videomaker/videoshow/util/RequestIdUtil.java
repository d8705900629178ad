package com.bellalio.videoeditor.videomaker.videoshow.util;

import java.util.UUID;

/**
 * Ids that tell one request to the ad/config server from another.
 */
public class RequestIdUtil {

    /**
     * A new random id on every call, e.g. "3f1c2a9e-5b7d-4e0a-9c61-2d8f0b7a4e13".
     */
    public static String createRequestId() {
        return UUID.randomUUID().toString();
    }
}
