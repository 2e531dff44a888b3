package stubs.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The back-end stand-in's methods for the account pages and the staff transfers (see Backend): the account's
 * summary, moving credit or a bundle to another account, and the auto-renew flag of the bundles.
 */
final class AccountMethods {

    static void register(Backend b) {
        // balance, bonus, reward money, DID and the bundles the account owns
        b.on("getaccountinfo", p -> {
            Account a = b.session(p);
            Map<String, Object> account = new LinkedHashMap<>();
            account.put("amount", Backend.money(a.balance));
            account.put("amount_s", Backend.money(a.bonus));
            account.put("isSimcardUser", String.valueOf(a.extra.getOrDefault("isSimcardUser", "0")));
            Map<String, Object> r = Backend.ok();
            r.put("account", account);
            if (!a.bundles.isEmpty()) {
                r.put("plan", a.bundles.get(a.bundles.size() - 1));
            }
            r.put("planList", new ArrayList<>(a.bundles));
            r.put("didnum", a.did);
            r.put("didexpire", epochMillis(a.didExpire));
            r.put("didremaintime", a.didMinutes);
            r.put("rewardpoints", String.valueOf(a.points));
            r.put("rewardmoney", Backend.money(a.rewardMoney));
            return r;
        });

        // staff only: moves credit from the caller's balance to another account's
        b.on("transfer_account", p -> {
            Account a = staff(b, p);
            Account to = receiver(b, a, p);
            double amount;
            try {
                amount = Double.parseDouble(p.require("amount"));
            } catch (NumberFormatException e) {
                amount = Double.NaN;
            }
            if (!(amount > 0)) {
                throw new ApiError("1", "Please enter an amount above 0.");
            }
            if (amount > a.balance) {
                throw new ApiError("4", "Your balance is too low for this transfer.");
            }
            if (amount > a.transferLimit) {
                throw new ApiError("4", "The amount is over your transfer limit of " + Backend.money(a.transferLimit) + ".");
            }
            a.balance = cents(a.balance - amount);
            to.balance = cents(to.balance + amount);
            b.log("credit " + Backend.money(amount) + " moved from " + a.countryCode + a.phone + " to " + to.countryCode + to.phone);
            return Backend.ok();
        });

        // staff only: one of the caller's bundles becomes the other account's
        b.on("bundle_transfer", p -> {
            Account a = staff(b, p);
            Account to = receiver(b, a, p);
            String planId = p.require("planId");
            for (Map<String, Object> bundle : a.bundles) {
                if (planId.equals(String.valueOf(bundle.get("planId")))) {
                    a.bundles.remove(bundle);
                    to.bundles.add(bundle);
                    b.log("bundle " + planId + " moved from " + a.countryCode + a.phone + " to " + to.countryCode + to.phone);
                    return Backend.ok();
                }
            }
            throw new ApiError("4", "You have no such bundle to transfer.");
        });

        // "1" renews the account's bundles when they end, "0" lets them end
        b.on("changeautorenew", p -> {
            Account a = b.session(p);
            String autoRenew = p.require("autoRenew");
            if (!autoRenew.equals("0") && !autoRenew.equals("1")) {
                throw new ApiError("1", "autoRenew must be 0 or 1.");
            }
            for (Map<String, Object> bundle : a.bundles) {
                bundle.put("autoRenew", autoRenew);
            }
            return Backend.ok();
        });
    }

    /** The caller, who must be staff (role "1"). */
    private static Account staff(Backend b, Params p) {
        Account a = b.session(p);
        if (!"1".equals(a.role)) {
            throw new ApiError("3", "Only staff can make transfers.");
        }
        return a;
    }

    /** The account of rcvPhone: it must be registered and not the caller's own. */
    private static Account receiver(Backend b, Account from, Params p) {
        Account to = b.findByPhone(p.require("rcvPhone"));
        if (to == null) {
            throw new ApiError("4", "The number " + p.get("rcvPhone") + " has no account.");
        }
        if (to == from) {
            throw new ApiError("4", "You cannot transfer to your own number.");
        }
        return to;
    }

    /** A DID expiry as the account page reads it: epoch milliseconds (it may be kept as yyyy-MM-dd). */
    private static String epochMillis(String date) {
        try {
            return date.isEmpty() || date.matches("\\d+") ? date
                    : String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime());
        } catch (ParseException e) {
            return date;
        }
    }

    private static double cents(double amount) {
        return Math.round(amount * 100) / 100.0;
    }
}
