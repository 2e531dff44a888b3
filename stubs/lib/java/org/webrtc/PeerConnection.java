/*
 * Offer, answer and description calls each run as a task on one daemon signalling thread per
 * connection, and report through the SdpObserver and Observer callbacks on that thread. After
 * close the executor rejects tasks, so they run on the caller's thread and report failure.
 */
package org.webrtc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the native WebRTC engine's peer connection (not served). It does the offer/answer
 * state machine with a minimal audio SDP, on its own signalling thread, and after a local
 * description is set it gathers one host candidate. No media flows.
 */
public class PeerConnection {
    /** A STUN or TURN server: no network is used here, so nothing is kept of it. */
    public static class IceServer {
        public IceServer(String uri) {
        }
    }

    public enum IceGatheringState {NEW, GATHERING, COMPLETE}

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceGatheringChange(IceGatheringState state);

        void onAddStream(MediaStream stream);
    }

    private static int nextPort = 40000;
    private final Observer observer;
    private final ExecutorService signalling = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "signalling");
            t.setDaemon(true);
            return t;
        }
    });
    private final long sessionId = System.nanoTime() & 0xffffffffL;
    private MediaStream localStream;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        localStream = stream;
        return true;
    }

    /**
     * Unlike the library's createOffer, this stub takes no MediaConstraints argument.
     */
    public void createOffer(final SdpObserver sdpObserver) {
        post(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    sdpObserver.onCreateFailure("PeerConnection is closed");
                } else {
                    sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, audioSdp()));
                }
            }
        });
    }

    public void createAnswer(final SdpObserver sdpObserver) {
        post(new Runnable() {
            @Override
            public void run() {
                if (closed || remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                    sdpObserver.onCreateFailure("createAnswer needs a remote offer");
                } else {
                    sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, audioSdp()));
                }
            }
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    sdpObserver.onSetFailure("PeerConnection is closed");
                    return;
                }
                localDescription = sdp;
                sdpObserver.onSetSuccess();
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                // This stub reports one fixed loopback host candidate, with a port counted up from
                // 40000, where the library gathers candidates from the network.
                observer.onIceCandidate(new IceCandidate("audio", 0,
                        "candidate:1 1 udp 2122260223 127.0.0.1 " + nextPort() + " typ host"));
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            }
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    sdpObserver.onSetFailure("PeerConnection is closed");
                } else if (sdp.description == null || !sdp.description.startsWith("v=0") || !sdp.description.contains("m=audio")) {
                    sdpObserver.onSetFailure("SDP has no audio section");
                } else if (sdp.type == SessionDescription.Type.ANSWER
                        && (localDescription == null || localDescription.type != SessionDescription.Type.OFFER)) {
                    sdpObserver.onSetFailure("Called in wrong state: no local offer");
                } else {
                    remoteDescription = sdp;
                    sdpObserver.onSetSuccess();
                    observer.onAddStream(new MediaStream("remote"));
                }
            }
        });
    }

    public void close() {
        closed = true;
        signalling.shutdown();
    }

    /** Runs on the signalling thread; once closed, at once (the task then reports the failure). */
    private void post(Runnable task) {
        try {
            signalling.execute(task);
        } catch (RejectedExecutionException e) {
            task.run();
        }
    }

    private static synchronized int nextPort() {
        return nextPort++;
    }

    /** The minimal audio SDP: one Opus audio section, send-receive if a local stream was added. */
    private String audioSdp() {
        return "v=0\r\n"
                + "o=- " + sessionId + " 2 IN IP4 127.0.0.1\r\n"
                + "s=-\r\n"
                + "t=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n"
                + "c=IN IP4 0.0.0.0\r\n"
                + "a=mid:audio\r\n"
                + "a=rtpmap:111 opus/48000/2\r\n"
                + (localStream != null ? "a=sendrecv\r\n" : "a=recvonly\r\n");
    }
}
