/*
 * Tests the Login screen and the SMS-code screen it opens, against the stub backend. setUp builds
 * SipHome as the launcher and grants the permissions Login asks for, so no prompt interrupts the
 * flow; login() builds the screen and waits for the country list. Login validates the number,
 * inviter field and robot checkbox, then starts LoginCodeActivity with the country code and local
 * number. That screen requests a code and, once the right code is typed or arrives by SMS
 * Retriever broadcast, signs up or in, stores session, number and country, writes one SIP account
 * and starts SipHome. Other tests cover the country list arriving late or as an error page.
 */
package com.zennolix.login;

import static com.zennolix.TestSupport.confirm;
import static com.zennolix.TestSupport.smsCode;
import static com.zennolix.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.api.SipProfile;
import com.zennolix.ui.SipHome;
import com.zennolix.utils.CoderUtil;
import com.zennolix.utils.PreferencesWrapper;
import com.zennolix.utils.RegisterUtils;
import com.zennolix.widgets.PasswordView;

import org.junit.Before;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubs.backend.Account;
import stubs.backend.Backend;

/** Signing in and up with an SMS code, from the Login screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Replaced before each test, so no account carries over.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // the app starts at its launcher, which the sign-in screens close when they open a new one
        Robolectric.buildActivity(SipHome.class).setup();
        // the user allows what the Login screen asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.USE_SIP, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH);
    }

    /**
     * Returns only after the adapter reaches its full count, so callers can select countries
     * without the list being replaced under them.
     */
    static Login login() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Spinner countries = (Spinner) login.findViewById(R.id.loginCountryName);
        // the bundled list first, then the server's
        TestSupport.waitFor(() -> countries.getAdapter().getCount() == 13);
        return login;
    }

    @Test
    public void continueOpensTheCodeScreenWhichSignsUpAndIn() throws Exception {
        Login login = login();
        // With no saved country, 60 is selected.
        assertEquals("60", ((TextView) login.findViewById(R.id.textViewNumberCountryCode)).getText().toString());
        ((EditText) login.findViewById(R.id.editTextAccount)).setText("12 345 6789");
        ((CheckBox) login.findViewById(R.id.check_robot)).setChecked(true);
        login.findViewById(R.id.LoginButton).performClick();
        Intent next = started(login);
        assertEquals(LoginCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("60", next.getStringExtra("contrycode"));
        // Spaces are stripped: "12 345 6789" goes out as phone "123456789", with "60" under the
        // contrycode key.
        assertEquals("123456789", next.getStringExtra("phone"));
        // An empty inviter field sends an empty invitePhone.
        assertEquals("", next.getStringExtra("invitePhone"));

        LoginCodeActivity code = Robolectric.buildActivity(LoginCodeActivity.class, next).setup().get();
        TestSupport.waitFor(() -> smsCode(backend, "60123456789") != null);
        // The code screen requests the code on its own when built; the resend button shows its
        // countdown once the request is answered.
        TestSupport.waitFor(() -> ((Button) code.findViewById(R.id.btn_resend_msg)).getText().toString().startsWith("Resend("));
        ((PasswordView) code.findViewById(R.id.editTextInputToken)).setText(smsCode(backend, "60123456789"));
        // Filling in the full code submits it without a button, and the screen finishes.
        TestSupport.waitFor(code::isFinishing);

        // No account existed before, so the code both created the account and signed it in.
        Account a = backend.account("60", "123456789");
        assertNotNull(a);
        PreferencesWrapper prefs = new PreferencesWrapper(code);
        assertEquals(a.sessionId, prefs.getPreferenceStringValue("sessionid"));
        assertEquals("123456789", prefs.getPreferenceStringValue("phonenumber"));
        assertEquals("60", prefs.getPreferenceStringValue("countrycode"));
        assertEquals(SipHome.class.getName(), started(code).getComponent().getClassName());
        // the push token is uploaded after sign-in
        TestSupport.waitFor(() -> a.extra.get("pushToken") != null);
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), a.extra.get("pushToken"));
        try (Cursor c = code.getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            SipProfile p = new SipProfile(c);
            assertEquals("60123456789", p.username);
            assertTrue(p.active);
            // The profile's data holds the session id encrypted with CoderUtil.AES and
            // URL-encoded; acc_id pairs the username with a SIP URI at 127.0.0.1.
            assertEquals(URLEncoder.encode(CoderUtil.AES(a.sessionId)), p.data);
            assertEquals("60123456789<sip:60123456789@127.0.0.1>", p.acc_id);
        }
    }

    @Test
    public void loginChecksPhoneInviterAndRobot() {
        Login login = login();
        Button go = (Button) login.findViewById(R.id.LoginButton);
        CheckBox robot = (CheckBox) login.findViewById(R.id.check_robot);
        EditText phone = (EditText) login.findViewById(R.id.editTextAccount);
        // Checks run in order: empty number, then a too-short number, then the inviter field,
        // which at "12" gets the same valid-number message.
        go.performClick();
        confirm("Please enter your phone number.");
        phone.setText("123");
        go.performClick();
        confirm("Please enter a valid phone number.");
        phone.setText("123456789");
        ((EditText) login.findViewById(R.id.editTextRewards)).setText("12");
        go.performClick();
        confirm("Please enter a valid phone number.");
        ((EditText) login.findViewById(R.id.editTextRewards)).setText("");
        go.performClick();
        // With everything valid but the robot box unchecked, only a toast appears and nothing is
        // started.
        assertEquals("Sorry, you may a robot!", ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
        robot.setChecked(true);
        go.performClick();
        assertEquals(LoginCodeActivity.class.getName(), started(login).getComponent().getClassName());
        // Passing the check clears the robot box, so a return to this screen asks again.
        assertTrue(!robot.isChecked());
    }

    @Test
    public void codeFromTheLoginScreenCountsDownAndAWrongNumberIsRefused() {
        Login login = login();
        Button getToken = (Button) login.findViewById(R.id.buttonGetToken);
        EditText phone = (EditText) login.findViewById(R.id.editTextAccount);
        phone.setText("12 3456 789");
        getToken.performClick();
        // Unlike the Login button, the code button rejects a number with spaces, quotes it in the
        // message and stays clickable.
        confirm("Invalid phone: 12 3456 789");
        assertTrue(getToken.isClickable());
        phone.setText("123456780");
        getToken.performClick();
        TestSupport.waitFor(() -> getToken.getText().toString().startsWith("Check your SMS"));
        assertNotNull(smsCode(backend, "60123456780"));
        // During the countdown the button is not clickable, so no second request can be sent.
        assertTrue(!getToken.isClickable());
    }

    @Test
    public void theSavedCountryStaysWhenTheServersListArrivesAndOneItLacksGivesWay() {
        // a returning user of Singapore
        TestSupport.signIn("65", "91234567");
        Login saved = login();
        assertEquals("65", TestSupport.text(saved, R.id.textViewNumberCountryCode));
        assertEquals("Singapore", ((TextView) ((Spinner) saved.findViewById(R.id.loginCountryName)).getSelectedView()).getText().toString());
        assertEquals("65", new PreferencesWrapper(saved).getPreferenceStringValue("countrycode"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class);
        intent.putExtra("phonenumber", "1380000000");
        intent.putExtra("countrycode", "86");
        Login login;
        Spinner countries;
        TextView code;
        // Everything inside runs before the country-list reply is delivered, so the intent's 86
        // and the chosen 81 apply to the bundled list only.
        synchronized (backend) {
            // the server's list waits meanwhile
            login = Robolectric.buildActivity(Login.class, intent).setup().get();
            countries = (Spinner) login.findViewById(R.id.loginCountryName);
            code = (TextView) login.findViewById(R.id.textViewNumberCountryCode);
            // The intent's countrycode 86 takes the place of the saved 65.
            assertEquals("86", code.getText().toString());
            // Japan is in the bundled list, not in the server's
            RegisterUtils.setSpinnerItemSelectedByValue(countries, "81");
            TestSupport.waitFor(() -> "81".equals(code.getText().toString()));
        }
        Spinner list = countries;
        // When the server's list is in, 81 is missing from it and the selection moves; whatever
        // entry ends up selected, the label, the stored preference and the outgoing extra must all
        // agree with it.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 13 && !"81".equals(code.getText().toString()));
        String shown = (String) ((Map.Entry<?, ?>) countries.getSelectedItem()).getValue();
        assertEquals(shown, code.getText().toString());
        assertEquals(shown, new PreferencesWrapper(login).getPreferenceStringValue("countrycode"));
        // The phone number from the intent survives the list swap.
        assertEquals("1380000000", ((EditText) login.findViewById(R.id.editTextAccount)).getText().toString());
        ((CheckBox) login.findViewById(R.id.check_robot)).setChecked(true);
        login.findViewById(R.id.LoginButton).performClick();
        assertEquals(shown, started(login).getStringExtra("contrycode"));
    }

    @Test
    public void anErrorPageInPlaceOfTheCountryListLeavesTheBundledOne() {
        CountDownLatch gate = new CountDownLatch(1);
        // The reply is held, then delivered as an HTML page with status 200, which counts as a
        // failed fetch.
        TestSupport.serverAnswers("getcountrycodes", gate, 200, "<html>error</html>");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Spinner countries = (Spinner) login.findViewById(R.id.loginCountryName);
        // Kept to detect the rebuild: the adapter object changes while its count stays equal to
        // the bundled one.
        SpinnerAdapter bundled = countries.getAdapter();
        gate.countDown();
        // the screen hears of the failed fetch and builds its list again, from the bundled one
        TestSupport.waitFor(() -> countries.getAdapter() != bundled);
        assertEquals(bundled.getCount(), countries.getAdapter().getCount());
        // The default 60 stays selected after the rebuild.
        assertEquals("60", TestSupport.text(login, R.id.textViewNumberCountryCode));
    }

    /**
     * Builds the code screen directly with empty inviter extras and returns once the backend has
     * issued the code, so callers can read it at once.
     */
    private LoginCodeActivity codeScreen(String countryCode, String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginCodeActivity.class);
        intent.putExtra("contrycode", countryCode);
        intent.putExtra("phone", phone);
        intent.putExtra("inviteContrycode", "");
        intent.putExtra("invitePhone", "");
        LoginCodeActivity code = Robolectric.buildActivity(LoginCodeActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> smsCode(backend, countryCode + phone) != null);
        return code;
    }
    @Test
    public void aWrongCodeIsRefusedAndARegisteredNumberSignsIn() {
        LoginCodeActivity code = codeScreen("60", "111222333");
        PasswordView entry = (PasswordView) code.findViewById(R.id.editTextInputToken);
        String right = smsCode(backend, "60111222333");
        // Picks a code that cannot match: "000001" if the real one is "000000", otherwise
        // "000000".
        entry.setText(right.equals("000000") ? "000001" : "000000");
        confirm("The verification code is wrong.");
        // A refused code creates no account.
        assertNull(backend.account("60", "111222333"));

        // This number is registered before its code screen opens, so the right code signs in to
        // the existing account and stores that account's session id.
        Account a = backend.createAccount("60", "111222444");
        code = codeScreen("60", "111222444");
        ((PasswordView) code.findViewById(R.id.editTextInputToken)).setText(smsCode(backend, "60111222444"));
        TestSupport.waitFor(code::isFinishing);
        assertEquals(a.sessionId, new PreferencesWrapper(code).getPreferenceStringValue("sessionid"));
    }

    @Test
    public void theSmsRetrieverFillsInTheCode() {
        LoginCodeActivity code = codeScreen("60", "155566677");
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your verification code is " + smsCode(backend, "60155566677"));
        // A successful broadcast whose message contains the code is enough: the screen takes the
        // code from it, fills the entry and signs up with no typing.
        code.sendBroadcast(sms);
        TestSupport.waitFor(code::isFinishing);
        assertEquals(smsCode(backend, "60155566677"), ((PasswordView) code.findViewById(R.id.editTextInputToken)).getPassword());
        assertNotNull(backend.account("60", "155566677").sessionId);
    }

    @Test
    public void personCheckScreenOpensAndCloses() {
        // Built on its own with no extras; its back arrow finishes it.
        PersonCheckActivity check = Robolectric.buildActivity(PersonCheckActivity.class).setup().get();
        assertEquals("Account", ((TextView) check.findViewById(R.id.tv_title)).getText().toString());
        check.findViewById(R.id.iv_back).performClick();
        assertTrue(check.isFinishing());
    }
}
