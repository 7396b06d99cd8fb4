package com.sybenor.android.sdk.event;

import org.json.JSONObject;

/**
 * Variables that the JS core changed, keyed by their path, e.g. {"primaryVote.voteOpen": false}.
 */
public class VarUpdateEvent {
    private JSONObject json;

    public VarUpdateEvent(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
