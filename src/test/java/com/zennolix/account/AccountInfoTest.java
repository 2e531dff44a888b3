/*
 * Robolectric tests drive the AccountInfo screen against the back end that TestSupport resets for
 * each test. Each test signs an account in, seeds what the server should return, builds the
 * activity and reads its views or its dialog. The first test checks that a held-back
 * getaccountinfo reply does not delay opening, that the balance, phone, user type and bundle rows
 * appear once the reply arrives, that a recycled row shows the PH line again, and that changePwd
 * leads on. The bundle helper is shared with other tests in this package.
 */
package com.zennolix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.ui.account.AccountEditPwd;
import com.zennolix.ui.account.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.Map;

import stubs.backend.Account;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

    /** A bundle the account owns, in the shape the back end keeps it. */
    static Map<String, Object> bundle(String planId, String name, String prefix, String fee) {
        // Keys keep their insertion order, and only the three times are longs; every other value
        // is a string. endTime minus startTime is 2592000000 ms, which is 30 × 24 × 3600 × 1000,
        // the same period as validPeriodByDays.
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("planId", planId);
        b.put("shortName", name);
        b.put("planName", name);
        b.put("prefixNum", prefix);
        b.put("rentFee", fee);
        // Type, period, minutes and times are fixed, so bundles differ only in id, name, prefix
        // and fee; shortName and planName carry the same name.
        b.put("planType", "smart");
        b.put("validPeriodByDays", "30");
        b.put("promoteTime", "120");
        b.put("remainderTime", "100");
        b.put("startTime", 1767225600000L);
        b.put("endTime", 1769817600000L);
        b.put("buyTime", 1767225600000L);
        b.put("autoRenew", "0");
        return b;
    }

    @Test
    public void showsTheAccountAndLeadsToChangingThePassword() {
        TestSupport.backend();
        Account acc = TestSupport.signIn("60", "123456");
        // A whole balance of 8 should be shown with two decimals, as "8.00" followed by the
        // currency.
        acc.balance = 8;
        acc.bundles.add(bundle("101", "Smart 30", "8888", "10.00"));
        Map<String, Object> other = bundle("102", "Other", "7777", "5.00");
        // promoteTime "0" makes this row hide its PH line, which is the contrast the recycling
        // check below depends on.
        other.put("promoteTime", "0");
        acc.bundles.add(other);
        // the server answers late: the screen opens at once and shows the account when the reply comes
        CountDownLatch gate = new CountDownLatch(1);
        // The reply stays held back until gate is counted down.
        TestSupport.serverAnswers("getaccountinfo", gate, 0, null);
        long t = System.currentTimeMillis();
        Activity a = Robolectric.buildActivity(AccountInfo.class).setup().get();
        // The gate is released only after setup() returns, so a screen that waited for the reply
        // before returning would break this one-second bound.
        assertTrue(System.currentTimeMillis() - t < 1000);
        gate.countDown();
        TextView amount = (TextView) a.findViewById(R.id.amount);
        // Polls until the reply has been applied, because the text starts with "8.00" only after
        // the seeded balance is shown.
        TestSupport.waitFor(() -> amount.getText().toString().startsWith("8.00"));
        assertEquals("8.00 " + a.getString(R.string.currency), amount.getText().toString());
        // The country code "60" and the number "123456" are joined with no separator.
        assertEquals("60123456", ((TextView) a.findViewById(R.id.userphone)).getText().toString());
        assertEquals(a.getString(R.string.AccountInfo_UserType_AppUser), ((TextView) a.findViewById(R.id.usertype)).getText().toString());
        ListView bundles = (ListView) a.findViewById(R.id.bundleList);
        assertEquals(2, bundles.getAdapter().getCount());
        String row = TestSupport.texts(bundles);
        // The fee shows as "10.00 credits", promoteTime 120 as "120 minutes to PH" and the period
        // as "30 days valid".
        assertTrue(row, row.contains("10.00 credits") && row.contains("120 minutes to PH") && row.contains("30 days valid"));
        // a row that hid the other plan's PH line, used again for the Smart plan, shows its PH minutes
        View recycled = bundles.getAdapter().getView(1, null, bundles);
        assertEquals(View.INVISIBLE, recycled.findViewById(R.id.tv_ph_min).getVisibility());
        // The same row is passed back as convertView for position 0, so the adapter has to reset
        // visibility instead of keeping the earlier state.
        recycled = bundles.getAdapter().getView(0, recycled, bundles);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.tv_ph_min).getVisibility());

        a.findViewById(R.id.changePwd).performClick();
        assertEquals(AccountEditPwd.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Starting AccountEditPwd also finishes this screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void anErrorPageInPlaceOfTheAccountIsShownAsAFailure() {
        TestSupport.backend();
        TestSupport.signIn("60", "123456");
        // A 200 status with an HTML body must be reported as a failed load, not read as an
        // account; message() gives the text of the dialog that is shown.
        TestSupport.serverAnswers("getaccountinfo", null, 200, "<html>error</html>");
        Activity a = Robolectric.buildActivity(AccountInfo.class).setup().get();
        assertEquals(a.getString(R.string.AccountInfo_Fail_GetInfo), TestSupport.message());
    }
}
