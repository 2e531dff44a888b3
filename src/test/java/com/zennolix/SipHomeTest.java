/*
 * Starts SipHome signed out against a reset back end and checks its bottom bar. The bar must have
 * four tiles, and the texts Dial, Recent, Account and More must all appear somewhere in it. The
 * test also checks that no role reply is held and that tapping the third tile starts
 * AccountsEditList.
 */
package com.zennolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.zennolix.ui.SipHome;
import com.zennolix.ui.account.AccountsEditList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: SipHome signed out, with its bottom bar (signed in with a role: MoreTest). */
@RunWith(RobolectricTestRunner.class)
public class SipHomeTest {

    @Test
    public void startsSignedOutWithItsBottomBar() {
        // Resetting the back end keeps accounts and sessions from earlier tests out of this one.
        TestSupport.backend();
        SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
        GridView bar = (GridView) home.findViewById(R.id.gv_buttom);
        assertEquals(4, bar.getChildCount());
        String texts = TestSupport.texts(bar);
        // The collected texts are the failure message, so a failing run shows what the bar held.
        assertTrue(texts, texts.contains("Dial") && texts.contains("Recent") && texts.contains("Account") && texts.contains("More"));
        // No role reply is held while no one is signed in.
        assertNull(home.mRoleResponse);
        // the account tab opens the account page
        bar.performItemClick(bar.getChildAt(2), 2, 2);
        assertEquals(AccountsEditList.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
