/*
 * Holds sessions by id, their handles, and a registry from registered number to handle, all
 * guarded by this object's lock because onMessage, onClose and reset are synchronized and the
 * library calls them from its own threads. A request goes from onMessage, which checks the session
 * and handle, to sipRequest for plugin messages. Replies and events go out through reply, event,
 * error and sendEvent. A handle's call is only cleared in endCall, which skips an end that has
 * already left the call, so each end hears a hangup at most once. get() keeps one gateway per JVM
 * and retries the bind every half second while the port is busy.
 */
package stubs.janus;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiPredicate;

import stubs.backend.CallMethods;

/**
 * Stand-in for the Janus WebRTC gateway with its SIP plugin and the SIP network behind it (the real
 * ones can't be had here). A WebSocket server (sub-protocol "janus-protocol") on 127.0.0.1 that
 * answers the Janus JSON requests the app's janusclientapi sends: create, attach janus.plugin.sip,
 * message (register, call, accept, decline, hangup, dtmf_info), trickle, keepalive, hangup, detach
 * and destroy. A register is checked against the back-end stand-in's accounts; a call is routed
 * to the handle where the called number is registered. SDPs are relayed as they are; no media.
 */
public class JanusGateway extends WebSocketServer {
    public static final int PORT = 18188;
    private static final String SIP = "janus.plugin.sip";

    /** One client's handle on the SIP plugin. */
    private static class Handle {
        final long id;
        final Session session;
        String user;
        String uri;
        boolean media;
        Call call;

        Handle(long id, Session session) {
            this.id = id;
            this.session = session;
        }
    }

    private static class Session {
        final long id;
        final WebSocket socket;
        final Map<Long, Handle> handles = new HashMap<>();

        Session(long id, WebSocket socket) {
            this.id = id;
            this.socket = socket;
        }
    }

    private static class Call {
        final String id = UUID.randomUUID().toString();
        final Handle caller;
        final Handle callee;
        boolean accepted;

        Call(Handle caller, Handle callee) {
            this.caller = caller;
            this.callee = callee;
        }
    }

    private static JanusGateway instance;

    private final CountDownLatch bound = new CountDownLatch(1);
    private volatile boolean bindFailed;
    private final BiPredicate<String, String> secretCheck;
    /**
     * Ids count up from the start time rather than being random as in Janus, so sessions and
     * handles share one increasing sequence.
     */
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private final Map<Long, Session> sessions = new HashMap<>();
    /** Registered number (the SIP auth user) to its handle. */
    private final Map<String, Handle> registry = new HashMap<>();

    /** secretCheck: (auth user, secret) is a valid SIP login of a back-end account. */
    public JanusGateway(int port, BiPredicate<String, String> secretCheck) {
        super(new InetSocketAddress("127.0.0.1", port), Collections.<Draft>singletonList(new Draft_6455(
                Collections.<IExtension>emptyList(), Collections.<IProtocol>singletonList(new Protocol("janus-protocol")))));
        this.secretCheck = secretCheck;
        setReuseAddr(true);
    }

    /**
     * The gateway of this JVM on PORT, started on first use, checking logins against the back-end stand-in. While
     * another run on this machine holds the port, waits for it (ten minutes at most).
     */
    public static synchronized JanusGateway get() {
        long end = System.currentTimeMillis() + 600_000;
        while (instance == null) {
            JanusGateway gateway = new JanusGateway(PORT, CallMethods::sipSecretValid);
            gateway.start();
            try {
                gateway.bound.await();
                if (!gateway.bindFailed) {
                    instance = gateway;
                } else if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("the gateway stand-in could not listen on port " + PORT);
                } else {
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** Drops every session, registration and call. */
    public synchronized void reset() {
        for (WebSocket socket : getConnections()) {
            socket.close();
        }
        sessions.clear();
        registry.clear();
    }

    @Override
    public void onStart() {
        // Java-WebSocket's selector thread clears a connection's write interest once it has written what was queued;
        // a message that a worker thread queued meanwhile then waits for the next one. Raise the demand again.
        Timer flusher = new Timer("janus-stand-in-flusher", true);
        flusher.schedule(new TimerTask() {
            @Override
            public void run() {
                for (WebSocket conn : getConnections()) {
                    try {
                        if (conn.hasBufferedData()) {
                            onWriteDemand(conn);
                        }
                    } catch (RuntimeException e) {
                        // the connection is closing
                    }
                }
            }
        }, 50, 50);
        bound.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            Session session = it.next();
            if (session.socket == conn) {
                destroy(session);
                it.remove();
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            bindFailed = true;
            bound.countDown();
        }
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        JSONObject request;
        try {
            request = new JSONObject(text);
        } catch (JSONException e) {
            conn.send(json("janus", "error", "error", json("code", 454, "reason", "JSON error: " + e.getMessage())).toString());
            return;
        }
        String janus = request.optString("janus");
        String transaction = request.optString("transaction");
        if ("create".equals(janus)) {
            Session session = new Session(ids.incrementAndGet(), conn);
            sessions.put(session.id, session);
            reply(conn, "success", transaction, session.id, "data", json("id", session.id));
            return;
        }
        Session session = sessions.get(request.optLong("session_id"));
        if (session == null || session.socket != conn) {
            reply(conn, "error", transaction, 0, "error", json("code", 458, "reason", "No such session " + request.optLong("session_id")));
            return;
        }
        // Unlike Janus, which drops a session that sends no keepalive within its session timeout,
        // this stub keeps a session until destroy, a closed socket or reset.
        if ("keepalive".equals(janus)) {
            reply(conn, "ack", transaction, session.id);
        } else if ("attach".equals(janus)) {
            if (!SIP.equals(request.optString("plugin"))) {
                reply(conn, "error", transaction, session.id, "error", json("code", 460, "reason", "No such plugin '" + request.optString("plugin") + "'"));
            } else {
                Handle handle = new Handle(ids.incrementAndGet(), session);
                session.handles.put(handle.id, handle);
                reply(conn, "success", transaction, session.id, "data", json("id", handle.id));
            }
        } else if ("destroy".equals(janus)) {
            destroy(session);
            sessions.remove(session.id);
            reply(conn, "success", transaction, session.id);
        } else {
            Handle handle = session.handles.get(request.optLong("handle_id"));
            if (handle == null) {
                reply(conn, "error", transaction, session.id, "error", json("code", 459, "reason", "No such handle " + request.optLong("handle_id")));
            } else if ("message".equals(janus)) {
                reply(conn, "ack", transaction, session.id);
                JSONObject body = request.optJSONObject("body");
                sipRequest(handle, body == null ? new JSONObject() : body, request.optJSONObject("jsep"), transaction);
            } else if ("trickle".equals(janus)) {
                // Trickled candidates get the ack Janus gives, but are then discarded, since no
                // PeerConnection exists here.
                reply(conn, "ack", transaction, session.id);
            } else if ("hangup".equals(janus)) {
                handle.media = false;
                if (handle.call != null) {
                    endCall(handle.call, handle, 200, "BYE");
                }
                reply(conn, "success", transaction, session.id);
            } else if ("detach".equals(janus)) {
                drop(handle);
                session.handles.remove(handle.id);
                reply(conn, "success", transaction, session.id);
            } else {
                reply(conn, "error", transaction, session.id, "error", json("code", 453, "reason", "Unknown request '" + janus + "'"));
            }
        }
    }

    private void sipRequest(Handle handle, JSONObject body, JSONObject jsep, String transaction) {
        String request = body.optString("request");
        Call call = handle.call;
        if ("register".equals(request)) {
            String username = body.optString("username");
            String user = body.has("authuser") ? body.optString("authuser") : userOf(username);
            if (!username.startsWith("sip:") || !body.has("secret")) {
                error(handle, transaction, 446, "Missing element (username or secret)");
                return;
            }
            event(handle, transaction, json("event", "registering"), null);
            if (!secretCheck.test(user, body.optString("secret"))) {
                event(handle, transaction, json("event", "registration_failed", "code", 403, "reason", "Forbidden"), null);
                return;
            }
            Handle old = registry.put(user, handle);
            if (old != null && old != handle) {
                old.user = null;
            }
            handle.user = user;
            handle.uri = username;
            event(handle, transaction, json("event", "registered", "username", username, "register_sent", true), null);
        } else if ("call".equals(request)) {
            if (handle.user == null) {
                error(handle, transaction, 447, "Wrong state (register first)");
            } else if (call != null) {
                error(handle, transaction, 448, "Wrong state (already in a call)");
            } else if (!body.optString("uri").startsWith("sip:")) {
                error(handle, transaction, 446, "Invalid user address " + body.optString("uri"));
            } else if (jsep == null || !"offer".equals(jsep.optString("type"))) {
                error(handle, transaction, 446, "Missing SDP offer");
            } else {
                // A number that no handle has registered ends the call at once with 404, whereas
                // Janus would send the INVITE into the SIP network and report that network's
                // answer.
                Handle callee = registry.get(userOf(body.optString("uri")));
                Call newCall = new Call(handle, callee);
                handle.call = newCall;
                handle.media = true;
                event(handle, transaction, json("event", "calling", "callid", newCall.id), null);
                if (callee == null) {
                    endCall(newCall, null, 404, "Not Found");
                } else if (callee.call != null || callee == handle) {
                    endCall(newCall, callee, 486, "Busy Here");
                } else {
                    callee.call = newCall;
                    event(callee, null, json("event", "incomingcall", "username", handle.uri, "displayname", handle.user,
                            "callid", newCall.id), jsep);
                    event(handle, null, json("event", "ringing", "callid", newCall.id), null);
                }
            }
        } else if ("accept".equals(request)) {
            if (call == null || call.callee != handle || call.accepted) {
                error(handle, transaction, 447, "Wrong state (no incoming call to accept)");
            } else if (jsep == null || !"answer".equals(jsep.optString("type"))) {
                error(handle, transaction, 446, "Missing SDP answer");
            } else {
                call.accepted = true;
                handle.media = true;
                event(handle, transaction, json("event", "accepted", "callid", call.id), null);
                event(call.caller, null, json("event", "accepted", "username", handle.uri, "callid", call.id), jsep);
            }
        } else if ("decline".equals(request)) {
            if (call == null || call.callee != handle || call.accepted) {
                error(handle, transaction, 447, "Wrong state (no incoming call to decline)");
            } else {
                int code = body.optInt("code", 486);
                event(handle, transaction, json("event", "declining", "code", code, "callid", call.id), null);
                endCall(call, handle, code, code == 480 ? "Temporarily Unavailable" : code == 603 ? "Decline" : "Busy Here");
            }
        } else if ("hangup".equals(request)) {
            if (call == null) {
                error(handle, transaction, 447, "Wrong state (not in a call)");
            } else {
                endCall(call, handle, call.accepted ? 200 : 487, call.accepted ? "BYE" : "Request Terminated");
            }
        } else if ("dtmf_info".equals(request)) {
            String digit = body.optString("digit");
            if (call == null || !call.accepted) {
                error(handle, transaction, 447, "Wrong state (not in a call)");
            } else if (digit.length() != 1 || "0123456789*#ABCD".indexOf(digit.charAt(0)) < 0) {
                error(handle, transaction, 446, "Invalid digit " + digit);
            } else {
                Handle peer = call.caller == handle ? call.callee : call.caller;
                event(peer, null, json("event", "info", "sender", handle.uri, "type", "application/dtmf-relay",
                        "content", "Signal=" + digit + "\r\nDuration=160", "callid", call.id), null);
            }
        } else {
            error(handle, transaction, 446, "Unknown request '" + request + "'");
        }
    }

    /** Ends a call: both ends get a SIP hangup event, and their PeerConnections are closed. */
    private void endCall(Call call, Handle by, int code, String reason) {
        for (Handle end : new Handle[]{call.caller, call.callee}) {
            if (end == null || end.call != call) {
                continue;
            }
            end.call = null;
            event(end, null, json("event", "hangup", "code", code, "reason", reason, "callid", call.id), null);
            if (end.media) {
                end.media = false;
                if (end.session.socket.isOpen()) {
                    end.session.socket.send(json("janus", "hangup", "session_id", end.session.id, "sender", end.id,
                            "reason", "Close PC").toString());
                }
            }
        }
    }

    /** A handle going away: its call ends and its registration is dropped. */
    private void drop(Handle handle) {
        if (handle.call != null) {
            endCall(handle.call, handle, 200, "BYE");
        }
        if (handle.user != null && registry.get(handle.user) == handle) {
            registry.remove(handle.user);
        }
    }

    private void destroy(Session session) {
        for (Handle handle : session.handles.values()) {
            drop(handle);
        }
        session.handles.clear();
    }

    private void event(Handle handle, String transaction, JSONObject result, JSONObject jsep) {
        sendEvent(handle, transaction, json("sip", "event", "result", result), jsep);
    }

    private void error(Handle handle, String transaction, int code, String error) {
        sendEvent(handle, transaction, json("sip", "event", "error_code", code, "error", error), null);
    }

    private void sendEvent(Handle handle, String transaction, JSONObject data, JSONObject jsep) {
        JSONObject event = json("janus", "event", "session_id", handle.session.id, "sender", handle.id,
                "plugindata", json("plugin", SIP, "data", data));
        if (transaction != null) {
            put(event, "transaction", transaction);
        }
        if (jsep != null) {
            put(event, "jsep", jsep);
        }
        if (handle.session.socket.isOpen()) {
            handle.session.socket.send(event.toString());
        }
    }

    private static void reply(WebSocket conn, String janus, String transaction, long sessionId, Object... pairs) {
        JSONObject reply = json(pairs);
        put(reply, "janus", janus);
        put(reply, "transaction", transaction);
        if (sessionId != 0) {
            put(reply, "session_id", sessionId);
        }
        conn.send(reply.toString());
    }

    /** The user part of sip:user@host. */
    private static String userOf(String uri) {
        String user = uri.startsWith("sip:") ? uri.substring(4) : uri;
        int at = user.indexOf('@');
        return at < 0 ? user : user.substring(0, at);
    }

    private static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            put(object, (String) pairs[i], pairs[i + 1]);
        }
        return object;
    }

    private static void put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
