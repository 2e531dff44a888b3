/*
 * Covers sign-up started from the account tab. setUp gives a fresh backend and gateway and builds
 * SipHome as the launcher; register walks from its bottom bar to the account page and on to
 * Register, building each activity from the intent the one before it started. The main path visits
 * the EULA screen and back, requests a code for a chosen country, registers, and hands the code to
 * Login, which signs in without more input; it then checks preferences, the single SIP account and
 * the SDK registration. The other test checks the licence, duplicate-number and
 * one-account-per-phone refusals.
 */
package com.zennolix.login;

import static com.zennolix.TestSupport.confirm;
import static com.zennolix.TestSupport.smsCode;
import static com.zennolix.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.selvarel.webrtc.sdk.WebrtcSdk;
import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.api.SipProfile;
import com.zennolix.register.Eula;
import com.zennolix.register.Register;
import com.zennolix.ui.SipHome;
import com.zennolix.ui.account.AccountsEditList;
import com.zennolix.utils.PreferencesWrapper;
import com.zennolix.utils.RegisterUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Account;
import stubs.backend.Backend;

/** The sign-up screen from the account page: a code, the licence, then straight in through Login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private Backend backend;
    private SipHome home;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        TestSupport.freshGateway();
        // the app starts at its launcher, which the sign-in screens close when they open a new one
        home = Robolectric.buildActivity(SipHome.class).setup().get();
    }

    /** The sign-up screen, opened from the account tab's page by its sign-up button. */
    private Register register() {
        GridView bar = (GridView) home.findViewById(R.id.gv_buttom);
        // Position 2 is the account tab; the child view, position and id are given the same index.
        bar.performItemClick(bar.getChildAt(2), 2, 2);
        AccountsEditList page = Robolectric.buildActivity(AccountsEditList.class, started(home)).setup().get();
        page.findViewById(R.id.create_account).performClick();
        // Each screen is built from the intent its predecessor started, so extras travel as they
        // would between real activities.
        return Robolectric.buildActivity(Register.class, started(page)).setup().get();
    }

    /**
     * Counts rows in the SIP account table; try-with-resources closes the cursor.
     */
    private static int sipAccounts(Register reg) {
        try (Cursor c = reg.getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void signUpAfterReadingTheEulaThenLogStraightIn() {
        Register reg = register();
        ((EditText) reg.findViewById(R.id.editTextNumber)).setText("8123456789");
        reg.findViewById(R.id.textViewEULA).performClick();
        Intent toEula = started(reg);
        assertEquals(Eula.class.getName(), toEula.getComponent().getClassName());
        Eula eula = Robolectric.buildActivity(Eula.class, toEula).setup().get();
        assertTrue(TestSupport.texts(eula.getWindow().getDecorView()).contains("End-user licence agreement"));
        eula.findViewById(R.id.iv_back).performClick();

        // Back from the EULA starts Register again, and the rebuilt screen must still hold the
        // typed number.
        reg = Robolectric.buildActivity(Register.class, started(eula)).setup().get();
        Register screen = reg;
        assertEquals("8123456789", ((EditText) reg.findViewById(R.id.editTextNumber)).getText().toString());
        Spinner countries = (Spinner) reg.findViewById(R.id.textViewCountryName);
        RegisterUtils.setSpinnerItemSelectedByValue(countries, "62");
        // Selecting the country by value updates the code label asynchronously, hence the wait
        // before the code request.
        TestSupport.waitFor(() -> "62".equals(TestSupport.text(screen, R.id.textViewNumberCountryCode)));
        reg.findViewById(R.id.buttonGetToken).performClick();
        // The countdown text shows the code request was accepted, so the backend now holds a code
        // for "62" plus "8123456789", that is 628123456789.
        TestSupport.waitFor(() -> ((Button) screen.findViewById(R.id.buttonGetToken)).getText().toString().startsWith("Check your SMS"));
        String code = smsCode(backend, "628123456789");
        ((EditText) reg.findViewById(R.id.editTextInputToken)).setText(code);
        ((ToggleButton) reg.findViewById(R.id.toggleButtonAgree)).setChecked(true);
        reg.findViewById(R.id.buttonRegister).performClick();
        // Register finishes on success and starts Login with the SMS code as an extra; Login uses
        // it to sign in and move to SipHome without further input.
        TestSupport.waitFor(screen::isFinishing);

        Intent toLogin = started(reg);
        assertEquals(code, toLogin.getStringExtra("smscode"));
        Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
        TestSupport.waitFor(login::isFinishing);
        assertEquals(SipHome.class.getName(), started(login).getComponent().getClassName());
        Spinner loginCountries = (Spinner) login.findViewById(R.id.loginCountryName);
        TestSupport.waitFor(() -> loginCountries.getAdapter().getCount() == 13);
        Account a = backend.account("62", "8123456789");
        PreferencesWrapper prefs = new PreferencesWrapper(login);
        assertEquals(a.sessionId, prefs.getPreferenceStringValue("sessionid"));
        assertEquals("62", prefs.getPreferenceStringValue("countrycode"));
        // Exactly one SIP account is stored for the new user.
        assertEquals(1, sipAccounts(reg));

        WebrtcSdk sdk = WebrtcSdk.getInstance();
        // Reset first so the wait below proves that the new SipHome registered with the SDK, with
        // the full number as auth user.
        sdk.registerSuccess = false;
        SipHome signedIn = Robolectric.buildActivity(SipHome.class, started(login)).setup().get();
        TestSupport.waitFor(() -> sdk.registerSuccess);
        assertEquals("628123456789", sdk.mSipConfigInfo.getAuthuser());
        GridView bar = (GridView) signedIn.findViewById(R.id.gv_buttom);
        bar.performItemClick(bar.getChildAt(2), 2, 2);
        AccountsEditList page = Robolectric.buildActivity(AccountsEditList.class, started(signedIn)).setup().get();
        // The signed-in account page shows the full number.
        assertEquals("628123456789", TestSupport.text(page, R.id.userphone));
    }

    @Test
    public void signUpNeedsTheEulaANewNumberAndOneAccountOnThePhone() {
        backend.createAccount("60", "188899900");
        Register reg = register();
        ((EditText) reg.findViewById(R.id.editTextNumber)).setText("188899900");
        ((EditText) reg.findViewById(R.id.editTextInputToken)).setText("123456");
        // No code was requested, yet the licence refusal comes first, before any number or code
        // check.
        reg.findViewById(R.id.buttonRegister).performClick();
        confirm("Please accept the licence agreement.");
        ((ToggleButton) reg.findViewById(R.id.toggleButtonAgree)).setChecked(true);
        // With the licence accepted, the already registered 60188899900 is refused.
        reg.findViewById(R.id.buttonRegister).performClick();
        confirm("This phone number is already registered.");

        SipProfile left = new SipProfile();
        left.username = "60188899900";
        // A leftover SIP account on the device makes the next code request refuse and delete it,
        // leaving the table empty.
        reg.getContentResolver().insert(SipProfile.ACCOUNT_URI, left.getDbContentValues());
        reg.findViewById(R.id.buttonGetToken).performClick();
        confirm("Only one account is allowed on this phone. The old account was removed; please try again.");
        assertEquals(0, sipAccounts(reg));
    }
}
