// Stand-in for the Mobvista SDK (not served by any registry here): serves no ad.
package com.mobvista.msdk.out;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The SDK's app wall (a page of advertised apps). No ad is served, so the wall has nothing to show and does not open. */
public class MvWallHandler {
    public MvWallHandler(Map<String, Object> properties, Context context) {
    }

    /** The wall's properties for the unit, for the caller to fill in (colours, layouts). */
    public static Map<String, Object> getWallProperties(String unitId) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void startWall() {
    }
}
