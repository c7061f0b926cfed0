/*
 * Drives the order-history list and the history-detail screen under Robolectric, starting from
 * orders placed with OrderingTest's form helpers. orderAndOpenHistory fills the form, submits it
 * and opens history. orders waits until the list holds an expected count of rows. open clicks a
 * built row view and waits for the detail's own line list to get its adapter. The tests check
 * back-order colouring when rows are recycled, the lines and edit button of each order, that
 * editing replaces an order rather than adding one, and what a refused request or a failure reply
 * does. Each test signs in under a different mobile number.
 */
package com.melnovex.daiwa.food;

import static com.melnovex.daiwa.food.AppHost.dialog;
import static com.melnovex.daiwa.food.AppHost.next;
import static com.melnovex.daiwa.food.AppHost.text;
import static com.melnovex.daiwa.food.AppHost.timesAskedWhenRefused;
import static com.melnovex.daiwa.food.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.melnovex.daiwa.food.activity.MainActivity;
import com.melnovex.daiwa.food.activity.OrderForm;
import com.melnovex.daiwa.food.activity.OrderHistory;
import com.melnovex.daiwa.food.activity.OrderHistroryDetail;
import com.melnovex.daiwa.food.activity.OrderSubmit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Polls rather than reading at once, because the adapter is set only after the history reply
     * arrives; waiting for an exact count also keeps a half-filled list from passing.
     */
    static ListView orders(OrderHistory history, int count) {
        ListView list = history.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * The row view is built with no recycled view and clicked as a tap would be; waiting for the
     * line list's adapter hands back a detail whose lines can be asserted straight away.
     */
    static OrderHistroryDetail open(ListView list, int position) throws Exception {
        list.getAdapter().getView(position, null, list).performClick();
        OrderHistroryDetail detail = next(OrderHistroryDetail.class);
        ListView lines = detail.findViewById(R.id.listView);
        waitFor(() -> lines.getAdapter() != null);
        return detail;
    }

    /** An order of 2 x FR100 by the carton and 1 x FR200, which is out of stock long after delivery. */
    static OrderHistory orderAndOpenHistory(MainActivity home) throws Exception {
        OrderForm form = OrderingTest.form(home);
        View wings = OrderingTest.row(form, "FR100");
        wings.findViewById(R.id.button_increase).performClick();
        wings.findViewById(R.id.button_increase).performClick();
        wings.findViewById(R.id.textView_unit).performClick();
        OrderingTest.row(form, "FR200").findViewById(R.id.button_increase).performClick();
        // The one submit yields two history entries: the test below finds FR100 alone in one order
        // and a back order in the other, so FR200 is split off into the back order.
        OrderingTest.submit(form);
        home.findViewById(R.id.btnOrderHistory).performClick();
        return next(OrderHistory.class);
    }

    @Test
    public void historyListsOrdersAndShowsOneWithItsLines() throws Exception {
        MainActivity home = AppHost.home("60140000001", "Sakura Mart");
        OrderHistory history = orderAndOpenHistory(home);
        // Two orders from the single submit, with the back order at position 0, marked by the pink
        // background on rl_1.
        ListView list = orders(history, 2);
        View backOrder = list.getAdapter().getView(0, null, list);
        assertEquals(history.getResources().getColor(R.color.colorPink),
                ((ColorDrawable) backOrder.findViewById(R.id.rl_1).getBackground()).getColor());
        // The back order's row, reused for the other order as the list recycles rows.
        View order = list.getAdapter().getView(1, backOrder, list);
        // A null background proves getView clears the pink colour when it reuses a back order's
        // view for a regular order.
        assertNull(order.findViewById(R.id.rl_1).getBackground());
        // The status text carries trailing spaces and an arrow, so it is compared whole.
        assertTrue(((TextView) order.findViewById(R.id.tv_orderid)).getText().toString().startsWith("Order # 1"));
        assertEquals("Ann 60140000001", ((TextView) order.findViewById(R.id.tv_custName)).getText().toString());
        assertEquals("Pending   >", ((TextView) order.findViewById(R.id.tv_orderstatus)).getText().toString());

        // Reloading must leave the count at 2, so the refresh replaces the rows rather than
        // appending to them.
        history.refreshActivity();
        orders(history, 2);

        // Position 1 is the regular order: one line of FR100, whose two increases give quantity 2
        // and whose unit tap gives CTN.
        OrderHistroryDetail detail = open(list, 1);
        assertEquals("Delivery", text(detail, R.id.tv_deliveryType));
        assertEquals("9am - 12pm", text(detail, R.id.tv_deliverySlot));
        ListView lines = detail.findViewById(R.id.listView);
        assertEquals(1, lines.getAdapter().getCount());
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("Chicken Wings 1kg", ((TextView) line.findViewById(R.id.tv_itemName)).getText().toString());
        assertEquals("2", ((TextView) line.findViewById(R.id.tv_quantity)).getText().toString());
        assertEquals("CTN", ((TextView) line.findViewById(R.id.tv_unit)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_edit).getVisibility());

        // A back order may not be edited.
        assertEquals(View.GONE, open(list, 0).findViewById(R.id.btn_edit).getVisibility());

        // An order that comes without its lines shows none.
        list.getAdapter().getView(1, null, list).performClick();
        // The row click has queued an intent but no activity yet, so the intent can be altered and
        // the detail started by hand.
        Intent withoutLines = AppHost.nextIntent();
        withoutLines.removeExtra("STOCKLIST");
        OrderHistroryDetail empty = (OrderHistroryDetail) AppHost.start(withoutLines);
        // With STOCKLIST removed, the detail still opens and counts zero items.
        waitFor(() -> text(empty, R.id.tv_TotalItem).equals("Total item(s): 0"));
    }

    @Test
    public void editingAnOrderChangesItInsteadOfAddingOne() throws Exception {
        MainActivity home = AppHost.home("60140000002", "Sakura Mart");
        OrderHistory history = orderAndOpenHistory(home);
        OrderHistroryDetail detail = open(orders(history, 2), 1);
        // Reset so that dialog() returns the confirmation opened by the edit button and not an
        // earlier dialog.
        ShadowDialog.reset();
        detail.findViewById(R.id.btn_edit).performClick();
        dialog().findViewById(R.id.dialogButtonOk).performClick();

        OrderForm form = next(OrderForm.class);
        waitFor(() -> ((TabLayout) form.findViewById(R.id.tablayout)).getTabCount() == 4);
        // The form comes back seeded from the order: FR100 starts at 2, the quantity ordered
        // before.
        assertEquals(2, OrderingTest.product("FR100").getProduct_quantity());
        OrderingTest.row(form, "FR100").findViewById(R.id.button_increase).performClick();
        OrderingTest.row(form, "DR100").findViewById(R.id.button_increase).performClick();
        OrderSubmit submit = OrderingTest.submit(form);
        // An SO- number on the submit screen shows that the edited order was accepted.
        assertTrue(text(submit, R.id.textViewAppOrderNoDetail).startsWith("SO-"));

        home.findViewById(R.id.btnOrderHistory).performClick();
        // Still two orders: the edit changed order 1 instead of adding a third.
        ListView list = orders(next(OrderHistory.class), 2);
        OrderHistroryDetail edited = open(list, 1);
        ListView lines = edited.findViewById(R.id.listView);
        // The edited order now has two lines, FR100 and DR100.
        waitFor(() -> lines.getAdapter().getCount() == 2);
    }

    @Test
    public void aRefusedRequestIsNotResentAndAFailureReplyShowsItsMessage() throws Exception {
        MainActivity home = AppHost.home("60140000003", "Sakura Mart");
        // timesAskedWhenRefused counts the requests to a path while the server refuses it; 1 means
        // the history screen asked once and did not resend.
        assertEquals(1, timesAskedWhenRefused("api/orderhistory", () -> {
            home.findViewById(R.id.btnOrderHistory).performClick();
            next(OrderHistory.class);
        }));
        // The number signs in on another device, so this one is no longer known.
        AppHost.post("mobile/req-tac.php", Map.of("mobileno", "60140000003"));
        // Confirming the code under deviceid OTHER moves the number off this device; tacFor reads
        // the code the server issued for it.
        AppHost.post("mobile/check-tac.php", Map.of("mobileno", "60140000003", "deviceid", "OTHER", "tac", AppHost.server.tacFor("60140000003")));
        home.findViewById(R.id.btnOrderHistory).performClick();
        next(OrderHistory.class);
        // The history request now gets a failure reply, and its message is shown as a toast.
        waitFor(() -> "Store not found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
