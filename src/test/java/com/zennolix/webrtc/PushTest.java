/*
 * Robolectric tests drive the push service by building it with one of the two Firebase actions and
 * calling startCommand, which the messaging-service base dispatches to onNewToken or
 * onMessageReceived. The token test signs in first, then checks both the stored "googlepush"
 * preference and the account's pushToken and pushTerminal entries. The message test checks the
 * side effects as soon as startCommand returns: keyguard disabled, a wake lock created and no
 * longer held, SipHome launched as a new task, and the keyguard back only once the service is
 * destroyed.
 */
package com.zennolix.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.zennolix.TestSupport;
import com.zennolix.service.MyGooglePushService;
import com.zennolix.ui.SipHome;
import com.zennolix.utils.PreferencesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.backend.Account;

/** Push: Android hands the push service a new token or a message, as FCM would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewTokenIsUploadedForTheSignedInAccount() {
        TestSupport.backend();
        Account a = TestSupport.signIn("60", "123456789");
        Robolectric.buildService(MyGooglePushService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-1")).create().startCommand(0, 1);
        // waitFor keeps polling until the preference holds the new token, so the asserts on the
        // account below run only after the service has stored it.
        TestSupport.waitFor(() -> "tok-1".equals(new PreferencesWrapper(app).getPreferenceStringValue("googlepush")));
        assertEquals("tok-1", a.extra.get("pushToken"));
        assertEquals("android", a.extra.get("pushTerminal"));
    }

    @Test
    public void aPushMessageWakesTheScreenAndOpensSipHome() {
        ServiceController<MyGooglePushService> push = Robolectric.buildService(MyGooglePushService.class,
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)).create().startCommand(0, 1);
        KeyguardManager.KeyguardLock keyguard = ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test");
        assertTrue(!shadowOf(keyguard).isEnabled());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock != null && !wakeLock.isHeld());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SipHome.class.getName(), started.getComponent().getClassName());
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity, such as this service.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // the service stopped itself; once Android destroys it the lock screen is back
        push.destroy();
        assertTrue(shadowOf(keyguard).isEnabled());
    }
}
