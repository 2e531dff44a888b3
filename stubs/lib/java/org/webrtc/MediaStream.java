package org.webrtc;

/** Stand-in for the native WebRTC engine's media stream (not served): a labelled audio stream. */
public class MediaStream {
    public final String label;

    public MediaStream(String label) {
        this.label = label;
    }
}
