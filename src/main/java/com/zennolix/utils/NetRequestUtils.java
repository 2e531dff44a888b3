/*
 * Builds a request body from either URL-encoded form pairs or a JSON object's text, and passes it
 * with its content type to one private post helper. The helper writes the bytes and reads the
 * reply as text in the same charset. Both public entry points log any exception and return null,
 * and the helper also returns null for every status other than 200. Transaction ids are built
 * separately from the clock and one shared Random.
 */
package com.zennolix.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * POSTs to the web service and returns the reply's body, or null when the server can't be reached or answers
 * with an HTTP error.
 */
public class NetRequestUtils {

    /**
     * One generator is shared by every GenerateTransId call, so it is not reseeded for each id.
     */
    private static final Random RANDOM = new Random();

    /** A form POST of the given parameters, encoded with the given charset. */
    public static String sendPostRequest(String url, Map<String, String> params, String encode) {
        StringBuilder body = new StringBuilder();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Puts '&' only between pairs: for a map of a=1 and b="x y" in UTF-8 the body
                    // is "a=1&b=x+y", because URLEncoder writes a space as '+'. The order of the
                    // pairs is the map's iteration order.
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // A null value is sent as an empty value, so the key still appears as "key=".
                    body.append(URLEncoder.encode(entry.getKey(), encode)).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), encode));
                }
            }
            // An unknown charset name throws in encode or getBytes, and the catch below turns that
            // into null.
            return post(url, body.toString().getBytes(encode), "application/x-www-form-urlencoded; charset=" + encode, encode);
        } catch (Exception e) {
            Log.e("NetRequestUtils", "post " + url + " failed: " + e);
            return null;
        }
    }

    /** A POST of the object as a JSON body. */
    public static String sendPostRequest(String url, JSONObject params, String encode) {
        try {
            // A null params throws here and also ends as a logged null.
            return post(url, params.toString().getBytes(encode), "application/json; charset=" + encode, encode);
        } catch (Exception e) {
            Log.e("NetRequestUtils", "post " + url + " failed: " + e);
            return null;
        }
    }

    private static String post(String url, byte[] data, String contentType, String encode) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            // Fixed-length mode sends Content-Length as data.length and streams the body without
            // buffering it, so exactly that many bytes must be written.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            // Only 200 counts as success, so another 2xx such as 204 also returns null. This call
            // also sends the request and waits for the reply status.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            in.close();
            // Decodes the reply with the same charset used to encode the request.
            return buf.toString(encode);
        } finally {
            // Runs on every path, including the early null and any thrown exception, which still
            // reaches the caller's catch.
            conn.disconnect();
        }
    }

    /** A new transaction id for each request: the time to the millisecond and four random digits. */
    public static String GenerateTransId() {
        // SimpleDateFormat is not thread-safe, so a new one is made on each call. The result is 17
        // time digits followed by 4 random digits padded with zeros: a draw of 7 becomes "0007",
        // giving 21 characters.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date())
                + String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
    }
}
