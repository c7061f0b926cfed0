package com.melnovex.daiwa.food;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.melnovex.daiwa.food.activity.MainActivity;
import com.melnovex.daiwa.food.utils.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Does the host's part for the app under Robolectric: starts the stand-in server once, points the
 * app's server setting at it, creates the manifest's providers as Android does at process start,
 * launches activities and follows the ones they start, idling the main looper meanwhile.
 */
public class AppHost {

    public static StubServer server;
    public static String serverUrl;
    public static boolean printScreens;
    static Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    static synchronized void startServer() throws Exception {
        if (server == null) {
            server = new StubServer();
            serverUrl = server.start(0);
            System.setProperty("server.url", serverUrl);
        }
    }

    /** Starts the server and the process's providers, then the LAUNCHER activity with the given data. */
    public static Activity launch(android.net.Uri data) throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
        }
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (data != null) {
            main.setAction(Intent.ACTION_VIEW).setData(data);
        }
        return start(main);
    }

    /** Creates, starts and resumes the activity that the intent names, as Android would. */
    public static Activity start(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        Activity activity = controller.get();
        controllers.put(activity, controller);
        idle();
        if (printScreens) {
            print(activity);
        }
        return activity;
    }

    /** Comes back to an activity that had started another, as Android pauses and resumes it. */
    public static void back(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
        idle();
    }

    /** Waits for the next intent that starts one of the app's activities, from anywhere in the app. */
    static Intent nextIntent() {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        // Intents for the system (a permission request, a browser) have no component here.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null && started[0].getComponent() != null);
        return started[0];
    }

    /** Waits for the next of the app's activities started from anywhere in the app, and starts it. */
    public static Activity next() throws Exception {
        return start(nextIntent());
    }

    /** Expects the next started activity to be of the given class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        Activity a = next();
        if (!type.isInstance(a)) {
            throw new AssertionError("expected " + type.getSimpleName() + " but " + a.getClass().getSimpleName() + " opened");
        }
        return (T) a;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper (so that replies are delivered) until the condition holds, for at most 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The dialog that was shown last and is showing, once one other than a progress dialog is. */
    public static Dialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    public interface Step {
        void run() throws Exception;
    }

    /**
     * Has the server refuse the path (HTTP 403) while the step runs, waits until the app has asked
     * and no progress dialog that the step showed still shows, and returns how often the app asked.
     */
    public static int timesAskedWhenRefused(String path, Step step) throws Exception {
        String key = "/" + path;
        server.refused.add(key);
        server.hits.remove(key);
        ShadowDialog.reset();
        try {
            step.run();
            waitFor(() -> server.hits.containsKey(key) && ShadowDialog.getShownDialogs().stream()
                    .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
            Thread.sleep(300);
            idle();
            return server.hits.get(key);
        } finally {
            server.refused.remove(key);
        }
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
    }

    /** The device id that the app sends, as Function makes it. */
    public static String deviceId(Activity activity) {
        new Function(activity);
        return Function.generateID();
    }

    /** Posts form params to the stand-in server, as the app's requests do, and returns the reply. */
    public static String post(String path, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Starts the app on a device signed in as a new contact, and returns the home screen it reaches. */
    public static MainActivity home(String mobile, String company) throws Exception {
        startServer();
        signIn(plainActivity(), mobile, company);
        launch(null);
        return next(MainActivity.class);
    }

    /** An activity of no screen, for the device id and preferences before the app starts. */
    public static Activity plainActivity() {
        return Robolectric.buildActivity(Activity.class).create().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String pref(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(file, null);
    }

    /** The class name of the next of the app's activities that is started, which is not created. */
    public static String nextStarted() {
        return nextIntent().getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Presses OK on a custom_dialog_okay, and returns its message. */
    public static String okay(Dialog d) {
        String message = ((TextView) d.findViewById(R.id.dialog_message)).getText().toString();
        d.findViewById(R.id.dialogButtonOK).performClick();
        return message;
    }

    /** Taps an icon of the home screen's drawer header. */
    public static void drawerIcon(MainActivity home, int id) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id).performClick();
    }

    /**
     * A device that has registered and validated its TAC: the server knows the contact, and the
     * app has its number saved, as sign-in leaves them.
     */
    public static void signIn(Activity activity, String mobile, String company) throws Exception {
        post("mobile/contact-add.php", Map.of("companyname", company, "contactname", "Ann " + mobile,
                "mobileno", mobile, "emailadd", "ann@example.com", "state", "1"));
        post("mobile/req-tac.php", Map.of("mobileno", mobile));
        post("mobile/check-tac.php", Map.of("mobileno", mobile, "deviceid", deviceId(activity), "tac", server.tacFor(mobile)));
        activity.getSharedPreferences("mobileno", Context.MODE_PRIVATE).edit().putString("mobileno", mobile).commit();
    }

    public static List<ResolveInfo> services(Intent intent) {
        return RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(intent, 0);
    }
}
