/*
 * Stands in for the Play billing client in Robolectric tests. install() writes a new store into
 * PaymentModel's billingClient field, so from then on PaymentModel's connection, queries, purchase
 * flows, consumes and acknowledgements all land here. Every listener answer is posted to the main
 * looper, so it only arrives once that queue is run. Details queries set lastProduct, and
 * launchBillingFlow buys that product into ownedInapp or ownedSubs. It then reaches PaymentModel's
 * own listeners by reflection. consumeAsync and acknowledgePurchase change those lists and log
 * each token in consumed or acknowledged.
 */
package com.android.splus.sdk._linksdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.*;
import com.android.billingclient.api.BillingClient.BillingResponseCode;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Play store, played by the tests: a ready BillingClient put in place of PaymentModel's own.
 * It sells the products in prices, keeps what the player owns, ends each purchase flow as answer
 * says (OK pays) through PaymentModel's own PurchasesUpdatedListener, and records consumes and
 * acknowledgements. No store answers under Robolectric, so only tests use it.
 */
public class FakeStore extends BillingClient {
    /** Product id to {formatted price, currency, micros}; ids in subs are subscriptions. */
    public final Map<String, String[]> prices = new HashMap<>();
    /**
     * own() checks this list to file a purchase: a subscription replaces whatever ownedSubs held,
     * so own() leaves at most one subscription owned.
     */
    public final List<String> subs = new ArrayList<>();
    /**
     * In-app purchases owned and not consumed yet; queryPurchasesAsync hands out a copy, and
     * consumeAsync removes entries by token.
     */
    public final List<Purchase> ownedInapp = new ArrayList<>();
    public final List<Purchase> ownedSubs = new ArrayList<>();
    /**
     * Tokens in the order consumeAsync received them; a token consumed twice is listed twice.
     */
    public final List<String> consumed = new ArrayList<>();
    public final List<String> acknowledged = new ArrayList<>();
    /** How the next purchase flows end; -1: paid, but the app hears nothing (it died meanwhile). */
    public int answer = BillingResponseCode.OK;
    /** Set: the player picks the other way of paying, and the user-choice listener hears of it. */
    public boolean userChoice;
    /**
     * The singleton instance that install() writes into and field() reads from, taken once when
     * the store is built.
     */
    private final PaymentModel model = PaymentModel.getInstance();
    /**
     * The product a later launchBillingFlow buys; the flow's params are not read for it, so a flow
     * buys whatever the last details query named. After a query of several SKU ids it holds the
     * last id, priced or not.
     */
    private String lastProduct;
    /**
     * Numbers each purchase so its order id, token and signature differ: the third own() call
     * makes GPA.0000-3, token3 and signature3.
     */
    private int purchases;

    /**
     * The store is built first and then set on the model; setAccessible lets the write reach the
     * field whatever its access. If PaymentModel has no field by that name, this throws
     * NoSuchFieldException.
     */
    public static FakeStore install() throws Exception {
        FakeStore store = new FakeStore();
        Field client = PaymentModel.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        client.set(store.model, store);
        return store;
    }

    /**
     * The cast to T is unchecked, so a wrong type surfaces as ClassCastException only where the
     * caller uses the value.
     */
    private <T> T field(String name) throws Exception {
        Field f = PaymentModel.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(model);
    }

    /**
     * Every answer of this store is a BillingResult built this way, with nothing but a response
     * code.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Posting makes each callback run later on the main thread, never inside the call that asked
     * for it.
     */
    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** A paid purchase the player owns, as the store reports it. */
    public Purchase own(String productId, String accountId, String profile) throws Exception {
        // Incremented before use, so numbering starts at 1.
        purchases++;
        // putOpt skips a null value, so own(id, null, null) gives a purchase with no account or
        // profile key, as the tests' promotions have.
        JSONObject json = new JSONObject().put("orderId", "GPA.0000-" + purchases).put("packageName", "com.weltedex.zg.gp")
                .put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token" + purchases).put("acknowledged", false)
                .putOpt("obfuscatedAccountId", accountId).putOpt("obfuscatedProfileId", profile);
        Purchase purchase = new Purchase(json.toString(), "signature" + purchases);
        // Buying vip2 after vip1 leaves only vip2 owned, as an upgrade does, while in-app
        // purchases accumulate.
        if (subs.contains(productId)) {
            ownedSubs.clear();
            ownedSubs.add(purchase);
        } else {
            ownedInapp.add(purchase);
        }
        return purchase;
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // launchBillingFlow answers OK at once and the outcome is posted, so PaymentModel sees the
        // launch succeed before it hears any result.
        later(() -> {
            try {
                // With userChoice, UserChoiceDetails is built through its declared String
                // constructor from JSON whose token is "external" plus params.zzc(), and it goes
                // to PaymentModel's userChoiceBillingListener. Nothing is owned. An answer other
                // than OK or -1 reaches googlePay_purchasesUpdatedListener with a null purchase
                // list, and nothing is owned then either.
                if (userChoice) {
                    Constructor<UserChoiceDetails> details = UserChoiceDetails.class.getDeclaredConstructor(String.class);
                    details.setAccessible(true);
                    ((UserChoiceBillingListener) field("userChoiceBillingListener")).userSelectedAlternativeBilling(details.newInstance(
                            new JSONObject().put("externalTransactionToken", "external" + params.zzc()).put("products", new JSONArray()).toString()));
                } else if (answer != BillingResponseCode.OK && answer != -1) {
                    ((PurchasesUpdatedListener) field("googlePay_purchasesUpdatedListener")).onPurchasesUpdated(result(answer), null);
                } else {
                    // Reached for OK and for -1: the purchase is owned with params.zzc() and
                    // params.zzd() as account and profile. Under -1 no listener hears of it, so it
                    // can only be found by a later queryPurchasesAsync.
                    Purchase purchase = own(lastProduct, params.zzc(), params.zzd());
                    if (answer == BillingResponseCode.OK) {
                        ((PurchasesUpdatedListener) field("googlePay_purchasesUpdatedListener")).onPurchasesUpdated(result(answer), List.of(purchase));
                    }
                }
            } catch (Exception e) {
                // A Runnable cannot throw checked exceptions, so reflection and JSON failures are
                // wrapped. They are thrown on the main looper, while the test runs the queue.
                throw new IllegalStateException(e);
            }
        });
        return result(BillingResponseCode.OK);
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        try {
            for (String id : params.getSkusList()) {
                // Set for every id, whether priced or not, so a query for an unknown id still
                // decides what the next flow buys.
                lastProduct = id;
                String[] price = prices.get(id);
                // Unpriced ids are just left out; the answer is still OK, with a shorter or empty
                // list.
                if (price != null) {
                    // Always typed inapp. price[2] is in micros: "990000" parses to 990000, that
                    // is 0.99 in the currency. Text that is not a number throws
                    // NumberFormatException, which is wrapped below.
                    found.add(new SkuDetails(new JSONObject().put("productId", id).put("type", "inapp").put("price", price[0])
                            .put("price_currency_code", price[1]).put("price_amount_micros", Long.parseLong(price[2])).toString()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // found is complete before posting, so later changes to prices do not reach this answer.
        later(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        try {
            // Only the first product in the query is read, through the params' zza() accessors; a
            // query with no products throws IndexOutOfBoundsException, which is wrapped below.
            lastProduct = ((QueryProductDetailsParams.Product) params.zza().get(0)).zza();
            String[] price = prices.get(lastProduct);
            if (price != null) {
                // One base plan, monthly, with a single pricing phase at the product's price; its
                // offerIdToken is offer-<id>, e.g. offer-vip1.
                JSONObject phase = new JSONObject().put("formattedPrice", price[0]).put("priceCurrencyCode", price[1])
                        .put("priceAmountMicros", Long.parseLong(price[2])).put("billingPeriod", "P1M").put("recurrenceMode", 1);
                JSONObject offer = new JSONObject().put("basePlanId", "monthly").put("offerIdToken", "offer-" + lastProduct)
                        .put("pricingPhases", new JSONArray().put(phase)).put("offerTags", new JSONArray());
                // ProductDetails is made from JSON through its declared String constructor,
                // reached by reflection.
                Constructor<ProductDetails> details = ProductDetails.class.getDeclaredConstructor(String.class);
                details.setAccessible(true);
                // Always typed subs: this query path answers every product as a subscription.
                found.add(details.newInstance(new JSONObject().put("productId", lastProduct).put("type", "subs").put("title", lastProduct)
                        .put("name", lastProduct).put("subscriptionOfferDetails", new JSONArray().put(offer)).toString()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        later(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        // The type read through params.zza() picks the list, which is copied now, so purchases or
        // consumes before the posted answer do not change what the listener gets.
        List<Purchase> owned = new ArrayList<>(ProductType.SUBS.equals(params.zza()) ? ownedSubs : ownedInapp);
        later(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // The token is logged even when nothing owned matches it; removal is by token, so a second
        // consume logs again but removes nothing.
        consumed.add(params.getPurchaseToken());
        ownedInapp.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        later(() -> listener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken()));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        acknowledged.add(params.getPurchaseToken());
        // Each Purchase is rebuilt from its own JSON with acknowledged set to true and the same
        // signature. Only ownedSubs is searched, so acknowledging an in-app purchase only logs its
        // token.
        ownedSubs.replaceAll(p -> {
            try {
                return p.getPurchaseToken().equals(params.getPurchaseToken()) ? new Purchase(new JSONObject(p.getOriginalJson()).put("acknowledged", true).toString(), p.getSignature()) : p;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        later(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
        // Answered OK at once; the listener is never called.
        return result(BillingResponseCode.OK);
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        // Setup always finishes OK, posted like the other answers.
        later(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    @Override
    public boolean isReady() {
        // Always ready and connected, so readiness checks in the caller pass without any setup.
        return true;
    }

    @Override
    public int getConnectionState() {
        return ConnectionState.CONNECTED;
    }

    /**
     * Nothing to close; the lists outlive a disconnect.
     */
    @Override
    public void endConnection() {
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported as supported.
        return result(BillingResponseCode.OK);
    }

    /**
     * The alternative-billing-only, external-offer, billing-config and purchase-history calls
     * throw UnsupportedOperationException. Code that reaches them fails at once instead of waiting
     * on a listener.
     */
    @Override
    public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Only the QueryPurchasesParams form is served; this string-typed overload throws.
     */
    @Override
    public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
        throw new UnsupportedOperationException();
    }
}
