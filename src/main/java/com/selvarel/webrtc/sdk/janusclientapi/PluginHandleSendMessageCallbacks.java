package com.selvarel.webrtc.sdk.janusclientapi;

import org.json.JSONObject;

/** A plugin request: {"message": body, "jsep": optional JSEP}. */
public class PluginHandleSendMessageCallbacks {
    private final JSONObject message;

    public PluginHandleSendMessageCallbacks(JSONObject message) {
        this.message = message;
    }

    public JSONObject getMessage() {
        return message;
    }
}
