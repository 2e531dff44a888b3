/*
 * Robolectric tests cover AccountsEditList, which shows the server's account summary, the SIP
 * accounts stored locally and the enhance switch. Each test resets the back end, signs in, seeds
 * account fields or provider rows, then opens the screen and checks views, dialogs, stored
 * preferences and started intents. The helpers work together: open() waits for the first load,
 * touch() feeds drag gestures to the list, settle() runs posted work and states() reads the
 * provider back in its query order.
 */
package com.zennolix.account;

import static com.zennolix.TestSupport.message;
import static com.zennolix.TestSupport.press;
import static com.zennolix.TestSupport.shownAlert;
import static com.zennolix.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvarel.webrtc.sdk.WebrtcSdk;
import com.suke.widget.SwitchButton;
import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.api.SipProfile;
import com.zennolix.login.Login;
import com.zennolix.ui.account.AccountsEditList;
import com.zennolix.utils.PreferencesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.Account;

/**
 * The qualifiers fix the screen at 480 by 1400 dp; list children exist only for rows that are laid
 * out, and the drag test finds rows by child index and position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class AccountsEditListTest {

    private static Activity open() {
        Activity a = Robolectric.buildActivity(AccountsEditList.class).setup().get();
        // Waiting on either condition means an error or session alert, which may leave appversion
        // empty, ends the wait too.
        TestSupport.waitFor(() -> ((TextView) a.findViewById(R.id.appversion)).getText().length() > 0 || shownAlert() != null);
        return a;
    }

    @Test
    public void showsTheAccountFromTheServer() {
        TestSupport.backend();
        Account acc = TestSupport.signIn("60", "123456");
        // 12.5 shows as "12.50" with the currency, while the bonus 3 and the reward 4.2 show as
        // "3.00" and "4.20" without it.
        acc.balance = 12.5;
        acc.bonus = 3;
        acc.rewardMoney = 4.2;
        acc.did = "60388880000";
        acc.didExpire = "2027-01-31"; // as renting a DID leaves it
        acc.didMinutes = "120";
        acc.bundles.add(AccountInfoTest.bundle("101", "Smart 30", "8888", "10.00"));
        Activity a = open();
        assertEquals("60123456", text(a, R.id.userphone));
        assertEquals("12.50 " + a.getString(R.string.currency), text(a, R.id.amount));
        assertEquals("3.00", text(a, R.id.promotion));
        assertEquals("4.20", text(a, R.id.tv_award_money));
        assertEquals("60388880000", text(a, R.id.tv_did_number));
        // The stored year-month-day form is shown reordered as day/month/year.
        assertEquals("31/01/2027", text(a, R.id.tv_expiryday_value));
        assertEquals("120", text(a, R.id.tv_remind_min_value));
        ListView bundles = (ListView) a.findViewById(R.id.bundleList);
        assertEquals(1, bundles.getAdapter().getCount());
        assertTrue(TestSupport.texts(bundles).contains("10.00 credits"));
        // the ad stand-in has no ad to show, so the banner stays hidden
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());

        a.findViewById(R.id.login).performClick();
        // The login button leads to the Login screen.
        assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anErrorPageInPlaceOfTheAccountIsShownAsAFailure() {
        TestSupport.backend();
        TestSupport.signIn("60", "123456");
        TestSupport.serverAnswers("getaccountinfo", null, 200, "<html>error</html>");
        Activity a = open();
        assertEquals(a.getString(R.string.AccountInfo_Fail_GetInfo), message());
    }

    @Test
    public void afterRentingADidItOffersThePermissionPage() {
        TestSupport.backend();
        TestSupport.signIn("60", "123456");
        // The isFromDid extra makes the screen open with the permission tips, and accepting them
        // opens the app's details page in system settings.
        Activity a = Robolectric.buildActivity(AccountsEditList.class, new Intent().putExtra("isFromDid", true)).setup().get();
        assertEquals(a.getString(R.string.Success_permissions_Tips), message());
        press(R.id.dialog_positive);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
    }

    @Test
    public void signedOutOrWithAnEndedSessionItSendsTheUserToLogin() {
        TestSupport.backend();
        Activity signedOut = Robolectric.buildActivity(AccountsEditList.class).setup().get();
        // With no session, the screen sends the user to Login and finishes before it loads
        // anything.
        assertEquals(Login.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signedOut.isFinishing());

        TestSupport.signIn("60", "123456");
        // The stored session id is replaced with one the back end does not know.
        new PreferencesWrapper(org.robolectric.RuntimeEnvironment.getApplication()).setPreferenceStringValue("sessionid", "gone");
        Activity a = open();
        assertTrue(message(), message().contains("expired"));
        press(R.id.dialog_positive);
        assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Accepting the expiry message also clears the stored sessionid to "".
        assertEquals("", new PreferencesWrapper(a).getPreferenceStringValue("sessionid"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void localSipAccountsToggleAndReorder() {
        TestSupport.backend();
        TestSupport.signIn("60", "123456");
        ContentResolver cr = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : new String[] {"first", "second"}) {
            SipProfile p = new SipProfile();
            p.display_name = name;
            p.active = true;
            // Both profiles are inserted active through the provider, in the order first, second.
            cr.insert(SipProfile.ACCOUNT_URI, p.getDbContentValues());
        }
        Activity a = open();
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // Rows appear asynchronously once the provider is read, so this waits until both are
        // children of the list.
        TestSupport.waitFor(() -> list.getChildCount() == 2);

        // un-ticking the first account deactivates it
        list.getChildAt(0).findViewById(R.id.AccCheckBoxActive).performClick();
        // Read in provider order, "0 1" means the click wrote first's inactive state straight to
        // the provider while second stayed active.
        assertEquals("0 1", states(cr, "active"));

        // dragging the first row by its grabber onto the second swaps their order
        View grabber = list.getChildAt(0).findViewById(R.id.grabber);
        View second = list.getChildAt(1);
        // The x coordinate is the middle of the grabber; the DOWN event's y adds the row's top to
        // the grabber's position, giving list coordinates.
        int x = grabber.getLeft() + grabber.getWidth() / 2;
        touch(list, MotionEvent.ACTION_DOWN, x, list.getChildAt(0).getTop() + grabber.getTop() + grabber.getHeight() / 2);
        // MOVE and UP both land on the middle of the second row, so the gesture ends over it.
        touch(list, MotionEvent.ACTION_MOVE, x, second.getTop() + second.getHeight() / 2);
        touch(list, MotionEvent.ACTION_UP, x, second.getTop() + second.getHeight() / 2);
        // The provider's order changed, not only the view's: display_name now reads "second
        // first".
        assertEquals("second first", states(cr, "display_name"));
        // The list redraws from the provider after a delay, so this waits for the first row's
        // label to change.
        TestSupport.waitFor(() -> "second".equals(((TextView) list.getChildAt(0).findViewById(R.id.AccTextView)).getText().toString()));
    }

    @Test
    public void theEnhanceSwitchAsksFirstAndReRegisters() {
        TestSupport.backend();
        TestSupport.signIn("60", "123456");
        Activity a = open();
        SwitchButton sw = (SwitchButton) a.findViewById(R.id.muteSwitchButton);
        // A freshly signed-in account starts with the switch on.
        assertTrue(sw.isChecked());

        sw.toggle();
        // The confirmation dialog is posted to the main looper, so settle() runs it before the
        // message is read.
        settle();
        assertEquals(a.getString(R.string.enhance_off), message());
        press(R.id.dialog_positive);
        // Accepting stores is729 as false and rebuilds the SIP configuration with proxy
        // "localhost" and the signed-in number as authuser.
        assertEquals(Boolean.FALSE, new PreferencesWrapper(a).getPreferenceBooleanValue("is729"));
        assertEquals("localhost", WebrtcSdk.getInstance().mSipConfigInfo.getProxy());
        assertEquals("60123456", WebrtcSdk.getInstance().mSipConfigInfo.getAuthuser());

        // cancelling puts the switch back without asking again
        sw.toggle();
        settle();
        assertEquals(a.getString(R.string.enhance_on), message());
        press(R.id.dialog_negative);
        settle();
        // Cancelling the on prompt returns the switch to off, and resetting it raises no second
        // prompt, which shownAlert() being null confirms.
        assertFalse(sw.isChecked());
        assertTrue(shownAlert() == null);
        assertEquals(Boolean.FALSE, new PreferencesWrapper(a).getPreferenceBooleanValue("is729"));
    }

    private static void settle() {
        // Advances the main looper's clock by one second, running tasks posted or delayed within
        // that window.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static void touch(ListView list, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // The down time and the event time are the same; meta state 0 means no modifier keys.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        // The events go to the list rather than the row, so the list's own drag handling sees the
        // whole gesture.
        list.dispatchTouchEvent(e);
        // recycle() returns the event to MotionEvent's pool once it has been dispatched.
        e.recycle();
    }

    /** The column of every local SIP account, in the list's order. */
    private static String states(ContentResolver cr, String column) {
        StringBuilder sb = new StringBuilder();
        // A null sort order leaves the rows in the provider's default order.
        try (Cursor c = cr.query(SipProfile.ACCOUNT_URI, new String[] {column}, null, null, null)) {
            while (c.moveToNext()) {
                // Values are separated by single spaces with none at the ends, and no rows gives
                // "".
                sb.append(sb.length() > 0 ? " " : "").append(c.getString(0));
            }
        }
        return sb.toString();
    }
}
