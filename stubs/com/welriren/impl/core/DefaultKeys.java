// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): the parts its Launcher uses.
package com.welriren.impl.core;

/** The SDK's built-in keys (kept encoded, see SdkUtils.decode). This stand-in has no built-in app key. */
public class DefaultKeys {
    public static final String APP_KEY = "";
}
