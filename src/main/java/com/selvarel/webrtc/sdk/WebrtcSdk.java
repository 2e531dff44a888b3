/*
 * Singleton SIP calling layer over a Janus gateway client. initSdk connects a JanusServer whose
 * JanusGlobalCallbacks supply the URL, context and ICE servers. sipRegister (or reSipRegister)
 * attaches the SIP plugin through a new JanusPluginCallbacks; its success stores the plugin handle
 * and sends the register request. onMessage turns plugin events into the shared flags
 * registerSuccess, registering, isBusy and currentCallId, and fans them out to every
 * SDkStatusListener. The required order is initSdk, then sipRegister, then call, accept, hangup or
 * decline, which all send requests through that handle.
 */
package com.selvarel.webrtc.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selvarel.webrtc.sdk.entity.SipConfigInfo;
import com.selvarel.webrtc.sdk.entity.SipEventResult;
import com.selvarel.webrtc.sdk.janusclientapi.IJanusGatewayCallbacks;
import com.selvarel.webrtc.sdk.janusclientapi.IJanusPluginCallbacks;
import com.selvarel.webrtc.sdk.janusclientapi.IPluginHandleWebRTCCallbacks;
import com.selvarel.webrtc.sdk.janusclientapi.JanusMediaConstraints;
import com.selvarel.webrtc.sdk.janusclientapi.JanusPluginHandle;
import com.selvarel.webrtc.sdk.janusclientapi.JanusServer;
import com.selvarel.webrtc.sdk.janusclientapi.JanusSupportedPluginPackages;
import com.selvarel.webrtc.sdk.janusclientapi.PluginHandleSendMessageCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

public class WebrtcSdk {
    private NotificationManager notificationManager;
    /**
     * Created lazily by getInstance; every caller shares this one object and all the call state
     * below.
     */
    private static WebrtcSdk instance;
    private Context context;
    /**
     * Read back by JanusGlobalCallbacks.getServerUri when JanusServer connects, so it must be set
     * before Connect runs.
     */
    private String wsUrl;
    /**
     * SIP plugin handle, null until the first attach succeeds, and replaced on every re-attach.
     * call, accept, hangup, decline and sendDtmf all send through it.
     */
    public JanusPluginHandle handle = null;
    //---------------call param
    private int retryTimes;
    /**
     * Updated from the call id of every call-related plugin event. accept and decline act only
     * when the caller's call id equals this value.
     */
    private String currentCallId;
    /**
     * Last target passed to call, which retryHandler redials. It is set to "" once attempts give
     * up, so the next call starts counting from 0.
     */
    private String currentCallee;
    /**
     * Remote SDP offer of an incoming call, stored by onMessage and handed to createAnswer in
     * accept.
     */
    private JSONObject incomingJsepLocal;
    public JanusServer janusServer;
    public SipConfigInfo mSipConfigInfo;
    /**
     * True from the gateway's onSuccess until onDestroy. sipRegister and reSipRegister attach the
     * plugin only while it is true.
     */
    public boolean connectSuccess = false;
    private boolean isBusy = false;
    /**
     * True only after a registered event. While it stays true, sipRegister does nothing.
     */
    public boolean registerSuccess = false;
    public boolean registering;

    /**
     * Bound to the main looper, so the handle hang-up and the hangup("") notifications that
     * onCleanup triggers run on the main thread, whatever thread onCleanup is called on.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (handle != null) {
                handle.hangUp();
            }
            if (mSdkStatusListers.size() > 0) {
                for (SDkStatusListener item : mSdkStatusListers) {
                    if (item != null) {
                        // Passes an empty call id because the cleanup signal carries none.
                        item.hangup("");
                    }
                }
            }
        }
    };

    /**
     * True from initSdk until the gateway reports onSuccess.
     */
    public boolean isInit = false;


    /**
     * Every event method has an empty body, so a subclass overrides only the events it cares
     * about. Instances receive events after being added with setSdkStatusListener.
     */
    public static abstract class SDkStatusListener {
        public void initSdkSuccess() {
        }

        public void initSdkError(int errorCode, String errMsg) {
        }
        public void registerSuccess() {
        }

        public void registering() {
        }

        public void accepted(String callid) {
        }

        public void acceptFalied(int errCode, String errMsg) {
        }

        public void registerFalied(int erroCode, String errMsg) {
        }

        public void calling(String callid) {
        }

        public void ringing(String callid) {
        }

        public void progress(String callid) {
        }

        public void hangup(String callid) {
        }

        public void callFalied(int errCode, String errMsg) {
        }

        public void hangupFalied(int errCode, String errMsg) {
        }

        public void inComingCall(String callid, String callerDisplayName) {
        }

        /**
         * Reached only through notifyNetworkStatus, which nothing in this class calls.
         */
        public void networkStatus(boolean isok) {


        }

    }

    /**
     * Used when the gateway connection reports an error through
     * JanusGlobalCallbacks.onCallbackError.
     */
    private void notifyInitError(int errorCode, String msg) {
        if (mSdkStatusListers.size() > 0) {
            for (SDkStatusListener item : mSdkStatusListers) {
                if (item != null) {
                    item.initSdkError(errorCode, msg);
                }
            }
        }
    }

    /**
     * Configuration source and lifecycle sink for JanusServer. It supplies the server URI, context
     * and ICE servers, and receives connect success, destroy and errors.
     */
    public class JanusGlobalCallbacks implements IJanusGatewayCallbacks {
        @Override
        public void onSuccess() {
            // Only marks the connection as up and tells listeners. Registration does not start
            // here; the app must call sipRegister after initSdkSuccess.
            isInit = false;
            connectSuccess = true;
            Log.e("janus", (mSipConfigInfo != null) + "");
            Log.e("janus", "没注册");
            if (mSdkStatusListers.size() > 0) {
                for (SDkStatusListener item : mSdkStatusListers) {
                    if (item != null) {
                        item.initSdkSuccess();
                    }
                }
            }
        }


        @Override
        public void onDestroy() {
            connectSuccess = false;
        }

        @Override
        public String getServerUri() {
            return wsUrl;
        }

        @Override
        public List<PeerConnection.IceServer> getIceServers() {
            // Builds a new list on every call, holding five public STUN servers with no
            // credentials.
            List<PeerConnection.IceServer> list = new ArrayList<>();
            PeerConnection.IceServer iceServer = new PeerConnection.IceServer("stun:stun.l.google.com:19302");
            PeerConnection.IceServer ice2Server = new PeerConnection.IceServer("stun:stun.qq.com:3478");
            PeerConnection.IceServer ice3Server = new PeerConnection.IceServer("stun:stun2.l.google.com:19302");
            PeerConnection.IceServer ice4Server = new PeerConnection.IceServer("stun:stun3.l.google.com:19302");
            PeerConnection.IceServer ice5Server = new PeerConnection.IceServer("stun:stun4.l.google.com:19302");
            list.add(iceServer);
            list.add(ice2Server);
            list.add(ice3Server);
            list.add(ice4Server);
            list.add(ice5Server);
            return list;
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
        public void onCallbackError(String error) {
            // Gateway-level errors reach listeners as initSdkError with ERROR_INIT_FAILED (10).
            notifyInitError(ERROR_INIT_FAILED, error);
        }

        @Override
        public Context getContext() {
            return context;
        }
    }

    /**
     * A new instance is passed to each Attach. It registers as soon as the plugin is attached, and
     * it routes plugin events, remote SDP and cleanup back into the SDK state.
     */
    public class JanusPluginCallbacks implements IJanusPluginCallbacks {

        @Override
        public void onCallbackError(String error) {
            // A failed attach is reported as a registration failure, because attaching is the
            // first step of registering.
            notifyRegisterError(ERROR_REGITER_ATTCH_FAILED, error);

        }

        @Override
        public void success(JanusPluginHandle ph) {
            //register
            Log.e("SipTest", "JanusPluginCallbacks  success");
            // The handle must be stored before sendRegisterData, which sends its request through
            // it.
            handle = ph;
            sendRegisterData();

        }

        @Override
        public void onMessage(JSONObject msg, JSONObject jsepLocal) {
            Log.e("JanusPluginHandle", "onMessage   msg==" + msg.toString());
            if (msg != null && msg.has("sip")) {
                // Messages carrying a "sip" key are parsed with fastjson into SipEventResult.
                // Messages without it skip the event switch but still reach the SDP handling
                // below.
                SipEventResult eventResult = JSON.parseObject(msg.toString(), SipEventResult.class);
                if (eventResult.getResult() != null) {
                    // Events not listed here leave all state and listeners untouched.
                    switch (eventResult.getResult().getEvent()) {

                        // A successful registration clears registering and resets retryTimes, so a
                        // call waiting on registration starts its retries fresh.
                        case "registered":
                            registerSuccess = true;
                            registering = false;
                            retryTimes = 0;
                            if (mSdkStatusListers.size() > 0) {
                                for (SDkStatusListener item : mSdkStatusListers) {
                                    if (item != null) {
                                        item.registerSuccess();
                                    }
                                }
                            }
                            break;
                        // Listeners get the server's result code, converted to an int, and its
                        // reason text instead of one of the ERROR_ constants.
                        case "registration_failed":
                            registering = false;
                            registerSuccess = false;
                            if (mSdkStatusListers.size() > 0) {
                                for (SDkStatusListener item : mSdkStatusListers) {
                                    if (item != null) {
                                        item.registerFalied(Integer.valueOf(eventResult.getResult().getCode()), eventResult.getResult().getReason());
                                    }
                                }
                            }

                            break;
                        case "registering":
                            registering = true;
                            if (mSdkStatusListers.size() > 0) {
                                for (SDkStatusListener item : mSdkStatusListers) {
                                    if (item != null) {
                                        item.registering();
                                    }
                                }
                            }
                            break;
                        // Each call event from accepted to incomingcall marks the SDK busy and
                        // records the event's call id before listeners hear of it, so a listener
                        // calling accept or decline sees the matching currentCallId.
                        case "accepted":
                            isBusy = true;
                            currentCallId = eventResult.getResult().getCallid();
                            if (mSdkStatusListers.size() > 0) {
                                for (SDkStatusListener item : mSdkStatusListers) {
                                    if (item != null) {
                                        item.accepted(currentCallId);
                                    }
                                }
                            }
                            break;
                        case "calling":
                            isBusy = true;
                            currentCallId = eventResult.getResult().getCallid();
                            if (mSdkStatusListers.size() > 0) {
                                for (SDkStatusListener item : mSdkStatusListers) {
                                    if (item != null) {
                                        item.calling(currentCallId);
                                    }
                                }
                            }
                            break;
                        case "ringing":
                            // Reaching ringing means the call got through, so the retry counter is
                            // cleared.
                            retryTimes = 0;
                            isBusy = true;
                            currentCallId = eventResult.getResult().getCallid();
                            if (mSdkStatusListers.size() > 0) {
                                for (SDkStatusListener item : mSdkStatusListers) {
                                    if (item != null) {
                                        item.ringing(currentCallId);
                                    }
                                }
                            }
                            break;
                        case "progress":
                            isBusy = true;
                            currentCallId = eventResult.getResult().getCallid();
                            if (mSdkStatusListers.size() > 0) {
                                for (SDkStatusListener item : mSdkStatusListers) {
                                    if (item != null) {
                                        item.progress(currentCallId);
                                    }
                                }
                            }
                            break;
                        // Only this event clears isBusy among the plugin events. currentCallId
                        // keeps the ended call's id rather than being cleared.
                        case "hangup":
                            isBusy = false;
                            currentCallId = eventResult.getResult().getCallid();
                            if (mSdkStatusListers.size() > 0) {
                                for (SDkStatusListener item : mSdkStatusListers) {
                                    if (item != null) {
                                        item.hangup(currentCallId);
                                    }
                                }
                            }
                            break;
                        // The stored call id is what accept and decline later compare against. The
                        // display name comes from the same result.
                        case "incomingcall":
                            isBusy = true;
                            currentCallId = eventResult.getResult().getCallid();
                            if (mSdkStatusListers.size() > 0) {
                                for (SDkStatusListener item : mSdkStatusListers) {
                                    if (item != null) {
                                        item.inComingCall(eventResult.getResult().getCallid(), eventResult.getResult().getDisplayname());
                                    }
                                }
                            }
                            break;

                    }

                }

            }
            // An answer is the remote side's reply to an outgoing offer and is applied right away.
            // An offer belongs to an incoming call and is kept for accept. A jsep without a "type"
            // field makes getString throw, and the empty catch then leaves both untouched.
            try {
                if (jsepLocal != null && jsepLocal.getString("type").equals("answer")) {
                    handle.handleRemoteJsep(new IPluginHandleWebRTCCallbacks() {

                        @Override
                        public void onSuccess(JSONObject obj) {

                        }

                        @Override
                        public JSONObject getJsep() {
                            return jsepLocal;
                        }

                        @Override
                        public JanusMediaConstraints getMedia() {
                            return null;
                        }

                        @Override
                        public Boolean getTrickle() {
                            // The remote description is applied as a whole, without trickle ICE.
                            return false;
                        }

                        @Override
                        public void onCallbackError(String error) {
                            Log.e("websdk", error);
                        }
                    });
                } else if (jsepLocal != null && jsepLocal.getString("type").equals("offer")) {
                    incomingJsepLocal = jsepLocal;
                }

            } catch (Exception e) {

            }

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
            // Defers the hang-up to the main thread through mMainHandler.
            mMainHandler.sendEmptyMessage(0);
        }

        @Override
        public void onDetached() {

        }

        @Override
        public JanusSupportedPluginPackages getPlugin() {
            return JanusSupportedPluginPackages.JANUS_SIP;
        }
    }

    /**
     * Builds {"message": {...}} with authuser, proxy, request "register", secret and username, and
     * outbound_proxy only when one is set. Both proxies get a "sip:" prefix, so proxy "P" is sent
     * as "sip:P". Any exception during the build or send, such as missing config, reaches
     * listeners as registerFalied with ERROR_REGISTER_CONNECT_FAILED (2).
     */
    private void sendRegisterData() {
        JSONObject msg = new JSONObject();
        JSONObject obj = new JSONObject();
        try {


            obj.put("authuser", mSipConfigInfo.getAuthuser());
            obj.put("proxy", "sip:" + mSipConfigInfo.getProxy());
            obj.put("request", "register");
            obj.put("secret", mSipConfigInfo.getSecret());
            obj.put("username", mSipConfigInfo.getSipUser());
            if (!TextUtils.isEmpty(mSipConfigInfo.getOutboundProxy())) {
                obj.put("outbound_proxy", "sip:" + mSipConfigInfo.getOutboundProxy());
            }
            msg.put("message", obj);
            Log.e("SipTest", "send  success");
            handle.sendMessage(new PluginHandleSendMessageCallbacks(msg));
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyRegisterError(ERROR_REGISTER_CONNECT_FAILED, ex.getMessage());

        }
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private WebrtcSdk() {

    }

    /**
     * Creates the shared instance on the first call. That first call must run on a thread with a
     * Looper, because the retryHandler field is built with the no-argument Handler constructor.
     */
    public static WebrtcSdk getInstance() {
        if (instance == null) {
            instance = new WebrtcSdk();
        }
        return instance;
    }

    /**
     * context and wsUrl are stored before JanusServer is built, because the global callbacks read
     * them while connecting. The result arrives later through initSdkSuccess or initSdkError. The
     * audio and notification managers are fetched here, so the audio methods below work only after
     * initSdk.
     */
    public void initSdk(Context context, String wsUrl) {
        Log.e("janus", "初始化");
        this.context = context;
        this.wsUrl = wsUrl;
        isInit = true;
        janusServer = new JanusServer(new JanusGlobalCallbacks());
        janusServer.initializeMediaContext(context, true, true, true);
        janusServer.Connect();
        Log.e("janus", "主动connect");

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Re-attaches with the stored config without validating it. DetachAll first drops the old
     * plugin handle, and the new attach sends a fresh register. It does nothing before a
     * successful connect or a sipRegister call.
     */
    public void reSipRegister() {
        if (mSipConfigInfo != null && connectSuccess) {
            janusServer.DetachAll();
            janusServer.Attach(new JanusPluginCallbacks());
        }
    }

    /**
     * Stores the config even when the request is rejected, so later reSipRegister calls use it.
     * Checks run in order: not initialised (1), socket not connected (2), missing authuser, proxy
     * or secret (3). If the socket reports connected but connectSuccess is still false, nothing
     * happens and no listener is told.
     */
    public void sipRegister(final SipConfigInfo sipConfigInfo) {
        mSipConfigInfo = sipConfigInfo;

        if (!registerSuccess) {
            if (janusServer == null) {
                notifyRegisterError(ERROR_REGISTER_NO_INIT, "SDK not init,please init it first");

            } else if (janusServer != null && !janusServer.isConnected()) {
                notifyRegisterError(ERROR_REGISTER_CONNECT_FAILED, "Network has some problems,please check it");

            } else if (sipConfigInfo == null
                    || TextUtils.isEmpty(sipConfigInfo.getAuthuser())
                    || TextUtils.isEmpty(sipConfigInfo.getProxy())
                    || TextUtils.isEmpty(sipConfigInfo.getSecret())) {
                notifyRegisterError(ERROR_REGISTER_NO_SIPINFO, "SipConfigInfo miss param");
            } else if (connectSuccess) {
                janusServer.DetachAll();
                janusServer.Attach(new JanusPluginCallbacks());
            }
        }
    }

    /**
     * Forwards the interval to the server's heartbeat and is ignored before initSdk.
     */
    public void startHeart(int interval) {
        if (janusServer != null) {
            janusServer.startHeat(interval);
        }
    }

    /**
     * Also appends the error to a log file through LogUtil before notifying listeners.
     */
    private void notifyRegisterError(int errcode, String msg) {
        LogUtil.LogCatToFile("webrtc", "notifyRegisterError:" + errcode + "=======" + msg);
        if (mSdkStatusListers.size() > 0) {
            for (SDkStatusListener item : mSdkStatusListers) {
                if (item != null) {
                    item.registerFalied(errcode, msg);
                }
            }
        }
    }

    /**
     * Logged to file like register errors, then delivered as callFalied.
     */
    private void notifyCallError(int code, String msg) {
        LogUtil.LogCatToFile("webrtc", "notifyCallError:" + code + "=======" + msg);
        if (mSdkStatusListers.size() > 0) {
            for (SDkStatusListener item : mSdkStatusListers) {
                if (item != null) {
                    item.callFalied(code, msg);
                }
            }
        }

    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * created the singleton. It redials the remembered callee.
     */
    Handler retryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (currentCallee != null) {
                call(currentCallee);
            }
        }
    };

    /**
     * Each retry goes back through retryHandler, which re-runs call with currentCallee. retryTimes
     * counts attempts for one callee. It restarts at 0 when currentCallee is empty or the new
     * callee does not end with it. Only attempts 0, 1 and 2 schedule a retry; the next one reports
     * the error instead.
     */
    public void call(final String calleeandDelegate) {
        try {
            // Because the match uses endsWith, a new target that ends with the previous one counts
            // as a retry. For example, "91001" after "1001" continues the count instead of
            // restarting it.
            if (TextUtils.isEmpty(currentCallee) || !calleeandDelegate.endsWith(currentCallee)) {
                retryTimes = 0;
            } else {
                retryTimes++;
            }
            currentCallee = calleeandDelegate;
            if (TextUtils.isEmpty(calleeandDelegate)) {
                notifyCallError(ERROR_CALL_NO_NUMBER, "Please input calleeandDelegate");
                // Cleared so the next call starts a fresh count.
                currentCallee = "";
            } else if (!janusServer.isConnected()) {
                if (retryTimes < 3) {
                    // While the socket is down, the SDK only waits 1 second and checks again.
                    retryHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    notifyCallError(ERROR_CALL_CONNECT_FAILED, "Network has some problems,please  check it");
                    currentCallee = "";
                }
            } else if (!registerSuccess) {
                if (retryTimes < 3) {
                    // The retry is queued before re-registering. It succeeds only if the
                    // registered event arrives within the 1-second delay; otherwise it counts as
                    // another attempt.
                    retryHandler.sendEmptyMessageDelayed(0, 1000);
                    reSipRegister();
                } else {
                    notifyCallError(ERROR_CALL_NO_REGISTERED, "Please regiser first");
                    currentCallee = "";
                }
            } else {
                // A bare number becomes a SIP URI on the configured proxy, so "1001" with proxy
                // "P" becomes "sip:1001@P". Anything containing "@" is sent unchanged.
                final String callee = !calleeandDelegate.contains("@") ? "sip:" + calleeandDelegate + "@" + mSipConfigInfo.getProxy() : calleeandDelegate;

                // A retry keeps currentCallee, so the delayed retry redials the same callee once
                // reSipRegister has attached a new handle.
                if (handle == null) {
                    if (retryTimes < 3) {
                        reSipRegister();
                        retryHandler.sendEmptyMessageDelayed(0, 2000);
                    } else {
                        notifyCallError(ERROR_CALL_OFFER_FAILED, "please kill app and try");
                        currentCallee = "";
                    }
                } else {
                    // Creates an audio-only offer with trickle ICE. On success, sendCallData sends
                    // it with the call request, and the remote answer later comes back through
                    // onMessage.
                    handle.createOffer(new IPluginHandleWebRTCCallbacks() {
                        @Override
                        public JSONObject getJsep() {
                            return null;
                        }

                        @Override
                        public void onCallbackError(String error) {
                            notifyCallError(ERROR_CALL_OFFER_FAILED, "Create offer failed:" + error);
                        }

                        @Override
                        public Boolean getTrickle() {
                            return true;
                        }

                        @Override
                        public JanusMediaConstraints getMedia() {
                            JanusMediaConstraints janusMediaConstraints = new JanusMediaConstraints();
                            janusMediaConstraints.setRecvVideo(false);
                            janusMediaConstraints.setVideo(null);
                            return janusMediaConstraints;
                        }

                        @Override
                        public void onSuccess(JSONObject obj) {
                            Log.d("JANUSCLIENT", "OnSuccess for CreateOffer called");
                            sendCallData(callee, obj);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception from the checks above, such as janusServer still being null before
            // initSdk, schedules one more attempt after 2 seconds, within the same retry limit;
            // the last attempt reports the error.
            if (retryTimes < 3) {
                retryHandler.sendEmptyMessageDelayed(0, 2000);
            } else {
                notifyCallError(ERROR_CALL_CONNECT_FAILED, e.getMessage());
                currentCallee = "";
            }
        }

    }

    /**
     * Sends a hangup request, then tears down the local peer connection and tells listeners at
     * once with the given id. A server hangup event and onCleanup may then notify listeners again.
     * Any failure, such as a null handle, reaches hangupFalied with code 15.
     */
    public void hangup(String callid) {
        isBusy = false;
        try {
            JSONObject body = new JSONObject();
            JSONObject msg = new JSONObject();
            body.put("request", "hangup");
            msg.put("message", body);
            handle.sendMessage(new PluginHandleSendMessageCallbacks(msg));
            handle.hangUp();
            if (mSdkStatusListers.size() > 0) {
                for (SDkStatusListener item : mSdkStatusListers) {
                    if (item != null) {
                        item.hangup(callid);
                    }
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            notifyHangupError(ERROR_HANGUP_CONNECT_FAILED, ex.getMessage());

        }
    }

    private void notifyHangupError(int errCode, String errMsg) {
        if (mSdkStatusListers.size() > 0) {
            for (SDkStatusListener item : mSdkStatusListers) {
                if (item != null) {
                    item.hangupFalied(errCode, errMsg);
                }
            }
        }
    }

    /**
     * Answers only the incoming call whose id matches currentCallId. An empty id and a mismatched
     * id both report ERROR_ACCEPT_CALLID_NULL (14). The answer is built from the offer stored in
     * incomingJsepLocal.
     */
    public void accept(final String callid) {
        if (!registerSuccess) {
            notifyAcceptError(ERROR_ACCEPT_NO_REGISTER, "Please regiser first");
        } else if (TextUtils.isEmpty(callid)) {
            notifyAcceptError(ERROR_ACCEPT_CALLID_NULL, "Please input callid ");
        } else if (!currentCallId.equals(callid)) {
            notifyAcceptError(ERROR_ACCEPT_CALLID_NULL, "Please input right callid ");
        } else {

            handle.createAnswer(new IPluginHandleWebRTCCallbacks() {
                @Override
                public void onSuccess(JSONObject obj) {
                    Log.d("JANUSCLIENT", "OnSuccess for createAnswer called");
                    // The call id is sent as the "uri" field of the accept request.
                    sendAcceptData(callid, obj);
                }

                @Override
                public JSONObject getJsep() {
                    return incomingJsepLocal;
                }

                @Override
                public JanusMediaConstraints getMedia() {
                    JanusMediaConstraints janusMediaConstraints = new JanusMediaConstraints();
                    janusMediaConstraints.setRecvVideo(false);
                    janusMediaConstraints.setVideo(null);
                    return janusMediaConstraints;
                }

                @Override
                public Boolean getTrickle() {
                    return true;
                }

                @Override
                public void onCallbackError(String error) {
                    notifyAcceptError(ERROR_ACCEPT_CREATE_ANSWER_ERROR, "error");
                }
            });
        }
    }

    private void notifyAcceptError(int errCode, String msg) {
        if (mSdkStatusListers.size() > 0) {
            for (SDkStatusListener item : mSdkStatusListers) {
                if (item != null) {
                    item.acceptFalied(errCode, msg);
                }
            }
        }
    }

    /**
     * Rejects a call with the matching id using SIP status 480 (Temporarily Unavailable) and hangs
     * up locally. A mismatched id is ignored without any callback, and send failures are reported
     * through acceptFalied rather than hangupFalied.
     */
    public void decline(String callid) {
        if (!registerSuccess) {
            notifyHangupError(ERROR_HANGUP_NO_REGISTER, "Please regiser first");
        } else if (TextUtils.isEmpty(callid)) {
            notifyHangupError(ERROR_HANGUP_CALLID_NULL, "Please input callid ");
        } else if (currentCallId.equals(callid)) {
            isBusy = false;
            try {
                JSONObject body = new JSONObject();
                JSONObject msg = new JSONObject();
                body.put("request", "decline");
                body.put("code", 480);
                msg.put("message", body);
                handle.sendMessage(new PluginHandleSendMessageCallbacks(msg));
                handle.hangUp();

            } catch (Exception e) {
                notifyAcceptError(ERROR_ACCEPT_CONNECT_FAILED, e.getMessage());
            }
        }
    }

    /**
     * Set in initSdk. Every audio method below needs initSdk to have run first.
     */
    private AudioManager mAudioManager;
    public boolean ispeakerphoneOn = false;
    public boolean isBluetoothon = false;


    /**
     * Speaker on uses MODE_NORMAL and speaker off uses MODE_IN_COMMUNICATION. getSpeakerphoneOn
     * relies on this pairing because it reads the mode instead of the speaker flag.
     */
    public void setSpeakerphoneOn(boolean speakerphoneOn) {
        ispeakerphoneOn = speakerphoneOn;
        if (!speakerphoneOn) {
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(true);
        }
    }

    /**
     * Turning Bluetooth off stops SCO and then reapplies the last speaker choice, which also
     * restores the matching audio mode.
     */
    public void setBluetoothOn(boolean bluetoothOn) {
        isBluetoothon = bluetoothOn;
        if (bluetoothOn) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.startBluetoothSco();
            mAudioManager.setBluetoothScoOn(true);
            mAudioManager.setSpeakerphoneOn(false);
        } else {
            mAudioManager.stopBluetoothSco();
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.setSpeakerphoneOn(false);
            setSpeakerphoneOn(ispeakerphoneOn);
        }

    }

    public void setMuteOn(boolean muteStatus) {
        if (!muteStatus) {
            mAudioManager.setMicrophoneMute(false);
        } else {
            mAudioManager.setMicrophoneMute(true);//静音
        }
    }

    /**
     * Reports true whenever the mode is MODE_NORMAL, including when another component changed the
     * mode.
     */
    public boolean getSpeakerphoneOn() {
        return mAudioManager.getMode() == AudioManager.MODE_NORMAL;
    }

    /**
     * The callee parameter receives the call id from accept, and the answer SDP is attached as
     * "jsep".
     */
    private void sendAcceptData(String callee, JSONObject obj) {
        try {
            JSONObject body = new JSONObject();
            JSONObject msg = new JSONObject();
            body.put("request", "accept");
            body.put("uri", callee);
            msg.put("message", body);
            msg.put("jsep", obj);
            handle.sendMessage(new PluginHandleSendMessageCallbacks(msg));
        } catch (Exception e) {
            notifyAcceptError(ERROR_ACCEPT_CONNECT_FAILED, e.getMessage());
        }

    }


    /**
     * Sends {"message": {"request": "call", "uri": callee}, "jsep": offer}. A failure reaches
     * callFalied with ERROR_CALL_CONNECT_FAILED (6).
     */
    private void sendCallData(String callee, JSONObject obj) {
        try {
            JSONObject body = new JSONObject();
            JSONObject msg = new JSONObject();
            body.put("request", "call");
            body.put("uri", callee);
            msg.put("message", body);
            msg.put("jsep", obj);
            handle.sendMessage(new PluginHandleSendMessageCallbacks(msg));
        } catch (Exception ex) {
            ex.printStackTrace();
            notifyCallError(ERROR_CALL_CONNECT_FAILED, ex.getMessage());
        }


    }

    /**
     * Public so that outside network monitoring can push connectivity changes to every listener.
     */
    public void notifyNetworkStatus(boolean isok) {
        if (mSdkStatusListers.size() > 0) {
            for (SDkStatusListener item : mSdkStatusListers) {
                if (item != null) {
                    item.networkStatus(isok);
                }
            }
        }

    }

    /**
     * Listeners are told on the socket's thread while screens add and remove themselves on the
     * main one, so this is a copy-on-write list.
     */
    private List<SDkStatusListener> mSdkStatusListers = new CopyOnWriteArrayList<>();

    /**
     * Skips a listener that is already in the list, so each one is notified once per event.
     */
    public void setSdkStatusListener(SDkStatusListener sdkStatusListener) {
        if (!mSdkStatusListers.contains(sdkStatusListener)) {
            mSdkStatusListers.add(sdkStatusListener);
        }
    }

    public void removeSdkStatusListener(SDkStatusListener sdkStatusListener) {
        mSdkStatusListers.remove(sdkStatusListener);
    }


    /**
     * Asks for each missing permission in its own request. Both requests use request code 0, so a
     * result handler cannot tell them apart by code.
     */
    private void verifyStoragePermission(Activity activity) {
        // Check if we have audio recording and storage permissions
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    0
            );
        }
        permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0
            );
        }

    }

    /**
     * Silently ignored before the SIP plugin is attached.
     */
    public void sendDtmf(String digits) {
        if (handle != null) {
            handle.sendDtmf(digits);
        }
    }

    /**
     * Codes passed to the listener failure callbacks: 1–4 for registration, 5–9 for calls, 10 for
     * init, 11–14 for accept and 15–17 for hangup and decline. registerFalied can also carry
     * server codes from registration_failed events.
     */
    public final static int ERROR_REGISTER_NO_INIT = 1;
    public final static int ERROR_REGISTER_CONNECT_FAILED = 2;
    public final static int ERROR_REGISTER_NO_SIPINFO = 3;
    public final static int ERROR_REGITER_ATTCH_FAILED = 4;
    public final static int ERROR_CALL_BUSING = 5;
    public final static int ERROR_CALL_CONNECT_FAILED = 6;
    public final static int ERROR_CALL_OFFER_FAILED = 7;
    public final static int ERROR_CALL_NO_REGISTERED = 8;
    public final static int ERROR_CALL_NO_NUMBER = 9;
    public final static int ERROR_INIT_FAILED = 10;
    public final static int ERROR_ACCEPT_CREATE_ANSWER_ERROR = 11;
    public final static int ERROR_ACCEPT_CONNECT_FAILED = 12;
    public final static int ERROR_ACCEPT_NO_REGISTER = 13;
    public final static int ERROR_ACCEPT_CALLID_NULL = 14;
    public final static int ERROR_HANGUP_CONNECT_FAILED = 15;
    public final static int ERROR_HANGUP_NO_REGISTER = 16;
    public final static int ERROR_HANGUP_CALLID_NULL = 17;

}
