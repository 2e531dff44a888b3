/*
 * Runs one call through the WebrtcSdk singleton. onCreate registers mCallListener and either dials
 * the number extra or waits for the user to accept or decline the callid extra. SDK callbacks
 * update the status text through runOnUiThread, remember the call id the SDK reports, and finish
 * the screen on hangup. The keypad sends DTMF, the mute toggle and hangup button act on the same
 * SDK, and the speaker button opens SpeakerModePop. onDestroy unregisters the listener and writes
 * the call to the app's call log from the start and answer times.
 */
package com.zennolix.ui.incall;

import android.content.ContentValues;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.selvarel.webrtc.sdk.WebrtcSdk;
import com.zennolix.R;
import com.zennolix.api.SipMessageProvider;
import com.zennolix.ui.pop.SpeakerModePop;

/**
 * The in-call screen. With the extra "number" it places that call; with "callid" (and the
 * caller's "name") it shows an incoming call to accept or decline. The SDK's events arrive on
 * its own threads and are put on the UI thread here.
 */
public class InCallActivity extends SherlockFragmentActivity {
    public static final String EXTRA_NUMBER = "number";
    public static final String EXTRA_CALLID = "callid";
    public static final String EXTRA_NAME = "name";

    private TextView tvStatus, tvDtmf;
    private Button btnSpeaker;
    private View layIncoming;
    private SpeakerModePop speakerModePop;
    private String callid;
    /** When the call started and when it was answered (0 while it isn't), for the call log. */
    private final long startedAt = System.currentTimeMillis();
    /**
     * Written on the SDK's thread in accepted and read on the UI thread in onDestroy, hence
     * volatile; a nonzero value means the call was answered, which decides the logged type and
     * duration.
     */
    private volatile long answeredAt;

    private final WebrtcSdk.SDkStatusListener mCallListener = new WebrtcSdk.SDkStatusListener() {
        @Override
        public void calling(String id) {
            showStatus(id, getString(R.string.call_calling));
        }

        @Override
        public void ringing(String id) {
            showStatus(id, getString(R.string.call_ringing));
        }

        @Override
        public void progress(String id) {
            showStatus(id, getString(R.string.call_ringing));
        }

        @Override
        public void accepted(String id) {
            answeredAt = System.currentTimeMillis();
            showStatus(id, getString(R.string.call_accepted));
        }

        @Override
        public void hangup(String id) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvStatus.setText(R.string.call_ended);
                    finish();
                }
            });
        }

        @Override
        public void callFalied(int errCode, String errMsg) {
            // Failures pass a null id, so showStatus keeps the known call id and only shows the
            // SDK's message.
            showStatus(null, errMsg);
        }

        @Override
        public void acceptFalied(int errCode, String errMsg) {
            showStatus(null, errMsg);
        }

        @Override
        public void hangupFalied(int errCode, String errMsg) {
            // A failed hangup is handled like a hangup: the screen shows the ended state and
            // finishes, so the user still leaves the screen.
            hangup(null);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_incall);
        tvStatus = (TextView) findViewById(R.id.tv_call_status);
        tvDtmf = (TextView) findViewById(R.id.tv_dtmf);
        btnSpeaker = (Button) findViewById(R.id.btn_speaker);
        layIncoming = findViewById(R.id.lay_incoming);
        final WebrtcSdk sdk = WebrtcSdk.getInstance();
        // Registered before sdk.call below, so the first calling and ringing events of this call
        // reach this screen.
        sdk.setSdkStatusListener(mCallListener);

        ViewGroup keypad = (ViewGroup) findViewById(R.id.lay_keypad);
        for (int row = 0; row < keypad.getChildCount(); row++) {
            ViewGroup keys = (ViewGroup) keypad.getChildAt(row);
            for (int i = 0; i < keys.getChildCount(); i++) {
                keys.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String digit = ((Button) v).getText().toString();
                        // Each key sends its label as one DTMF digit and echoes it in tvDtmf.
                        sdk.sendDtmf(digit);
                        tvDtmf.append(digit);
                    }
                });
            }
        }
        ((ToggleButton) findViewById(R.id.tb_mute)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sdk.setMuteOn(isChecked);
            }
        });
        btnSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on first use and reused on later taps; onDestroy dismisses
                // it.
                if (speakerModePop == null) {
                    speakerModePop = new SpeakerModePop(InCallActivity.this);
                }
                speakerModePop.showAtLocation(findViewById(R.id.lay_incall_root), Gravity.BOTTOM, 0, 0);
            }
        });
        findViewById(R.id.btn_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an outgoing call callid stays null until a callback reports the SDK's id
                // through showStatus.
                sdk.hangup(callid);
            }
        });
        findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layIncoming.setVisibility(View.GONE);
                sdk.accept(callid);
            }
        });
        findViewById(R.id.btn_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sdk.decline(callid);
                // Declining finishes at once; with no answer time, onDestroy logs the call as
                // missed.
                finish();
            }
        });
        // A call starts unmuted, on the earpiece, in communication mode.
        sdk.setMuteOn(false);
        sdk.setSpeakerphoneOn(false);
        updateSpeakMode();

        // The callid extra selects the mode: if present, the call is incoming, shown with the
        // caller's name and the accept/decline panel; if absent, an outgoing call to the number
        // extra is placed right away.
        callid = getIntent().getStringExtra(EXTRA_CALLID);
        if (callid != null) {
            ((TextView) findViewById(R.id.tv_call_name)).setText(getIntent().getStringExtra(EXTRA_NAME));
            tvStatus.setText(R.string.call_incoming);
            layIncoming.setVisibility(View.VISIBLE);
        } else {
            String number = getIntent().getStringExtra(EXTRA_NUMBER);
            ((TextView) findViewById(R.id.tv_call_name)).setText(number);
            tvStatus.setText(R.string.call_calling);
            sdk.call(number);
        }
    }

    @Override
    protected void onDestroy() {
        // Removed first, so the SDK stops calling this screen's listener once the screen is gone.
        WebrtcSdk.getInstance().removeSdkStatusListener(mCallListener);
        // Logging in onDestroy covers hangup, decline, failure and leaving by back alike.
        logCall();
        if (speakerModePop != null) {
            speakerModePop.dismiss();
        }
        super.onDestroy();
    }

    /** Puts the call in the app's call log, which SipHome's news tab lists. */
    private void logCall() {
        // Incoming is judged from the intent's callid extra, not the callid field, which
        // showStatus also sets on outgoing calls.
        boolean incoming = getIntent().getStringExtra(EXTRA_CALLID) != null;
        ContentValues cv = new ContentValues();
        // An incoming call is stored under the name extra, an outgoing one under the dialled
        // number.
        cv.put(CallLog.Calls.NUMBER, getIntent().getStringExtra(incoming ? EXTRA_NAME : EXTRA_NUMBER));
        // An outgoing call is always OUTGOING_TYPE, answered or not; an incoming call is
        // INCOMING_TYPE when answered and MISSED_TYPE otherwise, a declined call included.
        cv.put(CallLog.Calls.TYPE, !incoming ? CallLog.Calls.OUTGOING_TYPE
                : answeredAt > 0 ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.MISSED_TYPE);
        cv.put(CallLog.Calls.DATE, startedAt);
        // Duration is whole seconds from answer to now, truncated: a call answered 65,900 ms ago
        // gives 65, and an unanswered one gives 0. DATE is the screen's creation time, not the
        // answer time.
        cv.put(CallLog.Calls.DURATION, answeredAt > 0 ? (System.currentTimeMillis() - answeredAt) / 1000 : 0);
        getContentResolver().insert(SipMessageProvider.CALLLOG_URI, cv);
    }

    /** Shows the current audio route on the speaker button; may be called from any thread. */
    public void updateSpeakMode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebrtcSdk sdk = WebrtcSdk.getInstance();
                // Bluetooth wins over the speakerphone flag; with neither, the button shows the
                // earpiece (receiver) mode.
                btnSpeaker.setText(sdk.isBluetoothon ? R.string.speaker_mode_bluetooth
                        : sdk.getSpeakerphoneOn() ? R.string.speaker_mode_speaker : R.string.speaker_mode_receiver);
            }
        });
    }

    /** Keeps the id of the call the SDK reports, and shows its state. */
    private void showStatus(final String id, final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id != null) {
                    callid = id;
                }
                tvStatus.setText(status);
            }
        });
    }
}
