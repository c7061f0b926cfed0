/*
 * Exercises the home screen under Robolectric: the default store label, the animated background,
 * the client token kept in preferences, the drawer icons, the store picker, the profile and the
 * add-store form. Most tests sign in through AppHost.home. Others start the server, sign in on a
 * plain activity and add data with AppHost.post before launching, so the server holds it when
 * MainActivity first loads. picker opens the store dialog that several tests reuse. Failures come
 * from timesAskedWhenRefused or from signing the number in on another device, after which the
 * server no longer knows this one.
 */
package com.melnovex.daiwa.food;

import static com.melnovex.daiwa.food.AppHost.dialog;
import static com.melnovex.daiwa.food.AppHost.next;
import static com.melnovex.daiwa.food.AppHost.okay;
import static com.melnovex.daiwa.food.AppHost.nextStarted;
import static com.melnovex.daiwa.food.AppHost.pref;
import static com.melnovex.daiwa.food.AppHost.text;
import static com.melnovex.daiwa.food.AppHost.timesAskedWhenRefused;
import static com.melnovex.daiwa.food.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.melnovex.daiwa.food.activity.AddStore;
import com.melnovex.daiwa.food.activity.MainActivity;
import com.melnovex.daiwa.food.activity.Profile;
import com.melnovex.daiwa.food.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The dialog record is reset first, so dialog() returns the picker opened by the store button
     * and not an alert left from earlier.
     */
    static ListView picker(MainActivity home) {
        ShadowDialog.reset();
        home.findViewById(R.id.buttonStore).performClick();
        return dialog().findViewById(R.id.listView);
    }

    @Test
    public void homeShowsTheDefaultStoreAndOpensEachScreen() throws Exception {
        MainActivity home = AppHost.home("60110000001", "Sakura Mart");
        waitFor(() -> text(home, R.id.textView_storename).equals("Sakura Mart"));
        assertEquals("Version 2.0.13", text(home, R.id.tvVersion));
        // The background turns into an animation only after loading, so the test waits until it
        // has at least four frames.
        waitFor(() -> home.findViewById(R.id.background).getBackground() instanceof AnimationDrawable
                && ((AnimationDrawable) home.findViewById(R.id.background).getBackground()).getNumberOfFrames() >= 4);
        // The token is stored after a request completes, so its prefix is checked only once it is
        // there.
        waitFor(() -> pref(home, "CLIENT_TOKEN") != null);
        assertTrue(pref(home, "CLIENT_TOKEN").startsWith("sandbox_"));

        int[] icons = {R.id.ivOrderForm, R.id.ivOrderHistory, R.id.ivInvoice, R.id.ivProfile, R.id.ivSetting};
        String[] screens = {"OrderForm", "OrderHistory", "OrderInvoice", "Profile", "Setting"};
        // Each drawer icon must start its own screen, in the order the two arrays share;
        // nextStarted gives the class name of the next started activity.
        for (int i = 0; i < icons.length; i++) {
            AppHost.drawerIcon(home, icons[i]);
            assertEquals(screens[i], nextStarted());
        }
        // A number signed in with one store lists exactly one in the picker.
        assertEquals(1, picker(home).getAdapter().getCount());
    }

    @Test
    public void choosingAnotherStoreMakesItTheDefaultUnlessTheServerRefuses() throws Exception {
        // The server runs and the number signs in before launch, so the second store added by post
        // is already on the server when MainActivity first loads the stores.
        AppHost.startServer();
        Activity device = AppHost.plainActivity();
        AppHost.signIn(device, "60110000002", "Sakura Mart");
        AppHost.post("mobile/store-add.php", Map.of("mobileno", "60110000002", "deviceid", AppHost.deviceId(device),
                "storename", "Sakura Two", "add1", "1 Jalan", "add2", "Taman", "city", "Klang", "postcode", "41000", "stateid", "2"));
        AppHost.launch(null);
        MainActivity home = next(MainActivity.class);
        waitFor(() -> text(home, R.id.textView_storename).equals("Sakura Mart"));
        // The first store id is kept to prove below that choosing the other store changes it.
        String first = pref(home, "storeid");

        ListView stores = picker(home);
        // Two stores: the one signed in with and the one added through post.
        assertEquals(2, stores.getAdapter().getCount());
        // The row made for the default store, reused for the other one, as the list recycles rows.
        View row = stores.getAdapter().getView(1, stores.getAdapter().getView(0, null, stores), stores);
        // The selected mark belongs only to the default store, so the reused row must hide it for
        // the other store.
        assertEquals(View.GONE, row.findViewById(R.id.textViewselected).getVisibility());
        row.performClick();
        waitFor(() -> "Sakura Two is now your default store".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        String second = pref(home, "storeid");
        // Both the toast and a changed storeid in preferences show that the second store became
        // the default.
        assertTrue(!second.equals(first));

        AppHost.drawerIcon(home, R.id.ivProfile);
        Profile profile = next(Profile.class);
        // The profile reads the new default store, not the one signed in with.
        waitFor(() -> text(profile, R.id.textView_store).equals("Sakura Two"));

        // The number signs in on another device: this one is no longer known, so the server refuses.
        AppHost.post("mobile/req-tac.php", Map.of("mobileno", "60110000002"));
        AppHost.post("mobile/check-tac.php", Map.of("mobileno", "60110000002", "deviceid", "OTHER", "tac", AppHost.server.tacFor("60110000002")));
        // The picker is opened afresh, which also resets the dialog record.
        stores = picker(home);
        stores.getAdapter().getView(0, null, stores).performClick();
        // The alert opens over the picker, which stays open.
        waitFor(() -> dialog().findViewById(R.id.dialog_message) != null);
        // okay reads the alert's message; the stored id still equals the second store, as the
        // refusal changes nothing.
        assertEquals("Store not found", okay(dialog()));
        assertEquals(second, pref(home, "storeid"));
    }

    @Test
    public void refusedSlidesSliderAndClientTokenRequestsLetTheHomeScreenBeUsed() throws Exception {
        AppHost.startServer();
        AppHost.signIn(AppHost.plainActivity(), "60110000004", "Sakura Mart");
        // A slide that fails to download: the app goes home once, with the slides it has.
        timesAskedWhenRefused("images/slide2.png", () -> AppHost.launch(null));
        // Home still opens once even though a slide failed to download.
        next(MainActivity.class);
        // Only requests for the system (permissions) follow, which name no activity of the app.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }

        // Restarting MainActivity directly with an explicit intent, without going through the
        // launcher.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // A refused client-token request is asked exactly once and the screen still starts.
        assertEquals(1, timesAskedWhenRefused("api/clientToken", () -> AppHost.start(intent)));
        Utilities.runBackground = false;
        // Here only the start with a refused slider matters; its request count is not checked.
        timesAskedWhenRefused("mobile/content-slider.php", () -> AppHost.start(intent));
    }

    @Test
    public void unknownNumberGetsAnAlertAndTheOrderFormAsksForAStore() throws Exception {
        // The server runs but no number is signed in, so home opens with the not-registered alert.
        AppHost.startServer();
        MainActivity home = (MainActivity) AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals("This device is not registered. Please log in.", okay(dialog()));
        ShadowDialog.reset();
        home.findViewById(R.id.buttonForm).performClick();
        // With no default store the order button asks for one, and the picker it shows lists no
        // stores.
        assertEquals("Please Select Default Store Before Continue", okay(dialog()));
        assertEquals(0, ((ListView) dialog().findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void profileShowsTheContactAndAddStoreAddsAStore() throws Exception {
        MainActivity home = AppHost.home("60110000003", "Sakura Mart");
        AppHost.drawerIcon(home, R.id.ivProfile);
        Profile profile = next(Profile.class);
        // The name shown comes from the server's record for the number, so the test waits for it.
        waitFor(() -> text(profile, R.id.textView_name).equals("Ann 60110000003"));
        assertEquals("ann@example.com", text(profile, R.id.textView_email));
        assertEquals("60110000003", text(profile, R.id.textView_mobilenumber));
        assertEquals("Sakura Mart", text(profile, R.id.textView_store));

        profile.findViewById(R.id.button_next).performClick();
        AddStore add = next(AddStore.class);
        Spinner states = add.findViewById(R.id.spinner_state);
        // The state spinner is filled from a reply and must reach three entries before one can be
        // chosen.
        waitFor(() -> states.getAdapter() != null && states.getAdapter().getCount() == 3);
        ShadowDialog.reset();
        add.findViewById(R.id.button_next).performClick();
        // Submitting with every field empty gives the complete-fields alert instead of a request.
        assertEquals("You'll need to complete the fields ", okay(dialog()));

        int[] fields = {R.id.editText_storename, R.id.editText_address1, R.id.editText_address2, R.id.editText_city, R.id.editText_postcode};
        String[] values = {"Sakura Penang", "2 Lebuh", "George Town", "Penang", "10200"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) add.findViewById(fields[i])).setText(values[i]);
        }
        // The third state is chosen; idle then lets the selection take effect before the form is
        // submitted.
        states.setSelection(2);
        AppHost.idle();
        ShadowDialog.reset();
        add.findViewById(R.id.button_next).performClick();
        // OK on the confirmation sends the store; the success alert follows and the add screen
        // finishes.
        dialog().findViewById(R.id.dialogButtonOk).performClick();
        assertEquals("Sakura Penang has been added", okay(dialog()));
        assertTrue(add.isFinishing());

        // A fresh launch reloads the stores, and the picker now lists the added one as well.
        AppHost.launch(null);
        MainActivity again = next(MainActivity.class);
        waitFor(() -> !text(again, R.id.textView_storename).isEmpty());
        assertEquals(2, picker(again).getAdapter().getCount());
    }
}
