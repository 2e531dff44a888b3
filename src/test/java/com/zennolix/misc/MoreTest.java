/*
 * Checks SipHome's More page for a user and a staff role against the stub backend. home() signs in
 * with the role, waits for the role answer and then opens the page. titles() joins each grid
 * item's title with '|'. tap() clicks a position and returns the intent the application started
 * next. The user test checks the tile order, three tiles' targets and the back button. The staff
 * test checks the role, the transfer tiles, the transfer screen's extra and that showMenu hides
 * the page again.
 */
package com.zennolix.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.historysearch.HistorySearch;
import com.zennolix.rewards.Rewards;
import com.zennolix.ui.SipHome;
import com.zennolix.ui.account.TransferAccountsActivity;
import com.zennolix.ui.entity.ButtomItem;
import com.zennolix.ui.incall.InCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Account;

/** The More page of SipHome: the menus by role, each tile opening its screen, the hot line. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    private static SipHome home(String role) {
        TestSupport.backend();
        Account a = TestSupport.signIn("60", "123456789");
        a.role = role;
        SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
        // The menu is built only after mRoleResponse is set, since its tiles differ by role.
        TestSupport.waitFor(() -> home.mRoleResponse != null);
        home.showMenu();
        return home;
    }

    private static String titles(GridView grid) {
        ListAdapter adapter = grid.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(((ButtomItem) adapter.getItem(i)).title).append('|');
        }
        return sb.toString();
    }

    private static Intent tap(SipHome home, GridView grid, int position) {
        // No view is passed; the position and id alone drive the click.
        grid.performItemClick(null, position, position);
        // The next started intent is read from the application's shadow, which records starts made
        // through the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void userMenuTilesOpenTheirScreensAndTheHotLine() {
        SipHome home = home("0");
        GridView grid = (GridView) home.findViewById(R.id.gv_more);
        assertEquals("Top up|Bundles|History|Rewards|Rent a DID number|Hot line|Store|Gift market|My orders|Feedback|", titles(grid));
        // Positions count from 0: 2 is History, 3 is Rewards and 5 is Hot line in the list above.
        assertEquals(HistorySearch.class.getName(), tap(home, grid, 2).getComponent().getClassName());
        assertEquals(Rewards.class.getName(), tap(home, grid, 3).getComponent().getClassName());
        Intent hotLine = tap(home, grid, 5);
        assertEquals(InCallActivity.class.getName(), hotLine.getComponent().getClassName());
        // Hot line dials the number held in the hot_line_number string.
        assertEquals(home.getString(R.string.hot_line_number), hotLine.getStringExtra(InCallActivity.EXTRA_NUMBER));
        home.findViewById(R.id.more_container).findViewById(R.id.iv_back).performClick();
        // The back button inside the More page hides it.
        assertEquals(View.GONE, home.findViewById(R.id.more_container).getVisibility());
    }

    @Test
    public void staffGetTheirRoleAndTheTransferTiles() {
        SipHome home = home("1");
        // Role "1" makes isdianyuan true.
        assertTrue(home.mRoleResponse.isdianyuan());
        // getInstance gives back this same activity.
        assertEquals(SipHome.getInstance(), home);
        View more = home.findViewById(R.id.more_container);
        assertEquals(View.VISIBLE, more.getVisibility());
        GridView grid = (GridView) home.findViewById(R.id.gv_more);
        assertTrue(titles(grid), titles(grid).endsWith("|Hot line|Bundle transfer|Credit transfer|Store|Gift market|My orders|Feedback|"));
        // Position 7 opens TransferAccountsActivity, carrying the role as a serializable extra.
        Intent transfer = tap(home, grid, 7);
        assertEquals(TransferAccountsActivity.class.getName(), transfer.getComponent().getClassName());
        assertTrue(transfer.getSerializableExtra("role") != null);
        // showMenu toggles the More page
        home.showMenu();
        assertEquals(View.GONE, more.getVisibility());
    }
}
