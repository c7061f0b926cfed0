/*
 * Tests OrderEdit, which opens from the order form's edit icon to add products to the form's list
 * or remove them from it. The helpers read static lists the activities expose:
 * OrderEdit.arrayAllList gives row positions in the ALL tab, and OrderForm.arraylist gives what
 * the form holds after it reloads. edit waits for four tabs before returning; allTab finds the
 * fragment whose category_id is "0", and tick checks a box in that tab, so index depends on the
 * ALL rows following arrayAllList's order.
 */
package com.melnovex.daiwa.food;

import static com.melnovex.daiwa.food.AppHost.dialog;
import static com.melnovex.daiwa.food.AppHost.next;
import static com.melnovex.daiwa.food.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.melnovex.daiwa.food.activity.OrderEdit;
import com.melnovex.daiwa.food.activity.OrderForm;
import com.melnovex.daiwa.food.adapter.OrderEditTabAdapter;
import com.melnovex.daiwa.food.model.OrderFormModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderEditTest {

    /** Opens OrderEdit from the form's edit icon, choosing add or remove. */
    static OrderEdit edit(OrderForm form, int choice) throws Exception {
        // The edit icon must already be visible on the loaded form before it is clicked.
        assertEquals(View.VISIBLE, form.findViewById(R.id.order_edit_id).getVisibility());
        ShadowDialog.reset();
        form.findViewById(R.id.order_edit_id).performClick();
        // choice is the dialog's add or remove entry, R.id.ll_add or R.id.ll_remove.
        dialog().findViewById(choice).performClick();
        OrderEdit edit = next(OrderEdit.class);
        waitFor(() -> ((TabLayout) edit.findViewById(R.id.tablayout)).getTabCount() == 4);
        return edit;
    }

    static ListView allTab(OrderEdit edit) {
        ListView list = null;
        // Only a tab fragment with a created view and category_id "0" counts; if several match,
        // the last one wins, and if none does the result is null.
        for (Fragment f : edit.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderEditTabAdapter && f.getView() != null && "0".equals(f.getArguments().getString("category_id"))) {
                list = f.getView().findViewById(R.id.listView);
            }
        }
        return list;
    }

    /**
     * Linear search by stock code; a code not in the list fails the test with that code as the
     * message.
     */
    static int index(String stockcode) {
        for (int i = 0; i < OrderEdit.arrayAllList.size(); i++) {
            if (OrderEdit.arrayAllList.get(i).getSTOCKCODE().equals(stockcode)) {
                return i;
            }
        }
        throw new AssertionError(stockcode);
    }

    /** Ticks a product in the ALL tab, and returns its row. */
    static View tick(OrderEdit edit, String stockcode) {
        ListView list = allTab(edit);
        // The row is built fresh with no recycled view, and its box is checked directly, as a tap
        // would.
        View row = list.getAdapter().getView(index(stockcode), null, list);
        ((CheckBox) row.findViewById(R.id.cb_edit)).setChecked(true);
        return row;
    }

    static boolean onForm(String stockcode) {
        for (OrderFormModel m : OrderForm.arraylist) {
            if (m.getProduct_stockcode().equals(stockcode)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void addingAndRemovingProductsChangesTheReloadedOrderForm() throws Exception {
        OrderForm form = OrderingTest.form(AppHost.home("60130000001", "Sakura Mart"));
        // The form starts with 5 products, while OrderEdit lists 6 in all, so one can be added.
        assertEquals(5, OrderForm.arraylist.size());

        OrderEdit add = edit(form, R.id.ll_add);
        assertEquals(6, OrderEdit.arrayAllList.size());
        tick(add, "SA200");
        add.findViewById(R.id.button_next).performClick();
        // Next finishes OrderEdit; going back to the form makes it reload its list, which must
        // reach 6 and include SA200.
        waitFor(add::isFinishing);
        AppHost.back(form);
        waitFor(() -> OrderForm.arraylist.size() == 6 && onForm("SA200"));

        OrderEdit remove = edit(form, R.id.ll_remove);
        assertEquals(6, OrderEdit.arrayAllList.size());
        // Both SA200 and DR200 are ticked for removal; the row kept here is reused below.
        View row = tick(remove, "SA200");
        tick(remove, "DR200");
        // The ticked row, reused for another product as the list recycles rows, shows that one unticked.
        ListView list = allTab(remove);
        assertFalse(((CheckBox) list.getAdapter().getView(index("FR100"), row, list).findViewById(R.id.cb_edit)).isChecked());
        assertTrue(((CheckBox) list.getAdapter().getView(index("DR200"), row, list).findViewById(R.id.cb_edit)).isChecked());
        remove.findViewById(R.id.button_next).performClick();
        waitFor(remove::isFinishing);
        AppHost.back(form);
        // 6 products minus the 2 removed leaves 4, and neither removed code remains.
        waitFor(() -> OrderForm.arraylist.size() == 4);
        assertTrue(!onForm("SA200") && !onForm("DR200"));
    }

    @Test
    public void aRefusedChangeShowsTheServersMessage() throws Exception {
        OrderForm form = OrderingTest.form(AppHost.home("60130000002", "Sakura Mart"));
        OrderEdit add = edit(form, R.id.ll_add);
        // FR100 is already on the form, so the add is refused with the server's message and the
        // screen stays open.
        tick(add, "FR100");
        ShadowDialog.reset();
        add.findViewById(R.id.button_next).performClick();
        assertEquals("No new product to add", AppHost.okay(dialog()));
        assertTrue(!add.isFinishing());

        // Recreated, as on rotation, the screen keeps its tabs and its choice to add.
        OrderEdit again = (OrderEdit) AppHost.controllers.get(add).recreate().get();
        waitFor(() -> ((TabLayout) again.findViewById(R.id.tablayout)).getTabCount() == 4);
        tick(again, "FR100");
        ShadowDialog.reset();
        again.findViewById(R.id.button_next).performClick();
        // The recreated screen still adds rather than removes, so the same refusal comes back.
        assertEquals("No new product to add", AppHost.okay(dialog()));
    }
}
