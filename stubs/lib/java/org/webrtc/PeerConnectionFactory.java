package org.webrtc;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the native WebRTC engine's factory (not served): it makes audio-only peer
 * connections and local streams. No media flows; only the signalling side is real.
 */
public class PeerConnectionFactory {
    private static boolean initialized;

    public static boolean initializeAndroidGlobals(Context context, boolean initializeAudio, boolean initializeVideo,
                                                   boolean videoHwAcceleration) {
        initialized = initializeAudio;
        return true;
    }

    public PeerConnectionFactory() {
        if (!initialized) {
            throw new IllegalStateException("initializeAndroidGlobals with audio first");
        }
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }
}
