package com.selvarel.webrtc.sdk.janusclientapi;

import org.json.JSONObject;

/** One offer, answer or remote-JSEP step on a plugin handle's PeerConnection. */
public interface IPluginHandleWebRTCCallbacks {
    /** The local JSEP ({"type","sdp"}) once set, or null after a remote JSEP was applied. */
    void onSuccess(JSONObject jsep);

    /** The remote JSEP to apply (an answer, or the offer to answer), or null when making an offer. */
    JSONObject getJsep();

    JanusMediaConstraints getMedia();

    /** True to send local candidates to the gateway as they are found. */
    Boolean getTrickle();

    void onCallbackError(String error);
}
