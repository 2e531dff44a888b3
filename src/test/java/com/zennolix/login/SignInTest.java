package com.zennolix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.api.SipProfile;
import com.zennolix.ui.SipHome;
import com.zennolix.utils.CoderUtil;
import com.zennolix.utils.PreferencesWrapper;
import com.zennolix.widgets.PasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import stubs.backend.Account;
import stubs.backend.Backend;

/** Signing in and up with an SMS code, from the Login screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // the user allows what the Login screen asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.USE_SIP, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH);
    }

    /** The code of the last SMS the back end sent to the number. */
    static String smsCode(Backend b, String number) {
        for (int i = b.log.size() - 1; i >= 0; i--) {
            String line = b.log.get(i);
            if (line.startsWith("SMS to +" + number + ":")) {
                return line.substring(line.length() - 6);
            }
        }
        return null;
    }

    /** The message of the dialog on top, once there is one. */
    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.dialog_message)).getText().toString();
    }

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
        assertEquals("60", ((TextView) login.findViewById(R.id.textViewNumberCountryCode)).getText().toString());
        ((EditText) login.findViewById(R.id.editTextAccount)).setText("12 345 6789");
        ((CheckBox) login.findViewById(R.id.check_robot)).setChecked(true);
        login.findViewById(R.id.LoginButton).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("60", next.getStringExtra("contrycode"));
        assertEquals("123456789", next.getStringExtra("phone"));
        assertEquals("", next.getStringExtra("invitePhone"));

        LoginCodeActivity code = Robolectric.buildActivity(LoginCodeActivity.class, next).setup().get();
        TestSupport.waitFor(() -> smsCode(backend, "60123456789") != null);
        TestSupport.waitFor(() -> ((Button) code.findViewById(R.id.btn_resend_msg)).getText().toString().startsWith("Resend("));
        ((PasswordView) code.findViewById(R.id.editTextInputToken)).setText(smsCode(backend, "60123456789"));
        TestSupport.waitFor(code::isFinishing);

        Account a = backend.account("60", "123456789");
        assertNotNull(a);
        PreferencesWrapper prefs = new PreferencesWrapper(code);
        assertEquals(a.sessionId, prefs.getPreferenceStringValue("sessionid"));
        assertEquals("123456789", prefs.getPreferenceStringValue("phonenumber"));
        assertEquals("60", prefs.getPreferenceStringValue("countrycode"));
        assertEquals(SipHome.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
        try (Cursor c = code.getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            SipProfile p = new SipProfile(c);
            assertEquals("60123456789", p.username);
            assertTrue(p.active);
            assertEquals(URLEncoder.encode(CoderUtil.AES(a.sessionId)), p.data);
            assertEquals("60123456789<sip:60123456789@127.0.0.1>", p.acc_id);
        }
    }
}
