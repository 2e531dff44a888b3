/*
 * Robolectric tests cover buying bundles: BundleGroupsActivity lists the groups, Bundles lists one
 * group's plans, BundlesDetail shows a plan and buys it, and BundleHandler handles the purchase
 * reply. buyFirstPlan walks that chain from the More page to a confirmed purchase, after which
 * each test checks the back-end account, the dialog and the next screen. Other tests cover a
 * missing or ended session, error pages, replies that arrive for closed screens, and row recycling
 * in the plan list.
 */
package com.zennolix.bundles;

import static com.zennolix.TestSupport.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.login.Login;
import com.zennolix.topup.TopUpChooseActivity;
import com.zennolix.ui.account.AccountsEditList;
import com.zennolix.utils.PreferencesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubs.backend.Account;

@RunWith(RobolectricTestRunner.class)
public class BundlesTest {

    private static ListView loadedList(Activity activity, int id) {
        ListView list = (ListView) activity.findViewById(id);
        // The adapter is set only after the list arrives from the server, so the helper waits
        // until it exists.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Opens the bundle groups from the More page, then a group's plans (only its own), its first plan, and confirms the purchase. */
    private BundlesDetail buyFirstPlan() {
        BundleGroupsActivity groups = TestSupport.fromMore(R.string.menu_bundle, BundleGroupsActivity.class);
        ListView list = loadedList(groups, R.id.bundleList);
        // The back end's default data holds three groups, and Globe sits at position 1.
        assertEquals(3, list.getAdapter().getCount());
        View globe = list.getAdapter().getView(1, null, list);
        String texts = TestSupport.texts(globe);
        assertTrue(texts, texts.contains("Globe") && texts.contains("195x"));
        // Clicks position 1 with row id 1.
        list.performItemClick(globe, 1, 1);
        Intent intent = shadowOf(groups).getNextStartedActivity();
        // The group name travels as the "bundle" extra, and Bundles built with that intent lists
        // only that group's plans.
        assertEquals("Globe", intent.getStringExtra("bundle"));
        Bundles bundles = Robolectric.buildActivity(Bundles.class, intent).setup().get();
        list = loadedList(bundles, R.id.globe_list);
        // The group's three plans are listed, and the first row shows fee, period and PH minutes
        // in the list's wording.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        texts = TestSupport.texts(row);
        assertTrue(texts, texts.contains("15.00 credits") && texts.contains("30 days valid") && texts.contains("200 minutes to PH"));
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(bundles).getNextStartedActivity();
        assertEquals(BundlesDetail.class.getName(), detail.getComponent().getClassName());

        BundlesDetail activity = Robolectric.buildActivity(BundlesDetail.class, detail).setup().get();
        texts = TestSupport.texts(activity.getWindow().getDecorView());
        // The detail page uses its own wording, "15.00 Credits" and "30 Days", unlike the list's.
        assertTrue(texts, texts.contains("Globe 155") && texts.contains("15.00 Credits") && texts.contains("30 Days"));
        activity.findViewById(R.id.buttonBundleSubmit).performClick();
        // alert() returns the dialog that is showing this text, so the purchase is sent only after
        // positive is pressed.
        Dialog confirm = alert(activity.getString(R.string.Bundle_Confirm_Purchase));
        confirm.findViewById(R.id.dialog_positive).performClick();
        return activity;
    }

    @Test
    public void buyingAPlanTakesItsPriceAndOpensTheAccountPage() {
        TestSupport.backend();
        Account a = TestSupport.signIn("60", "123456789");
        a.balance = 20;
        BundlesDetail activity = buyFirstPlan();
        Dialog done = alert(activity.getString(R.string.Success_PurchaseBundle_Tips));
        // The balance of 20 less the price of 15.00 leaves 5.0.
        assertEquals(5.0, a.balance, 0.001);
        assertEquals(1, a.bundles.size());
        Map<String, Object> owned = a.bundles.get(0);
        assertEquals("201", owned.get("planId"));
        // The owned plan 201 runs exactly 30 days: 30 × 24 × 3600 × 1000 = 2592000000 ms between
        // start and end.
        assertEquals(30L * 24 * 3600 * 1000, (long) owned.get("endTime") - (long) owned.get("startTime"));
        assertEquals(1, a.history.size());
        done.findViewById(R.id.dialog_positive).performClick();
        assertEquals(AccountsEditList.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLowBalanceOffersATopUpAndBuysNothing() {
        TestSupport.backend();
        Account a = TestSupport.signIn("60", "123456789");
        // 14.99 is one cent short of the 15.00 price.
        a.balance = 14.99;
        BundlesDetail activity = buyFirstPlan();
        Dialog low = alert("balance is too low");
        assertEquals(14.99, a.balance, 0.001);
        // A refused purchase leaves the balance and the bundle list as they were.
        assertTrue(a.bundles.isEmpty());
        TextView topUp = (TextView) low.findViewById(R.id.dialog_negative);
        assertEquals(activity.getString(R.string.Common_Text_TopUp), topUp.getText().toString());
        // The negative button is relabelled as top-up and opens TopUpChooseActivity.
        topUp.performClick();
        assertEquals(TopUpChooseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAValidSessionTheUserIsSentToLogin() {
        TestSupport.backend();
        Bundles signedOut = Robolectric.buildActivity(Bundles.class).setup().get();
        // With no session the list screen goes to Login and finishes.
        assertEquals(Login.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signedOut.isFinishing());

        // A session id the back end does not know is stored, and no account is signed in.
        new PreferencesWrapper(RuntimeEnvironment.getApplication()).setPreferenceStringValue("sessionid", "expired");
        BundleGroupsActivity expired = TestSupport.fromMore(R.string.menu_bundle, BundleGroupsActivity.class);
        Dialog alert = alert("session has expired");
        // The screen stays open until the user accepts the expiry message.
        assertFalse(expired.isFinishing());
        alert.findViewById(R.id.dialog_positive).performClick();
        assertEquals(Login.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
        assertTrue(expired.isFinishing());
    }

    /** An error page in place of the list is a failed load; a reply for a closed screen, or a purchase reply for a collected one, shows nothing. */
    @Test
    public void anErrorPageFailsTheLoadAndALateReplyForAClosedScreenIsDropped() {
        // Each pass runs the same checks on one of the two list screens, resetting the back end in
        // both halves.
        for (Class<? extends Activity> screen : Arrays.asList(Bundles.class, BundleGroupsActivity.class)) {
            TestSupport.backend();
            TestSupport.signIn("60", "123456789");
            // A 200 reply with an HTML body must fail with FailLoad_Bundle_List.
            TestSupport.serverAnswers("bundles_group", null, 200, "<html>error</html>");
            Activity open = Robolectric.buildActivity(screen).setup().get();
            alert(open.getString(R.string.FailLoad_Bundle_List)).findViewById(R.id.dialog_positive).performClick();

            TestSupport.backend();
            TestSupport.signIn("60", "123456789");
            CountDownLatch gate = new CountDownLatch(1);
            // The 500 reply is held back until the screen has been finished and destroyed.
            TestSupport.serverAnswers("bundles_group", gate, 500, "");
            ActivityController<? extends Activity> closed = Robolectric.buildActivity(screen).setup();
            closed.get().finish();
            closed.pause().stop().destroy();
            gate.countDown();
            long end = System.currentTimeMillis() + 2000;
            // The wait ends when an alert appears or after 2000 ms, and no alert may appear for
            // the destroyed screen.
            TestSupport.waitFor(() -> TestSupport.shownAlert() != null || System.currentTimeMillis() > end);
            assertNull(TestSupport.shownAlert());
        }

        // The handler gets an activity that was created but not set up, and its reference is then
        // cleared.
        BundleHandler late = new BundleHandler(Robolectric.buildActivity(BundlesDetail.class).get());
        late.mActivityReference.clear();
        Message reply = new Message();
        reply.getData().putString("res", "{\"errcode\":\"0\"}");
        // A success reply with no activity left must return without doing anything, so the test
        // passes if nothing is thrown.
        late.handleMessage(reply);
    }

    /** A row recycled from another plan shows its own minutes and icon, not the earlier plan's. */
    @Test
    public void aRecycledRowShowsItsOwnPlan() {
        TestSupport.backend();
        TestSupport.signIn("60", "123456789");
        String pic = RuntimeEnvironment.getApplication().getString(R.string.webservice_url_prefix) + "/grouppic";
        CountDownLatch late = new CountDownLatch(1);
        TestSupport.serverAnswers("grouppic", late, 200, "picture");
        // Both plans share this prefix of fields; only the first gets a picture URL, served late
        // by grouppic, and only the second has PH minutes.
        String plan = "{\"planType\":\"globe\",\"validPeriodByDays\":\"30\",\"rentFee\":\"5.00\",\"promoteTimeHk\":\"\",";
        TestSupport.serverAnswers("bundles_group", null, 200, "{\"errcode\":\"0\",\"planList\":[{\"grpName\":\"Globe\",\"plans\":["
                + plan + "\"prefixNum\":\"9999\",\"promoteTime\":\"\",\"picurlGroup\":\"" + pic + "\"},"
                + plan + "\"prefixNum\":\"1955\",\"promoteTime\":\"200\",\"picurlGroup\":\"\"}]}]}");
        ListView list = loadedList(Robolectric.buildActivity(Bundles.class).setup().get(), R.id.globe_list);
        // The row built for position 0 is reused for position 1 and has to show 200 minutes.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertTrue(TestSupport.texts(row), TestSupport.texts(row).contains("200 minutes to PH"));
        // A new row of the pictured plan joins the same late load: once it shows the picture, the recycled row has had its chance.
        ImageView pictured = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.iv_country);
        late.countDown();
        // The wait ends once the new row's picture has replaced icon_circle_hi5.
        TestSupport.waitFor(() -> shadowOf(pictured.getDrawable()).getCreatedFromResId() != R.drawable.icon_circle_hi5);
        ImageView icon = (ImageView) row.findViewById(R.id.iv_country);
        // The recycled row keeps the second plan's icon, so the first plan's late picture did not
        // land on it.
        assertEquals(R.drawable.icon_item_155_new, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
