/*
 * Drives Play Billing purchases the way the engine does. Each test launches the app through the
 * AppRun rule and usually installs a FakeStore. It then calls weltedexAndroidActivity's static Sdk
 * entry points with arguments packed by XAndroidUtility.StrEncodeArgs and runs the queued work.
 * The checks cover the last message sent to the engine, the orders, failures and tokens recorded
 * by app.server, and the store's consume and acknowledge logs. start() puts the steps in order:
 * launch, install the store, then log in.
 */
package com.android.splus.sdk._linksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.android.splus.sdk.apiinterface.UserDataModel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.PayEndpoints;
import xclient.common.android.XAndroidUtility;
import xclient.platform.weltedex.android.AppRun;
import xclient.platform.weltedex.android.weltedexAndroidActivity;

/** The Play Billing jobs, from the game's call to what the engine, the server and the store see. */
@RunWith(RobolectricTestRunner.class)
public class PaymentModelTest {
    @Rule
    public AppRun app = new AppRun();

    /** Launches, puts the test's store in place and logs in as a guest. */
    private FakeStore start() throws Exception {
        app.launch();
        // Installed after launch and before login, so the purchase checks that run at login
        // already query this store.
        FakeStore store = FakeStore.install();
        login();
        return store;
    }

    private void login() {
        // Packed as the engine would send it: the single argument "1" becomes "1:1".
        weltedexAndroidActivity.SdkLogin(XAndroidUtility.StrEncodeArgs("1"));
        app.runUntilQuiet();
    }

    /**
     * Ten fields packed in order; the fifth comes back as the server order's game_order_id, so
     * order("gem60") yields game-gem60.
     */
    static String order(String product) {
        return XAndroidUtility.StrEncodeArgs("role1", "s1", "Server 1", "Hero", "game-" + product, product, "10", "", "g1", "Gems");
    }

    /**
     * The name of the most recent engine message; with no messages, get(-1) throws.
     */
    private static String engineEvent() {
        List<String[]> messages = AppRun.engineMessages();
        return messages.get(messages.size() - 1)[0];
    }

    @Test
    public void paidPurchaseIsCheckedConsumedAndReported() throws Exception {
        FakeStore store = start();
        // Priced at $0.99, i.e. 990000 micros, so the details query finds gem60 and the flow,
        // answering OK, buys it.
        store.prices.put("gem60", new String[]{"$0.99", "USD", "990000"});
        weltedexAndroidActivity.SdkPay(order("gem60"));
        app.runUntilQuiet();
        assertEquals("OnSdkPaySuccess", engineEvent());
        PayEndpoints.Order order = app.server.pay.orders.get(0);
        assertEquals("game-gem60", order.game_order_id);
        // Exactly one consume, with the token of the order the server recorded.
        assertEquals(Arrays.asList(order.token), store.consumed);
    }

    @Test
    public void unavailableStoreTellsTheGameAndTheServer() {
        // No FakeStore here, so PaymentModel keeps its own client, which no store answers under
        // Robolectric.
        app.launch();
        login();
        weltedexAndroidActivity.SdkPay(order("gem60"));
        app.runUntilQuiet();
        assertEquals("OnSdkPayFailed", engineEvent());
        // The failure sent to the server names the order the server issued for the tap.
        assertEquals(app.server.pay.orders.get(0).order_id, app.server.pay.failures.get(0).get("order_id"));
        // The subscription path fails the same way, with its own engine event.
        weltedexAndroidActivity.SdkPaySub(order("vip1"));
        app.runUntilQuiet();
        assertEquals("OnSdkPaySubFailed", engineEvent());
    }

    @Test
    public void refusedCheckKeepsThePurchaseAndTellsTheGame() throws Exception {
        FakeStore store = start();
        store.prices.put("gem60", new String[]{"$0.99", "USD", "990000"});
        app.server.pay.playProducts.put("gem60", "gem60");
        // An owned, paid gem60 purchase carrying an account id SDK999999 that belongs to none of
        // the server's orders.
        store.own("gem60", "SDK999999", "{}");
        // An order the server never issued: a paid purchase of it blocks the tap, and is refused.
        weltedexAndroidActivity.SdkPay(order("gem60"));
        // PaymentModel's mTimer is then cancelled by reflection, so its task does not run on after
        // the checks.
        app.runUntilQuiet();
        ((Timer) field("mTimer")).cancel();
        assertEquals("OnSdkPayFailed", engineEvent());
        // No order reached the server and nothing was consumed: the owned purchase is kept.
        assertTrue(app.server.pay.orders.isEmpty());
        assertTrue(store.consumed.isEmpty());
    }

    @Test
    public void promotionsLetOneOrderThroughPerTap() throws Exception {
        FakeStore store = start();
        store.prices.put("gem60", new String[]{"$0.99", "USD", "990000"});
        // Two purchases owned with no account or profile, as promotions are.
        store.own("promo1", null, null);
        store.own("promo2", null, null);
        weltedexAndroidActivity.SdkPay(order("gem60"));
        app.runUntilQuiet();
        // Both promotions are owned, yet the tap makes one server order only.
        assertEquals(1, app.server.pay.orders.size());
        assertEquals("OnSdkPaySuccess", engineEvent());
    }

    @Test
    public void subscriptionThenUpgradeAreCheckedAndAcknowledged() throws Exception {
        FakeStore store = start();
        // Both are subscriptions, so in the fake store buying vip2 replaces vip1; subLevels gives
        // vip2 level 2 on the server.
        store.subs.addAll(Arrays.asList("vip1", "vip2"));
        store.prices.put("vip1", new String[]{"$4.99", "USD", "4990000"});
        store.prices.put("vip2", new String[]{"$9.99", "USD", "9990000"});
        app.server.pay.subLevels.put("vip2", 2);
        weltedexAndroidActivity.SdkPaySub(order("vip1"));
        app.runUntilQuiet();
        assertEquals("OnSdkPaySubSuccess", engineEvent());
        weltedexAndroidActivity.SdkPaySub(order("vip2"));
        app.runUntilQuiet();
        assertEquals("OnSdkPaySubSuccess", engineEvent());
        // The first subscription the server holds is vip2 after the upgrade.
        assertEquals("vip2", app.server.pay.subscriptions.values().iterator().next());
        // Both orders' tokens were acknowledged, in the order they were bought.
        assertEquals(Arrays.asList(app.server.pay.orders.get(0).token, app.server.pay.orders.get(1).token), store.acknowledged);
        // The subscription page is opened outside the app and shows up as the first intent in
        // app.outside.
        weltedexAndroidActivity.SdkPaySubInfo("");
        app.runUntilQuiet();
        assertEquals("https://play.google.com/store/account/subscriptions", app.outside.get(0).getDataString());
    }

    @Test
    public void loginRestoresOwnedPurchasesAndPromotions() throws Exception {
        FakeStore store = start();
        store.prices.put("gem60", new String[]{"$0.99", "USD", "990000"});
        store.subs.add("vip1");
        store.prices.put("vip1", new String[]{"$4.99", "USD", "4990000"});
        // Both are paid, but the app dies before the store answers.
        store.answer = -1;
        // Both flows leave paid purchases owned that no listener heard of; the vip1 order comes
        // first, then gem60.
        weltedexAndroidActivity.SdkPaySub(order("vip1"));
        app.runUntilQuiet();
        weltedexAndroidActivity.SdkPay(order("gem60"));
        app.runUntilQuiet();
        // A promotion, owned with no account id, added after the two flows.
        Purchase promotion = store.own("gift", null, null);
        Purchase paid = store.ownedInapp.get(0);
        weltedexAndroidActivity.SdkCustomerUpload(XAndroidUtility.StrEncodeArgs("10", "role1", "Hero", "", "s1", "Server 1"));
        // The second login restores what is owned. gem60 and the gift are consumed, and vip1 is
        // acknowledged. orders.get(1) is the gem60 order from the tap, and it ends up holding the
        // paid purchase's token.
        login();
        assertEquals(new HashSet<>(Arrays.asList(paid.getPurchaseToken(), promotion.getPurchaseToken())), new HashSet<>(store.consumed));
        assertEquals(Arrays.asList(store.ownedSubs.get(0).getPurchaseToken()), store.acknowledged);
        assertEquals(paid.getPurchaseToken(), app.server.pay.orders.get(1).token);
        assertTrue(app.server.pay.promotions.contains(promotion.getPurchaseToken()));
    }

    @Test
    public void localPriceOfTheShownProduct() throws Exception {
        // Set before launch. 25000000000 micros is 25,000 in VND.
        app.server.pay.shownProduct = "gem60";
        app.launch();
        FakeStore.install().prices.put("gem60", new String[]{"₫25.000", "VND", "25000000000"});
        login();
        assertEquals("VND", weltedexAndroidActivity.SdkPayInfo_currency(""));
        assertEquals("₫", weltedexAndroidActivity.SdkPayInfo_currency_price(""));
        // The login's price query also reported the currency to the server under the player's
        // open_id.
        assertEquals("VND", app.server.pay.currencies.get(UserDataModel.getInstance().open_id));
    }

    @Test
    public void currencySymbolIsThePriceWithoutItsNumber() {
        // Only the non-numeric part of the price is kept: "12,000 VND" gives "VND", while a bare
        // number like "4.99" falls back to "$".
        UserDataModel.getInstance().ayment_currency_price = "12,000 VND";
        assertEquals("VND", GoogleSDK.getInstance().getPayment_currency_price());
        UserDataModel.getInstance().ayment_currency_price = "4.99";
        assertEquals("$", GoogleSDK.getInstance().getPayment_currency_price());
    }

    @Test
    public void userChoiceReportsTheTokenForTheOrder() throws Exception {
        // Set before start(), so the login and the purchase both run with the flag on.
        UserDataModel.getInstance().user_choice_pay = "1";
        FakeStore store = start();
        store.prices.put("gem60", new String[]{"$0.99", "USD", "990000"});
        store.userChoice = true;
        weltedexAndroidActivity.SdkPay(order("gem60"));
        app.runUntilQuiet();
        String orderId = app.server.pay.orders.get(0).order_id;
        // FakeStore builds the token as "external" plus the flow's zzc() value; the server maps
        // that token to this order id, so the flow carried the order id there.
        assertEquals(orderId, app.server.pay.choiceTokens.get("external" + orderId));
    }

    /**
     * The same reflective read as FakeStore.field, on the PaymentModel singleton.
     */
    private Object field(String name) throws Exception {
        java.lang.reflect.Field f = PaymentModel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(PaymentModel.getInstance());
    }
}
