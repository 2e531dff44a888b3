package org.webrtc;

/** Stand-in for the native WebRTC engine's SDP observer (not served). */
public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
