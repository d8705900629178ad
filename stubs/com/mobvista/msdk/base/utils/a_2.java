// Stand-in for the Mobvista SDK (not served by any registry here): the parts its request code (com/mobvista/msdk/b/a/a_2.java) uses.
package com.mobvista.msdk.base.utils;

import android.util.Base64;

/** Encodes a request value for the wire. */
public class a_2 {
    public static String a(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }
}
