package stubs.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One account of the back-end stand-in. Areas read and change these fields under the Backend's lock. */
public class Account {

    public final String countryCode;
    public final String phone;
    /** The plain password (the app sends it encoded with CoderUtil.AES). */
    public String password = "";
    public String sessionId;
    /** "1" is staff. */
    public String role = "0";
    public double transferLimit = 1000;
    public double balance;
    public double bonus;
    public double rewardMoney;
    public int points;
    /** The inviter's phone number, "" when none. */
    public String inviter = "";
    /** Bundles (plans) the account owns, each in the shape the account page reads. */
    public final List<Map<String, Object>> bundles = new ArrayList<>();
    /** The rented DID number, "" when none, with its expiry and minutes. */
    public String did = "";
    public String didExpire = "";
    public String didMinutes = "";
    /** Top-ups and purchases, for the history screen: each with at least "date" (yyyy-MM-dd HH:mm:ss). */
    public final List<Map<String, Object>> history = new ArrayList<>();
    /** What areas keep per account besides the above. */
    public final Map<String, Object> extra = new LinkedHashMap<>();

    public Account(String countryCode, String phone) {
        this.countryCode = countryCode;
        this.phone = phone;
    }
}
