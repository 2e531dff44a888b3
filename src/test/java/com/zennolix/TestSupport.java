package com.zennolix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.selvarel.webrtc.sdk.WebrtcSdk;
import com.zennolix.ui.SipHome;
import com.zennolix.ui.entity.ButtomItem;
import com.zennolix.utils.PreferencesWrapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.backend.Account;
import stubs.backend.Backend;
import stubs.janus.JanusGateway;

/**
 * What the tests share: the back-end stand-in, a signed-in account, waiting for the app's threads, the app's alerts
 * (CustomDialog) and the screens it starts.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** The back-end stand-in, emptied, every method answering as usual again. */
    public static Backend backend() {
        Backend b = Backend.get();
        b.reset();
        for (String path : faults) {
            server().removeContext(path);
        }
        faults.clear();
        return b;
    }

    private static final List<String> faults = new ArrayList<>();

    private static HttpServer server() {
        try {
            Field f = Backend.class.getDeclaredField("server");
            f.setAccessible(true);
            return (HttpServer) f.get(Backend.get());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Until the next backend(), the back end answers the method (the last part of its path) with this HTTP status
     * and body in place of its JSON, as a failing server or a proxy's error page would; once the gate (if any) has
     * opened, as a slow server would. A null body answers as usual after the gate.
     */
    public static void serverAnswers(String method, CountDownLatch gate, int status, String body) {
        Backend b = Backend.get();
        String path = "/api/" + method;
        faults.add(path);
        server().createContext(path, ex -> {
            try {
                if (gate != null) {
                    gate.await(20, TimeUnit.SECONDS);
                }
                if (body == null || !ex.getRequestURI().getPath().equals(path)) {
                    Method serve = Backend.class.getDeclaredMethod("serve", HttpExchange.class);
                    serve.setAccessible(true);
                    serve.invoke(b, ex);
                    return;
                }
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new IOException(e);
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
    }

    /** The gateway stand-in without sessions, and a new SDK that connects to it afresh. */
    public static void freshGateway() throws ReflectiveOperationException {
        JanusGateway.get().reset();
        Field instance = WebrtcSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** An account of the back end, signed in on this device as the sign-in screens leave it. */
    public static Account signIn(String countryCode, String phone) {
        Backend b = Backend.get();
        Account a = b.account(countryCode, phone);
        if (a == null) {
            a = b.createAccount(countryCode, phone);
        }
        b.newSession(a);
        Context app = RuntimeEnvironment.getApplication();
        PreferencesWrapper prefs = new PreferencesWrapper(app);
        prefs.setPreferenceStringValue("sessionid", a.sessionId);
        prefs.setPreferenceStringValue("phonenumber", phone);
        prefs.setPreferenceStringValue("countrycode", countryCode);
        return a;
    }

    /** Runs the main looper until the condition holds (the app's threads answer), for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a second, time for the reply of an app thread to come in. */
    public static void replyIn() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every shown text below the view, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** The code of the last SMS the back end sent to the number (country code and phone); null if none. */
    public static String smsCode(Backend b, String number) {
        for (int i = b.log.size() - 1; i >= 0; i--) {
            String line = b.log.get(i);
            if (line.startsWith("SMS to +" + number + ":")) {
                return line.substring(line.length() - 6);
            }
        }
        return null;
    }

    /** The text of a TextView of the screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The next activity that the screen started, past its permission requests; null if none. */
    public static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** SipHome started as the launcher starts it, its More page's tile of that title tapped: the screen it opens. */
    public static <T extends Activity> T fromMore(int title, Class<T> screen) {
        SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
        home.showMenu();
        GridView grid = (GridView) home.findViewById(R.id.gv_more);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (home.getString(title).equals(((ButtomItem) grid.getAdapter().getItem(i)).title)) {
                grid.performItemClick(null, i, i);
            }
        }
        Intent next = started(home);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The newest alert (a dialog with buttons, not the loading box) while it shows; null if none. */
    public static Dialog shownAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        View ok = d == null ? null : d.findViewById(R.id.dialog_positive);
        return d != null && d.isShowing() && ok != null && ok.getVisibility() == View.VISIBLE ? d : null;
    }

    /** The message of an alert; "" for none. */
    public static String message(Dialog alert) {
        TextView m = alert == null ? null : (TextView) alert.findViewById(R.id.dialog_message);
        return m == null ? "" : m.getText().toString();
    }

    /** Waits for an alert whose message contains the text, and returns it. */
    public static Dialog alert(String text) {
        waitFor(() -> shownAlert() != null && message(shownAlert()).contains(text));
        return shownAlert();
    }

    /** Waits for an alert, and returns its message. */
    public static String message() {
        return message(alert(""));
    }

    /** Waits for an alert and presses its button (R.id.dialog_positive or R.id.dialog_negative). */
    public static void press(int button) {
        alert("").findViewById(button).performClick();
        waitFor(() -> true);
    }

    /** An alert with the message comes up; its positive button is pressed. */
    public static void confirm(String message) {
        assertEquals(message, message());
        press(R.id.dialog_positive);
    }
}
