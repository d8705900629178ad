// Stand-in for the Umeng push SDK (not served by any registry here): no push channel, so no message arrives.
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A push message, read from its JSON form: {"body": {"title", "text", "img", "url"}, "extra": {...}},
 * the fields the app reads.
 */
public class UMessage {
    public String title;
    public String text;
    public String img;
    public String url;
    public Map<String, String> extra = new HashMap<>();
    private final JSONObject raw;

    public UMessage(JSONObject json) {
        raw = json;
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            title = body.optString("title");
            text = body.optString("text");
            img = body.optString("img");
            url = body.optString("url");
        }
        JSONObject extras = json.optJSONObject("extra");
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, extras.optString(key));
            }
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}
