package stubs.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The back-end stand-in's methods for signing in, signing up and passwords (see Backend). An SMS code is sent (to
 * the log) per country code and phone number and stays valid for five minutes; signing in uses it up.
 */
final class LoginMethods {

    static final long CODE_VALID_MS = 5 * 60 * 1000;

    /** The code last sent to each country code + phone number, and when it expires. */
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Long> expiries = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** The countries the service serves: Chinese name, English name, dialing code. */
    private static final String[][] COUNTRIES = {
            {"澳大利亚", "Australia", "+61"}, {"中国", "China", "+86"}, {"香港", "Hong Kong", "+852"},
            {"印度尼西亚", "Indonesia", "+62"}, {"澳门", "Macau", "+853"}, {"马来西亚", "Malaysia", "+60"},
            {"菲律宾", "Philippines", "+63"}, {"新加坡", "Singapore", "+65"}, {"台湾", "Taiwan", "+886"},
            {"泰国", "Thailand", "+66"}, {"英国", "United Kingdom", "+44"}, {"美国", "United States", "+1"},
            {"越南", "Vietnam", "+84"}};

    static void register(Backend b) {
        b.onReset(() -> {
            codes.clear();
            expiries.clear();
        });

        b.on("getcountrycodes", p -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] c : COUNTRIES) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("nameCn", c[0]);
                row.put("nameEn", c[1]);
                row.put("countryCode", c[2]);
                list.add(row);
            }
            Map<String, Object> r = Backend.ok();
            r.put("countryList", list);
            return r;
        });

        // purpose "0" sign up or sign in, "1" reset the password (needs an account), "2" the login screen's code
        b.on("get_verifytoken", p -> {
            String countryCode = digits(p, "countrycode");
            String phone = digits(p, "phone");
            if ("1".equals(p.get("purpose")) && b.account(countryCode, phone) == null) {
                throw notRegistered();
            }
            String code = String.format("%06d", random.nextInt(1_000_000));
            codes.put(countryCode + phone, code);
            expiries.put(countryCode + phone, System.currentTimeMillis() + CODE_VALID_MS);
            b.log("SMS to +" + countryCode + phone + ": Your verification code is " + code);
            return Backend.ok();
        });

        // the code is checked but kept: the app signs in with it next
        b.on("register", p -> {
            String countryCode = digits(p, "countrycode");
            String phone = digits(p, "phone");
            if (b.account(countryCode, phone) != null) {
                throw new ApiError("3", "This phone number is already registered.");
            }
            checkCode(countryCode, phone, p.require("code"));
            Account inviter = null;
            if (!p.get("inviter").isEmpty()) {
                inviter = b.findByPhone(p.get("inviter"));
                if (inviter == null) {
                    throw new ApiError("6", "The inviter's number has no account.");
                }
            }
            Account a = b.createAccount(countryCode, phone);
            if (inviter != null) {
                a.inviter = inviter.countryCode + inviter.phone;
            }
            b.log("account +" + countryCode + phone + " registered");
            return Backend.ok();
        });

        b.on("verifycode_login", p -> {
            String countryCode = digits(p, "countrycode");
            String phone = digits(p, "phone");
            Account a = registered(b, countryCode, phone);
            checkCode(countryCode, phone, p.require("code"));
            codes.remove(countryCode + phone);
            return signedIn(b, a);
        });

        b.on("login", p -> {
            Account a = registered(b, digits(p, "countrycode"), digits(p, "phone"));
            String password = Backend.decrypt(p.require("passwd"));
            if (a.password.isEmpty() || !a.password.equals(password)) {
                throw new ApiError("7", "Wrong phone number or password.");
            }
            return signedIn(b, a);
        });

        b.on("getpwd", p -> {
            String countryCode = digits(p, "countrycode");
            String phone = digits(p, "phone");
            Account a = registered(b, countryCode, phone);
            checkCode(countryCode, phone, p.require("code"));
            a.password = password(p, "newpasswd");
            codes.remove(countryCode + phone);
            return Backend.ok();
        });

        b.on("editpwd", p -> {
            Account a = b.session(p);
            String old = Backend.decrypt(p.require("oldpasswd"));
            if (a.password.isEmpty() || !a.password.equals(old)) {
                throw new ApiError("8", "The old password is wrong.");
            }
            a.password = password(p, "newpasswd");
            return Backend.ok();
        });
    }

    /** A parameter that must be a number: a phone number or a dialing code. */
    private static String digits(Params p, String key) {
        String v = p.require(key);
        if (!v.matches("[0-9]+")) {
            throw new ApiError("2", "Invalid " + key + ": " + v);
        }
        return v;
    }

    private static String password(Params p, String key) {
        String v = Backend.decrypt(p.require(key));
        if (v == null || v.isEmpty()) {
            throw new ApiError("1", "Invalid " + key);
        }
        return v;
    }

    private static ApiError notRegistered() {
        return new ApiError("4", "This phone number is not registered.");
    }

    private static Account registered(Backend b, String countryCode, String phone) {
        Account a = b.account(countryCode, phone);
        if (a == null) {
            throw notRegistered();
        }
        return a;
    }

    /** The code last sent to the number must be given, before it expires; else "5". */
    private static void checkCode(String countryCode, String phone, String code) {
        String sent = codes.get(countryCode + phone);
        Long expiry = expiries.get(countryCode + phone);
        if (sent == null || !sent.equals(code) || System.currentTimeMillis() > expiry) {
            throw new ApiError("5", "The verification code is wrong or has expired.");
        }
    }

    private static Map<String, Object> signedIn(Backend b, Account a) {
        Map<String, Object> r = Backend.ok();
        r.put("sessionId", b.newSession(a));
        r.put("isSimcardUser", a.extra.containsKey("isSimcardUser") ? a.extra.get("isSimcardUser") : "0");
        b.log("+" + a.countryCode + a.phone + " signed in");
        return r;
    }
}
