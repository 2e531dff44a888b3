/*
 * Exercises the reset-password and change-password activities against the stub backend, which
 * setUp replaces before each test. Each test creates or signs in an account, types into fields by
 * id and clicks buttons. Outcomes are read from a confirmation dialog, from the intent started
 * toward the login screen, or from the account record. The reset flow must request a code before
 * submitting, and smsCode reads the code the backend issued. The last test holds replies with
 * latches to show that clicks return without waiting for the server.
 */
package com.zennolix.login;

import static com.zennolix.TestSupport.confirm;
import static com.zennolix.TestSupport.smsCode;
import static com.zennolix.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.api.SipProfile;
import com.zennolix.ui.account.AccountEditPwd;
import com.zennolix.ui.account.AccountGetPwd;
import com.zennolix.utils.PreferencesWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

import stubs.backend.Account;
import stubs.backend.Backend;

/** Resetting a forgotten password with an SMS code, and changing the password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * Replaced before each test, so accounts created in one test never reach another.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    /**
     * The id must name an EditText on that screen, or the cast fails.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCode() {
        Account a = backend.createAccount("60", "122233344");
        AccountGetPwd reset = Robolectric.buildActivity(AccountGetPwd.class).setup().get();
        type(reset, R.id.editTextPhone, "122233344");
        type(reset, R.id.editTextNewPwd, "secret1");
        type(reset, R.id.editTextRepeatNewPwd, "secret1");
        // The code exists in the backend only once the token request has gone through, hence the
        // wait before reading it.
        reset.findViewById(R.id.buttonGetToken).performClick();
        TestSupport.waitFor(() -> smsCode(backend, "60122233344") != null);
        type(reset, R.id.editTextToken, smsCode(backend, "60122233344"));
        reset.findViewById(R.id.submit).performClick();
        confirm("Your password was reset. Please log in.");
        // After success the login screen is started with the number split into local part and
        // country code.
        Intent toLogin = started(reset);
        assertEquals("122233344", toLogin.getStringExtra("phonenumber"));
        assertEquals("60", toLogin.getStringExtra("countrycode"));
        // The backend holds the new password, so the reset went through the server.
        assertEquals("secret1", a.password);
    }

    @Test
    public void aResetNeedsARegisteredNumberAndItsCode() {
        backend.createAccount("60", "122233355");
        AccountGetPwd reset = Robolectric.buildActivity(AccountGetPwd.class).setup().get();
        // Only 122233355 is registered, so asking a code for 122233366 fails.
        type(reset, R.id.editTextPhone, "122233366");
        type(reset, R.id.editTextNewPwd, "secret1");
        type(reset, R.id.editTextRepeatNewPwd, "secret1");
        reset.findViewById(R.id.buttonGetToken).performClick();
        confirm("Could not send the verification code. Please try again.");
        type(reset, R.id.editTextPhone, "122233355");
        reset.findViewById(R.id.buttonGetToken).performClick();
        TestSupport.waitFor(() -> smsCode(backend, "60122233355") != null);
        String code = smsCode(backend, "60122233355");
        // Picks a code that cannot match: if the real code is "000000" the guess is "000001",
        // otherwise "000000".
        type(reset, R.id.editTextToken, code.equals("000000") ? "000001" : "000000");
        reset.findViewById(R.id.submit).performClick();
        confirm("The verification code is wrong or has expired.");
    }

    @Test
    public void aPasswordChangeNeedsTheSessionAndTheOldPasswordThenSignsOut() {
        Account a = TestSupport.signIn("60", "133344455");
        // The old password is set directly on the stub account that signIn created.
        a.password = "old1";
        SipProfile sip = new SipProfile();
        sip.username = "60133344455";
        AccountEditPwd change = Robolectric.buildActivity(AccountEditPwd.class).setup().get();
        // A SIP profile for this user is stored so the final check can show a successful change
        // removes it.
        change.getContentResolver().insert(SipProfile.ACCOUNT_URI, sip.getDbContentValues());
        assertEquals("133344455", ((TextView) change.findViewById(R.id.phone)).getText().toString());
        type(change, R.id.editTextNewPwd, "new1");
        type(change, R.id.editTextRepeatNewPwd, "new1");

        // Swapping the stored session makes the server reject the request as expired; the real
        // session is restored before the next attempt.
        String session = a.sessionId;
        a.sessionId = "ended";
        type(change, R.id.editTextOldPwd, "old1");
        change.findViewById(R.id.changePwdButton).performClick();
        confirm("Your session has expired. Please log in again.");
        a.sessionId = session;
        // With a valid session back, a wrong old password is the only fault left.
        type(change, R.id.editTextOldPwd, "old2");
        change.findViewById(R.id.changePwdButton).performClick();
        confirm("The old password is wrong.");

        type(change, R.id.editTextOldPwd, "old1");
        change.findViewById(R.id.changePwdButton).performClick();
        // A successful change finishes the screen, starts login with the number, clears the saved
        // session id and deletes every stored SIP account, hence the count of zero.
        TestSupport.waitFor(change::isFinishing);
        Intent toLogin = started(change);
        assertEquals("133344455", toLogin.getStringExtra("phonenumber"));
        assertEquals("60", toLogin.getStringExtra("countrycode"));
        assertEquals("new1", a.password);
        assertEquals("", new PreferencesWrapper(change).getPreferenceStringValue("sessionid"));
        try (Cursor c = change.getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /** Runs the click and asserts that it returned at once, though the server has not answered yet. */
    private static void clickAtOnce(android.app.Activity screen, int id) {
        // If the click waited for the reply it would not return until the gate opens, and the gate
        // opens only after the click, so a return within a second shows the request runs in the
        // background.
        long t = System.currentTimeMillis();
        screen.findViewById(id).performClick();
        assertTrue(System.currentTimeMillis() - t < 1000);
    }

    @Test
    public void aSlowOrBrokenServerNeitherFreezesNorCrashesThePasswordScreens() {
        // changing the password while the server is slow
        Account a = TestSupport.signIn("60", "133344466");
        a.password = "old1";
        AccountEditPwd change = Robolectric.buildActivity(AccountEditPwd.class).setup().get();
        type(change, R.id.editTextOldPwd, "old1");
        type(change, R.id.editTextNewPwd, "new1");
        type(change, R.id.editTextRepeatNewPwd, "new1");
        CountDownLatch gate = new CountDownLatch(1);
        // With 0 and null the reply itself is left as the backend gives it, as the later password
        // check shows; only its timing is held.
        TestSupport.serverAnswers("editpwd", gate, 0, null);
        clickAtOnce(change, R.id.changePwdButton);
        // Opening the gate after the click lets the reply through, and the screen must then finish
        // on its own.
        gate.countDown();
        TestSupport.waitFor(change::isFinishing);
        assertEquals("new1", a.password);

        // asking for a reset code, then resetting, while the server is slow
        backend.createAccount("60", "122233377");
        AccountGetPwd reset = Robolectric.buildActivity(AccountGetPwd.class).setup().get();
        type(reset, R.id.editTextPhone, "122233377");
        type(reset, R.id.editTextNewPwd, "secret1");
        type(reset, R.id.editTextRepeatNewPwd, "secret1");
        CountDownLatch tokenGate = new CountDownLatch(1);
        // The token request is held the same way, so the code appears in the backend only after
        // the gate opens.
        TestSupport.serverAnswers("get_verifytoken", tokenGate, 0, null);
        clickAtOnce(reset, R.id.buttonGetToken);
        tokenGate.countDown();
        TestSupport.waitFor(() -> smsCode(backend, "60122233377") != null);
        type(reset, R.id.editTextToken, smsCode(backend, "60122233377"));
        // the reset reply comes late, and as an error page: it is shown as a failure
        CountDownLatch resetGate = new CountDownLatch(1);
        // Here the gate both delays the reply and replaces it with an HTML page under status 200;
        // the screen must still report a reset failure.
        TestSupport.serverAnswers("getpwd", resetGate, 200, "<html>error</html>");
        clickAtOnce(reset, R.id.submit);
        resetGate.countDown();
        confirm(reset.getString(R.string.GetPwd_Fail));
    }
}
