package com.selvarel.webrtc.sdk.janusclientapi;

import android.content.Context;

import org.webrtc.PeerConnection;

import java.util.List;

/** What a JanusServer asks of its owner, and what it tells it about the gateway session. */
public interface IJanusGatewayCallbacks {
    /** The gateway session was created. */
    void onSuccess();

    /** The connection to the gateway is gone. */
    void onDestroy();

    String getServerUri();

    List<PeerConnection.IceServer> getIceServers();

    Boolean getIpv6Support();

    Integer getMaxPollEvents();

    void onCallbackError(String error);

    Context getContext();
}
