package org.webrtc;

/** Stand-in for the native WebRTC engine's media stream (not served): an audio stream with no media. */
public class MediaStream {
    public MediaStream(String label) {
    }
}
