/*
 * Drives the feedback screen, opened from its tile on the More page, against the stub backend,
 * whose log keeps a line for each feedback it accepts. The first test signs in, fills the content
 * and the phone model, and holds the server's feedback reply on a latch. It then checks that the
 * click returns at once, and that the thanks message, the cleared content field and the logged
 * line follow. The second test covers the signed-out start, each empty field and an HTML error
 * page in place of the reply.
 */
package com.zennolix.misc;

import static com.zennolix.TestSupport.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.feedback.Feedback;
import com.zennolix.login.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

import stubs.backend.Backend;

/** Sending feedback, from its tile on the More page. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void sendsTheFeedbackWithThePhoneModel() {
        // Each test starts the stub backend anew; its log is what the last assertion reads.
        Backend b = TestSupport.backend();
        TestSupport.signIn("60", "123456789");
        Feedback screen = TestSupport.fromMore(R.string.menu_feedback, Feedback.class);
        EditText content = (EditText) screen.findViewById(R.id.feedback_content);
        content.setText("Calls drop after a minute");
        ((EditText) screen.findViewById(R.id.model)).setText("Pixel 9");
        // a slow server leaves the screen free while it answers
        CountDownLatch gate = new CountDownLatch(1);
        // The gate is handed to the feedback answer while still closed, so the reply cannot have
        // come when the click below returns.
        TestSupport.serverAnswers("feedback", gate, 0, null);
        long start = System.currentTimeMillis();
        screen.findViewById(R.id.submitBtn).performClick();
        // The click alone must take under a second of wall-clock time, so the send cannot be
        // waiting on the held reply.
        assertTrue(System.currentTimeMillis() - start < 1000);
        // Opening the gate lets the reply through; the message and the cleared field depend on it.
        gate.countDown();
        assertEquals("Thank you for your feedback.", message());
        assertEquals("", content.getText().toString());
        // The sender joins the country code 60 and the number 123456789 given to signIn into
        // 60123456789.
        assertEquals("[feedback from 60123456789 (Pixel 9): Calls drop after a minute]", b.log.toString());
    }

    @Test
    public void needsContentAndASignedInUser() {
        Backend b = TestSupport.backend();
        Feedback signedOut = TestSupport.fromMore(R.string.menu_feedback, Feedback.class);
        // Signed out, the screen starts Login instead of taking feedback.
        assertEquals(Login.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        TestSupport.signIn("60", "123456789");
        Feedback screen = TestSupport.fromMore(R.string.menu_feedback, Feedback.class);
        screen.findViewById(R.id.submitBtn).performClick();
        // An empty content field is refused before anything is sent.
        assertEquals(screen.getString(R.string.feedback_alert_content_cannotbeempty), message());
        ((EditText) screen.findViewById(R.id.feedback_content)).setText("hello");
        ((EditText) screen.findViewById(R.id.model)).setText("");
        screen.findViewById(R.id.submitBtn).performClick();
        // With content present, an empty model is refused next.
        assertEquals(screen.getString(R.string.feedback_alert_model_cannotbeempty), message());
        // Neither refusal reached the backend.
        assertTrue(b.log.isEmpty());

        // an error page in place of the reply is a failure
        ((EditText) screen.findViewById(R.id.model)).setText("Pixel 9");
        // A 200 status carrying an HTML page still counts as a failed send.
        TestSupport.serverAnswers("feedback", null, 200, "<html>error</html>");
        screen.findViewById(R.id.submitBtn).performClick();
        TestSupport.alert(screen.getString(R.string.feedback_alert_fail));
    }
}
