/*
 * Tests renting a DID number from DidNumberRentActivity against the stub backend; open() starts
 * the screen and waits for its list of numbers to load. The first test ticks the second of six
 * numbers, confirms a weekly rent and checks the account's number, balance and expiry. It then
 * checks the button that leads on to account editing. The second test shows a monthly rent refused
 * on a balance of 10, a weekly rent with nothing ticked and a second rent refused while one is
 * held. It ends with an error page that leaves no message.
 */
package com.zennolix.topup;

import static com.zennolix.TestSupport.alert;
import static com.zennolix.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.ui.account.AccountsEditList;
import com.zennolix.ui.did.DidNumberRentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Account;

@RunWith(RobolectricTestRunner.class)
public class DidRentTest {

    private static DidNumberRentActivity open() {
        DidNumberRentActivity rent = Robolectric.buildActivity(DidNumberRentActivity.class).setup().get();
        ListView list = (ListView) rent.findViewById(R.id.lv_did);
        // Rows exist only once the list has an adapter.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return rent;
    }

    @Test
    public void rentsTheChosenNumberWeeklyForItsFee() {
        TestSupport.backend();
        Account a = TestSupport.signIn("60", "123456789");
        // From a balance of 20, the weekly rent leaves 15, so it costs 5 here.
        a.balance = 20;
        DidNumberRentActivity rent = open();
        ListView list = (ListView) rent.findViewById(R.id.lv_did);
        assertEquals(6, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        // Ticking row 1 picks the second number, the one ending 02 below.
        second.findViewById(R.id.cb_selected).performClick();

        rent.findViewById(R.id.iv_week_did).performClick();
        // A confirmation comes first; its positive button sends the rent request.
        alert("Rent this DID number");
        press(R.id.dialog_positive);
        alert("now yours");
        assertEquals("60312345602", a.did);
        assertEquals(15.0, a.balance, 0.001);
        // A successful rent also sets an expiry on the account.
        assertTrue(!a.didExpire.isEmpty());

        press(R.id.dialog_positive);
        Intent next = shadowOf(rent).getNextStartedActivity();
        assertEquals(AccountsEditList.class.getName(), next.getComponent().getClassName());
        // The last button leads on to AccountsEditList, flagged with isFromDid.
        assertTrue(next.getBooleanExtra("isFromDid", false));
    }

    @Test
    public void aLowBalanceOrAnotherRentedNumberIsRefused() {
        TestSupport.backend();
        Account a = TestSupport.signIn("60", "123456789");
        a.balance = 10;
        DidNumberRentActivity rent = open();
        rent.findViewById(R.id.iv_month_did).performClick();
        press(R.id.dialog_positive);
        // A balance of 10 is refused for the monthly rent; neither the number nor the balance
        // changes.
        alert("not enough");
        assertEquals("", a.did);
        assertEquals(10.0, a.balance, 0.001);

        // With no row ticked, the weekly rent takes the first number, 60312345601, leaving 5 of
        // the 10.
        rent.findViewById(R.id.iv_week_did).performClick();
        press(R.id.dialog_positive);
        alert("now yours");
        assertEquals("60312345601", a.did);
        DidNumberRentActivity again = open();
        ListView list = (ListView) again.findViewById(R.id.lv_did);
        // Ticking another number while one is held is refused, naming the held one, and nothing is
        // charged: the balance stays 5.
        list.getAdapter().getView(2, null, list).findViewById(R.id.cb_selected).performClick();
        again.findViewById(R.id.iv_week_did).performClick();
        press(R.id.dialog_positive);
        alert("already rent the DID number 60312345601");
        assertEquals(5.0, a.balance, 0.001);

        press(R.id.dialog_positive);
        // An HTML page in place of the rent reply ends with no message shown.
        TestSupport.serverAnswers("rent_onedid", null, 200, "<html>error</html>");
        again.findViewById(R.id.iv_month_did).performClick();
        press(R.id.dialog_positive);
        assertEquals("", TestSupport.message());
    }
}
