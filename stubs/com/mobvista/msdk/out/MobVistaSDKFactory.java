// Stand-in for the Mobvista SDK (not served by any registry here): serves no ad.
package com.mobvista.msdk.out;

import com.mobvista.msdk.MobVistaSDK;

import java.util.Map;

/** Hands out the one SDK object; no ad exists here, so its preloads fetch nothing. */
public class MobVistaSDKFactory {
    private static final MobVistaSDK SDK = new MobVistaSDK() {
        @Override
        public void preload(Map<String, Object> properties) {
        }
    };

    public static MobVistaSDK getMobVistaSDK() {
        return SDK;
    }
}
