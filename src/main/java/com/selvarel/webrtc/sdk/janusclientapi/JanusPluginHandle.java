/*
 * Requests go through JanusServer.sendToHandle, which adds the session and handle ids and routes
 * gateway errors to onError. The first offer or answer creates the PeerConnection lazily, adds a
 * local stream and reports it to the owner. The connection is reused until hangUp, a gateway
 * hangup or detach closes it. Each SDP step is a chain of observer callbacks: create, set local,
 * then report the JSEP; an answer sets the remote offer first. JanusServer calls onMessage,
 * onHangup and onDetached when an event names this handle.
 */
package com.selvarel.webrtc.sdk.janusclientapi;

import android.util.Log;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * One attached plugin: sends its requests, and drives its PeerConnection through offer, answer
 * and remote JSEP, trickling local candidates to the gateway.
 */
public class JanusPluginHandle {
    private static final String TAG = "JanusPluginHandle";

    /**
     * The gateway's id from the attach reply, added to every request and used as the key in the
     * server's handle map.
     */
    final long id;
    private final JanusServer server;
    private final IJanusPluginCallbacks callbacks;
    /**
     * Read and replaced only in synchronized methods.
     */
    private PeerConnection peerConnection;
    /**
     * Volatile because prepareWebRtc sets it while the PeerConnection observer reads it, possibly
     * on another thread.
     */
    private volatile boolean trickle = true;

    JanusPluginHandle(JanusServer server, IJanusPluginCallbacks callbacks, long id) {
        this.server = server;
        this.callbacks = callbacks;
        this.id = id;
    }

    /** Sends {"message": body, "jsep": ...} as a plugin request; throws when the gateway is unreachable. */
    public void sendMessage(PluginHandleSendMessageCallbacks obj) {
        JSONObject message = obj.getMessage();
        // For example, {"message":{"request":"register"}} becomes
        // {"janus":"message","body":{"request":"register"}}.
        JSONObject request = JanusServer.json("janus", "message", "body", message.optJSONObject("message"));
        if (message.has("jsep")) {
            JanusServer.put(request, "jsep", message.optJSONObject("jsep"));
        }
        // Without a callback, the success reply is dropped; an error reply still reaches onError.
        server.sendToHandle(this, request, null);
    }

    /** Sends each digit as a SIP INFO DTMF request. */
    public void sendDtmf(String digits) {
        try {
            // Sends one request per character, so "12#" sends three; an empty string sends none.
            // The first failed send ends the loop, because the catch is outside it.
            for (char digit : digits.toCharArray()) {
                server.sendToHandle(this, JanusServer.json("janus", "message",
                        "body", JanusServer.json("request", "dtmf_info", "digit", String.valueOf(digit))), null);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "dtmf not sent: " + e.getMessage());
        }
    }

    public void createOffer(IPluginHandleWebRTCCallbacks webrtcCallbacks) {
        prepareWebRtc(webrtcCallbacks, true);
    }

    public void createAnswer(IPluginHandleWebRTCCallbacks webrtcCallbacks) {
        prepareWebRtc(webrtcCallbacks, false);
    }

    /** Applies the far end's answer to this handle's offer. */
    public synchronized void handleRemoteJsep(final IPluginHandleWebRTCCallbacks webrtcCallbacks) {
        // The remote answer needs the connection createOffer made.
        if (peerConnection == null) {
            webrtcCallbacks.onCallbackError("No PeerConnection to apply the remote JSEP to");
            return;
        }
        peerConnection.setRemoteDescription(new SdpResult(webrtcCallbacks) {
            @Override
            public void onSetSuccess() {
                // Null, because after applying a remote JSEP there is nothing local to send.
                webrtcCallbacks.onSuccess(null);
            }
        }, description(webrtcCallbacks.getJsep()));
    }

    /** Closes this handle's PeerConnection and asks the gateway to close its side. */
    public void hangUp() {
        // The hangup request goes only when a connection was open, so repeated calls send it once.
        if (closePeerConnection()) {
            try {
                server.sendToHandle(this, JanusServer.json("janus", "hangup"), null);
            } catch (RuntimeException e) {
                Log.e(TAG, "hangup not sent: " + e.getMessage());
            }
        }
    }

    void detach() {
        // Closes the local side at once; the owner hears onDetached only when the gateway replies
        // with success.
        closePeerConnection();
        try {
            server.sendToHandle(this, JanusServer.json("janus", "detach"), new JanusServer.TransactionCallback() {
                @Override
                public void onReply(JSONObject reply) {
                    callbacks.onDetached();
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "detach not sent: " + e.getMessage());
        }
    }

    void onMessage(JSONObject data, JSONObject jsep) {
        callbacks.onMessage(data, jsep);
    }

    void onError(String error) {
        callbacks.onCallbackError(error);
    }

    /** The gateway closed this handle's PeerConnection. */
    void onHangup() {
        // onCleanup fires only if this call actually closed something.
        if (closePeerConnection()) {
            callbacks.onCleanup();
        }
    }

    void onDetached() {
        closePeerConnection();
        callbacks.onDetached();
    }

    private synchronized boolean closePeerConnection() {
        if (peerConnection == null) {
            return false;
        }
        peerConnection.close();
        peerConnection = null;
        return true;
    }

    private synchronized void prepareWebRtc(final IPluginHandleWebRTCCallbacks webrtcCallbacks, boolean offer) {
        // A null trickle setting counts as true.
        trickle = webrtcCallbacks.getTrickle() == null || webrtcCallbacks.getTrickle();
        if (peerConnection == null) {
            peerConnection = server.createPeerConnection(new PeerConnectionObserver());
            MediaStream localStream = server.createLocalStream();
            peerConnection.addStream(localStream);
            callbacks.onLocalStream(localStream);
        }
        // Captured so the async callbacks keep using this connection even after the field is
        // cleared.
        final PeerConnection pc = peerConnection;
        // Shared by both paths: once an offer or answer is created, it is set as the local
        // description and then reported.
        final SdpResult created = new SdpResult(webrtcCallbacks) {
            @Override
            public void onCreateSuccess(final SessionDescription sdp) {
                pc.setLocalDescription(new SdpResult(webrtcCallbacks) {
                    @Override
                    public void onSetSuccess() {
                        // The reported JSEP has the form {"type":"offer"|"answer","sdp":...}.
                        webrtcCallbacks.onSuccess(JanusServer.json("type", sdp.type.canonicalForm(), "sdp", sdp.description));
                    }
                }, sdp);
            }
        };
        if (offer) {
            pc.createOffer(created);
        } else if (webrtcCallbacks.getJsep() == null) {
            webrtcCallbacks.onCallbackError("No remote offer to answer");
        } else {
            // The remote offer must be set before createAnswer can succeed.
            pc.setRemoteDescription(new SdpResult(webrtcCallbacks) {
                @Override
                public void onSetSuccess() {
                    pc.createAnswer(created);
                }
            }, description(webrtcCallbacks.getJsep()));
        }
    }

    private static SessionDescription description(JSONObject jsep) {
        return new SessionDescription(SessionDescription.Type.fromCanonicalForm(jsep.optString("type")), jsep.optString("sdp"));
    }

    /** An SdpObserver that tells failures to the step's callbacks. */
    private static class SdpResult implements SdpObserver {
        private final IPluginHandleWebRTCCallbacks webrtcCallbacks;

        SdpResult(IPluginHandleWebRTCCallbacks webrtcCallbacks) {
            this.webrtcCallbacks = webrtcCallbacks;
        }

        /**
         * The success hooks do nothing, so each step overrides only the one it waits for; both
         * failures go to the step's callbacks.
         */
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            webrtcCallbacks.onCallbackError(error);
        }

        @Override
        public void onSetFailure(String error) {
            webrtcCallbacks.onCallbackError(error);
        }
    }

    private class PeerConnectionObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            // Candidates are sent only when the current step asked for trickle.
            if (trickle) {
                trickle(JanusServer.json("sdpMid", candidate.sdpMid, "sdpMLineIndex", candidate.sdpMLineIndex,
                        "candidate", candidate.sdp));
            }
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
            if (trickle && state == PeerConnection.IceGatheringState.COMPLETE) {
                // Once gathering ends, the gateway gets a {"completed":true} candidate.
                trickle(JanusServer.json("completed", true));
            }
        }

        @Override
        public void onAddStream(MediaStream stream) {
            callbacks.onRemoteStream(stream);
        }

        private void trickle(JSONObject candidate) {
            try {
                // Send failures are logged here, because no caller is waiting on this callback.
                server.sendToHandle(JanusPluginHandle.this, JanusServer.json("janus", "trickle", "candidate", candidate), null);
            } catch (RuntimeException e) {
                Log.e(TAG, "trickle not sent: " + e.getMessage());
            }
        }
    }
}
