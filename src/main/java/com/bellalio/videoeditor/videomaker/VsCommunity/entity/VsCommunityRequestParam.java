package com.bellalio.videoeditor.videomaker.VsCommunity.entity;

import com.google.gson.Gson;

/**
 * The parameters of one community request. Subclasses add their fields; the request body is
 * all of them as JSON (the action id under "actionId").
 */
public class VsCommunityRequestParam {

    private String actionId;

    /**
     * 0 is POST, the only method VSAsyncRequestEntity sends.
     */
    public int getHttpMothod() {
        return 0;
    }

    public String getActionID() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getDataToString() {
        return new Gson().toJson(this);
    }
}
