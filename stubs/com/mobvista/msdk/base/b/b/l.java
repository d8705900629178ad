// Stand-in for the Mobvista SDK (not served by any registry here): the parts its request code (com/mobvista/msdk/b/a/a_2.java) uses.
package com.mobvista.msdk.base.b.b;

import java.util.LinkedHashMap;
import java.util.Map;

/** The parameters of one request to the ad server, by name. */
public class l {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /** Sets a parameter. */
    public void a(String name, String value) {
        params.put(name, value);
    }
}
