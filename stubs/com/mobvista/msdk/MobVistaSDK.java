// Stand-in for the Mobvista SDK (not served by any registry here): serves no ad.
package com.mobvista.msdk;

import java.util.Map;

/** The SDK object that preloads ad units. */
public interface MobVistaSDK {
    void preload(Map<String, Object> properties);
}
