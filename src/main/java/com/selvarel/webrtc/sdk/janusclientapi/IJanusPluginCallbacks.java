package com.selvarel.webrtc.sdk.janusclientapi;

import org.json.JSONObject;
import org.webrtc.MediaStream;

/** What a plugin handle tells its owner: attach result, plugin events, streams and teardown. */
public interface IJanusPluginCallbacks {
    void onCallbackError(String error);

    void success(JanusPluginHandle handle);

    /** A plugin event: the plugin's data, and the JSEP that came with it or null. */
    void onMessage(JSONObject msg, JSONObject jsep);

    void onLocalStream(MediaStream stream);

    void onRemoteStream(MediaStream stream);

    void onDataOpen(Object data);

    void onData(Object data);

    /** The gateway closed this handle's PeerConnection. */
    void onCleanup();

    void onDetached();

    JanusSupportedPluginPackages getPlugin();
}
