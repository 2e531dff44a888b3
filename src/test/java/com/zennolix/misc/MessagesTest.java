/*
 * Exercises SipHome's Recent tab and the SMS conversation screen against the stub backend and the
 * app's own content provider. Before every test, setUp signs in a fresh account with a balance of
 * 5. Helpers insert call-log rows through SipMessageProvider and open conversations from an intent
 * or from the dial pad's text button. Others render the Recent rows and read back the backend's
 * SMS lines and the stored bodies for one receiver. The tests cover grouping of calls by number
 * and the row actions, a long text sent in parts and charged, and refusals, an expired session and
 * a failed request.
 */
package com.zennolix.misc;

import static com.zennolix.TestSupport.message;
import static com.zennolix.TestSupport.press;
import static com.zennolix.TestSupport.shownAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.api.SipMessage;
import com.zennolix.api.SipMessageProvider;
import com.zennolix.login.Login;
import com.zennolix.message.MessageDetailsActivity;
import com.zennolix.ui.SipHome;
import com.zennolix.ui.calllog.CallLogListItemViews;
import com.zennolix.ui.incall.InCallActivity;
import com.zennolix.utils.PreferencesWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.stream.Collectors;

import stubs.backend.Account;
import stubs.backend.Backend;

/** The log of calls and SMS threads (SipHome's news tab), and an SMS conversation sent through the server. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Receiver used by the conversation tests; stored() reads back only messages addressed to it.
     */
    private static final String ANA = "639171234567";
    private Backend backend;
    private Account account;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        account = TestSupport.signIn("60", "123456789");
        // The balance of 5 is the base for the 4.60 checked after the sends.
        account.balance = 5;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Inserts one call row lasting 65 seconds, which the call details show as 01:05.
     */
    private void call(String number, int type, long date) {
        ContentValues cv = new ContentValues();
        cv.put(CallLog.Calls.NUMBER, number);
        cv.put(CallLog.Calls.TYPE, type);
        cv.put(CallLog.Calls.DATE, date);
        cv.put(CallLog.Calls.DURATION, 65);
        app.getContentResolver().insert(SipMessageProvider.CALLLOG_URI, cv);
    }

    /** The conversation that the intent opens, once its messages are read. */
    private static MessageDetailsActivity open(Intent intent) {
        // setup runs the activity through resume; its messages load later, so this waits until the
        // list has an adapter.
        MessageDetailsActivity screen = Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> ((ListView) screen.findViewById(R.id.lv_message)).getAdapter() != null);
        return screen;
    }

    /** The conversation that the dial pad's text action opens for the typed number. */
    private static MessageDetailsActivity open(SipHome home, String number) {
        ((EditText) home.findViewById(R.id.et_digits)).setText(number);
        home.findViewById(R.id.btn_text).performClick();
        // TestSupport.started yields the intent the text button started, which then opens the
        // conversation.
        return open(TestSupport.started(home));
    }

    private static MessageDetailsActivity open(String number) {
        return open(Robolectric.buildActivity(SipHome.class).setup().get(), number);
    }

    /** The rows of the Recent tab, and their texts. */
    private static String recent(SipHome home, View[] rows) {
        GridView bar = (GridView) home.findViewById(R.id.gv_buttom);
        // Position 1 of the bottom bar opens the Recent tab; its list exists only once the tab is
        // shown, hence the wait.
        bar.performItemClick(bar.getChildAt(1), 1, 1);
        TestSupport.waitFor(() -> home.findViewById(android.R.id.list) != null);
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // The caller's array sets how many rows are expected, and each rendered row is stored back
        // into it so tests can reach the views in its tag.
        assertEquals(rows.length, list.getAdapter().getCount());
        String texts = "";
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getAdapter().getView(i, null, list);
            texts += TestSupport.texts(rows[i]) + "|";
        }
        return texts;
    }

    private static int shown(MessageDetailsActivity screen) {
        return ((ListView) screen.findViewById(R.id.lv_message)).getAdapter().getCount();
    }

    private void send(MessageDetailsActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.ed_message)).setText(text);
        screen.findViewById(R.id.iv_send).performClick();
    }

    private List<String> sms() {
        // Keeps only the backend log lines for SMS sends, in the order sent.
        return backend.log.stream().filter(l -> l.startsWith("SMS ")).collect(Collectors.toList());
    }

    private List<String> stored() {
        // Queries the provider for messages whose receiver is ANA and returns their bodies; the
        // cursor is closed once read.
        Cursor c = app.getContentResolver().query(SipMessage.MESSAGE_URI, null, "receiver=?", new String[] { ANA }, null);
        List<String> bodies = new java.util.ArrayList<>();
        while (c.moveToNext()) {
            bodies.add(new SipMessage(c).getBody());
        }
        c.close();
        return bodies;
    }

    @Test
    public void newsTabListsGroupedCallsAndSmsThreadsAndActsOnThem() {
        long now = System.currentTimeMillis();
        // Two calls with one number, a missed call with another and a message sent to Ana give
        // three Recent rows: the thread under the name Ana, the missed call, and the two calls
        // grouped as Incoming (2).
        call("639181111111", CallLog.Calls.OUTGOING_TYPE, now - 40000);
        call("639181111111", CallLog.Calls.INCOMING_TYPE, now - 30000);
        call("639182222222", CallLog.Calls.MISSED_TYPE, now - 20000);
        app.getContentResolver().insert(SipMessage.MESSAGE_URI,
                new SipMessage("60123456789", ANA, "Ana", "hi", "text/plain", now, SipMessage.MESSAGE_TYPE_SENT, ANA).getContentValues());
        SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
        View[] rows = new View[3];
        String texts = recent(home, rows);
        assertTrue(texts, texts.startsWith("Ana\n") && texts.contains("|639182222222\nMissed\n")
                && texts.contains("|639181111111\nIncoming (2)\n"));

        // A row's tag holds its views; the thread row's primary action opens the conversation with
        // the number and name as extras.
        CallLogListItemViews sms = (CallLogListItemViews) rows[0].getTag();
        sms.primaryActionView.performClick();
        Intent thread = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(ANA, thread.getStringExtra("phonenum"));
        assertEquals("Ana", thread.getStringExtra("name"));

        CallLogListItemViews calls = (CallLogListItemViews) rows[2].getTag();
        calls.primaryActionView.performClick();
        // The grouped row's primary action shows one line per call, each with the 65-second
        // duration as 01:05.
        String details = message();
        assertEquals(2, details.split("\n").length);
        assertTrue(details, details.startsWith("Incoming") && details.contains("01:05"));
        // The secondary action calls the number back, starting InCallActivity through the
        // application.
        calls.secondaryActionView.performClick();
        Intent callBack = shadowOf(app).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), callBack.getComponent().getClassName());
        assertEquals("639181111111", callBack.getStringExtra(InCallActivity.EXTRA_NUMBER));
    }

    @Test
    public void aCallAndATextFromTheDialPadShowInRecentAndTheSmsGoInPartsThroughTheServer() throws InterruptedException {
        SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
        ((EditText) home.findViewById(R.id.et_digits)).setText("639183333333");
        // Dialling 639183333333 gives the Outgoing row checked at the end.
        home.findViewById(R.id.btn_call).performClick();
        // the in-call screen puts the call in the log when it closes
        Robolectric.buildActivity(InCallActivity.class, TestSupport.started(home)).setup().destroy();

        // Opening ANA through the dial pad titles the conversation with the number itself.
        MessageDetailsActivity screen = open(home, ANA);
        assertEquals(ANA, ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        send(screen, "Hello :)");
        // After the send, the message shows in the list, a "Message sent." dialog is among those
        // shown and the input is cleared.
        TestSupport.waitFor(() -> shown(screen) == 1);
        assertTrue(ShadowDialog.getShownDialogs().stream().map(TestSupport::message).anyMatch("Message sent."::equals));
        assertEquals("", ((EditText) screen.findViewById(R.id.ed_message)).getText().toString());
        StringBuilder text = new StringBuilder();
        // 150 letters, a to z over and over, too long for one part.
        for (int i = 0; i < 150; i++) {
            text.append((char) ('a' + i % 26));
        }
        send(screen, text.toString());
        // A text this long asks first; the positive button below sends it anyway.
        assertEquals(app.getString(R.string.message_too_long), message());
        // the reload after the send reads the messages on a thread of its own (held here until the
        // send has ended); the list on show changes on the main thread only
        List<Runnable> reload = new java.util.ArrayList<>();
        // AsyncTask work is collected into the list instead of run, so the reload's background
        // step can be run on its own thread; the executor is restored straight after.
        ShadowPausedAsyncTask.overrideExecutor(reload::add);
        press(R.id.dialog_positive);
        TestSupport.waitFor(() -> !reload.isEmpty());
        ShadowPausedAsyncTask.overrideExecutor(null);
        Thread reader = new Thread(reload.get(0));
        reader.start();
        // join makes the read finish before the counts are compared.
        reader.join();
        // ListView throws ("The content of the adapter has changed but ListView did not receive a
        // notification") when its adapter holds other rows than it was told of
        ListView list = (ListView) screen.findViewById(R.id.lv_message);
        // Equal counts right after the reader ends mean the adapter took no rows from that thread
        // directly.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        TestSupport.waitFor(() -> shown(screen) == 2);
        String prefix = "SMS from 60123456789 to " + ANA + ": ";
        // The 150 letters go as parts of 70, 70 and 10 after the first message, four SMS lines in
        // all.
        assertEquals(List.of(prefix + "Hello :)", prefix + text.substring(0, 70), prefix + text.substring(70, 140),
                prefix + text.substring(140)), sms());
        // 5 minus 4.60 is 0.40 charged over the four SMS sent.
        assertEquals(4.60, account.balance, 0.001);

        View[] rows = new View[2];
        // Recent now lists the thread first and the outgoing call; tapping the thread reopens it
        // with both messages.
        String texts = recent(home, rows);
        assertTrue(texts, texts.startsWith(ANA + "\n") && texts.contains("|639183333333\nOutgoing\n"));
        ((CallLogListItemViews) rows[0].getTag()).primaryActionView.performClick();
        assertEquals(2, shown(open(TestSupport.started(home))));
    }

    @Test
    public void refusalsAreShownAndAnExpiredSessionSignsOut() {
        MessageDetailsActivity screen = open(ANA);
        // A text of spaces only is refused before any request.
        send(screen, "  ");
        assertEquals(app.getString(R.string.please_input_message), message());

        // A send to a number starting 60 is refused with the message checked below.
        MessageDetailsActivity other = open("60123000111");
        send(other, "hi");
        TestSupport.waitFor(() -> message(shownAlert()).startsWith("SMS can only be sent to Philippine"));

        // The server's session id no longer matches the app's, so the next send meets an expired
        // session.
        account.sessionId = "gone";
        send(screen, "hi");
        TestSupport.waitFor(() -> message(shownAlert()).startsWith("Your session has expired"));
        press(R.id.dialog_positive);
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // After the expiry, Login starts, the screen finishes and the stored session id is
        // emptied.
        assertEquals("", new PreferencesWrapper(app).getPreferenceStringValue("sessionid"));
        // Neither the backend nor the provider holds the refused message.
        assertTrue(sms().isEmpty());
        assertTrue(stored().isEmpty());

        // a failed request closes the loading box and says so
        TestSupport.serverAnswers("send_sms", null, 500, "");
        send(other, "hi");
        TestSupport.alert(app.getString(R.string.Common_Error_Text));
        // The loading box must be closed once the error shows.
        assertFalse(other.progressDialog.isShowing());
    }
}
