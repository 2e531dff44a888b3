/*
 * Robolectric tests cover BundleTransferActivity, where a staff account gives one of its bundles
 * to another account. The @Before setup resets the back end, creates the customer, signs in staff
 * with role "1" and one bundle, and opens the screen once its static bundle list is loaded.
 * choose() picks a bundle from the pop-up and send() fills both number fields and confirms. The
 * tests then accept the confirmation and check the messages and both back-end accounts.
 */
package com.zennolix.account;

import static com.zennolix.TestSupport.message;
import static com.zennolix.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.ui.account.BundleTransferActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Account;
import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BundleTransferTest {

    private Account staff;
    private Account customer;
    private Activity a;

    @Before
    public void openAsStaff() {
        Backend b = TestSupport.backend();
        customer = b.createAccount("60", "222333");
        staff = TestSupport.signIn("60", "111222");
        staff.role = "1";
        staff.bundles.add(AccountInfoTest.bundle("101", "Smart 30", "8888", "10.00"));
        // bundles is static and lives on across activities, so it is cleared first; otherwise the
        // wait below could pass on an earlier test's list.
        BundleTransferActivity.bundles.clear();
        a = Robolectric.buildActivity(BundleTransferActivity.class).setup().get();
        TestSupport.waitFor(() -> !BundleTransferActivity.bundles.isEmpty());
    }

    /** Picks the bundle of this name in the bundle pop-up. */
    private void choose(String name) {
        a.findViewById(R.id.tv_select).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        int i = 0;
        // The pop-up position is looked up by name in the static list, so both must share one
        // order; a name that is missing ends in IndexOutOfBoundsException.
        while (!name.equals(BundleTransferActivity.bundles.get(i).getSimpleName())) {
            i++;
        }
        shadowOf((ListView) pop.getContentView().findViewById(R.id.list_bundle)).performItemClick(i);
        assertEquals(name, ((TextView) a.findViewById(R.id.tv_select)).getText().toString());
    }

    private void send(String number) {
        ((EditText) a.findViewById(R.id.et_account)).setText(number);
        ((EditText) a.findViewById(R.id.et_account_again)).setText(number);
        a.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void staffGivesABundleToACustomer() {
        choose("Smart 30");
        send("60222333");
        // The first dialog is only a confirmation that names the bundle, and the request goes out
        // once positive is pressed.
        assertTrue(message(), message().contains("Smart 30"));
        press(R.id.dialog_positive);
        assertEquals(a.getString(R.string.transer_success), message());
        assertEquals(0, staff.bundles.size());
        // The staff account loses its only bundle and the customer gains planId 101.
        assertEquals("101", customer.bundles.get(0).get("planId"));
        press(R.id.dialog_positive);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aBundleMustBeChosenAndOwned() {
        send("60222333");
        // With no bundle chosen, confirming stops at the select_bundle message.
        assertEquals(a.getString(R.string.select_bundle), message());
        press(R.id.dialog_positive);

        // The bundle is removed on the back end after the screen loaded it, so the screen still
        // offers it and shows the server's refusal text word for word.
        staff.bundles.clear();
        choose("Smart 30");
        send("60222333");
        press(R.id.dialog_positive);
        assertEquals("You have no such bundle to transfer.", message());
        assertTrue(customer.bundles.isEmpty());
        press(R.id.dialog_positive);

        // a failed request is reported, not taken for an answer
        TestSupport.serverAnswers("bundle_transfer", null, 500, "");
        send("60222333");
        press(R.id.dialog_positive);
        assertEquals(a.getString(R.string.Common_Error_Text), message());
    }
}
