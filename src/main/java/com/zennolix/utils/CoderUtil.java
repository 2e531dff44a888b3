package com.zennolix.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's encoding of secrets (passwords, and the session id as the SIP password): AES with the app's key,
 * Base64 without line breaks. The web service and the SIP gateway decrypt it with the same key.
 */
public class CoderUtil {

    private static final byte[] KEY = "zennolix.app.key".getBytes(StandardCharsets.UTF_8);

    public static String AES(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] out = cipher.doFinal((plain == null ? "" : plain).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
