/*
 * Drives the gift market screens under Robolectric against the test backend. Each test resets the
 * backend, signs in and opens the market list from the More screen, then moves on to gift details,
 * the receiver address form and the order list. Buying spends the account's points, so tests set
 * points directly and read them back after the flow. The error test holds server replies behind
 * latches so that a screen can be closed before its answer arrives. Paging is checked by adding
 * goods to the backend and dragging the refresh layout.
 */
package com.zennolix.topup;

import static com.zennolix.TestSupport.alert;
import static com.zennolix.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.ui.market.GiftDetailsActivity;
import com.zennolix.ui.market.GiftMarketActivity;
import com.zennolix.ui.market.OrderManagementActivity;
import com.zennolix.ui.market.ReceiveAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubs.backend.Account;
import stubs.backend.TopupMethods;

@RunWith(RobolectricTestRunner.class)
public class GiftMarketTest {

    /**
     * Uses a one-element array as an out-parameter so the caller gets both the activity and its
     * list. It waits until the adapter is set and holds exactly rows items, since the list fills
     * asynchronously.
     */
    private static ListView openMarket(GiftMarketActivity[] market, int rows) {
        market[0] = TestSupport.fromMore(R.string.gift_markets, GiftMarketActivity.class);
        ListView list = (ListView) market[0].findViewById(R.id.lv_gift);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /**
     * Clicks row 0 and builds the details screen from the intent the market recorded as started.
     * The market stays alive, so later asserts can check it.
     */
    private static GiftDetailsActivity openFirstGift(GiftMarketActivity market, ListView list) {
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(market).getNextStartedActivity();
        return Robolectric.buildActivity(GiftDetailsActivity.class, next).setup().get();
    }

    @Test
    public void buysAGiftWithPointsAndListsTheOrder() {
        TestSupport.backend();
        Account a = TestSupport.signIn("60", "123456789");
        // 1000 points against the first gift's price of 300 leaves 700, which is checked after the
        // order is placed.
        a.points = 1000;
        GiftMarketActivity[] market = new GiftMarketActivity[1];
        ListView list = openMarket(market, 6);
        GiftDetailsActivity details = openFirstGift(market[0], list);
        assertEquals("Travel adapter - universal plug", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("300Credit", ((TextView) details.findViewById(R.id.tv_price)).getText().toString());

        // The first press asks for a receiver because none is set yet. Confirming that dialog
        // opens the address form for a result.
        details.findViewById(R.id.btn_sure).performClick();
        alert("receiver");
        press(R.id.dialog_positive);
        ShadowActivity.IntentForResult ask = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(ReceiveAddressActivity.class.getName(), ask.intent.getComponent().getClassName());
        ReceiveAddressActivity address = Robolectric.buildActivity(ReceiveAddressActivity.class, ask.intent).setup().get();
        ((EditText) address.findViewById(R.id.et_name)).setText("Ann Lee");
        ((EditText) address.findViewById(R.id.et_phone)).setText("0123456789");
        ((EditText) address.findViewById(R.id.et_address)).setText("1 Jalan Ampang, Kuala Lumpur");
        address.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        // The two activities are built separately, so the form's result is delivered to the
        // details screen by hand.
        shadowOf(details).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(address).getResultIntent());

        // With a receiver now set, the same button asks to confirm the purchase instead.
        details.findViewById(R.id.btn_sure).performClick();
        alert("Buy this gift");
        press(R.id.dialog_positive);
        alert("order has been placed");
        assertEquals(700, a.points);
        press(R.id.dialog_positive);
        Intent orders = shadowOf(details).getNextStartedActivity();
        assertEquals(OrderManagementActivity.class.getName(), orders.getComponent().getClassName());
        // Placing the order also finishes the market screen, not only the details screen.
        assertTrue(market[0].isFinishing());

        OrderManagementActivity om = Robolectric.buildActivity(OrderManagementActivity.class, orders).setup().get();
        ListView orderList = (ListView) om.findViewById(R.id.lv_order);
        TestSupport.waitFor(() -> orderList.getAdapter() != null);
        String row = TestSupport.texts(orderList.getAdapter().getView(0, null, orderList));
        assertTrue(row, row.contains("Order no. 1") && row.contains("Ann Lee  0123456789")
                && row.contains("1 Jalan Ampang") && row.contains("$300"));
    }

    @Test
    public void tooFewPointsLeaveTheOrderUnpaid() {
        TestSupport.backend();
        Account a = TestSupport.signIn("60", "123456789");
        // 100 points is below the price of 300, so the purchase is refused and the points stay at
        // 100.
        a.points = 100;
        GiftMarketActivity[] market = new GiftMarketActivity[1];
        ListView list = openMarket(market, 6);
        GiftDetailsActivity details = openFirstGift(market[0], list);
        Intent data = new Intent().putExtra("name", "Ann").putExtra("phone", "1").putExtra("address", "KL");
        // Sets the receiver by feeding a result to the address request directly, instead of
        // filling in the form.
        details.findViewById(R.id.tv_receive_info).performClick();
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK, data);
        details.findViewById(R.id.btn_sure).performClick();
        press(R.id.dialog_positive);
        alert("not have enough points");
        assertEquals(100, a.points);

        // The refused purchase left no order to list, so the order screen shows its empty view.
        OrderManagementActivity om = TestSupport.fromMore(R.string.order_management, OrderManagementActivity.class);
        TestSupport.waitFor(() -> om.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anErrorPageIsAFailureAndALeftScreenShowsNothing() {
        TestSupport.backend();
        TestSupport.signIn("60", "123456789");
        GiftMarketActivity[] market = new GiftMarketActivity[1];
        ListView list = openMarket(market, 6);
        // Each latch holds back one server answer until the test counts it down.
        CountDownLatch buyGate = new CountDownLatch(1);
        CountDownLatch listGate = new CountDownLatch(1);
        // Both endpoints answer with status 200 but an HTML body, which the app must treat as a
        // failure.
        TestSupport.serverAnswers("buy_goods", buyGate, 200, "<html>error</html>");
        TestSupport.serverAnswers("goods_list", listGate, 200, "<html>error</html>");

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityController<GiftDetailsActivity> left =
                Robolectric.buildActivity(GiftDetailsActivity.class, shadowOf(market[0]).getNextStartedActivity()).setup();
        // Starts the purchase, then finishes and destroys the screen before its reply is released.
        buy(left.get());
        left.get().finish();
        left.pause().stop().destroy();
        buyGate.countDown();
        TestSupport.replyIn();
        // The same is done for a fresh market screen whose list request is still pending.
        ActivityController<GiftMarketActivity> leftMarket = Robolectric.buildActivity(GiftMarketActivity.class).setup();
        leftMarket.get().finish();
        leftMarket.pause().stop().destroy();
        listGate.countDown();
        TestSupport.replyIn();
        // Neither late reply may leave a dialog showing for a screen that is gone.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }

        // A purchase made while the screen is alive gets the same error page and shows the failure
        // alert.
        buy(openFirstGift(market[0], list));
        alert("purchase failed");
        press(R.id.dialog_positive);
        // Likewise, a live market screen shows the list error.
        Robolectric.buildActivity(GiftMarketActivity.class).setup();
        alert("Could not load the list");
    }

    /**
     * Sets a receiver by injecting an address result, then presses buy and confirms. The reply's
     * alert is left to the caller.
     */
    private static void buy(GiftDetailsActivity details) {
        Intent data = new Intent().putExtra("name", "Ann").putExtra("phone", "1").putExtra("address", "KL");
        details.findViewById(R.id.tv_receive_info).performClick();
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK, data);
        details.findViewById(R.id.btn_sure).performClick();
        press(R.id.dialog_positive);
    }

    @Test
    public void pullingUpLoadsTheNextPageAndPullingDownReloadsTheFirst() {
        TestSupport.backend();
        TestSupport.signIn("60", "123456789");
        // Adds 22 goods priced 10 each. Together with the 6 rows the other tests see, this makes
        // 28.
        for (int i = 0; i < 22; i++) {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("id", 100 + i);
            g.put("name", "Sticker " + i);
            g.put("intro", "");
            g.put("price", 10);
            g.put("image1", "");
            TopupMethods.GOODS.add(g);
        }
        GiftMarketActivity[] market = new GiftMarketActivity[1];
        // The first page holds 20 rows.
        ListView list = openMarket(market, 20);
        View refresh = market[0].findViewById(R.id.refreshLayout);

        // With the list scrolled to its last row, dragging upward from y 300 to 50 loads the next
        // page: 20 plus the remaining 8 gives 28.
        list.setSelection(19);
        drag(refresh, 300, 50);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 28);

        // Back at the top, dragging downward reloads only the first page, so the count drops back
        // to 20.
        list.setSelection(0);
        drag(refresh, 50, 300);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 20);
    }

    /**
     * Sends one gesture at x 100: down at fromY, a move to the midpoint, a move to toY, then up,
     * spaced 50 ms apart. A toY smaller than fromY is a drag upward.
     */
    private static void drag(View v, float fromY, float toY) {
        TestSupport.waitFor(() -> true);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
