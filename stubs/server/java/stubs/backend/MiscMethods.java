package stubs.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The back-end stand-in's methods for this area of the app (see Backend): SMS sent through the server, the
 * recharge history and feedback.
 */
final class MiscMethods {

    /** What one SMS part costs. */
    static final double SMS_PRICE = 0.10;
    static final int SMS_MAX_LENGTH = 70;
    /** Feedback received: phone, model, content. */
    static final List<String[]> feedback = new ArrayList<>();

    static void register(Backend b) {
        b.onReset(feedback::clear);

        b.on("send_sms", p -> {
            Account a = b.session(p);
            String dest = p.require("destnum").replaceAll("^\\+", "");
            String content = p.require("content");
            if (dest.startsWith("0")) {
                dest = "63" + dest.substring(1);
            }
            // SMS go to Philippine mobile numbers only: 63 9xx xxx xxxx
            if (!dest.matches("639\\d{9}")) {
                throw new ApiError("230", "SMS can only be sent to Philippine mobile numbers.");
            }
            if (content.length() > SMS_MAX_LENGTH) {
                throw new ApiError("231", "An SMS holds at most " + SMS_MAX_LENGTH + " characters.");
            }
            if (a.balance < SMS_PRICE) {
                throw new ApiError("217", "Your balance is not enough. Please top up.");
            }
            a.balance -= SMS_PRICE;
            b.log("SMS from " + a.countryCode + a.phone + " to " + dest + ": " + content);
            return Backend.ok();
        });

        b.on("history_search", p -> {
            Account a = b.session(p);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            day.setLenient(false);
            String start = p.get("startDate");
            String end = p.get("endDate");
            try {
                if (!start.isEmpty()) {
                    day.parse(start);
                }
                if (!end.isEmpty()) {
                    day.parse(end);
                }
            } catch (ParseException e) {
                throw new ApiError("1", "Please choose valid dates.");
            }
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            List<Map<String, Object>> records = new ArrayList<>();
            for (Map<String, Object> h : a.history) {
                String date = String.valueOf(h.get("date"));
                // both days are included
                if ((!start.isEmpty() && date.substring(0, 10).compareTo(start) < 0)
                        || (!end.isEmpty() && date.substring(0, 10).compareTo(end) > 0)) {
                    continue;
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("typeName", h.get("typeName") == null ? "" : h.get("typeName"));
                r.put("cardId", h.get("cardId"));
                r.put("amount", h.get("amount"));
                r.put("rechargeTime", millis(time, date));
                r.put("expireDate", millis(time, h.get("expireDate") == null ? "" : String.valueOf(h.get("expireDate"))));
                r.put("desc", h.get("desc") == null ? "" : h.get("desc"));
                records.add(r);
            }
            Map<String, Object> r = Backend.ok();
            r.put("rechargeRecordList", records);
            return r;
        });

        b.on("feedback", p -> {
            Account a = b.session(p);
            String content = p.require("content");
            String model = p.require("model");
            feedback.add(new String[] { a.countryCode + a.phone, model, content });
            b.log("feedback from " + a.countryCode + a.phone + " (" + model + "): " + content);
            return Backend.reply("0", "Thank you for your feedback.");
        });
    }

    /** A "yyyy-MM-dd[ HH:mm:ss]" time (or one already in epoch milliseconds) as epoch milliseconds, "" when none. */
    private static String millis(SimpleDateFormat time, String text) {
        if (text.isEmpty() || text.matches("\\d+")) {
            return text;
        }
        try {
            return String.valueOf(time.parse(text.length() == 10 ? text + " 00:00:00" : text).getTime());
        } catch (ParseException e) {
            return "";
        }
    }
}
