package stubs.backend;

/**
 * The back-end stand-in's methods for calls and push (see Backend): the push token upload, and the check of a
 * SIP login that the Janus gateway stand-in asks for.
 */
public final class CallMethods {

    static void register(Backend b) {
        // MyGooglePushService posts to <push_server_url>/SIGLife_Public/push/updateToken.action.
        b.on("updateToken.action", p -> {
            Account a = b.session(p);
            a.extra.put("pushToken", p.require("usertoken"));
            a.extra.put("pushTerminal", p.get("terminaltype"));
            return Backend.ok();
        });
    }

    /** A SIP login is valid when the auth user is an account (country code + phone) and the secret is
     *  CoderUtil.AES of that account's current session id. */
    public static boolean sipSecretValid(String authuser, String secret) {
        Backend b = Backend.get();
        synchronized (b) {
            for (Account a : b.accounts()) {
                if ((a.countryCode + a.phone).equals(authuser)) {
                    return a.sessionId != null && a.sessionId.equals(Backend.decrypt(secret));
                }
            }
            return false;
        }
    }
}
