/*
 * Drives the rewards screens under Robolectric against the stub backend: each test seeds accounts,
 * signs in, opens the Rewards activity and reads its views or dialogs. The open helper reaches the
 * screen through the more-menu entry and returns only once the rewards layout is visible, so
 * assertions read totals that have loaded. addInviter walks the add-inviter dialog, and its
 * outcome is checked either through the alert it raises or through the signed-in account's inviter
 * field. Slow or failing server replies are staged with serverAnswers before the activity is
 * built, so the screen's first requests already meet them.
 */
package com.zennolix.bundles;

import static com.zennolix.TestSupport.alert;
import static com.zennolix.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.badatong.PayWebView;
import com.zennolix.rewards.Rewards;
import com.zennolix.rewards.RewardsBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

import stubs.backend.Account;
import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /**
     * Reaches Rewards through its more-menu entry instead of building it directly, so the screen
     * starts as it would from the app; callers rely on the visibility wait to find the totals
     * filled in.
     */
    private static Rewards open() {
        Rewards r = TestSupport.fromMore(R.string.rewards, Rewards.class);
        TestSupport.waitFor(() -> r.findViewById(R.id.lay_rewards).getVisibility() == View.VISIBLE);
        return r;
    }

    @Test
    public void rewardsShowTotalsLevelsAndInvitees() {
        Backend b = TestSupport.backend();
        Account me = TestSupport.signIn("60", "123456789");
        me.rewardMoney = 12.5;
        // Builds a two-level chain below the signed-in user, whose full number is "60" plus
        // "123456789": 111111111 names the user as inviter, and 222222222 names 111111111, so
        // levels one and two each count one member and level three none.
        b.createAccount("60", "111111111").inviter = "60123456789";
        b.createAccount("60", "222222222").inviter = "60111111111";
        Rewards r = open();
        // The stored 12.5 is shown with two decimals, as "12.50".
        assertEquals("12.50", text(r, R.id.tv_total_value));
        assertEquals("1 members", text(r, R.id.tv_one_value));
        assertEquals("1 members", text(r, R.id.tv_two_value));
        assertEquals("0 members", text(r, R.id.tv_three_value));
        // No inviter is set yet, so the label shows the click-to-add prompt.
        assertEquals(r.getString(R.string.click_to_add), text(r, R.id.tv_inviter_phone));
        ViewPager pager = (ViewPager) r.findViewById(R.id.id_stickynavlayout_viewpager);
        ListView invitees = (ListView) pager.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Only direct invitees get rows: the level-two account is counted in tv_two_value but not
        // listed, so the adapter holds one row, for 60111111111.
        assertEquals(1, invitees.getAdapter().getCount());
        String row = TestSupport.texts(invitees.getAdapter().getView(0, null, invitees));
        assertTrue(row, row.contains("60111111111"));
    }

    private static void addInviter(Rewards r, String phone) {
        r.findViewById(R.id.lay_inviter).performClick();
        // The latest dialog is the one this click opened; this holds only while no other dialog is
        // shown between the click and the lookup.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editTextRewards)).setText(phone);
        edit.findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void anInviterMustBeAKnownNumberOtherThanYours() {
        Backend b = TestSupport.backend();
        // The dialog takes a local number and the stored inviter comes out with the default
        // country code in front, so expectations are built from that same resource.
        String code = RuntimeEnvironment.getApplication().getString(R.string.default_country_code);
        Account me = TestSupport.signIn(code, "123456789");
        Rewards r = open();
        addInviter(r, "987654321");
        // An unregistered number is refused with an alert, which is dismissed so the next add
        // dialog becomes the latest one.
        alert("no account").findViewById(R.id.dialog_positive).performClick();
        addInviter(r, "123456789");
        alert("your own inviter").findViewById(R.id.dialog_positive).performClick();
        // Neither refusal touched the account: its inviter stays empty.
        assertEquals("", me.inviter);

        b.createAccount(code, "987654321");
        addInviter(r, "987654321");
        // Saving the inviter goes through the server, so the test waits for the label to change
        // before checking the account.
        TestSupport.waitFor(() -> text(r, R.id.tv_inviter_phone).equals(code + "987654321"));
        assertEquals(code + "987654321", me.inviter);
    }

    @Test
    public void inviteByTextMessageCarriesTheOwnNumber() {
        TestSupport.backend();
        TestSupport.signIn("60", "123456789");
        Rewards r = open();
        r.findViewById(R.id.contact_background).performClick();
        // Clicking the contact background starts an SMS-compose intent, whose body must carry the
        // user's full number, country code plus local number.
        Intent sms = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains("inviter Number:60123456789"));
    }

    @Test
    public void rewardsBackAndPayPageShowTheirContent() {
        // Built directly, without sign-in; RewardsBack only has to show the rewards title text.
        RewardsBack back = Robolectric.buildActivity(RewardsBack.class).setup().get();
        assertTrue(TestSupport.texts(back.getWindow().getDecorView()).contains(back.getString(R.string.rewards)));
        Intent intent = new Intent().putExtra("content", "<html><body>Pay 10</body></html>");
        PayWebView pay = Robolectric.buildActivity(PayWebView.class, intent).setup().get();
        WebView web = (WebView) pay.findViewById(R.id.wv_badatong);
        // The HTML from the content extra is loaded unchanged, which the shadow WebView records as
        // its last loaded data.
        assertEquals("<html><body>Pay 10</body></html>", shadowOf(web).getLastLoadData().data);
    }

    /** Opened with the add dialog: an inviter added before the totals arrive shows once they do; error pages are failed requests. */
    @Test
    public void anInviterAddedBeforeTheTotalsAndErrorPages() {
        Backend b = TestSupport.backend();
        String code = RuntimeEnvironment.getApplication().getString(R.string.default_country_code);
        Account me = TestSupport.signIn(code, "123456789");
        b.createAccount(code, "987654321");
        // The latch holds back the invitee-list reply, so the add dialog opened through the
        // showDialog extra is used before the totals arrive.
        CountDownLatch gate = new CountDownLatch(1);
        TestSupport.serverAnswers("inqueryinviteeList", gate, 0, null);
        Intent withDialog = new Intent().putExtra("showDialog", true);
        Rewards r = Robolectric.buildActivity(Rewards.class, withDialog).setup().get();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editTextRewards)).setText("987654321");
        edit.findViewById(R.id.positiveButton).performClick();
        // The progress dialog closing shows the add request has finished, while the list reply is
        // still held.
        TestSupport.waitFor(() -> !r.progressDialog.isShowing());
        assertEquals(code + "987654321", me.inviter);
        // Releasing the gate lets the late totals arrive; the label must then show the inviter
        // added earlier.
        gate.countDown();
        TestSupport.waitFor(() -> text(r, R.id.tv_inviter_phone).equals(code + "987654321"));

        // A fresh backend and sign-in start the second half with no inviter; both endpoints now
        // answer with an HTML page and status 200, which the screen must treat as failed requests.
        TestSupport.backend();
        TestSupport.signIn(code, "123456789");
        TestSupport.serverAnswers("inqueryinviteeList", null, 200, "<html>error</html>");
        TestSupport.serverAnswers("addinvaite", null, 200, "<html>error</html>");
        Rewards failing = Robolectric.buildActivity(Rewards.class, withDialog).setup().get();
        // The list failure raises its alert first; once dismissed, the add dialog is no longer the
        // latest one, so it is found among the shown dialogs by its edit field.
        alert(failing.getString(R.string.Get_Rewards_Fail_Tips)).findViewById(R.id.dialog_positive).performClick();
        Dialog add = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.editTextRewards) != null).findFirst().get();
        ((EditText) add.findViewById(R.id.editTextRewards)).setText("987654321");
        add.findViewById(R.id.positiveButton).performClick();
        // The add request fails as well, and the alert with the add-failure message must appear.
        alert(failing.getString(R.string.Add_Inviter_Fail_Tips));
    }
}
