/*
 * Robolectric tests that drive ordering end to end: from home into the order form, through the
 * summary, options and submit screens to the promotion pager, and then check the amounts shown and
 * the orders the server recorded. The static helpers chain in that order: placeOrder calls form,
 * row and submit, and submit calls summary and throughOptions. Each helper returns the activity
 * that AppHost.next reports as started. Rows and products are found through OrderForm.arraylist,
 * the static product list the form loads, so row, quantity and product work only after form has
 * returned.
 */
package com.melnovex.daiwa.food;

import static com.melnovex.daiwa.food.AppHost.dialog;
import static com.melnovex.daiwa.food.AppHost.next;
import static com.melnovex.daiwa.food.AppHost.nextStarted;
import static com.melnovex.daiwa.food.AppHost.text;
import static com.melnovex.daiwa.food.AppHost.timesAskedWhenRefused;
import static com.melnovex.daiwa.food.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melnovex.daiwa.food.activity.MainActivity;
import com.melnovex.daiwa.food.activity.OrderForm;
import com.melnovex.daiwa.food.activity.OrderOption;
import com.melnovex.daiwa.food.activity.OrderSubmit;
import com.melnovex.daiwa.food.activity.OrderSummary;
import com.melnovex.daiwa.food.activity.Promotion;
import com.melnovex.daiwa.food.adapter.OrderFormTabAdapter;
import com.melnovex.daiwa.food.model.OrderFormModel;
import com.melnovex.daiwa.food.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each test uses its own mobile number, and the first test reads the order history back by that
 * number.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderingTest {

    /** Opens the order form from home and waits for its tabs. */
    static OrderForm form(MainActivity home) throws Exception {
        home.findViewById(R.id.buttonForm).performClick();
        OrderForm form = next(OrderForm.class);
        // Four tabs mean the categories have loaded; tab() and row() look up fragments and rows
        // that exist only after that.
        waitFor(() -> ((TabLayout) form.findViewById(R.id.tablayout)).getTabCount() == 4);
        return form;
    }

    /** The list of the tab at the given index (ALL, FROZEN, DRY, SAUCE), as the pager shows it. */
    static ListView tab(OrderForm form, int index) {
        ((ViewPager) form.findViewById(R.id.viewpager)).setCurrentItem(index);
        // Runs the pager's pending work so that the fragment of the chosen page exists before the
        // search below.
        AppHost.idle();
        // Maps the index to the category_id each tab fragment carries: 0 gives "0" (ALL) and 2
        // gives "DRY"; an index above 3 throws ArrayIndexOutOfBoundsException.
        String category = new String[]{"0", "FRZ", "DRY", "SAU"}[index];
        // The manager can hold other pages' fragments too, so the match is on the category
        // argument and on a created view, not on the pager's current item.
        for (Fragment f : form.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFormTabAdapter && f.getView() != null && f.getArguments().getString("category_id").equals(category)) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no tab " + index);
    }

    /** The row of the ALL tab for a stock code, bound by the tab's own adapter. */
    static View row(OrderForm form, String stockcode) {
        // Uses the ALL tab and takes a product's index in OrderForm.arraylist as its position
        // there, which holds only while that tab lists every product in list order with no search
        // text.
        ListView list = tab(form, 0);
        for (int i = 0; i < OrderForm.arraylist.size(); i++) {
            if (OrderForm.arraylist.get(i).getProduct_stockcode().equals(stockcode)) {
                // A null convertView makes the adapter bind a new row view, so the product's row
                // needn't be on screen; the first test's unit check shows that its buttons change
                // the shared product.
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError(stockcode);
    }

    /** A row's quantity field; binding gives it the row's index as its id. */
    static EditText quantity(View row) {
        // Binding replaces the field's id with the row index, so it is reached by layout position
        // instead: the child at index 1 of the group that holds the increase button.
        return (EditText) ((ViewGroup) row.findViewById(R.id.button_increase).getParent()).getChildAt(1);
    }

    /**
     * Returns the first product with that stock code in the shared list, the same object the
     * form's rows change; an unknown code fails the test.
     */
    static OrderFormModel product(String stockcode) {
        for (OrderFormModel m : OrderForm.arraylist) {
            if (m.getProduct_stockcode().equals(stockcode)) {
                return m;
            }
        }
        throw new AssertionError(stockcode);
    }

    /**
     * Calendar.add rolls over month and year ends, e.g. 30 January plus 3 days gives 2 February;
     * Calendar.MONTH is zero-based as DatePicker.updateDate expects, so it passes unchanged.
     */
    static void deliveryInDays(OrderOption options, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) options.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /** Goes on to the summary, answering yes if the form asks about out-of-stock lines. */
    static OrderSummary summary(OrderForm form) throws Exception {
        // Clears the last dialog, so a non-null one below was opened by this Next click.
        ShadowDialog.reset();
        form.findViewById(R.id.button_next).performClick();
        // The form asks only when out-of-stock lines are chosen, and OK goes on to the summary;
        // without that question the click goes straight there.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOk).performClick();
        }
        OrderSummary summary = next(OrderSummary.class);
        // The total is filled in after the summary loads, so empty text means it isn't ready yet.
        waitFor(() -> !text(summary, R.id.tv_order_total).isEmpty());
        return summary;
    }

    /** Goes on from the summary through the options (delivery in 3 days, first slot) to the submit screen. */
    static OrderSubmit throughOptions(OrderSummary summary) throws Exception {
        summary.findViewById(R.id.button_next).performClick();
        OrderOption options = next(OrderOption.class);
        ((Spinner) options.findViewById(R.id.spinner_slot)).setSelection(1);
        // Index 1 of the slot spinner is taken as the first slot, and the date is three days
        // ahead; the first test's back-order result is measured against this date.
        deliveryInDays(options, 3);
        // Lets the spinner selection and the date settle before Next reads them.
        AppHost.idle();
        options.findViewById(R.id.button_next).performClick();
        return next(OrderSubmit.class);
    }

    /** Goes on from a form with quantities chosen: summary, options, submit. */
    static OrderSubmit submit(OrderForm form) throws Exception {
        OrderSubmit submit = throughOptions(summary(form));
        // The name appears once the profile has loaded; the second test shows that without the
        // profile, Next on this screen stays disabled.
        waitFor(() -> !text(submit, R.id.textViewNameDetail).isEmpty());
        ShadowDialog.reset();
        submit.findViewById(R.id.button_next).performClick();
        // Confirms the alert that the submit opens; the following dialog, which leads to the
        // promotion, is left for the caller.
        AppHost.okay(dialog());
        return submit;
    }

    /** Places an order through the app: one of each given in-stock product. */
    static void placeOrder(MainActivity home, String... stockcodes) throws Exception {
        OrderForm form = form(home);
        for (String code : stockcodes) {
            // One tap on increase per code gives each product a quantity of 1.
            row(form, code).findViewById(R.id.button_increase).performClick();
        }
        submit(form);
    }

    @Test
    public void orderGoesFromTheFormThroughSummaryAndOptionsToSubmitAndPromotion() throws Exception {
        MainActivity home = AppHost.home("60120000001", "Sakura Mart");
        OrderForm form = form(home);
        // The form loads five products; the ALL tab lists all five and FROZEN two of them.
        assertEquals(5, OrderForm.arraylist.size());
        assertEquals(5, tab(form, 0).getAdapter().getCount());
        assertEquals(2, tab(form, 1).getAdapter().getCount());

        // FR100 ends at quantity 2 (up, up, down, up), and two taps on its unit leave it at EACH.
        View wings = row(form, "FR100");
        wings.findViewById(R.id.button_increase).performClick();
        wings.findViewById(R.id.button_increase).performClick();
        wings.findViewById(R.id.button_decrease).performClick();
        wings.findViewById(R.id.button_increase).performClick();
        wings.findViewById(R.id.textView_unit).performClick();
        wings.findViewById(R.id.textView_unit).performClick();
        assertEquals("EACH", product("FR100").getProduct_unit());
        row(form, "DR200").findViewById(R.id.button_increase).performClick();
        // FR200 is the out-of-stock line that later becomes the back order.
        row(form, "FR200").findViewById(R.id.button_increase).performClick();

        // Out-of-stock lines are chosen: the form asks first.
        ShadowDialog.reset();
        form.findViewById(R.id.button_next).performClick();
        Dialog question = dialog();
        assertEquals(form.getString(R.string.order_out_of_stock), ((TextView) question.findViewById(R.id.dialog_message)).getText().toString());
        question.findViewById(R.id.dialogButtonOk).performClick();
        OrderSummary summary = next(OrderSummary.class);
        waitFor(() -> !text(summary, R.id.tv_order_total).isEmpty());
        // Delivery is charged because the subtotal is under the $200.00 free-delivery threshold:
        // 56.20 + 15.00 = 71.20.
        assertEquals("$56.20", text(summary, R.id.tv_sub_total));
        assertEquals("$15.00", text(summary, R.id.tv_delivery_charge));
        assertEquals("$71.20", text(summary, R.id.tv_order_total));
        assertEquals("(Free delivery for orders more than $200.00)", text(summary, R.id.txt_free_delivery));

        OrderSubmit submit = throughOptions(summary);
        // The name line is filled once the profile has loaded, so the wait is on its final text.
        waitFor(() -> text(submit, R.id.textViewNameDetail).equals("Ann 60120000001"));
        assertEquals("60120000001", text(submit, R.id.textViewMobileDetail));
        assertEquals("Delivery", text(submit, R.id.textViewOrderOptionDetail));
        assertEquals("$15.00", text(submit, R.id.tv_delivery_fee));
        assertEquals("$71.20", text(submit, R.id.tv_grand_total));
        // Only the length of the app order number is checked.
        assertTrue(text(submit, R.id.textViewAppOrderNoDetail).length() > 14);

        ShadowDialog.reset();
        submit.findViewById(R.id.button_next).performClick();
        // okay gives the alert's message; dialog() then yields the next dialog, whose OK opens the
        // promotion.
        assertTrue(AppHost.okay(dialog()).endsWith("has been submitted"));
        dialog().findViewById(R.id.dialogButtonOK).performClick();
        Promotion promotion = next(Promotion.class);
        // The promotion pager shows two pages, and backing out returns home with
        // OrderSubmit.promotionUrl emptied.
        assertEquals(2, ((ViewPager) promotion.findViewById(R.id.viewpager)).getAdapter().getCount());
        promotion.onBackPressed();
        assertEquals("MainActivity", nextStarted());
        assertTrue(OrderSubmit.promotionUrl.isEmpty());

        // In stock, or back in stock by the delivery date: the order; later than that: a back order.
        JSONArray orders = new JSONObject(AppHost.post("api/orderhistory", Map.of("mobileno", "60120000001",
                "deviceid", AppHost.deviceId(home), "storeid", AppHost.pref(home, "storeid"))))
                .getJSONObject("data").getJSONArray("orderhistory");
        // The one submit makes two records: at index 0 the back order holding only FR200, and at
        // index 1 the regular order with FR100 and DR200.
        assertEquals(2, orders.length());
        assertEquals("Y", orders.getJSONObject(0).getString("WAS_BACKORDERED"));
        assertEquals("[{\"STOCKCODE\":\"FR200\",\"DESCRIPTION\":\"Salmon Fillet 500g\",\"ORD_QUANT\":\"1\",\"PACK\":\"EACH\"}]",
                orders.getJSONObject(0).getJSONArray("STOCKLIST").toString());
        assertEquals("N", orders.getJSONObject(1).getString("WAS_BACKORDERED"));
        assertEquals(2, orders.getJSONObject(1).getJSONArray("STOCKLIST").length());
    }

    @Test
    public void optionsRefuseNoDateOrSlotPickupDropsTheFeeAndRefusedRequestsAreNotResent() throws Exception {
        OrderForm form = form(AppHost.home("60120000002", "Sakura Mart"));
        row(form, "FR100").findViewById(R.id.button_increase).performClick();
        // While the server refuses api/updatecart, the Next click asks once and doesn't retry; the
        // summary still opens and is closed here.
        assertEquals(1, timesAskedWhenRefused("api/updatecart", () -> {
            form.findViewById(R.id.button_next).performClick();
            next(OrderSummary.class).finish();
        }));
        // The summary reads its amounts back where a comma is the decimal separator too.
        Locale locale = Locale.getDefault();
        // The German locale uses a comma as its decimal separator; finally restores the default
        // even if summary throws, so later tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        OrderSummary summary;
        try {
            summary = summary(form);
        } finally {
            Locale.setDefault(locale);
        }
        // Only FR100 at quantity 1 is in the cart here, which gives the 12.50 subtotal.
        assertEquals("$12.50", text(summary, R.id.tv_sub_total));
        summary.findViewById(R.id.button_next).performClick();
        OrderOption options = next(OrderOption.class);

        ShadowDialog.reset();
        // Next checks the date first, and an alert asks for it.
        options.findViewById(R.id.button_next).performClick();
        assertEquals("Please Select Preferred Delivery Date",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        deliveryInDays(options, 2);
        // A date two days ahead passes the date check, but the slot is still unset, which a toast
        // reports.
        options.findViewById(R.id.button_next).performClick();
        assertEquals("Please Select Preferred Delivery Slot", ShadowToast.getTextOfLatestToast());

        ((Spinner) options.findViewById(R.id.spinner_slot)).setSelection(2);
        ((Spinner) options.findViewById(R.id.spinner_delivery)).setSelection(1);
        // Slot 2 and the delivery option at index 1 are applied before Next; the 0.00 fee asserted
        // below shows that index 1 is pickup.
        AppHost.idle();
        // Without the profile the order has no code: it can't be sent.
        OrderSubmit[] unknown = new OrderSubmit[1];
        // With the profile refused, the submit screen still opens, but without an order code its
        // Next is disabled.
        timesAskedWhenRefused("mobile/profile.php", () -> {
            options.findViewById(R.id.button_next).performClick();
            unknown[0] = next(OrderSubmit.class);
        });
        assertFalse(unknown[0].findViewById(R.id.button_next).isEnabled());
        unknown[0].finish();

        // The profile is served again now, so the same options reach a usable submit screen.
        options.findViewById(R.id.button_next).performClick();
        OrderSubmit submit = next(OrderSubmit.class);
        waitFor(() -> !text(submit, R.id.textViewNameDetail).isEmpty());
        // Pickup has no delivery fee, so the grand total equals the 12.50 subtotal.
        assertEquals("0.00", text(submit, R.id.tv_delivery_fee));
        assertEquals("$12.50", text(submit, R.id.tv_grand_total));

        // A refused submit is asked once; the click after it sends the order again and succeeds.
        assertEquals(1, timesAskedWhenRefused("api/submitorder_split", () -> submit.findViewById(R.id.button_next).performClick()));
        ShadowDialog.reset();
        submit.findViewById(R.id.button_next).performClick();
        AppHost.okay(dialog());
        Dialog download = dialog();
        // The download dialog's OK asks api/promotion only once when refused.
        assertEquals(1, timesAskedWhenRefused("api/promotion", () -> download.findViewById(R.id.dialogButtonOK).performClick()));
        // The order is placed: it can't be sent again.
        assertFalse(submit.findViewById(R.id.button_next).isEnabled());
    }

    @Test
    public void typedQuantitiesSurviveReopeningSearchFiltersTabsAndAnEmptyCartIsRefused() throws Exception {
        MainActivity home = AppHost.home("60120000003", "Sakura Mart");
        OrderForm form = form(home);
        // Typing 3 and pressing Done commits the quantity to the shared product before the form
        // closes.
        EditText quantity = quantity(row(form, "DR100"));
        quantity.setText("3");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        form.finish();

        form = form(home);
        // Reopened, the form keeps 3 both in the shared model and in the row's field.
        assertEquals(3, product("DR100").getProduct_quantity());
        assertEquals("3", quantity(row(form, "DR100")).getText().toString());

        // The form comes back with its tabs when the activity is recreated, as on rotation.
        form = (OrderForm) AppHost.controllers.get(form).recreate().get();
        AppHost.idle();
        assertEquals("3", quantity(row(form, "DR100")).getText().toString());

        ((EditText) form.findViewById(R.id.inputSearch)).setText("RICE");
        AppHost.idle();
        // Searching RICE leaves one product in ALL and none in FROZEN.
        assertEquals(1, tab(form, 0).getAdapter().getCount());
        assertEquals(0, tab(form, 1).getAdapter().getCount());
        ((EditText) form.findViewById(R.id.inputSearch)).setText("");
        // The search is cleared before row() is used again, since row() maps list indexes to
        // ALL-tab positions.
        AppHost.idle();

        // Three decreases take DR100 from 3 to 0, which leaves the cart empty.
        row(form, "DR100").findViewById(R.id.button_decrease).performClick();
        row(form, "DR100").findViewById(R.id.button_decrease).performClick();
        row(form, "DR100").findViewById(R.id.button_decrease).performClick();
        OrderSummary summary = summary(form);
        ShadowDialog.reset();
        summary.findViewById(R.id.button_next).performClick();
        // Next on an empty summary is refused with an alert, and the summary finishes.
        assertTrue(AppHost.okay(dialog()).startsWith("You would not be able to proceed with an empty order summary"));
        assertTrue(summary.isFinishing());
    }

    @Test
    public void failedLoadsCloseTheirDialogAndReopeningLoadsAgain() throws Exception {
        MainActivity home = AppHost.home("60120000005", "Sakura Mart");
        // Clearing both static lists makes opening the form fetch products and categories from the
        // server.
        OrderForm.arraylist = null;
        OrderForm.arraylist_category = null;
        // A refused product load is asked once, and the form that started is closed.
        assertEquals(1, timesAskedWhenRefused("api/orderform", () -> {
            home.findViewById(R.id.buttonForm).performClick();
            next(OrderForm.class).finish();
        }));
        // Now the category load is refused; its count isn't checked.
        timesAskedWhenRefused("mobile/product-category.php", () -> {
            home.findViewById(R.id.buttonForm).performClick();
            next(OrderForm.class).finish();
        });

        // Products were kept but no categories: the form loads again, once, though a refresh is asked.
        Utilities.REFRESH_ORDER_FORM = true;
        // form() still waits for four tabs, so reaching the next line means the reload succeeded.
        form(home);
        // No progress dialog from the failed loads may still be showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    @Test
    public void flyerLinkAddsItsProductToTheOrderForm() throws Exception {
        // Signs in directly on a plain activity, then opens a flyer link for SA200.
        AppHost.startServer();
        Activity device = AppHost.plainActivity();
        AppHost.signIn(device, "60120000004", "Sakura Mart");
        AppHost.launch(Uri.parse("https://orders.example/flyer/SA200"));
        next(MainActivity.class);
        // The link leads home, which asks whether to add the linked product.
        Dialog question = dialog();
        assertEquals("Add Salt & Pepper Mix 250g to your order form?", ((TextView) question.findViewById(R.id.dialog_title)).getText().toString());
        question.findViewById(R.id.dialogButtonOk).performClick();

        OrderForm form = next(OrderForm.class);
        waitFor(() -> ((TabLayout) form.findViewById(R.id.tablayout)).getTabCount() == 4);
        // Accepting opens the form with SA200 added to the five products the first test sees, at
        // quantity 1.
        assertEquals(6, OrderForm.arraylist.size());
        assertEquals(1, product("SA200").getProduct_quantity());
    }
}
