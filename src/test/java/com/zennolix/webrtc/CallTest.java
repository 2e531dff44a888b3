/*
 * Runs calls end to end through the WebRTC SDK and the local JanusGateway, with an OtherPhone
 * client registered as a second account on the far side. Each test resets the backend and the
 * gateway and points the SDK singleton's status listener at a recorder, so registrations and
 * failure codes can be asserted. Every far-end client made is detached after the test. Most tests
 * sign in, open the home screen and wait for the SDK to register. They then place or receive a
 * call and read both the in-call screen and the far end's SIP events.
 */
package com.zennolix.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvarel.webrtc.sdk.WebrtcSdk;
import com.selvarel.webrtc.sdk.entity.SipConfigInfo;
import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.ui.SipHome;
import com.zennolix.ui.incall.InCallActivity;

import org.java_websocket.WebSocket;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.backend.Account;
import stubs.backend.Backend;
import stubs.janus.JanusGateway;

/** Calls through the SDK and the gateway stand-in; the far end is a second client signed in as another account. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * Reset in setUp; used to create far-end accounts and to replace sessions.
     */
    private Backend backend;
    /**
     * Every far end created by phone, detached again in tearDown.
     */
    private final List<OtherPhone> phones = new ArrayList<>();
    /** What the SDK told a listener of the test: "event code" lines. */
    private final List<String> told = new Vector<>();
    /**
     * Counts successful registrations; one test waits for it to reach 2 after a second sign-in.
     */
    private final AtomicInteger registrations = new AtomicInteger();
    /**
     * Records only what the tests assert on: registrations are counted, and the two failure
     * callbacks are logged with their codes.
     */
    private final WebrtcSdk.SDkStatusListener recorder = new WebrtcSdk.SDkStatusListener() {
        @Override
        public void registerSuccess() {
            registrations.incrementAndGet();
        }

        @Override
        public void registerFalied(int code, String msg) {
            told.add("registerFalied " + code);
        }

        @Override
        public void callFalied(int code, String msg) {
            told.add("callFalied " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        TestSupport.freshGateway();
        // The SDK is a singleton, so the listener is installed afresh for every test.
        WebrtcSdk.getInstance().setSdkStatusListener(recorder);
    }

    @After
    public void tearDown() {
        for (OtherPhone phone : phones) {
            phone.close();
        }
    }

    /**
     * Creates the account and a session for it in the backend before the client registers with
     * that session.
     */
    private OtherPhone phone(String countryCode, String phone) throws Exception {
        Account a = backend.createAccount(countryCode, phone);
        backend.newSession(a);
        OtherPhone p = new OtherPhone(a);
        phones.add(p);
        return p;
    }

    /**
     * Always signs in as 60 / 123456789, which far ends dial as 60123456789.
     */
    private SipHome home() {
        TestSupport.signIn("60", "123456789");
        SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
        TestSupport.waitFor(() -> WebrtcSdk.getInstance().registerSuccess);
        return home;
    }

    /**
     * Polls the application's record of started activities and stores the match in the array so
     * the lambda can hand it out. Fails if the started screen is not the call screen.
     */
    private static InCallActivity nextInCall() {
        Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent intent = started[0];
        assertEquals(InCallActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InCallActivity.class, intent).setup().get();
    }

    /**
     * Resolves the status string once, then waits until the status view shows it.
     */
    private static void waitForStatus(InCallActivity call, int status) {
        String want = call.getString(status);
        TextView tv = (TextView) call.findViewById(R.id.tv_call_status);
        TestSupport.waitFor(() -> want.equals(tv.getText().toString()));
    }

    @Test
    public void hotLineCallIsAnsweredCarriesDtmfMuteAndSpeakerAndHangsUp() throws Exception {
        OtherPhone hotLine = phone("60", "300000000");
        SipHome home = home();
        home.mDialpadFragment.placeCallOnline();
        InCallActivity call = nextInCall();
        JSONObject incoming = hotLine.expect("incomingcall");
        // The caller name is the signed-in country code and number joined together.
        assertEquals("60123456789", incoming.getJSONObject("result").getString("displayname"));
        assertEquals("offer", incoming.getJSONObject("jsep").getString("type"));
        waitForStatus(call, R.string.call_ringing);
        hotLine.accept(incoming);
        waitForStatus(call, R.string.call_accepted);

        // The keypad digit reaches the far end as an info event whose content starts with
        // Signal=5.
        clickKey(call, "5");
        assertTrue(hotLine.expect("info").getJSONObject("result").getString("content").startsWith("Signal=5"));

        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        call.findViewById(R.id.tb_mute).performClick();
        assertTrue(audio.isMicrophoneMute());

        call.findViewById(R.id.btn_speaker).performClick();
        // The speaker button opens a popup of audio routes; the same popup object is reused for
        // the later choices.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.lay_speaker).performClick();
        Button speaker = (Button) call.findViewById(R.id.btn_speaker);
        TestSupport.waitFor(() -> call.getString(R.string.speaker_mode_speaker).equals(speaker.getText().toString()));
        assertTrue(audio.isSpeakerphoneOn());
        // Reports a connected headset before the Bluetooth route is chosen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        call.findViewById(R.id.btn_speaker).performClick();
        pop.getContentView().findViewById(R.id.lay_blue).performClick();
        TestSupport.waitFor(() -> call.getString(R.string.speaker_mode_bluetooth).equals(speaker.getText().toString()));
        // Choosing Bluetooth turns SCO on and the speakerphone off.
        assertTrue(audio.isBluetoothScoOn() && !audio.isSpeakerphoneOn());
        call.findViewById(R.id.btn_speaker).performClick();
        pop.getContentView().findViewById(R.id.lay_receiver).performClick();
        TestSupport.waitFor(() -> call.getString(R.string.speaker_mode_receiver).equals(speaker.getText().toString()));
        // The receiver route keeps communication mode, with both SCO and speakerphone off.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(!audio.isBluetoothScoOn() && !audio.isSpeakerphoneOn());

        call.findViewById(R.id.btn_hangup).performClick();
        // Hanging up locally sends the far end a hangup with code 200.
        assertEquals("200", hotLine.expect("hangup").getJSONObject("result").getString("code"));
        TestSupport.waitFor(call::isFinishing);
        // hung up while muted: the next call starts unmuted
        home.mDialpadFragment.placeCallOnline();
        nextInCall();
        assertTrue(!audio.isMicrophoneMute());
    }

    /**
     * Clicks the first keypad view whose text matches the digit. Throws IndexOutOfBoundsException
     * if none does.
     */
    private static void clickKey(InCallActivity call, String digit) {
        ArrayList<View> keys = new ArrayList<>();
        call.findViewById(R.id.lay_keypad).findViewsWithText(keys, digit, View.FIND_VIEWS_WITH_TEXT);
        keys.get(0).performClick();
    }

    @Test
    public void incomingCallIsAcceptedAndEndsWhenTheCallerHangsUp() throws Exception {
        OtherPhone caller = phone("60", "222222222");
        home();
        caller.call("60123456789");
        InCallActivity call = nextInCall();
        // The call screen shows the caller's number before the call is answered.
        assertTrue(TestSupport.texts(call.getWindow().getDecorView()).contains("60222222222"));
        waitForStatus(call, R.string.call_incoming);
        call.findViewById(R.id.btn_accept).performClick();
        // Accepting returns an SDP answer to the caller.
        assertEquals("answer", caller.expect("accepted").getJSONObject("jsep").getString("type"));
        waitForStatus(call, R.string.call_accepted);
        caller.hangup();
        TestSupport.waitFor(call::isFinishing);
    }

    @Test
    public void incomingCallIsDeclined() throws Exception {
        OtherPhone caller = phone("60", "222222222");
        home();
        caller.call("60123456789");
        InCallActivity call = nextInCall();
        call.findViewById(R.id.btn_decline).performClick();
        JSONObject hangup = caller.expect("hangup");
        // Declining sends the caller a hangup with code 480 and closes the call screen at once.
        assertEquals("480", hangup.getJSONObject("result").getString("code"));
        assertTrue(call.isFinishing());
    }

    @Test
    public void anotherAccountSigningInFromAnyScreenIsRegisteredWithItsRole() throws Exception {
        OtherPhone caller = phone("60", "222222222");
        TestSupport.signIn("60", "123456789");
        ActivityController<SipHome> home = Robolectric.buildActivity(SipHome.class).setup();
        // Waits for the first registration and the role reply for the first account.
        TestSupport.waitFor(() -> registrations.get() == 1 && home.get().mRoleResponse != null);
        // Signs in as a second account whose role is "1".
        Account b = TestSupport.signIn("60", "155555555");
        b.role = "1";
        // the sign-in screens open SipHome, and the running one (single task) gets their intent
        home.newIntent(new Intent(RuntimeEnvironment.getApplication(), SipHome.class));
        // The new intent makes the running home screen register again, now as the second account,
        // and load that account's role.
        TestSupport.waitFor(() -> registrations.get() == 2 && home.get().mRoleResponse.isdianyuan());
        caller.call("60155555555");
        // A call to the second account's number rings there and opens the call screen, named with
        // the caller's number.
        caller.expect("ringing");
        assertEquals("60222222222", nextInCall().getIntent().getStringExtra(InCallActivity.EXTRA_NAME));
    }

    @Test
    public void aStaleSessionIsRefusedByTheGateway() {
        Account a = TestSupport.signIn("60", "123456789");
        // A new backend session makes the app's signed-in session stale, so the gateway rejects
        // registration with 403.
        backend.newSession(a);
        Robolectric.buildActivity(SipHome.class).setup();
        TestSupport.waitFor(() -> told.contains("registerFalied 403"));
        assertTrue(!WebrtcSdk.getInstance().registerSuccess);
    }

    @Test
    public void aNumberDialledBeforeRegistrationIsRedialledOnceRegistered() throws Exception {
        OtherPhone hotLine = phone("60", "300000000");
        TestSupport.signIn("60", "123456789");
        // The gateway's monitor is held only inside this block; once it is released, registration
        // can proceed.
        synchronized (JanusGateway.get()) {
            // The gateway answers nothing meanwhile: the number is dialled before the SDK is connected.
            SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
            ((EditText) home.findViewById(R.id.et_digits)).setText("60300000000");
            home.findViewById(R.id.btn_call).performClick();
            nextInCall();
        }
        TestSupport.waitFor(() -> WebrtcSdk.getInstance().registerSuccess);
        // After registering, the pending number is redialled. A second of main-looper time lets
        // any delayed redial run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        hotLine.expect("incomingcall");
        // The redial raised no register or call failure.
        assertTrue(told.toString(), told.isEmpty());
    }

    @Test
    public void sdkRegistersAtTheGatewayItIsGivenThroughTheConfiguredProxy() throws Exception {
        List<String> requests = new Vector<>();
        CountDownLatch up = new CountDownLatch(1);
        // A second gateway on port 0 that accepts any user and secret. It signals through the
        // latch once started and keeps the raw text of every message it receives.
        JanusGateway other = new JanusGateway(0, (user, secret) -> true) {
            @Override
            public void onStart() {
                super.onStart();
                up.countDown();
            }

            @Override
            public void onMessage(WebSocket conn, String text) {
                requests.add(text);
                super.onMessage(conn, text);
            }
        };
        other.start();
        try {
            assertTrue(up.await(10, TimeUnit.SECONDS));
            WebrtcSdk sdk = WebrtcSdk.getInstance();
            // Points the SDK at the port this gateway actually got.
            sdk.initSdk(RuntimeEnvironment.getApplication(), "ws://127.0.0.1:" + other.getPort());
            TestSupport.waitFor(() -> sdk.connectSuccess);
            SipConfigInfo config = new SipConfigInfo();
            config.setAuthuser("60123456789");
            config.setProxy("127.0.0.1");
            config.setSecret("secret");
            sdk.sipRegister(config);
            TestSupport.waitFor(() -> sdk.registerSuccess);
            JSONObject register = null;
            // Keeps the last register body found. If none arrived, register stays null and the
            // assertions fail.
            for (String request : requests) {
                JSONObject body = new JSONObject(request).optJSONObject("body");
                if (body != null && "register".equals(body.optString("request"))) {
                    register = body;
                }
            }
            assertEquals("sip:127.0.0.1", register.getString("proxy"));
            assertEquals("sip:60123456789@127.0.0.1", register.getString("username"));
        } finally {
            // stop() holds the server while joining its thread, which needs it to close the SDK's connection
            other.stop(1000);
        }
    }

    @Test
    public void sdkRefusesToRegisterOrCallWithoutWhatItNeeds() {
        WebrtcSdk sdk = WebrtcSdk.getInstance();
        // Before initSdk, registration is refused with code 1.
        sdk.sipRegister(new SipConfigInfo());
        assertEquals("[registerFalied 1]", told.toString());
        Context app = RuntimeEnvironment.getApplication();
        sdk.initSdk(app, app.getString(R.string.janus_server_url));
        TestSupport.waitFor(() -> sdk.connectSuccess);
        told.clear();
        // Once connected, an empty config is refused with code 3 and an empty number with call
        // failure 9. The exact list shows nothing else was reported.
        sdk.sipRegister(new SipConfigInfo());
        sdk.call("");
        assertEquals("[registerFalied 3, callFalied 9]", told.toString());
    }
}
