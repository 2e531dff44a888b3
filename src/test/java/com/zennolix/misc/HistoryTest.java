/*
 * Checks the recharge history screen against the account's history list in the stub backend.
 * Helpers add records dated some days back, in the date-and-time form the records use. They also
 * read the list's rows as text and turn the three wheels of the date dialog. The first test holds
 * the first answer on a latch, checks the default list, then narrows the dates to one row, then to
 * none with the no-record view shown, then back to one. The second test covers a signed-out start,
 * an error page in place of the answer and an expired session.
 */
package com.zennolix.misc;

import static com.zennolix.TestSupport.message;
import static com.zennolix.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.historysearch.HistorySearch;
import com.zennolix.login.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.backend.Account;

/** The recharge history for the dates chosen. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Today minus the given number of days, at the current time of day; 0 gives now.
     */
    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return c;
    }

    /**
     * Appends one record to the account; the map keeps insertion order, so date, amount, cardId
     * and desc stay in that order.
     */
    private static void record(Account a, int daysAgo, String cardId, String amount, String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(daysAgo(daysAgo).getTime()));
        m.put("amount", amount);
        m.put("cardId", cardId);
        m.put("desc", desc);
        a.history.add(m);
    }

    /**
     * Renders each row of the list and joins its texts, with newlines turned to spaces and a '|'
     * after each row; it gives "" while no adapter is set, so waitFor can poll it before the first
     * answer.
     */
    private static String rows(HistorySearch screen) {
        ListView list = (ListView) screen.findViewById(R.id.topupList);
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            sb.append(TestSupport.texts(adapter.getView(i, null, list)).replace('\n', ' ')).append('|');
        }
        return sb.toString();
    }

    /** Turns the wheels of the date picker that the field opens to the day, as a user scrolls them, then confirms. */
    private static void pick(HistorySearch screen, int field, Calendar day) {
        screen.findViewById(field).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        int[] ids = { R.id.year_pv, R.id.month_pv, R.id.day_pv };
        // Calendar.MONTH counts from zero, so March (2) is set as 3 on the month wheel.
        int[] values = { day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH) };
        for (int i = 0; i < 3; i++) {
            NumberPicker p = (NumberPicker) d.findViewById(ids[i]);
            int old = p.getValue();
            p.setValue(values[i]);
            // NumberPicker.setValue does not notify the change listener, so the listener is called
            // by hand with the old and new values, as a scroll would.
            shadowOf(p).getOnValueChangeListener().onValueChange(p, old, values[i]);
        }
        // The select button confirms the chosen day and closes the dialog.
        d.findViewById(R.id.tv_select).performClick();
    }

    @Test
    public void showsTheRecordsOfTheChosenDates() {
        TestSupport.backend();
        Account a = TestSupport.signIn("60", "123456789");
        // Records from 200 days ago, 10 days ago and today; only the two recent ones show in the
        // first list, so the 200-day record lies outside the range asked for at start.
        record(a, 200, "-1", "30.00", "TNG e-wallet top-up");
        record(a, 10, "0", "-5.00", "Bundle 100 minutes");
        record(a, 0, "8812", "10.00", "Voucher top-up");
        // a slow server leaves the screen free while it answers
        CountDownLatch gate = new CountDownLatch(1);
        TestSupport.serverAnswers("history_search", gate, 0, null);
        long start = System.currentTimeMillis();
        // setup runs the activity through resume; it must return within two seconds although the
        // answer is still held.
        HistorySearch screen = Robolectric.buildActivity(HistorySearch.class).setup().get();
        assertTrue(System.currentTimeMillis() - start < 2000);
        gate.countDown();
        TestSupport.waitFor(() -> !rows(screen).isEmpty());
        String shown = rows(screen);
        // The newest record comes first: today's voucher top-up, then the bundle purchase with its
        // negative amount.
        assertTrue(shown, shown.matches("Type Top-up Amount 10.00 .*Voucher top-up \\|Type Bundle purchase Amount -5.00 .*\\|"));
        assertEquals(View.GONE, screen.findViewById(R.id.norecord).getVisibility());

        // A start date 5 days back leaves only today's record.
        pick(screen, R.id.chooseStartDate, daysAgo(5));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(daysAgo(5).getTime()),
                ((TextView) screen.findViewById(R.id.startDate)).getText().toString());
        TestSupport.waitFor(() -> rows(screen).matches("Type Top-up Amount 10.00 [^|]*\\|"));

        // An end date of yesterday leaves no record in the range, so the no-record view shows.
        pick(screen, R.id.chooseEndDate, daysAgo(1));
        TestSupport.waitFor(() -> rows(screen).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.norecord).getVisibility());

        // Moving the end back to today brings today's record back and hides the no-record view.
        pick(screen, R.id.chooseEndDate, daysAgo(0));
        TestSupport.waitFor(() -> ((ListView) screen.findViewById(R.id.topupList)).getAdapter() != null);
        assertEquals(1, ((ListView) screen.findViewById(R.id.topupList)).getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.norecord).getVisibility());
    }

    @Test
    public void signedOutOrExpiredSessionGoesToLoginAnErrorPageIsAnError() {
        TestSupport.backend();
        HistorySearch signedOut = Robolectric.buildActivity(HistorySearch.class).setup().get();
        // Signed out, the screen starts Login and finishes itself.
        assertEquals(Login.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signedOut.isFinishing());

        TestSupport.signIn("60", "123456789");
        // A 200 status carrying an HTML page is reported with the search error message; the
        // positive button closes it.
        TestSupport.serverAnswers("history_search", null, 200, "<html>error</html>");
        HistorySearch failed = Robolectric.buildActivity(HistorySearch.class).setup().get();
        assertEquals(failed.getString(R.string.history_search_error), message());
        press(R.id.dialog_positive);

        TestSupport.backend();
        Account a = TestSupport.signIn("60", "123456789");
        // Changing the server's session id leaves the one the app holds unmatched, which the
        // server answers as an expired session.
        a.sessionId = "gone";
        HistorySearch expired = Robolectric.buildActivity(HistorySearch.class).setup().get();
        assertTrue(message(), message().startsWith("Your session has expired"));
        // While the expiry message is up, the list shows the no-record view.
        assertEquals(View.VISIBLE, expired.findViewById(R.id.norecord).getVisibility());
        press(R.id.dialog_positive);
        // Confirming the expiry message leads to Login.
        assertEquals(Login.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }
}
