// Stand-in for the app's backend server, which can't be had here: the functions of the credit jobs
// (balance and history, coupons, payment processes, store purchases, web payment start, exchange
// rates, slot machine, daily credits, eyecatcher). No store can be reached from here, so receipts
// cannot be verified: such processes end as failed and book nothing. A web payment's provider page
// is the replacement's own (BackendServer.payment), where the user pays or cancels.
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CreditFunctions {
    static final int DAILY_CREDITS = 5;
    static final int EYECATCHER_PRICE = 20;
    static final long EYECATCHER_MILLIS = 24L * 3600 * 1000;
    static final int BANDIT_PRICE = 5;
    /** Credits shown on the reels; a coil value is an index into this. */
    static final int[] BANDIT_LABELS = {1, 2, 5, 10, 20, 50};
    /** Euro to other currencies. */
    static final Map<String, Double> EURO_RATES = new HashMap<>();

    static {
        EURO_RATES.put("EUR", 1.0);
        EURO_RATES.put("USD", 1.08);
        EURO_RATES.put("GBP", 0.85);
        EURO_RATES.put("CHF", 0.95);
        EURO_RATES.put("PLN", 4.3);
        EURO_RATES.put("SEK", 11.3);
    }

    private CreditFunctions() {
    }

    static void register(Map<String, BackendServer.Fn> f) {
        f.put("dating_proxy_get_credit_balance", c -> {
            State.Account me = c.me();
            return Reply.ok(State.JSON.objectNode().put("balance", me.credits).put("sales", me.sales));
        });
        f.put("dating_proxy_get_credit", c -> {
            State.Account me = c.me();
            return Reply.ok(c.state.page(me, new ArrayList<>(me.creditLog), c.limit(30), c.offset()));
        });
        f.put("dating_proxy_coupon_validate", c -> coupon(c, false));
        f.put("dating_proxy_coupon_redeem", c -> coupon(c, true));
        f.put("dating_open_payment_process", CreditFunctions::openPaymentProcess);
        f.put("dating_app_payment_report", CreditFunctions::paymentReport);
        f.put("dating_proxy_create_purchase_android", CreditFunctions::purchaseAndroid);
        f.put("dating_proxy_start_payment", CreditFunctions::startPayment);
        f.put("dating_get_exchange_rate", CreditFunctions::exchangeRate);
        f.put("dating_proxy_get_bandit_status", c -> {
            State.Account me = c.me();
            ObjectNode n = State.JSON.objectNode();
            ArrayNode labels = n.putArray("labels");
            for (int l : BANDIT_LABELS) labels.add(l);
            n.put("max_win", BANDIT_LABELS[BANDIT_LABELS.length - 1] * 3);
            n.put("price", BANDIT_PRICE);
            n.put("free_game", me.freeGames > 0);
            return Reply.ok(n);
        });
        f.put("dating_proxy_bandit_play", CreditFunctions::banditPlay);
        f.put("dating_proxy_bandit_confirm", CreditFunctions::banditConfirm);
        f.put("dating_proxy_create_daily_credit", CreditFunctions::dailyCredit);
        f.put("dating_proxy_get_eyecatcher", CreditFunctions::eyecatchers);
        f.put("dating_proxy_create_eyecatcher", CreditFunctions::createEyecatcher);
    }

    /** Validates or redeems a coupon: 404 unknown, 410 outside its window, 409 already redeemed. */
    private static Reply coupon(Call c, boolean redeem) {
        State.Account me = c.me();
        State.Coupon coupon = c.state.coupons.get(c.need("code"));
        if (coupon == null) return Reply.error(404, "coupon code is invalid / does not exist");
        long now = System.currentTimeMillis();
        if ((coupon.from > 0 && now < coupon.from) || (coupon.to > 0 && now > coupon.to)) return Reply.error(410, "coupon code has expired");
        if (coupon.redeemedBy.contains(me.slug)) return Reply.error(409, "coupon code was already used");
        if (redeem) {
            coupon.redeemedBy.add(me.slug);
            c.state.book(me, coupon.amount, "voucher_redeemed", coupon.code, coupon.code);
        }
        ObjectNode n = State.JSON.objectNode();
        n.put("code", coupon.code);
        n.put("amount", coupon.amount);
        // the app takes a coupon only with the window it is valid in; an open end goes out as the widest date
        n.put("from", coupon.from);
        n.put("to", coupon.to > 0 ? coupon.to : Long.MAX_VALUE);
        n.put("message", redeem ? "coupon code redeemed" : "coupon code is valid");
        return Reply.ok(n);
    }

    private static State.Payment newPayment(Call c, State.Account me, State.Product p, String method) {
        State.Payment pay = new State.Payment();
        pay.id = c.state.nextId();
        pay.productId = p.id;
        pay.slug = me.slug;
        pay.method = method;
        pay.client = c.text("client");
        pay.returnUrl = c.text("return_url");
        c.state.payments.put(pay.id, pay);
        return pay;
    }

    private static State.Payment ownPayment(Call c, State.Account me) {
        State.Payment pay = c.state.payments.get(c.integer("paymentID", 0));
        if (pay == null || !pay.slug.equals(me.slug)) throw Reply.fail(404, "process not found");
        return pay;
    }

    private static ObjectNode paymentJson(State.Payment pay) {
        ObjectNode n = State.JSON.objectNode();
        n.put("paymentID", pay.id);
        n.put("productID", pay.productId);
        n.put("status", pay.status);
        n.put("submitted", pay.submitted);
        return n;
    }

    /**
     * Opens a process (no paymentID) or reports its state; the reply status is the process state:
     * 102 open, 307 waiting on the provider's page (its "url"), 200 paid, 401 aborted, 402 failed.
     * A web product's process starts at 307; a store product's at 102, waiting for its receipt.
     */
    private static Reply openPaymentProcess(Call c) {
        State.Account me = c.me();
        State.Payment pay;
        if (c.integer("paymentID", 0) >= 1) {
            pay = ownPayment(c, me);
            if (c.integer("productID", pay.productId) != pay.productId) return Reply.error(400, "productID does not belong to the process");
        } else {
            State.Product p = c.state.product(c.integer("productID", 0));
            if (p == null) return Reply.error(405, "process not allowed; productID not available");
            pay = newPayment(c, me, p, p.provider);
            pay.sandbox = c.flag("sandbox", false);
            if (!isStore(p.provider)) pay.status = 307;
        }
        if (c.flag("submitted", false)) pay.submitted = true;
        ObjectNode n = paymentJson(pay);
        // the provider's page is the replacement's own (BackendServer.payment)
        if (pay.status == 307) n.put("url", c.state.paymentUrl + "/payment/" + pay.id);
        return new Reply(pay.status, n);
    }

    private static boolean isStore(String provider) {
        return "google".equals(provider) || "samsung".equals(provider) || "huawei".equals(provider);
    }

    /**
     * What the provider's confirmation does for a web payment: the open process of the id becomes
     * paid and its credits are booked. No provider confirms a payment here and the provider page
     * never calls this (its Pay leaves the process unpaid); only a test does, as the provider
     * would. Store processes are left alone, as their receipts can't be confirmed. Returns whether
     * the process was completed.
     */
    public static boolean completeWebPayment(State state, int paymentID) {
        synchronized (state) {
            State.Payment pay = state.payments.get(paymentID);
            State.Product p = pay == null ? null : state.product(pay.productId);
            if (p == null || isStore(p.provider) || (pay.status != 307 && pay.status != 102)) return false;
            pay.status = 200;
            // the app knows PayPal as "paypal", the other web methods as "mp_" + method
            state.book(state.accounts.get(pay.slug), p.credits, "payment_successful", "paypal".equals(p.provider) ? p.provider : "mp_" + p.provider, String.valueOf(pay.id));
            return true;
        }
    }

    /** The id of the account's newest payment process, or 0. */
    public static int latestPaymentId(State state, String slug) {
        synchronized (state) {
            int id = 0;
            for (State.Payment pay : state.payments.values()) {
                if (pay.slug.equals(slug) && pay.id > id) id = pay.id;
            }
            return id;
        }
    }

    /** The app's store report: an abort ends the process, a receipt is checked (and fails here). */
    private static Reply paymentReport(Call c) {
        State.Account me = c.me();
        boolean abort = c.flag("abort", false);
        String method = c.text("payment_method");
        State.Payment pay;
        if (c.integer("paymentID", 0) >= 1 || abort) {
            pay = ownPayment(c, me);
            if (pay.status != 102) return Reply.error(410, "process not found");
        } else {
            // a receipt comes without paymentID: its process is found or opened by its product
            String sku = "samsung".equals(method) ? c.param.path("receipt").path("mItemId").asText("") : c.param.path("receipt").path("productId").asText("");
            State.Product p = null;
            for (State.Product candidate : c.state.products) if (candidate.sku.equals(sku) && candidate.provider.equals(method)) p = candidate;
            if (p == null) return Reply.error(405, "process not allowed; productID not available");
            pay = null;
            for (State.Payment open : c.state.payments.values()) {
                if (open.slug.equals(me.slug) && open.productId == p.id && open.status == 102 && open.receipt == null && (pay == null || open.id > pay.id)) pay = open;
            }
            if (pay == null) pay = newPayment(c, me, p, method);
        }
        if (abort) {
            pay.status = 401;
            return Reply.ok(paymentJson(pay));
        }
        String token = "samsung".equals(method) ? c.param.path("receipt").path("mPurchaseId").asText("") : c.param.path("receipt").path("purchaseToken").asText("");
        if (token.isEmpty()) return Reply.error(400, "receipt without purchase token");
        if (!c.state.usedPurchaseTokens.add(token)) return Reply.error(403, "process failed; purchaseToken may already used");
        pay.method = method;
        pay.receipt = c.param.path("receipt").toString();
        // The store that would confirm the receipt is out of reach, so the process fails unpaid.
        pay.status = 402;
        return Reply.ok(paymentJson(pay));
    }

    /** A Play purchase token can only be confirmed by the store, which is out of reach: 404. */
    private static Reply purchaseAndroid(Call c) {
        c.me();
        if (c.state.product(c.integer("productID", 0)) == null) return Reply.error(404, "productID or purchase_token not found");
        c.need("purchase_token");
        return Reply.error(404, "productID or purchase_token not found");
    }

    /** Starts a web payment; its URL is the replacement's provider page. */
    private static Reply startPayment(Call c) {
        State.Account me = c.me();
        State.Product p = c.state.product(c.integer("productID", 0));
        if (p == null) return Reply.error(404, "productID not found");
        State.Payment pay = newPayment(c, me, p, c.need("type"));
        pay.status = 307;
        return Reply.ok(State.JSON.objectNode().put("url", c.state.paymentUrl + "/payment/" + pay.id));
    }

    private static Reply exchangeRate(Call c) {
        String from = c.need("source_currency").toUpperCase(), to = c.need("target_currency").toUpperCase();
        Double a = EURO_RATES.get(from), b = EURO_RATES.get(to);
        if (a == null || b == null) return Reply.error(404, "currency not found");
        ObjectNode n = State.JSON.objectNode();
        n.put("source_currency", from);
        n.put("target_currency", to);
        n.put("rate", Math.round(b / a * 10000) / 10000.0);
        return Reply.ok(n);
    }

    /** Draws three reels: three equal pay three times the label, two equal pay the label once. */
    private static Reply banditPlay(Call c) {
        State s = c.state;
        State.Account me = c.me();
        State.BanditGame g = new State.BanditGame();
        g.id = s.nextId();
        g.slug = me.slug;
        if (me.freeGames > 0) {
            me.freeGames--;
        } else {
            s.spend(me, BANDIT_PRICE, "credits_lost", "slot machine game", String.valueOf(g.id));
            g.cost = BANDIT_PRICE;
        }
        g.coils = new int[]{State.random(BANDIT_LABELS.length), State.random(BANDIT_LABELS.length), State.random(BANDIT_LABELS.length)};
        if (g.coils[0] == g.coils[1] && g.coils[1] == g.coils[2]) g.profit = 3 * BANDIT_LABELS[g.coils[0]];
        else if (g.coils[0] == g.coils[1] || g.coils[0] == g.coils[2]) g.profit = BANDIT_LABELS[g.coils[0]];
        else if (g.coils[1] == g.coils[2]) g.profit = BANDIT_LABELS[g.coils[1]];
        s.banditGames.put(g.id, g);
        return Reply.ok(gameJson(g));
    }

    private static Reply banditConfirm(Call c) {
        State.Account me = c.me();
        State.BanditGame g = c.state.banditGames.get(c.integer("id", 0));
        if (g == null || g.confirmed || !g.slug.equals(me.slug)) return Reply.error(404, "gameID not found");
        g.confirmed = true;
        if (g.profit > 0) c.state.book(me, g.profit, "credits_won", "slot machine win", String.valueOf(g.id));
        return Reply.ok(gameJson(g));
    }

    private static ObjectNode gameJson(State.BanditGame g) {
        ObjectNode n = State.JSON.objectNode();
        n.put("id", g.id);
        n.put("cost", g.cost);
        n.put("profit", g.profit);
        ObjectNode result = n.putObject("result");
        result.put("coil_one", g.coils[0]);
        result.put("coil_two", g.coils[1]);
        result.put("coil_three", g.coils[2]);
        return n;
    }

    private static Reply dailyCredit(Call c) {
        State.Account me = c.me();
        long now = System.currentTimeMillis();
        if (State.day(now).equals(me.lastDailyCredit)) return Reply.error(409, "daily credits were already credited");
        me.lastDailyCredit = State.day(now);
        c.state.book(me, DAILY_CREDITS, "daily_login", "daily credits", me.lastDailyCredit);
        ObjectNode n = State.JSON.objectNode();
        n.put("last_daily_credits", State.date(now));
        n.put("message", DAILY_CREDITS + " daily credits");
        return Reply.ok(n);
    }

    private static Reply eyecatchers(Call c) {
        State s = c.state;
        State.Account me = c.me();
        long now = System.currentTimeMillis();
        List<ObjectNode> list = new ArrayList<>();
        for (State.Account p : s.accounts.values()) {
            if (p.eyecatcherUntil > now && (p == me || s.visible(me, p))) list.add(s.profileJson(me, p));
        }
        ObjectNode n = State.JSON.objectNode();
        n.put("eye_catcher_price", EYECATCHER_PRICE);
        n.put("eye_catcher_size", list.size());
        n.put("is_eye_catcher", me.eyecatcherUntil > now);
        n.putArray("list").addAll(list);
        return Reply.ok(n);
    }

    private static Reply createEyecatcher(Call c) {
        State.Account me = c.me();
        long now = System.currentTimeMillis();
        if (me.eyecatcherUntil > now) return Reply.error(409, "eyecatcher is already set");
        c.state.spend(me, EYECATCHER_PRICE, "eyecatcher_bought", "eyecatcher", me.slug);
        me.eyecatcherUntil = now + EYECATCHER_MILLIS;
        return Reply.ok(c.state.profileJson(me, me));
    }
}
