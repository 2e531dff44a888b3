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
import android.widget.ToggleButton;

import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.api.SipProfile;
import com.zennolix.register.Eula;
import com.zennolix.register.Register;
import com.zennolix.ui.SipHome;
import com.zennolix.ui.account.AccountsEditList;
import com.zennolix.utils.PreferencesWrapper;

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
    public void setUp() {
        backend = TestSupport.backend();
        // the app starts at its launcher, which the sign-in screens close when they open a new one
        home = Robolectric.buildActivity(SipHome.class).setup().get();
    }

    /** The sign-up screen, opened from the account tab's page by its sign-up button. */
    private Register register() {
        GridView bar = (GridView) home.findViewById(R.id.gv_buttom);
        bar.performItemClick(bar.getChildAt(2), 2, 2);
        AccountsEditList page = Robolectric.buildActivity(AccountsEditList.class, started(home)).setup().get();
        page.findViewById(R.id.create_account).performClick();
        return Robolectric.buildActivity(Register.class, started(page)).setup().get();
    }

    private static int sipAccounts(Register reg) {
        try (Cursor c = reg.getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void signUpAfterReadingTheEulaThenLogStraightIn() {
        Register reg = register();
        ((EditText) reg.findViewById(R.id.editTextNumber)).setText("177788899");
        reg.findViewById(R.id.textViewEULA).performClick();
        Intent toEula = started(reg);
        assertEquals(Eula.class.getName(), toEula.getComponent().getClassName());
        Eula eula = Robolectric.buildActivity(Eula.class, toEula).setup().get();
        assertTrue(TestSupport.texts(eula.getWindow().getDecorView()).contains("End-user licence agreement"));
        eula.findViewById(R.id.iv_back).performClick();

        reg = Robolectric.buildActivity(Register.class, started(eula)).setup().get();
        Register screen = reg;
        assertEquals("177788899", ((EditText) reg.findViewById(R.id.editTextNumber)).getText().toString());
        reg.findViewById(R.id.buttonGetToken).performClick();
        TestSupport.waitFor(() -> ((Button) screen.findViewById(R.id.buttonGetToken)).getText().toString().startsWith("Check your SMS"));
        String code = smsCode(backend, "60177788899");
        ((EditText) reg.findViewById(R.id.editTextInputToken)).setText(code);
        ((ToggleButton) reg.findViewById(R.id.toggleButtonAgree)).setChecked(true);
        reg.findViewById(R.id.buttonRegister).performClick();
        TestSupport.waitFor(screen::isFinishing);

        Intent toLogin = started(reg);
        assertEquals(code, toLogin.getStringExtra("smscode"));
        Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
        TestSupport.waitFor(login::isFinishing);
        assertEquals(SipHome.class.getName(), started(login).getComponent().getClassName());
        Account a = backend.account("60", "177788899");
        assertEquals(a.sessionId, new PreferencesWrapper(login).getPreferenceStringValue("sessionid"));
        assertEquals(1, sipAccounts(reg));
    }

    @Test
    public void signUpNeedsTheEulaANewNumberAndOneAccountOnThePhone() {
        backend.createAccount("60", "188899900");
        Register reg = register();
        ((EditText) reg.findViewById(R.id.editTextNumber)).setText("188899900");
        ((EditText) reg.findViewById(R.id.editTextInputToken)).setText("123456");
        reg.findViewById(R.id.buttonRegister).performClick();
        confirm("Please accept the licence agreement.");
        ((ToggleButton) reg.findViewById(R.id.toggleButtonAgree)).setChecked(true);
        reg.findViewById(R.id.buttonRegister).performClick();
        confirm("This phone number is already registered.");

        SipProfile left = new SipProfile();
        left.username = "60188899900";
        reg.getContentResolver().insert(SipProfile.ACCOUNT_URI, left.getDbContentValues());
        reg.findViewById(R.id.buttonGetToken).performClick();
        confirm("Only one account is allowed on this phone. The old account was removed; please try again.");
        assertEquals(0, sipAccounts(reg));
    }
}
