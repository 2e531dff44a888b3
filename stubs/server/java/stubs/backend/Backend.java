/*
 * Stand-in for the app's back-end web service (its real one can't be had here): a small HTTP server on
 * 127.0.0.1 that answers the app's POSTs to <webservice_url_prefix>/<method> with JSON ({"errcode","errmsg",...},
 * "0" is success), doing the real work of each method in memory. Each area of the app has its methods in its own
 * *Methods class; the shared state (accounts, sessions, balances) is here and in Account.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Backend {

    /** The port that the app's webservice_url_prefix names. */
    public static final int PORT = 18080;

    /** One method of the web service. */
    public interface Handler {
        Map<String, Object> handle(Params p);
    }

    private static Backend instance;

    private final HttpServer server;
    private final Map<String, Handler> methods = new HashMap<>();
    private final List<Runnable> resetHooks = new ArrayList<>();
    /** Accounts by country code + phone number. */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** What the server did that a person would see elsewhere (SMS texts sent, ...). */
    public final List<String> log = new CopyOnWriteArrayList<>();

    /** The server of this JVM, started on first use. */
    public static synchronized Backend get() {
        if (instance == null) {
            try {
                instance = new Backend();
            } catch (IOException e) {
                throw new IllegalStateException("the back-end stand-in could not listen on port " + PORT, e);
            }
        }
        return instance;
    }

    private Backend() throws IOException {
        on("queryrole", p -> {
            Account a = session(p);
            Map<String, Object> r = ok();
            r.put("role", a.role);
            r.put("amount", money(a.balance));
            r.put("transAmoutLimit", money(a.transferLimit));
            return r;
        });
        LoginMethods.register(this);
        AccountMethods.register(this);
        BundleMethods.register(this);
        TopupMethods.register(this);
        MiscMethods.register(this);
        CallMethods.register(this);
        server = listen();
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        server.start();
    }

    /** Binds the port; while another run on this machine holds it, waits for it (ten minutes at most). */
    private static HttpServer listen() throws IOException {
        long end = System.currentTimeMillis() + 600_000;
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
    }

    public synchronized void on(String method, Handler handler) {
        methods.put(method, handler);
    }

    /** Runs on each reset(): an area forgets its own state there. */
    public synchronized void onReset(Runnable hook) {
        resetHooks.add(hook);
    }

    /** Forgets everything: accounts, sessions, codes, orders... */
    public synchronized void reset() {
        accounts.clear();
        log.clear();
        for (Runnable hook : resetHooks) {
            hook.run();
        }
    }

    public synchronized Account account(String countryCode, String phone) {
        return accounts.get(countryCode + phone);
    }

    /** The account with this phone number, in whatever country; null if none. */
    public synchronized Account findByPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone) || (a.countryCode + a.phone).equals(phone)) {
                return a;
            }
        }
        return null;
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    public synchronized Account createAccount(String countryCode, String phone) {
        Account a = new Account(countryCode, phone);
        accounts.put(countryCode + phone, a);
        return a;
    }

    /** Starts a new session for the account and returns its id. */
    public synchronized String newSession(Account a) {
        a.sessionId = UUID.randomUUID().toString().replace("-", "");
        return a.sessionId;
    }

    public synchronized Account bySession(String sessionId) {
        if (sessionId == null || sessionId.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (sessionId.equals(a.sessionId)) {
                return a;
            }
        }
        return null;
    }

    /** The account of the request's session; an unknown or missing session answers "219". */
    public Account session(Params p) {
        String id = p.has("sessionId") ? p.get("sessionId") : p.get("sessionid");
        Account a = bySession(id);
        if (a == null) {
            throw new ApiError("219", "Your session has expired. Please log in again.");
        }
        return a;
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[back end] " + line);
    }

    public static Map<String, Object> ok() {
        return reply("0", "success");
    }

    public static Map<String, Object> reply(String errcode, String errmsg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("errcode", errcode);
        r.put("errmsg", errmsg);
        return r;
    }

    public static String money(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }

    /** Reverses the app's CoderUtil.AES (the protocol's encoding of secrets); null if it isn't such a text. */
    public static String decrypt(String secret) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("zennolix.app.key".getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(secret)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        Map<String, Object> reply;
        int status = 200;
        Handler h;
        synchronized (this) {
            h = methods.get(method);
        }
        if (h == null) {
            status = 404;
            reply = reply("404", "no such method: " + method);
        } else {
            try {
                Params p = new Params(parse(ex));
                synchronized (this) {
                    reply = h.handle(p);
                }
            } catch (ApiError e) {
                reply = reply(e.code, e.getMessage());
            }
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parse(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        String body = buf.toString(StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> params = new LinkedHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json")) {
            JsonObject obj = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            form(body, params);
        }
        if (query != null) {
            form(query, params);
        }
        return params;
    }

    private static void form(String text, Map<String, String> params) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
