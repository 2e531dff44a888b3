package com.zennolix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolix.utils.PreferencesWrapper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.backend.Account;
import stubs.backend.Backend;

/** What the tests share: the back-end stand-in, a signed-in account, waiting for the app's threads. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The back-end stand-in, emptied. */
    public static Backend backend() {
        Backend b = Backend.get();
        b.reset();
        return b;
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
}
