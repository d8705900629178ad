// Stand-in for the Umeng push SDK (not served by any registry here): no push channel, so no message arrives.
package com.umeng.message.entity;

import org.json.JSONObject;

/** A push message, read from its JSON form. */
public class UMessage {
    public UMessage(JSONObject json) {
    }
}
