/*
 * Robolectric tests of sign-in from the splash tutorial to the phone login. An unknown number goes
 * through registration, and a known one goes through the TAC request and validation, ending at
 * home. loginPhone launches the app fresh and passes the tutorial, and type fills a field by id.
 * The tests check validation alerts and toasts, the stored mobile number, and that refused TAC and
 * registration requests are sent only once.
 */
package com.melnovex.daiwa.food;

import static com.melnovex.daiwa.food.AppHost.dialog;
import static com.melnovex.daiwa.food.AppHost.next;
import static com.melnovex.daiwa.food.AppHost.okay;
import static com.melnovex.daiwa.food.AppHost.timesAskedWhenRefused;
import static com.melnovex.daiwa.food.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.melnovex.daiwa.food.activity.LoginPhone;
import com.melnovex.daiwa.food.activity.LoginSignup;
import com.melnovex.daiwa.food.activity.MainActivity;
import com.melnovex.daiwa.food.activity.SplashTutorial;
import com.melnovex.daiwa.food.activity.TacRequest;
import com.melnovex.daiwa.food.activity.TacValidation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static LoginPhone loginPhone() throws Exception {
        // A launch with no link shows the splash and its tutorial first, as on a device that
        // hasn't signed in.
        AppHost.launch(null);
        next(SplashTutorial.class).findViewById(R.id.button_next).performClick();
        return next(LoginPhone.class);
    }

    @Test
    public void newNumberRegistersThenValidatesItsTacAndReachesHome() throws Exception {
        LoginPhone login = loginPhone();
        type(login, R.id.etPhone, "012 345 0001");
        login.findViewById(R.id.button_next).performClick();

        LoginSignup signup = next(LoginSignup.class);
        Spinner states = signup.findViewById(R.id.spinner_state);
        // The state spinner is filled once the states have loaded, and three entries mark that.
        waitFor(() -> states.getAdapter() != null && states.getAdapter().getCount() == 3);
        type(signup, R.id.editTextcompany, "Sakura Mart");
        type(signup, R.id.editTextcontact, "Ann Lee");
        type(signup, R.id.editTextemail, "ann@sakura.example");
        type(signup, R.id.etPhone, "012 345 0001");
        ((CheckBox) signup.findViewById(R.id.checkBox)).setChecked(true);
        signup.findViewById(R.id.button_next).performClick();
        // Registration succeeds with an alert addressed to the contact name and leads back to the
        // phone login.
        assertEquals(true, okay(dialog()).startsWith("Thank you, Ann Lee"));

        login = next(LoginPhone.class);
        type(login, R.id.etPhone, "0123450001");
        login.findViewById(R.id.button_next).performClick();
        // The number was typed without spaces this time; the stored value is the typed one with
        // its leading 0 replaced by 1 (0123450001 gives 1123450001).
        assertEquals("1123450001", login.getSharedPreferences("mobileno", Context.MODE_PRIVATE).getString("mobileno", null));

        TacRequest tacRequest = next(TacRequest.class);
        // Requesting the TAC shows an alert, then the validation screen.
        tacRequest.findViewById(R.id.button_next).performClick();
        okay(dialog());
        TacValidation validation = next(TacValidation.class);

        type(validation, R.id.editText_tac, "not-it");
        validation.findViewById(R.id.button_next).performClick();
        // A wrong code is refused with this alert, and the screen stays open for another try.
        assertEquals("The TAC is not valid", okay(dialog()));

        // tacFor gives the code the test server issued for the stored number, so this one is
        // accepted.
        type(validation, R.id.editText_tac, AppHost.server.tacFor("1123450001"));
        validation.findViewById(R.id.button_next).performClick();
        next(MainActivity.class);

        // The next start of the app goes straight home.
        AppHost.launch(null);
        next(MainActivity.class);
    }

    @Test
    public void formsRefuseMissingOrWrongFields() throws Exception {
        LoginPhone login = loginPhone();
        login.findViewById(R.id.button_next).performClick();
        // An empty phone field is refused with an alert.
        assertEquals("Please fill in the field given", okay(dialog()));

        type(login, R.id.etPhone, "0123450002");
        login.findViewById(R.id.button_next).performClick();
        LoginSignup signup = next(LoginSignup.class);
        type(signup, R.id.etPhone, "0123450002");

        ShadowDialog.reset();
        signup.findViewById(R.id.button_next).performClick();
        // Without the terms box ticked, a first alert comes up; its text is kept only to compare
        // with the next one.
        String termsMessage = okay(dialog());

        ((CheckBox) signup.findViewById(R.id.checkBox)).setChecked(true);
        ShadowDialog.reset();
        signup.findViewById(R.id.button_next).performClick();
        String emptyCompany = okay(dialog());
        // Ticking the box moves the check on to the empty company name, which gives a different
        // message.
        assertEquals(false, termsMessage.equals(emptyCompany));
        // OK only closes the alert, over the form as it was filled.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        type(signup, R.id.editTextcompany, "Sakura Mart");
        type(signup, R.id.editTextcontact, "Ann Lee");
        type(signup, R.id.editTextemail, "not an email");
        ShadowDialog.reset();
        signup.findViewById(R.id.button_next).performClick();
        // A malformed email is reported by a toast, and no alert is shown.
        assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedTacAndRegistrationRequestsAreNotResent() throws Exception {
        // The contact is registered straight through the server, so 0123450003 is a known number
        // and leads to TacRequest.
        AppHost.startServer();
        AppHost.post("mobile/contact-add.php", Map.of("companyname", "Sakura Mart", "contactname", "Ann Lee",
                "mobileno", "1123450003", "emailadd", "ann@sakura.example", "state", "1"));
        LoginPhone login = loginPhone();
        type(login, R.id.etPhone, "0123450003");
        login.findViewById(R.id.button_next).performClick();
        TacRequest tacRequest = next(TacRequest.class);
        // A refused TAC request is asked once.
        assertEquals(1, timesAskedWhenRefused("mobile/req-tac.php", () -> tacRequest.findViewById(R.id.button_next).performClick()));

        // The first LoginPhone activity is used again for a second, unknown number, which goes to
        // sign-up.
        type(login, R.id.etPhone, "0123450004");
        login.findViewById(R.id.button_next).performClick();
        LoginSignup signup = next(LoginSignup.class);
        Spinner states = signup.findViewById(R.id.spinner_state);
        waitFor(() -> states.getAdapter() != null);
        type(signup, R.id.editTextcompany, "Sakura Mart");
        type(signup, R.id.editTextcontact, "Ann Lee");
        type(signup, R.id.editTextemail, "ann@sakura.example");
        type(signup, R.id.etPhone, "0123450004");
        ((CheckBox) signup.findViewById(R.id.checkBox)).setChecked(true);
        // A refused registration is asked once.
        assertEquals(1, timesAskedWhenRefused("mobile/contact-add.php", () -> signup.findViewById(R.id.button_next).performClick()));
    }
}
