/*
 * Acts as the far end of a call by driving the app's janusclientapi directly. The constructor
 * connects, attaches the SIP plugin and registers as the given account, blocking until each step
 * is done. Plugin events arrive through onMessage into a queue, which expect consumes while
 * running the main looper. call, accept and hangup send SIP plugin requests; call and accept first
 * create an offer or answer, which goes along as the JSEP. connected and handle are volatile
 * because callbacks set them while the test thread waits on them.
 */
package com.zennolix.webrtc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.selvarel.webrtc.sdk.janusclientapi.IJanusGatewayCallbacks;
import com.selvarel.webrtc.sdk.janusclientapi.IJanusPluginCallbacks;
import com.selvarel.webrtc.sdk.janusclientapi.IPluginHandleWebRTCCallbacks;
import com.selvarel.webrtc.sdk.janusclientapi.JanusMediaConstraints;
import com.selvarel.webrtc.sdk.janusclientapi.JanusPluginHandle;
import com.selvarel.webrtc.sdk.janusclientapi.JanusServer;
import com.selvarel.webrtc.sdk.janusclientapi.JanusSupportedPluginPackages;
import com.selvarel.webrtc.sdk.janusclientapi.PluginHandleSendMessageCallbacks;
import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.utils.CoderUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.backend.Account;

/** The far end of a call in the tests: the app's own janusclientapi, registered as another account. */
final class OtherPhone implements IJanusGatewayCallbacks, IJanusPluginCallbacks {
    /** The SIP plugin's events, each with the JSEP that came with it under "jsep". */
    private final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private final JanusServer server = new JanusServer(this);
    private volatile JanusPluginHandle handle;
    private volatile boolean connected;

    OtherPhone(Account account) throws Exception {
        server.initializeMediaContext(context, true, false, false);
        server.Connect();
        // Waits for onSuccess before attaching, then for success to hand over the plugin handle.
        TestSupport.waitFor(() -> connected);
        server.Attach(this);
        TestSupport.waitFor(() -> handle != null);
        // Registers as the account. authuser is country code plus number, username is a SIP URI at
        // the app's default registration server, and the secret is CoderUtil.AES applied to the
        // account's session id.
        send(new JSONObject().put("request", "register").put("authuser", account.countryCode + account.phone)
                .put("username", "sip:" + account.countryCode + account.phone + "@" + context.getString(R.string.default_registration_accid_server))
                .put("secret", CoderUtil.AES(account.sessionId)), null);
        // Returns only once the gateway confirms, so a new phone is ready to call or be called.
        expect("registered");
    }

    /** The next event named so, skipping others; the main looper runs meanwhile. */
    JSONObject expect(String event) throws Exception {
        // Gives up after 10 s with an AssertionError, waiting at most 20 ms per round. Skipped
        // events are removed from the queue, so a later expect cannot find them.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject e = events.poll(20, TimeUnit.MILLISECONDS);
            if (e != null && e.has("result") && event.equals(e.getJSONObject("result").getString("event"))) {
                return e;
            }
        }
        throw new AssertionError("no " + event + " event");
    }

    void call(final String number) {
        // With no remote JSEP the handle creates an offer. Once it is made, the offer is sent with
        // a call request to the number at 127.0.0.1.
        handle.createOffer(new Step(null) {
            @Override
            public void onSuccess(JSONObject offer) {
                send(json("request", "call", "uri", "sip:" + number + "@127.0.0.1"), offer);
            }
        });
    }

    void accept(JSONObject incomingCall) throws Exception {
        // Answers the offer carried by the incomingcall event and sends the answer with an accept
        // request.
        handle.createAnswer(new Step(incomingCall.getJSONObject("jsep")) {
            @Override
            public void onSuccess(JSONObject answer) {
                send(json("request", "accept"), answer);
            }
        });
    }

    void hangup() {
        // Tells the gateway first, then hangs up the local handle.
        send(json("request", "hangup"), null);
        handle.hangUp();
    }

    void close() {
        server.DetachAll();
    }

    /**
     * Wraps the body under message and adds jsep only when one is given. Any failure becomes an
     * AssertionError, so the test fails.
     */
    private void send(JSONObject body, JSONObject jsep) {
        try {
            JSONObject msg = new JSONObject().put("message", body);
            if (jsep != null) {
                msg.put("jsep", jsep);
            }
            handle.sendMessage(new PluginHandleSendMessageCallbacks(msg));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds an object from key/value pairs: json("request", "call", "uri", u) gives
     * {"request":"call","uri":u}. An odd count in more throws ArrayIndexOutOfBoundsException,
     * which the catch turns into an AssertionError.
     */
    private static JSONObject json(String k1, String v1, String... more) {
        try {
            JSONObject o = new JSONObject().put(k1, v1);
            for (int i = 0; i < more.length; i += 2) {
                o.put(more[i], more[i + 1]);
            }
            return o;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Callbacks shared by offer and answer. Each carries the remote JSEP (null for an offer),
     * default media constraints and trickle on, and prints errors.
     */
    private abstract static class Step implements IPluginHandleWebRTCCallbacks {
        private final JSONObject jsep;

        Step(JSONObject jsep) {
            this.jsep = jsep;
        }

        @Override
        public JSONObject getJsep() {
            return jsep;
        }

        @Override
        public JanusMediaConstraints getMedia() {
            return new JanusMediaConstraints();
        }

        @Override
        public Boolean getTrickle() {
            return true;
        }

        @Override
        public void onCallbackError(String error) {
            System.out.println("other phone: " + error);
        }
    }

    @Override
    public void onSuccess() {
        connected = true;
    }

    @Override
    public void success(JanusPluginHandle h) {
        handle = h;
    }

    @Override
    public void onMessage(JSONObject msg, JSONObject jsep) {
        try {
            // Copies the message before adding jsep, so the object the client passed in is left
            // unchanged.
            events.add(jsep == null ? msg : new JSONObject(msg.toString()).put("jsep", jsep));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String getServerUri() {
        return context.getString(R.string.janus_server_url);
    }

    @Override
    public List<PeerConnection.IceServer> getIceServers() {
        return Collections.emptyList();
    }

    @Override
    public JanusSupportedPluginPackages getPlugin() {
        // Attaches to the SIP plugin.
        return JanusSupportedPluginPackages.JANUS_SIP;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onCallbackError(String error) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public Boolean getIpv6Support() {
        return false;
    }

    @Override
    public Integer getMaxPollEvents() {
        return 0;
    }

    @Override
    public void onLocalStream(MediaStream stream) {
    }

    @Override
    public void onRemoteStream(MediaStream stream) {
    }

    @Override
    public void onDataOpen(Object data) {
    }

    @Override
    public void onData(Object data) {
    }

    @Override
    public void onCleanup() {
    }

    @Override
    public void onDetached() {
    }
}
