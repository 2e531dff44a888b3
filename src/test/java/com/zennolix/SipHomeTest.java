package com.zennolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import com.zennolix.ui.SipHome;
import com.zennolix.ui.account.AccountsEditList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Account;
import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SipHomeTest {

    @Test
    public void startsSignedOutWithItsBottomBar() {
        TestSupport.backend();
        SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
        GridView bar = (GridView) home.findViewById(R.id.gv_buttom);
        assertEquals(4, bar.getChildCount());
        String texts = TestSupport.texts(bar);
        assertTrue(texts, texts.contains("Dial") && texts.contains("Recent") && texts.contains("Account") && texts.contains("More"));
        assertNull(home.mRoleResponse);
        // the account tab opens the account page
        bar.performItemClick(bar.getChildAt(2), 2, 2);
        assertEquals(AccountsEditList.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInStaffGetsItsRoleAndMoreToggles() {
        Backend b = TestSupport.backend();
        Account a = TestSupport.signIn("60", "123456789");
        a.role = "1";
        SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
        TestSupport.waitFor(() -> home.mRoleResponse != null);
        assertTrue(home.mRoleResponse.isdianyuan());
        View more = home.findViewById(R.id.more_container);
        home.showMenu();
        assertEquals(View.VISIBLE, more.getVisibility());
        home.showMenu();
        assertEquals(View.GONE, more.getVisibility());
        assertEquals(SipHome.getInstance(), home);
    }
}
