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

import stubs.backend.Account;

/** The online store page from its tile, signed in or not; its host is the setting store_url_prefix (this machine). */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private static String storeUrl() {
        StoreActivity store = TestSupport.fromMore(R.string.store, StoreActivity.class);
        return shadowOf((WebView) store.findViewById(R.id.wv_store)).getLastLoadedUrl();
    }

    @Test
    public void signedOutTheStoreFrontSignedInTheUserIsSignedIn() {
        TestSupport.backend();
        assertEquals("http://127.0.0.1:18080/wemall/wap/index.htm", storeUrl());
        Account a = TestSupport.signIn("60", "123456789");
        assertEquals("http://127.0.0.1:18080/wemall/wemall_login.htm?username=60123456789&password=" + a.sessionId
                + "&login_type=1", storeUrl());
    }
}
