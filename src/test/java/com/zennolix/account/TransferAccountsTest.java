/*
 * Robolectric tests cover TransferAccountsActivity, where a staff account moves credit to another
 * account. The @Before setup creates a customer and signs in staff with role "1", balance 100 and
 * transfer limit 50. open() returns once the limit read from the server shows as "50.00", and
 * send() fills the amount, the number and the repeated number, then confirms. The tests check the
 * local checks, the confirmation, the server's refusals and the balances that result.
 */
package com.zennolix.account;

import static com.zennolix.TestSupport.message;
import static com.zennolix.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.ui.account.TransferAccountsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Account;
import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TransferAccountsTest {

    private Account staff;
    private Account customer;

    @Before
    public void accounts() {
        Backend b = TestSupport.backend();
        customer = b.createAccount("60", "222333");
        staff = TestSupport.signIn("60", "111222");
        staff.role = "1";
        staff.balance = 100;
        staff.transferLimit = 50;
    }

    private Activity open() {
        Activity a = Robolectric.buildActivity(TransferAccountsActivity.class).setup().get();
        // the screen asks the server for the staff member's balance and limit
        TextView limit = (TextView) a.findViewById(R.id.tv_transfer_balance);
        // Waiting until the limit is shown means the values the amount checks compare against have
        // been loaded.
        TestSupport.waitFor(() -> limit.getText().toString().contains("50.00"));
        return a;
    }

    private static void send(Activity a, String amount, String number, String again) {
        ((EditText) a.findViewById(R.id.et_amount)).setText(amount);
        ((EditText) a.findViewById(R.id.et_phone)).setText(number);
        ((EditText) a.findViewById(R.id.et_phone_anain)).setText(again);
        a.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void staffMovesCreditToAnotherAccount() {
        Activity a = open();
        assertTrue(((TextView) a.findViewById(R.id.tv_balance)).getText().toString().contains("100.00"));
        // 30.5 stays within both the limit of 50 and the balance of 100.
        send(a, "30.5", "60222333", "60222333");
        assertTrue(message(), message().contains("60222333"));
        press(R.id.dialog_positive);
        assertEquals(a.getString(R.string.transer_success), message());
        // The staff balance becomes 100 − 30.5 = 69.5 and the customer's becomes 0 + 30.5.
        assertEquals(69.5, staff.balance, 0.001);
        assertEquals(30.5, customer.balance, 0.001);
        press(R.id.dialog_positive);
        assertTrue(a.isFinishing());
    }

    @Test
    public void checksComeBeforeTheServerAndItsRefusalsAreShown() {
        Activity a = open();
        // 60 is within the balance of 100 but above the limit of 50, so the screen shows
        // over_transfer itself without a confirmation step.
        send(a, "60", "60222333", "60222333");
        assertEquals(a.getString(R.string.over_transfer), message());
        press(R.id.dialog_positive);
        // The two numbers differ only in their last digit.
        send(a, "10", "60222333", "60222334");
        assertEquals(a.getString(R.string.twice_diffent), message());
        press(R.id.dialog_positive);
        // 60111222 is the signed-in staff member's own number.
        send(a, "10", "60111222", "60111222");
        assertEquals(a.getString(R.string.myself_hint), message());
        press(R.id.dialog_positive);

        // a number without an account is refused by the server, and nothing moves
        send(a, "10", "60999999", "60999999");
        // The local checks pass, so confirming sends the request and the server's refusal is what
        // gets shown.
        press(R.id.dialog_positive);
        assertTrue(message(), message().contains("has no account"));
        // The staff balance is unchanged at 100.
        assertEquals(100, staff.balance, 0.001);
    }

    @Test
    public void aCustomerCannotTransfer() {
        staff.role = "0";
        // The activity is built without open(), so there is no wait on the limit text.
        Activity a = Robolectric.buildActivity(TransferAccountsActivity.class).setup().get();
        send(a, "10", "60222333", "60222333");
        press(R.id.dialog_positive);
        // Only the server refuses a customer; its text appears after confirming, and the
        // customer's balance stays at 0.
        assertEquals("Only staff can make transfers.", message());
        assertEquals(0, customer.balance, 0.001);
    }
}
