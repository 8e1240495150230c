/*
 * Stand-in for the SDK server's payment endpoints: the order check and order creation, the Google
 * Play purchase, subscription and promotion checks, the subscription purchase way, the user-choice
 * token report, pay-failure reports with the tips the client shows, cancel feedback and the
 * currency log. Orders live in memory. A purchase check passes only for an order this server
 * issued to that account, for the product it was issued for, and only once. How the order check
 * routes a product (pay_cut_way, the 1010 limit) and which product's local price the init reply
 * names are fields a test or the start may set. Part of the backend stand-in; see SdkServer.
 */
package sdkserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayEndpoints {
    public static class Order {
        public String order_id;
        public String open_id;
        public String game_order_id;
        public String game_product_id;
        /** The Play product the client buys for this order. */
        public String product_id;
        /** The purchase token that settled the order, or null while it is open. */
        public String token;
    }

    /** pay_cut_way per game product: "0" Google Play (the default), "1" the web page, "2" the user picks. */
    public final Map<String, String> cutWays = new ConcurrentHashMap<>();
    /** Game products the order check refuses with code 1010, with the message shown. */
    public final Map<String, String> limits = new ConcurrentHashMap<>();
    /** pay_cut_type of the order check: "2" hands the order to the web page. */
    public volatile String cutType = "2";
    /** Play product id per game product; a game product without one is sold under its own id. */
    public final Map<String, String> playProducts = new ConcurrentHashMap<>();
    /** Rank of each subscription (game product); SUB_TYPE compares the asked one with the account's. */
    public final Map<String, Integer> subLevels = new ConcurrentHashMap<>();
    /** The product whose local price the init reply asks the client to show. */
    public volatile String shownProduct = "";
    /** The reasons a cancel tip offers, id to name, in order; the last one is "other". */
    public final Map<String, String> cancelReasons = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /** Every order issued, oldest first. */
    public final List<Order> orders = Collections.synchronizedList(new ArrayList<Order>());
    /** Pay-failure reports as sent. */
    public final List<Map<String, String>> failures = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Cancel feedback as sent: order_id, cancel_payment_feedback_id, cancel_payment_feedback_content. */
    public final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Purchase tokens of the promotions granted. */
    public final Set<String> promotions = ConcurrentHashMap.newKeySet();
    /** User-choice external transaction tokens, to their order id. */
    public final Map<String, String> choiceTokens = new ConcurrentHashMap<>();
    /** Currency each player's store shows, by open_id. */
    public final Map<String, String> currencies = new ConcurrentHashMap<>();
    /** The game product of each account's subscription, by open_id. */
    public final Map<String, String> subscriptions = new ConcurrentHashMap<>();

    private final SdkServer server;
    private int lastOrder;

    PayEndpoints(SdkServer server) {
        this.server = server;
        cancelReasons.put("11", "Too expensive");
        cancelReasons.put("12", "Payment method not available");
        cancelReasons.put("19", "Other");
        server.on("/orders/check", this::checkOrder);
        server.on("/orders/create", this::createOrder);
        server.on("/orders/checkGooglePay", this::checkPay);
        server.on("/orders/checkGoogleSub", this::checkSub);
        server.on("/orders/getSubType", this::subType);
        server.on("/orders/checkPromotion", this::checkPromotion);
        server.on("/orders/googleChoicePay", this::choicePay);
        server.on("/orders/payFail", this::payFail);
        server.on("/orders/payCancelFeedback", this::cancelFeedback);
        server.on("/logs/userCurrency", form -> {
            currencies.put(form.get("open_id"), form.get("currency_type"));
            return SdkServer.reply(1, "ok", null);
        });
    }

    private JSONObject checkOrder(Map<String, String> form) throws Exception {
        if (server.accounts.byOauthCode(form.get("oauth_code")) == null) {
            return SdkServer.reply(AccountEndpoints.TOKEN_EXPIRED, "Token is invalid", null);
        }
        String product = form.get("game_product_id");
        if (limits.containsKey(product)) {
            return SdkServer.reply(1010, limits.get(product), null);
        }
        JSONObject data = new JSONObject()
                .put("pay_cut_way", cutWays.getOrDefault(product, "0"))
                .put("pay_cut_type", cutType)
                .put("redirect_location", server.url() + "/orders/webPay?game_order_id=" + form.get("game_order_id"));
        return SdkServer.reply(1, "ok", data);
    }

    private synchronized JSONObject createOrder(Map<String, String> form) throws Exception {
        AccountEndpoints.Account account = server.accounts.byOauthCode(form.get("oauth_code"));
        if (account == null) {
            return SdkServer.reply(AccountEndpoints.TOKEN_EXPIRED, "Token is invalid", null);
        }
        Order order = new Order();
        lastOrder++;
        order.order_id = "SDK" + (100000 + lastOrder);
        order.open_id = account.open_id;
        order.game_order_id = form.get("game_order_id");
        order.game_product_id = form.get("game_product_id");
        order.product_id = playProducts.getOrDefault(order.game_product_id, order.game_product_id);
        orders.add(order);
        JSONObject data = new JSONObject()
                .put("order_id", order.order_id)
                .put("product_id", order.product_id)
                .put("redirect_url", server.url() + "/orders/webPay?order_id=" + order.order_id)
                .put("redirect_msg", "");
        return SdkServer.reply(1, "ok", data);
    }

    /** The open order of this account, or the reason it cannot be checked. */
    private Object openOrder(Map<String, String> form) {
        AccountEndpoints.Account account = server.accounts.byOauthCode(form.get("oauth_code"));
        for (Order order : new ArrayList<>(orders)) {
            if (order.order_id.equals(form.get("order_id")) && account != null && order.open_id.equals(account.open_id)) {
                if (order.token != null) {
                    return "order already settled";
                }
                return order.product_id.equals(form.get("product_id")) ? order : "product does not match the order";
            }
        }
        return "order not found";
    }

    private synchronized JSONObject checkPay(Map<String, String> form) throws Exception {
        Object found = openOrder(form);
        if (found instanceof String) {
            return SdkServer.reply(0, (String) found, null);
        }
        Order order = (Order) found;
        JSONObject purchase = new JSONObject(form.get("inapp_purchase_data"));
        if (!order.order_id.equals(purchase.optString("obfuscatedAccountId"))
                || !order.product_id.equals(purchase.optString("productId"))
                || !form.get("token").equals(purchase.optString("purchaseToken"))) {
            return SdkServer.reply(0, "purchase does not match the order", null);
        }
        order.token = form.get("token");
        return SdkServer.reply(1, "ok", null);
    }

    private synchronized JSONObject checkSub(Map<String, String> form) throws Exception {
        Object found = openOrder(form);
        if (found instanceof String) {
            return SdkServer.reply(0, (String) found, null);
        }
        Order order = (Order) found;
        order.token = form.get("token");
        subscriptions.put(order.open_id, order.game_product_id);
        return SdkServer.reply(1, "ok", null);
    }

    /** "0" a new subscription, "1" an upgrade, "-1" a downgrade of the account's subscription. */
    private JSONObject subType(Map<String, String> form) throws Exception {
        AccountEndpoints.Account account = server.accounts.byOauthCode(form.get("oauth_code"));
        if (account == null) {
            return SdkServer.reply(AccountEndpoints.TOKEN_EXPIRED, "Token is invalid", null);
        }
        String wanted = form.get("game_product_id");
        String current = subscriptions.get(account.open_id);
        String way = "0";
        if (current != null && !current.equals(wanted)) {
            way = subLevels.getOrDefault(wanted, 0) > subLevels.getOrDefault(current, 0) ? "1" : "-1";
        }
        return SdkServer.reply(1, "ok", new JSONObject().put("purchase_way", way));
    }

    /** A purchase made outside the SDK's orders is granted once per purchase token. */
    private synchronized JSONObject checkPromotion(Map<String, String> form) throws Exception {
        String token = form.get("token");
        if (server.accounts.byOauthCode(form.get("oauth_code")) == null || token == null || token.isEmpty()) {
            return SdkServer.reply(0, "not a promotion", null);
        }
        for (Order order : new ArrayList<>(orders)) {
            if (token.equals(order.token)) {
                return SdkServer.reply(0, "not a promotion", null);
            }
        }
        return promotions.add(token) ? SdkServer.reply(1, "ok", null) : SdkServer.reply(0, "promotion already granted", null);
    }

    private synchronized JSONObject choicePay(Map<String, String> form) throws Exception {
        Object found = openOrder(form);
        if ("order not found".equals(found)) {
            return SdkServer.reply(0, "order not found", null);
        }
        choiceTokens.put(form.get("external_transaction_token"), form.get("order_id"));
        return SdkServer.reply(1, "ok", null);
    }

    /** A cancel ("1001") gets the cancel tip, which counts cancels; any other failure the help dialog. */
    private JSONObject payFail(Map<String, String> form) throws Exception {
        failures.add(new HashMap<>(form));
        JSONObject tip = new JSONObject();
        if ("1001".equals(form.get("fail_code"))) {
            JSONArray reasons = new JSONArray();
            for (Map.Entry<String, String> reason : new ArrayList<>(cancelReasons.entrySet())) {
                reasons.put(new JSONObject().put("id", reason.getKey()).put("name", reason.getValue()));
            }
            tip.put("type", "1")
                    .put("title", "Why did you cancel?")
                    .put("content", "Tell us what stopped the payment.")
                    .put("customer_service_text", "Can't pay?")
                    .put("customer_service_url", server.url() + "/help/service")
                    .put("cancel_payment_feedback_list", reasons);
        } else {
            tip.put("type", "2")
                    .put("content", "The payment failed (" + form.get("fail_code") + ").")
                    .put("payment_tutorial_text", "Payment help")
                    .put("payment_tutorial_url", server.url() + "/help/payment")
                    .put("customer_service_text", "Contact us")
                    .put("customer_service_url", server.url() + "/help/service");
        }
        return SdkServer.reply(1, "ok", new JSONObject().put("tip_info", tip));
    }

    private JSONObject cancelFeedback(Map<String, String> form) throws Exception {
        if (!cancelReasons.containsKey(form.get("cancel_payment_feedback_id"))) {
            return SdkServer.reply(0, "Please choose a reason", null);
        }
        feedback.add(new HashMap<>(form));
        return SdkServer.reply(1, "Thanks for your feedback", null);
    }
}
