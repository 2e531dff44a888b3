/*
 * Connect opens the socket; onOpen sends "create", and the success reply stores sessionId and sets
 * connected, after which Attach can make handles. Each request gets a random transaction id, and
 * send registers its callback under it. onJanusMessage removes that callback when a "success",
 * "error" or "ack" with the id arrives, so a callback runs at most once. Events are routed by
 * their "sender" to the handle in handles. On close, closed() clears connected, pending
 * transactions and the keep-alive timer, then tells the owner onDestroy.
 */
package com.selvarel.webrtc.sdk.janusclientapi;

import android.content.Context;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

import java.math.BigInteger;
import java.net.URI;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A Janus gateway session over the gateway's WebSocket API (sub-protocol "janus-protocol"):
 * creates the session, attaches plugin handles, sends their requests and keep-alives, and hands
 * the gateway's events to the handle they name. Callbacks run on the socket's thread.
 */
public class JanusServer {
    private static final String TAG = "JanusServer";

    /** Told the gateway's reply ("success" or "error") to one request. */
    interface TransactionCallback {
        void onReply(JSONObject reply);
    }

    private final IJanusGatewayCallbacks gatewayObserver;
    /**
     * Pending callbacks by transaction id. The map is concurrent because the socket thread, the
     * timer thread and callers all touch it.
     */
    private final Map<String, TransactionCallback> transactions = new ConcurrentHashMap<>();
    /**
     * Attached handles by gateway handle id; events are routed through this map.
     */
    private final Map<Long, JanusPluginHandle> handles = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private WebSocketClient socket;
    private PeerConnectionFactory peerConnectionFactory;
    private Timer heartTimer;
    /**
     * Set from the create reply and read by the keep-alive thread, hence volatile.
     */
    private volatile long sessionId;
    private volatile boolean connected;

    public JanusServer(IJanusGatewayCallbacks gatewayObserver) {
        this.gatewayObserver = gatewayObserver;
    }

    public boolean initializeMediaContext(Context context, boolean audio, boolean video, boolean videoHwAcceleration) {
        // The factory is made only if global setup succeeds. createPeerConnection and
        // createLocalStream need it, so this must succeed before any offer or answer.
        if (!PeerConnectionFactory.initializeAndroidGlobals(context, audio, video, videoHwAcceleration)) {
            return false;
        }
        peerConnectionFactory = new PeerConnectionFactory();
        return true;
    }

    public void Connect() {
        try {
            // A bad URI or a failing client setup is caught below and reported to the owner.
            socket = new WebSocketClient(new URI(gatewayObserver.getServerUri()),
                    new Draft_6455(Collections.<IExtension>emptyList(),
                            Collections.<IProtocol>singletonList(new Protocol("janus-protocol")))) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    // The session is requested as soon as the socket opens.
                    createSession();
                }

                @Override
                public void onMessage(String message) {
                    try {
                        onJanusMessage(new JSONObject(message));
                    } catch (JSONException e) {
                        // A message that is not JSON is logged and dropped.
                        Log.e(TAG, "bad message from gateway: " + message);
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    closed();
                }

                @Override
                public void onError(Exception ex) {
                    gatewayObserver.onCallbackError(String.valueOf(ex.getMessage()));
                }
            };
            socket.connect();
        } catch (Exception e) {
            gatewayObserver.onCallbackError(String.valueOf(e.getMessage()));
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void Attach(final IJanusPluginCallbacks callbacks) {
        // Handles belong to a session, so attaching waits until the create reply has come back.
        if (!connected) {
            callbacks.onCallbackError("Not connected to the gateway");
            return;
        }
        // The plugin name comes from the enum's toString, for example "janus.plugin.sip".
        send(json("janus", "attach", "plugin", callbacks.getPlugin().toString(), "session_id", sessionId),
                new TransactionCallback() {
                    @Override
                    public void onReply(JSONObject reply) {
                        if ("success".equals(reply.optString("janus"))) {
                            long id = reply.optJSONObject("data").optLong("id");
                            JanusPluginHandle handle = new JanusPluginHandle(JanusServer.this, callbacks, id);
                            // Registered before the owner hears of it, so events naming the handle
                            // already route to it.
                            handles.put(id, handle);
                            callbacks.success(handle);
                        } else {
                            callbacks.onCallbackError(errorOf(reply));
                        }
                    }
                });
    }

    public void DetachAll() {
        // Each handle sends its own detach. The map is then cleared in one step; the detach
        // replies still reach their callbacks, which are held in transactions.
        for (JanusPluginHandle handle : handles.values()) {
            handle.detach();
        }
        handles.clear();
    }

    /** Sends a keep-alive every interval seconds, so the gateway keeps the session. */
    public synchronized void startHeat(int interval) {
        // Replacing the timer cancels the old one, so only one keep-alive runs.
        if (heartTimer != null) {
            heartTimer.cancel();
        }
        // A daemon thread, so the timer does not keep the process alive.
        heartTimer = new Timer("janus-keepalive", true);
        heartTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (connected) {
                    // The exception is caught because an uncaught one would end the Timer's thread
                    // and stop all later keep-alives.
                    try {
                        send(json("janus", "keepalive", "session_id", sessionId), null);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "keepalive: " + e.getMessage());
                    }
                }
            }
        }, interval * 1000L, interval * 1000L);
    }

    PeerConnection createPeerConnection(PeerConnection.Observer observer) {
        return peerConnectionFactory.createPeerConnection(gatewayObserver.getIceServers(), observer);
    }

    MediaStream createLocalStream() {
        return peerConnectionFactory.createLocalMediaStream("local");
    }

    /** Sends a request on behalf of a handle; a gateway error is told to the handle's owner. */
    void sendToHandle(final JanusPluginHandle handle, JSONObject request, final TransactionCallback onSuccess) {
        put(request, "session_id", sessionId);
        put(request, "handle_id", handle.id);
        send(request, new TransactionCallback() {
            @Override
            public void onReply(JSONObject reply) {
                // A gateway error goes to the handle even when the caller passed no success
                // callback.
                if ("error".equals(reply.optString("janus"))) {
                    handle.onError(errorOf(reply));
                } else if (onSuccess != null) {
                    onSuccess.onReply(reply);
                }
            }
        });
    }

    void forget(JanusPluginHandle handle) {
        handles.remove(handle.id);
    }

    private void createSession() {
        send(json("janus", "create"), new TransactionCallback() {
            @Override
            public void onReply(JSONObject reply) {
                if ("success".equals(reply.optString("janus"))) {
                    sessionId = reply.optJSONObject("data").optLong("id");
                    connected = true;
                    gatewayObserver.onSuccess();
                } else {
                    gatewayObserver.onCallbackError(errorOf(reply));
                }
            }
        });
    }

    /** Throws (unchecked) when the socket is not open, so callers report the failure. */
    private void send(JSONObject request, TransactionCallback callback) {
        // 64 random bits written in base 36, at most 13 characters.
        String transaction = new BigInteger(64, random).toString(36);
        put(request, "transaction", transaction);
        // Requests without a callback register nothing, so their replies find no entry and are
        // dropped.
        if (callback != null) {
            transactions.put(transaction, callback);
        }
        try {
            socket.send(request.toString());
        } catch (RuntimeException e) {
            // Removed so a failed send leaves no pending callback; the exception still reaches the
            // caller.
            transactions.remove(transaction);
            throw e;
        }
    }

    private void onJanusMessage(JSONObject message) {
        String janus = message.optString("janus");
        JanusPluginHandle handle = handles.get(message.optLong("sender"));
        if ("success".equals(janus) || "error".equals(janus)) {
            // Removing before running means a repeated reply cannot run the callback twice.
            TransactionCallback callback = transactions.remove(message.optString("transaction"));
            if (callback != null) {
                callback.onReply(message);
            }
        } else if ("ack".equals(janus)) {
            // The request was taken; its result comes later as a plugin event.
            transactions.remove(message.optString("transaction"));
        } else if ("event".equals(janus) && handle != null && message.has("plugindata")) {
            // The owner gets the inner plugin data plus the JSEP when one came with the event.
            handle.onMessage(message.optJSONObject("plugindata").optJSONObject("data"), message.optJSONObject("jsep"));
        } else if ("hangup".equals(janus) && handle != null) {
            handle.onHangup();
        } else if ("detached".equals(janus) && handle != null) {
            // Removed from the map before the owner is told, so later events no longer reach it.
            forget(handle);
            handle.onDetached();
        } else if ("timeout".equals(janus)) {
            // Closing the socket leads to onClose and closed(), which ends the session on this
            // side.
            socket.close();
        }
    }

    private void closed() {
        connected = false;
        transactions.clear();
        // Locked like startHeat, so a timer cannot be started and cancelled at the same moment.
        synchronized (this) {
            if (heartTimer != null) {
                heartTimer.cancel();
                heartTimer = null;
            }
        }
        gatewayObserver.onDestroy();
    }

    static String errorOf(JSONObject reply) {
        JSONObject error = reply.optJSONObject("error");
        // Gives the code and reason joined by a space when the reply has an error object,
        // otherwise the whole reply as text.
        return error == null ? reply.toString() : error.optInt("code") + " " + error.optString("reason");
    }

    /** A JSON object from name/value pairs. */
    static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject();
        // The arguments alternate name and value: json("janus","hangup") gives {"janus":"hangup"}.
        for (int i = 0; i < pairs.length; i += 2) {
            put(object, (String) pairs[i], pairs[i + 1]);
        }
        return object;
    }

    static void put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked to let the builders be used
            // inline.
            throw new IllegalArgumentException(e);
        }
    }
}
