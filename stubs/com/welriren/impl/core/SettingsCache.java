// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): the parts its Launcher uses.
package com.welriren.impl.core;

/** The SDK's in-memory copy of its settings file; this stand-in reads no settings, so there is nothing to refresh. */
public class SettingsCache {
    public static void refresh() {
    }
}
