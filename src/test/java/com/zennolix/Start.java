/*
 * Gets the back end and gateway instances, then builds SipHome through its full lifecycle and
 * gives the main looper one idle pass. It lays the window out at a fixed 480 by 800 and prints
 * every visible text. It then draws the window into a bitmap and saves it as a PNG.
 */
package com.zennolix;

import android.graphics.Bitmap;
import android.view.View;

import com.zennolix.ui.SipHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.backend.Backend;
import stubs.janus.JanusGateway;

/**
 * The program's start (README: mvn -Pstart test): starts the stand-in servers, launches SipHome as Android's
 * launcher would, prints the texts the screen shows and saves a screenshot as target/sip-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Both are obtained before the activity is built, so they exist when SipHome starts.
        Backend.get();
        JanusGateway.get();
        SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
        // The condition is already true, so this runs exactly one idle pass of the main looper,
        // which handles work queued during start-up.
        TestSupport.waitFor(() -> true);
        View root = home.getWindow().getDecorView();
        // EXACTLY specs force a 480 by 800 layout whatever display size the test runtime has.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("---- SipHome shows:\n" + TestSupport.texts(root) + "----");
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Drawing gives real pixels because the class runs in the native graphics mode.
        root.draw(new android.graphics.Canvas(bitmap));
        File out = new File("target/sip-home.png");
        // Try-with-resources closes the file even if compress throws. The target directory must
        // already exist.
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
