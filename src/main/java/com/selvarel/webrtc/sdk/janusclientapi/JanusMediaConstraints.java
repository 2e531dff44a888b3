package com.selvarel.webrtc.sdk.janusclientapi;

/** The media asked for on an offer or answer. */
public class JanusMediaConstraints {
    private boolean recvVideo = true;
    private Boolean video = true;

    public void setRecvVideo(boolean recvVideo) {
        this.recvVideo = recvVideo;
    }

    /** Null or false: send no video. */
    public void setVideo(Boolean video) {
        this.video = video;
    }
}
