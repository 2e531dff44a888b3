/*
 * Keeps every voucher, TNG order, DID and goods order in static collections that seed() fills when
 * the class registers and refills on each back-end reset, so all accounts share one state that
 * lasts only as long as the process. Each handler first resolves the session account through
 * Backend.session, checks numbers with count or positive (both answer errcode 1), and then changes
 * balance, points or history in place. A TNG order is credited on the first queryOrder after its
 * id appears in Tng.PAID. A DID rental runs on from the later of now and its current expiry, and
 * an expired rental is only freed when did_number_list or rent_onedid calls releaseExpired.
 */
package stubs.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The back-end stand-in's methods for top-up, DID rental and the gift market (see Backend): voucher cards, TNG
 * e-wallet orders, the DID number pool, the goods catalogue and gift orders, all in memory.
 */
public final class TopupMethods {

    /**
     * Stand-in for the TNG e-wallet payment gateway (a billing service that can't be had here): it issues a QR code
     * for an order and reports every order unpaid. Nothing in the stand-ins ever marks an order paid; only a test
     * may, by adding the order id to this set.
     */
    public static final class Tng {
        public static final Set<String> PAID = ConcurrentHashMap.newKeySet();

        static String create(String orderId) {
            return "{\"status\":\"PENDING\",\"qrCode\":\"TNG" + orderId + "\"}";
        }

        static boolean isPaid(String orderId) {
            return PAID.contains(orderId);
        }
    }

    /** Voucher cards: serial number to amount; a card is used once. */
    static final Map<String, Double> VOUCHERS = new LinkedHashMap<>();
    static final Set<String> USED_VOUCHERS = ConcurrentHashMap.newKeySet();

    static final class TngOrder {
        final String id;
        final Account account;
        final double amount;
        boolean credited;

        TngOrder(String id, Account account, double amount) {
            this.id = id;
            this.account = account;
            this.amount = amount;
        }
    }

    static final Map<String, TngOrder> TNG_ORDERS = new LinkedHashMap<>();

    static final class Did {
        final int id;
        final String number;
        final double feeWeek;
        final double feeMonth;
        Account rentedBy;
        long expires;

        Did(int id, String number, double feeWeek, double feeMonth) {
            this.id = id;
            this.number = number;
            this.feeWeek = feeWeek;
            this.feeMonth = feeMonth;
        }
    }

    static final List<Did> DIDS = new ArrayList<>();

    /** The goods catalogue: each in the shape of the app's goods list (id, name, intro, price in points, image1). */
    public static final List<Map<String, Object>> GOODS = new ArrayList<>();

    static final class GoodsOrder {
        final int id;
        final Account account;
        final Map<String, Object> good;
        final int amount;
        final int total;
        boolean paid;
        String name;
        String phone;
        String address;

        GoodsOrder(int id, Account account, Map<String, Object> good, int amount) {
            this.id = id;
            this.account = account;
            this.good = good;
            this.amount = amount;
            this.total = ((Number) good.get("price")).intValue() * amount;
        }
    }

    static final List<GoodsOrder> GOODS_ORDERS = new ArrayList<>();

    /** The page size of goods_list, as the app assumes it. */
    static final int GOODS_PAGE = 20;
    private static final long DAY = 24L * 3600 * 1000;

    static void register(Backend b) {
        seed();
        b.onReset(TopupMethods::seed);

        b.on("topupcard", p -> {
            Account a = b.session(p);
            String card = p.require("cardSn");
            Double amount = VOUCHERS.get(card);
            if (amount == null) {
                throw new ApiError("301", "This voucher code is not valid.");
            }
            if (!USED_VOUCHERS.add(card)) {
                throw new ApiError("302", "This voucher has already been used.");
            }
            a.balance += amount;
            a.history.add(record(amount, card, "Voucher top-up"));
            b.log("voucher " + card + " added " + Backend.money(amount) + " to " + a.phone);
            Map<String, Object> r = Backend.ok();
            r.put("amount", Backend.money(amount));
            return r;
        });

        b.on("tng_pay", p -> {
            Account a = b.session(p);
            double amount = positive(p.require("amount"));
            String id = String.valueOf(100000 + TNG_ORDERS.size() + 1);
            TNG_ORDERS.put(id, new TngOrder(id, a, amount));
            Map<String, Object> r = Backend.ok();
            r.put("orderId", id);
            r.put("result", Tng.create(id));
            return r;
        });

        b.on("queryOrder", p -> {
            Account a = b.session(p);
            TngOrder o = TNG_ORDERS.get(p.require("orderId"));
            if (o == null || o.account != a) {
                throw new ApiError("303", "No such order.");
            }
            if (!o.credited && Tng.isPaid(o.id)) {
                o.credited = true;
                a.balance += o.amount;
                a.history.add(record(o.amount, "-1", "TNG e-wallet top-up"));
            }
            Map<String, Object> r = Backend.ok();
            r.put("status", o.credited ? "1" : "0");
            return r;
        });

        b.on("did_number_list", p -> {
            Account a = b.session(p);
            releaseExpired();
            int pageNum = p.has("pageNum") ? count(p.get("pageNum")) : 1;
            int pageSize = p.has("pageSize") ? count(p.get("pageSize")) : 20;
            List<Map<String, Object>> free = new ArrayList<>();
            for (Did d : DIDS) {
                if (d.rentedBy == null || d.rentedBy == a) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("didId", d.id);
                    m.put("didnumber", d.number);
                    m.put("rentFeeWeek", d.feeWeek);
                    m.put("rentFeeMouth", d.feeMonth);
                    free.add(m);
                }
            }
            Map<String, Object> r = Backend.ok();
            r.put("total", free.size());
            r.put("didList", page(free, pageNum, pageSize));
            return r;
        });

        b.on("rent_onedid", p -> {
            Account a = b.session(p);
            String type = p.require("rentType");
            if (!"1".equals(type) && !"2".equals(type)) {
                throw new ApiError("1", "rentType must be 1 (weekly) or 2 (monthly).");
            }
            releaseExpired();
            Did did = null;
            if (p.has("didId") && !p.get("didId").isEmpty()) {
                int id = count(p.get("didId"));
                for (Did d : DIDS) {
                    if (d.id == id) did = d;
                }
                if (did == null) {
                    throw new ApiError("304", "No such DID number.");
                }
            } else {
                for (Did d : DIDS) {
                    if (d.rentedBy == a || (did == null && d.rentedBy == null)) did = d;
                }
                if (did == null) {
                    throw new ApiError("305", "No DID number is free at the moment.");
                }
            }
            if (did.rentedBy != null && did.rentedBy != a) {
                throw new ApiError("305", "This DID number is no longer available.");
            }
            if (!a.did.isEmpty() && !a.did.equals(did.number)) {
                throw new ApiError("306", "You already rent the DID number " + a.did + ".");
            }
            boolean weekly = "1".equals(type);
            double fee = weekly ? did.feeWeek : did.feeMonth;
            if (a.balance < fee) {
                throw new ApiError("217", "Your balance is not enough. Please top up.");
            }
            a.balance -= fee;
            did.rentedBy = a;
            did.expires = Math.max(System.currentTimeMillis(), did.expires) + (weekly ? 7 : 30) * DAY;
            a.did = did.number;
            a.didExpire = new SimpleDateFormat("yyyy-MM-dd").format(new Date(did.expires));
            Map<String, Object> rec = record(-fee, "0", "DID " + did.number);
            rec.put("typeName", weekly ? "DID rental (week)" : "DID rental (month)");
            rec.put("expireDate", a.didExpire);
            a.history.add(rec);
            b.log(a.phone + " rented DID " + did.number + " until " + a.didExpire);
            return Backend.ok();
        });

        b.on("goods_list", p -> {
            b.session(p);
            int page = p.has("page") ? count(p.get("page")) : 1;
            Map<String, Object> r = Backend.ok();
            r.put("total", GOODS.size());
            r.put("goodsList", page(GOODS, page, GOODS_PAGE));
            return r;
        });

        b.on("buy_goods", p -> {
            Account a = b.session(p);
            int goodsId = count(p.require("goodsId"));
            int amount = p.has("amount") ? count(p.get("amount")) : 1;
            Map<String, Object> good = null;
            for (Map<String, Object> g : GOODS) {
                if (((Number) g.get("id")).intValue() == goodsId) good = g;
            }
            if (good == null) {
                throw new ApiError("307", "This gift is no longer on sale.");
            }
            GoodsOrder o = new GoodsOrder(GOODS_ORDERS.size() + 1, a, good, amount);
            GOODS_ORDERS.add(o);
            Map<String, Object> r = Backend.ok();
            r.put("orderId", o.id);
            return r;
        });

        b.on("pay_points", p -> {
            Account a = b.session(p);
            int id = count(p.require("orderId"));
            GoodsOrder o = id >= 1 && id <= GOODS_ORDERS.size() ? GOODS_ORDERS.get(id - 1) : null;
            if (o == null || o.account != a) {
                throw new ApiError("303", "No such order.");
            }
            if (o.paid) {
                throw new ApiError("308", "This order has already been paid.");
            }
            String name = p.require("name");
            String phone = p.require("phone");
            String address = p.require("address");
            if (a.points < o.total) {
                throw new ApiError("218", "You do not have enough points for this gift.");
            }
            a.points -= o.total;
            o.paid = true;
            o.name = name;
            o.phone = phone;
            o.address = address;
            b.log(a.phone + " paid order " + o.id + " with " + o.total + " points");
            return Backend.ok();
        });

        b.on("order_list", p -> {
            Account a = b.session(p);
            List<Map<String, Object>> list = new ArrayList<>();
            for (GoodsOrder o : GOODS_ORDERS) {
                if (o.account == a && o.paid) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("good", o.good);
                    item.put("amount", o.amount);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", o.id);
                    m.put("total", o.total);
                    m.put("name", o.name);
                    m.put("phone", o.phone);
                    m.put("address", o.address);
                    m.put("itemList", Collections.singletonList(item));
                    list.add(0, m);
                }
            }
            Map<String, Object> r = Backend.ok();
            r.put("orderList", list);
            return r;
        });
    }

    /** The state a fresh back end starts with: some unused voucher cards, a DID pool and a goods catalogue. */
    private static void seed() {
        VOUCHERS.clear();
        USED_VOUCHERS.clear();
        VOUCHERS.put("1000200030004001", 10.0);
        VOUCHERS.put("1000200030004002", 10.0);
        VOUCHERS.put("5000600070008001", 50.0);
        VOUCHERS.put("5000600070008002", 50.0);
        TNG_ORDERS.clear();
        Tng.PAID.clear();
        DIDS.clear();
        for (int i = 1; i <= 6; i++) {
            DIDS.add(new Did(i, "6031234560" + i, 5.0, 15.0));
        }
        GOODS.clear();
        GOODS_ORDERS.clear();
        String[][] goods = {
                {"Travel adapter", " - universal plug", "300"},
                {"Power bank", " - 10000 mAh", "800"},
                {"Earphones", " - with microphone", "500"},
                {"Phone stand", " - foldable", "150"},
                {"Tote bag", " - canvas", "200"},
                {"Coffee mug", " - 350 ml", "120"},
        };
        for (String[] g : goods) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", GOODS.size() + 1);
            m.put("name", g[0]);
            m.put("intro", g[1]);
            m.put("price", Integer.parseInt(g[2]));
            m.put("image1", "");
            GOODS.add(m);
        }
    }

    private static void releaseExpired() {
        long now = System.currentTimeMillis();
        for (Did d : DIDS) {
            if (d.rentedBy != null && d.expires <= now) {
                if (d.number.equals(d.rentedBy.did)) {
                    d.rentedBy.did = "";
                    d.rentedBy.didExpire = "";
                }
                d.rentedBy = null;
            }
        }
    }

    private static Map<String, Object> record(double amount, String cardId, String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m.put("amount", Backend.money(amount));
        m.put("cardId", cardId);
        m.put("desc", desc);
        return m;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static double positive(String text) {
        try {
            double v = Double.parseDouble(text);
            if (v > 0) return v;
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new ApiError("1", "The amount must be a positive number.");
    }

    private static int count(String text) {
        try {
            int v = Integer.parseInt(text);
            if (v >= 1) return v;
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new ApiError("1", "Not a positive whole number: " + text);
    }
}
