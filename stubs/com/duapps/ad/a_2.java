// Stand-in for the DU Ad Platform SDK (not served by any registry here): serves no ad.
package com.duapps.ad;

/** Why a load ended without an ad: a() is the code, b() the message. */
public class a_2 {
    private final int code;
    private final String message;

    a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
