package stubs.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The back-end stand-in's methods for bundles (plans bought with credit) and invite rewards (see Backend).
 * The catalogue of plans lives here; a bought plan goes into Account.bundles in the shape the account page reads.
 */
final class BundleMethods {

    /** Invitation levels that the rewards page counts. */
    private static final int LEVELS = 4;

    /** The plan groups in the order the app shows them, each a name, a description and its plans. */
    static final List<Map<String, Object>> GROUPS = new ArrayList<>();
    private static int nextMapId = 1;

    static {
        group("Smart", "Calls to the Philippines and Hong Kong",
                plan("101", "Smart 30", "8888", "30", "10.00", "120", "60"),
                plan("102", "Smart 7", "8888", "7", "3.00", "30", ""));
        group("Globe", "Calls through the 195x prefixes",
                plan("201", "Globe 155", "1955", "30", "15.00", "200", "100"),
                plan("202", "Globe 50", "1950", "30", "8.00", "100", ""),
                plan("203", "Globe 40", "1957", "1", "1.00", "40", ""));
        group("Others", "Hong Kong and more",
                plan("301", "HK 1980", "1980", "30", "12.00", "", "150"),
                plan("302", "Others 1952", "1952", "30", "9.00", "90", "30"));
    }

    @SafeVarargs
    private static void group(String name, String desc, Map<String, Object>... plans) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("grpName", name);
        g.put("grpdesc", desc);
        g.put("grpPic", "");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : plans) {
            p.put("planType", name.toLowerCase());
            list.add(p);
        }
        g.put("plans", list);
        GROUPS.add(g);
    }

    /** One plan in the app's BundleObject shape; the fee is in credits, the period in days. */
    private static Map<String, Object> plan(String id, String name, String prefix, String days, String fee,
                                            String minsPh, String minsHk) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("planId", id);
        p.put("planName", name);
        p.put("bandleName", name);
        p.put("shortName", name);
        p.put("prefixNum", prefix);
        p.put("prefixToCall", prefix);
        p.put("prefixIdd", prefix);
        p.put("prefixHk", minsHk.isEmpty() ? "" : prefix);
        p.put("freeMins", minsPh.isEmpty() ? minsHk : minsPh);
        p.put("promoteTime", minsPh);
        p.put("promoteTimeHk", minsHk);
        p.put("validPeriodByDays", days);
        p.put("rentPeriod", days);
        p.put("rentUnit", "day");
        p.put("rentType", "1");
        p.put("rentFee", fee);
        p.put("feeRate", "0");
        p.put("isvalid", "1");
        p.put("picurl", "");
        p.put("picurlGroup", "");
        return p;
    }

    static Map<String, Object> findPlan(String planId) {
        for (Map<String, Object> g : GROUPS) {
            for (Object p : (List<?>) g.get("plans")) {
                if (planId.equals(((Map<?, ?>) p).get("planId"))) {
                    return (Map<String, Object>) p;
                }
            }
        }
        return null;
    }

    static void register(Backend b) {
        b.onReset(() -> nextMapId = 1);

        b.on("bundles_group", p -> {
            b.session(p);
            Map<String, Object> r = Backend.ok();
            r.put("planList", GROUPS);
            return r;
        });

        // the caller's own bundles: what a staff member may give away
        b.on("getbundlelist", p -> {
            Account a = b.session(p);
            Map<String, Object> r = Backend.ok();
            r.put("planList", new ArrayList<>(a.bundles));
            return r;
        });

        // takes the price from the balance and adds the plan to the account's bundles
        b.on("bundle_purchase", p -> {
            Account a = b.session(p);
            Map<String, Object> plan = findPlan(p.require("planId"));
            if (plan == null) {
                throw new ApiError("2", "No such bundle.");
            }
            double fee = Double.parseDouble((String) plan.get("rentFee"));
            if (a.balance < fee) {
                throw new ApiError("217", "Your balance is too low for this bundle. Please top up.");
            }
            a.balance -= fee;
            addBundle(a, plan, p.get("autoRenew").isEmpty() ? "0" : p.get("autoRenew"));
            b.log("bundle " + plan.get("planId") + " bought by " + a.countryCode + a.phone + " for " + plan.get("rentFee"));
            return Backend.ok();
        });

        // the reward totals, the invitees by level and the inviter
        b.on("inqueryinviteeList", p -> {
            Account a = b.session(p);
            List<List<Account>> levels = levels(b, a);
            Map<String, Object> r = Backend.ok();
            int users = 0;
            for (int i = 0; i < LEVELS; i++) {
                r.put("totalLevel" + (i + 1), String.valueOf(levels.get(i).size()));
                users += levels.get(i).size();
            }
            r.put("totaluser", String.valueOf(users));
            r.put("totalmoney", Backend.money(a.rewardMoney));
            r.put("refreephonenum", a.inviter);
            int page = number(p.get("page"), 1);
            int rows = number(p.get("rows"), 10);
            List<Account> first = levels.get(0);
            List<Map<String, Object>> invitees = new ArrayList<>();
            for (int i = (page - 1) * rows; i < Math.min(first.size(), page * rows); i++) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("type", 1);
                row.put("phone", first.get(i).countryCode + first.get(i).phone);
                invitees.add(row);
            }
            r.put("total", String.valueOf(first.size()));
            r.put("inviteeList", invitees);
            return r;
        });

        // an inviter must be a known number, not yourself, and is set once
        b.on("addinvaite", p -> {
            Account a = b.session(p);
            String number = p.require("inviter");
            Account inviter = b.findByPhone(number);
            if (inviter == null) {
                throw new ApiError("2", "This number has no account.");
            }
            if (inviter == a) {
                throw new ApiError("3", "You cannot be your own inviter.");
            }
            if (!a.inviter.isEmpty()) {
                throw new ApiError("4", "You already have an inviter.");
            }
            a.inviter = inviter.countryCode + inviter.phone;
            return Backend.ok();
        });
    }

    /** Adds a copy of the plan to the account's bundles, with its times and remaining minutes. */
    static void addBundle(Account a, Map<String, Object> plan, String autoRenew) {
        long now = System.currentTimeMillis();
        long end = now + Long.parseLong((String) plan.get("rentPeriod")) * 24L * 3600 * 1000;
        Map<String, Object> owned = new LinkedHashMap<>(plan);
        owned.put("mapId", nextMapId++);
        owned.put("userId", 0);
        owned.put("buyTime", now);
        owned.put("startTime", now);
        owned.put("endTime", end);
        owned.put("autoRenew", autoRenew);
        owned.put("remainderTime", plan.get("promoteTime"));
        owned.put("remainderTimeHk", plan.get("promoteTimeHk"));
        owned.put("prefixNumHk", plan.get("prefixHk"));
        owned.put("detailPrefix", plan.get("prefixToCall"));
        owned.put("callNumList", "");
        a.bundles.add(owned);
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
        record.put("cardId", "0");
        record.put("amount", plan.get("rentFee"));
        record.put("rechargeTime", String.valueOf(now));
        record.put("expireDate", String.valueOf(end));
        record.put("desc", plan.get("bandleName"));
        a.history.add(record);
    }

    /** The accounts invited by the account (level 1), by those (level 2), and so on. */
    private static List<List<Account>> levels(Backend b, Account a) {
        List<List<Account>> levels = new ArrayList<>();
        List<Account> previous = List.of(a);
        for (int i = 0; i < LEVELS; i++) {
            List<Account> level = new ArrayList<>();
            for (Account x : b.accounts()) {
                if (!x.inviter.isEmpty() && previous.contains(b.findByPhone(x.inviter)) && x != a) {
                    level.add(x);
                }
            }
            levels.add(level);
            previous = level;
        }
        return levels;
    }

    private static int number(String text, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
