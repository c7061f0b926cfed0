/*
 * Covers invoices under Robolectric: listing, search, refresh, the invoice detail and payment
 * through Braintree Drop-in. homeWithOrders places orders through OrderingTest, and each order
 * shows up as one invoice; invoices opens the list from the drawer, while open and row read it.
 * pay goes through the save-card dialog until Drop-in is started. Drop-in's activity is only
 * started here and never run, so the tests call the detail's onDropInSuccess and onDropInFailure
 * themselves with a result built by dropInAnswer.
 */
package com.melnovex.daiwa.food;

import static com.melnovex.daiwa.food.AppHost.dialog;
import static com.melnovex.daiwa.food.AppHost.next;
import static com.melnovex.daiwa.food.AppHost.nextStarted;
import static com.melnovex.daiwa.food.AppHost.text;
import static com.melnovex.daiwa.food.AppHost.timesAskedWhenRefused;
import static com.melnovex.daiwa.food.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.braintreepayments.api.DropInResult;
import com.braintreepayments.api.PaymentMethodNonce;
import com.melnovex.daiwa.food.activity.MainActivity;
import com.melnovex.daiwa.food.activity.OrderInvoice;
import com.melnovex.daiwa.food.activity.OrderInvoiceDetail;
import com.melnovex.daiwa.food.activity.PaymentSuccess;
import com.melnovex.daiwa.food.adapter.StockListAdapter;
import com.melnovex.daiwa.food.model.StockObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    /**
     * What Drop-in hands back after the buyer pays: a result with a payment nonce. Braintree's
     * servers can't be reached here, so the test builds it (test code only).
     */
    static DropInResult dropInAnswer(String nonce) throws Exception {
        // The nonce constructor takes a string and a boolean; getDeclaredConstructor with
        // setAccessible reaches it whether it is public or not, and the boolean passed below is
        // false.
        Constructor<PaymentMethodNonce> n = PaymentMethodNonce.class.getDeclaredConstructor(String.class, boolean.class);
        n.setAccessible(true);
        Constructor<DropInResult> r = DropInResult.class.getDeclaredConstructor();
        r.setAccessible(true);
        DropInResult result = r.newInstance();
        // The nonce is set through the result's own setter, reached by reflection like the
        // constructors.
        Method set = DropInResult.class.getDeclaredMethod("setPaymentMethodNonce", PaymentMethodNonce.class);
        set.setAccessible(true);
        set.invoke(result, n.newInstance(nonce, false));
        return result;
    }

    static MainActivity homeWithOrders(String mobile, int orders) throws Exception {
        MainActivity home = AppHost.home(mobile, "Sakura Mart");
        waitFor(() -> AppHost.pref(home, "CLIENT_TOKEN") != null);
        for (int i = 0; i < orders; i++) {
            OrderingTest.placeOrder(home, "FR100");
            // The order code holds the time to the second, and the server takes a repeated code
            // for a retry of the same order.
            long placed = System.currentTimeMillis();
            // If an order is placed at 10.4 s, waiting past 11.5 s puts the next order's code in a
            // later second, even after the order call's own delay.
            waitFor(() -> System.currentTimeMillis() > placed + 1100);
        }
        return home;
    }

    static OrderInvoice invoices(MainActivity home, int count) throws Exception {
        AppHost.drawerIcon(home, R.id.ivInvoice);
        OrderInvoice invoices = next(OrderInvoice.class);
        listed(invoices, count);
        return invoices;
    }

    static ListView listed(OrderInvoice invoices, int count) {
        ListView list = invoices.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    static OrderInvoiceDetail open(OrderInvoice invoices, int position) throws Exception {
        // getAdapter is read before any waiting, so the list must already be loaded, as invoices
        // ensures; passing the current count makes listed return the list at once.
        ListView list = listed(invoices, invoices.<ListView>findViewById(R.id.listView).getAdapter().getCount());
        list.getAdapter().getView(position, null, list).performClick();
        return next(OrderInvoiceDetail.class);
    }

    static String row(OrderInvoice invoices, int position, int id) {
        ListView list = invoices.findViewById(R.id.listView);
        // A fresh row view is built for the position, and one of its text fields is read.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Pay, without saving the card: Drop-in opens. */
    static void pay(OrderInvoiceDetail detail) {
        ShadowDialog.reset();
        detail.findViewById(R.id.button_pay).performClick();
        // With the save switch left off, yes goes straight on to Drop-in.
        dialog().findViewById(R.id.tv_yes).performClick();
        assertEquals("DropInActivity", nextStarted());
    }

    @Test
    public void invoicesAreListedSearchedAndRefreshed() throws Exception {
        OrderInvoice invoices = invoices(homeWithOrders("60150000001", 2), 2);
        // Each invoice row shows the currency with the amount; a new invoice is unpaid and its
        // overdue label is hidden.
        assertEquals("AUD 27.50", row(invoices, 0, R.id.tv_price));
        assertEquals("Status: Unpaid", row(invoices, 0, R.id.tv_status));
        assertEquals(View.GONE, ((ListView) invoices.findViewById(R.id.listView)).getAdapter().getView(0, null, null).findViewById(R.id.tv_overDue).getVisibility());
        // The row reads "INV " followed by the number, so dropping 4 characters leaves the bare
        // number to search for.
        String number = row(invoices, 1, R.id.tv_inv_no).substring(4);

        ((EditText) invoices.findViewById(R.id.inputSearch)).setText(number);
        // Searching for that exact number leaves only its invoice.
        listed(invoices, 1);
        assertEquals("INV " + number, row(invoices, 0, R.id.tv_inv_no));
        ((EditText) invoices.findViewById(R.id.inputSearch)).setText("no such invoice");
        // A search with no match empties the list.
        listed(invoices, 0);
        ((EditText) invoices.findViewById(R.id.inputSearch)).setText("");
        // With the search cleared, a refused refresh asks once; a normal refresh then brings both
        // invoices back.
        assertEquals(1, timesAskedWhenRefused("api/invoicehistory", invoices::refreshActivity));
        invoices.refreshActivity();
        listed(invoices, 2);

        OrderInvoiceDetail detail = open(invoices, 0);
        assertEquals("AUD 27.50", text(detail, R.id.tv_price));
        assertEquals("Unpaid", text(detail, R.id.tv_status));
        // The detail lists the one stock line of the order, and an unpaid invoice offers the pay
        // button.
        assertEquals(1, ((ListView) detail.findViewById(R.id.listview_stock)).getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button_pay).getVisibility());

        // Each stock list keeps its own rows when another is made.
        StockObject line = new StockObject("FR100", "Chicken Wings 1kg", "1", "EACH");
        StockListAdapter two = new StockListAdapter(detail, new StockObject[]{line, line});
        new StockListAdapter(detail, new StockObject[]{line});
        // Creating a second adapter with one line must leave the first at two rows.
        assertEquals(2, two.getCount());
    }

    @Test
    public void payingSavesTheCardOnceAndMarksTheInvoicePaid() throws Exception {
        OrderInvoice invoices = invoices(homeWithOrders("60150000002", 2), 2);
        OrderInvoiceDetail detail = open(invoices, 0);
        ShadowDialog.reset();
        detail.findViewById(R.id.button_pay).performClick();
        // Turning the save switch on asks to keep the card for later payments.
        Dialog saveCard = dialog();
        ((Switch) saveCard.findViewById(R.id.switch_save)).setChecked(true);
        saveCard.findViewById(R.id.tv_yes).performClick();
        assertEquals("DropInActivity", nextStarted());

        // Plays the part of Drop-in returning after the buyer pays.
        detail.onDropInSuccess(dropInAnswer("fake-valid-nonce"));
        PaymentSuccess success = next(PaymentSuccess.class);
        assertEquals("AUD 27.50", text(success, R.id.tv_successPrice));
        assertEquals("Payment Successful", text(success, R.id.tv_payType));
        // On success the detail closes and PaymentSuccess shows the amount paid.
        assertTrue(detail.isFinishing());
        success.findViewById(R.id.btn_viewOrder).performClick();

        AppHost.back(invoices);
        // Returning to the list reloads it: the paid invoice reads Paid and its detail no longer
        // offers to pay.
        waitFor(() -> row(invoices, 0, R.id.tv_status).equals("Status: Paid"));
        assertEquals(View.GONE, open(invoices, 0).findViewById(R.id.button_pay).getVisibility());

        // The card is saved now: the next payment goes straight to Drop-in.
        OrderInvoiceDetail second = open(invoices, 1);
        // The detail looks up the profile's saved customer on opening; its reply has no visible sign.
        long opened = System.currentTimeMillis();
        // A fixed pause gives the lookup time to finish, as there is nothing to poll for.
        waitFor(() -> System.currentTimeMillis() > opened + 1000);
        ShadowDialog.reset();
        second.findViewById(R.id.button_pay).performClick();
        // No save-card dialog opens this time; Drop-in starts directly.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("DropInActivity", nextStarted());
    }

    @Test
    public void aRefusedOrFailedPaymentIsShown() throws Exception {
        OrderInvoice invoices = invoices(homeWithOrders("60150000003", 1), 1);
        OrderInvoiceDetail detail = open(invoices, 0);
        pay(detail);
        detail.onDropInFailure(new Exception("cancelled"));
        // A failure from Drop-in shows a toast.
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());

        pay(detail);
        // A refused payment-register request is sent exactly once.
        assertEquals(1, timesAskedWhenRefused("api/paymentregister", () -> detail.onDropInSuccess(dropInAnswer("fake-valid-nonce"))));

        pay(detail);
        ShadowDialog.reset();
        detail.onDropInSuccess(dropInAnswer(""));
        // The reply to this payment is shown as an Error dialog with the declined message.
        Dialog error = dialog();
        assertEquals("Error", ((TextView) error.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("The payment was declined", ((TextView) error.findViewById(R.id.dialog_message)).getText().toString());
    }
}
