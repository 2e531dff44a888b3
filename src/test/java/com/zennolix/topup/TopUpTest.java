/*
 * Drives the top-up screens against the test backend: voucher redemption from the card screen and
 * from the tabbed screen, and the online wallet flow through a web page. Each test resets the
 * backend and signs in, then checks the account's balance and history along with the alerts and
 * the next started screen. Error cases release an HTML answer with status 200 and expect it to be
 * treated as a failure. A screen closed before its reply arrives must show nothing.
 */
package com.zennolix.topup;

import static com.zennolix.TestSupport.alert;
import static com.zennolix.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;

import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.bundles.Bundles;
import com.zennolix.login.Login;
import com.zennolix.ui.account.AccountInfo;
import com.zennolix.utils.PreferencesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

import stubs.backend.Account;
import stubs.backend.TopupMethods;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

    /**
     * One voucher code that the backend accepts once; a second redemption is refused as already
     * used.
     */
    private static final String VOUCHER = "1000200030004001";

    @Test
    public void voucherCardFromTheChooserAddsItsAmountOnce() {
        TestSupport.backend();
        Account a = TestSupport.signIn("60", "123456789");
        TopUpChooseActivity chooser = Robolectric.buildActivity(TopUpChooseActivity.class).setup().get();
        chooser.findViewById(R.id.tv_topup_voucher).performClick();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(TopUpCard.class.getName(), next.getComponent().getClassName());

        TopUpCard card = Robolectric.buildActivity(TopUpCard.class, next).setup().get();
        ((EditText) card.findViewById(R.id.edtVoucherCode)).setText(VOUCHER);
        card.findViewById(R.id.buttonSendVoucher).performClick();
        alert("Redeem this voucher");
        press(R.id.dialog_positive);
        alert("Top-up successful");
        // The voucher adds 10 to an empty balance, and the history records the code as its card
        // id.
        assertEquals(10.0, a.balance, 0.001);
        assertEquals(VOUCHER, a.history.get(0).get("cardId"));

        press(R.id.dialog_positive);
        assertEquals(Bundles.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        // Confirming the success alert opens the bundles screen and finishes both the card screen
        // and the chooser behind it.
        assertTrue(card.isFinishing() && chooser.isFinishing());
    }

    @Test
    public void voucherTabRefusesUsedAndUnknownCodesAndOnlineTabOpensTng() {
        TestSupport.backend();
        Account a = TestSupport.signIn("60", "123456789");
        TopUpChooseActivity chooser = Robolectric.buildActivity(TopUpChooseActivity.class).setup().get();
        chooser.findViewById(R.id.tv_topup_more).performClick();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        // The intent is kept so a second tabbed screen can be built from it later.
        TopUpNew first = tabs(next);
        redeem(first, VOUCHER);
        alert("Top-up successful");
        press(R.id.dialog_positive);
        // From the tabs, success leads to the account info screen instead.
        assertEquals(AccountInfo.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        TopUpNew tabs = tabs(next);
        redeem(tabs, VOUCHER);
        alert("already been used");
        // A code the backend does not know is refused as not valid.
        redeem(tabs, "999");
        alert("not valid");
        // Neither refusal changed anything: the balance stays at 10 from the first redemption, and
        // history still has one entry.
        assertEquals(10.0, a.balance, 0.001);
        assertEquals(1, a.history.size());

        tabs.findViewById(R.id.btn_tng_pay).performClick();
        assertEquals(TopUpTNGActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void voucherScreensTakeAnErrorPageAsAFailureAndALeftTabAsNothing() {
        TestSupport.backend();
        TestSupport.signIn("60", "123456789");
        CountDownLatch gate = new CountDownLatch(1);
        TestSupport.serverAnswers("topupcard", gate, 200, "<html>error</html>");
        // Built without an intent. The latch holds the reply to its redemption until after the
        // screen is destroyed.
        ActivityController<TopUpNew> left = Robolectric.buildActivity(TopUpNew.class).setup();
        TestSupport.waitFor(() -> left.get().findViewById(R.id.edtVoucherCode) != null);
        redeem(left.get(), VOUCHER);
        left.get().finish();
        left.pause().stop().destroy();
        gate.countDown();
        TestSupport.replyIn();

        // A live tab screen gets the same error page and reports the failure.
        redeem(tabs(null), VOUCHER);
        alert("Top-up failed");
        press(R.id.dialog_positive);
        // The card screen treats the error page the same way.
        TopUpCard card = Robolectric.buildActivity(TopUpCard.class).setup().get();
        ((EditText) card.findViewById(R.id.edtVoucherCode)).setText(VOUCHER);
        card.findViewById(R.id.buttonSendVoucher).performClick();
        press(R.id.dialog_positive);
        alert("Top-up failed");
    }

    /**
     * The voucher field cannot be found right after setup, so this waits until findViewById
     * returns it.
     */
    private static TopUpNew tabs(Intent intent) {
        TopUpNew tabs = Robolectric.buildActivity(TopUpNew.class, intent).setup().get();
        TestSupport.waitFor(() -> tabs.findViewById(R.id.edtVoucherCode) != null);
        return tabs;
    }

    /**
     * Enters the code, presses send and confirms the prompt. The result alert is left to the
     * caller.
     */
    private static void redeem(TopUpNew tabs, String code) {
        ((EditText) tabs.findViewById(R.id.edtVoucherCode)).setText(code);
        tabs.findViewById(R.id.buttonSendVoucher).performClick();
        alert("Redeem this voucher");
        press(R.id.dialog_positive);
    }

    @Test
    public void tngOrderStaysUnpaidUntilTheWalletPays() {
        TestSupport.backend();
        Account a = TestSupport.signIn("60", "123456789");
        // The controller is kept so the screen can be paused and resumed, which makes it check the
        // order again.
        ActivityController<TopUpTNGActivity> c = Robolectric.buildActivity(TopUpTNGActivity.class).setup();
        TopUpTNGActivity tng = c.get();
        pickFirstAmount(tng);
        TestSupport.waitFor(() -> shadowOf(tng).peekNextStartedActivity() != null);
        // Choosing an amount starts the wallet page, with the order id and a content value in its
        // extras.
        Intent pay = shadowOf(tng).getNextStartedActivity();
        assertEquals(TNGPayWebView.class.getName(), pay.getComponent().getClassName());
        String orderId = pay.getStringExtra("orderid");
        TNGPayWebView page = Robolectric.buildActivity(TNGPayWebView.class, pay).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.wv_badatong)).getLastLoadedUrl();
        // The page loads a URL that carries the content value as its qrCode parameter.
        assertTrue(url, url.contains("qrCode=" + pay.getStringExtra("content")));

        // Returning before the order is paid reports failure and leaves the balance at 0.
        c.pause().resume();
        alert("Top-up failed");
        assertEquals(0.0, a.balance, 0.001);

        // Marks the order paid in the backend. The next resume credits the first amount, 20, and
        // records the card id "-1" in history.
        TopupMethods.Tng.PAID.add(orderId);
        c.pause().resume();
        alert("Top-up successful");
        assertEquals(20.0, a.balance, 0.001);
        assertEquals("-1", a.history.get(0).get("cardId"));
        press(R.id.dialog_positive);
        assertEquals(Bundles.class.getName(), shadowOf(tng).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tngErrorPagesFailTheOrderAndShowNoStatus() {
        TestSupport.backend();
        TestSupport.signIn("60", "123456789");
        ActivityController<TopUpTNGActivity> c = Robolectric.buildActivity(TopUpTNGActivity.class).setup();
        TopUpTNGActivity tng = c.get();
        pickFirstAmount(tng);
        // Waits for and consumes the wallet page start, so the order exists before both endpoints
        // switch to error pages.
        TestSupport.waitFor(() -> shadowOf(tng).getNextStartedActivity() != null);
        TestSupport.serverAnswers("queryOrder", null, 200, "<html>error</html>");
        TestSupport.serverAnswers("tng_pay", null, 200, "<html>error</html>");
        // This resume checks the order against the error page.
        c.pause().resume();
        TestSupport.replyIn();

        // Picking an amount again now hits the error page and shows the failure alert.
        pickFirstAmount(tng);
        alert("Top-up failed");
    }

    @Test
    public void anExpiredSessionSignsOutToLogin() {
        TestSupport.backend();
        Account a = TestSupport.signIn("60", "123456789");
        // Changes the backend's session for the account, so the session the app signed in with no
        // longer matches.
        a.sessionId = "ended";
        TopUpTNGActivity tng = Robolectric.buildActivity(TopUpTNGActivity.class).setup().get();
        pickFirstAmount(tng);
        alert("session has expired");
        press(R.id.dialog_positive);
        // Confirming sends the user to login, clears the saved session id and finishes the screen.
        assertEquals(Login.class.getName(), shadowOf(tng).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new PreferencesWrapper(tng).getPreferenceStringValue("sessionid"));
        assertTrue(tng.isFinishing());
    }

    /**
     * Waits until the amount list has laid out its three items, then clicks the first item's
     * amount.
     */
    private static void pickFirstAmount(TopUpTNGActivity tng) {
        RecyclerView rv = (RecyclerView) tng.findViewById(R.id.rv_money);
        TestSupport.waitFor(() -> rv.getChildCount() == 3);
        rv.getChildAt(0).findViewById(R.id.tv_money).performClick();
    }
}
