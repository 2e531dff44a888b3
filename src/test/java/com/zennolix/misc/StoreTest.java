package com.zennolix.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zennolix.R;
import com.zennolix.TestSupport;
import com.zennolix.ui.onlinestore.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import stubs.backend.Account;

/** The online store page from its tile, signed in or not; its host is the setting store_url_prefix (this machine). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreTest.PostingWebView.class)
public class StoreTest {

    /** Robolectric's WebView keeps no POST: this one keeps the URL and body of the last one. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted = url + " " + new String(postData, StandardCharsets.UTF_8);
        }
    }

    private static WebView store() {
        StoreActivity store = TestSupport.fromMore(R.string.store, StoreActivity.class);
        return (WebView) store.findViewById(R.id.wv_store);
    }

    @Test
    public void signedOutTheStoreFrontSignedInTheUserIsSignedIn() {
        TestSupport.backend();
        assertEquals("http://127.0.0.1:18080/wemall/wap/index.htm", shadowOf(store()).getLastLoadedUrl());
        Account a = TestSupport.signIn("60", "123456789");
        WebView signedIn = store();
        // the session goes in the POST body, not in a URL
        assertEquals(null, shadowOf(signedIn).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:18080/wemall/wemall_login.htm username=60123456789&password=" + a.sessionId
                + "&login_type=1", ((PostingWebView) shadowOf(signedIn)).posted);
    }
}
