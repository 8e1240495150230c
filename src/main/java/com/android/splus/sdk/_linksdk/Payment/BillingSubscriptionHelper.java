/*
 * Looks up a Google Play subscription product by id and starts either a first purchase or a plan
 * change for it through a BillingClient the caller supplies. queryProductDetail hands the first
 * returned ProductDetails to a callback, and startSub and upgradeSub take that object as input.
 * Both of those methods always use the first offer in its offer list. No state is kept between
 * calls, so connecting the client and running the query before a purchase are left to the caller.
 */
package com.android.splus.sdk._linksdk.Payment;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订阅专属模块
 * 负责：查询订阅商品详情、发起订阅购买、升级/降级订阅逻辑
 */
public class BillingSubscriptionHelper {
    private static final String TAG = "BillingSubscriptionHelper";

    /**
     * Result of queryProductDetail: onSuccess gets the first matching product, and onFailure fires
     * only when the lookup returned no products.
     */
    public interface SubQueryCallback {
        void onSuccess(ProductDetails productDetails);
        void onFailure();
    }

    /**
     * 查询订阅商品详情
     */
    public static void queryProductDetail(final Activity activity, BillingClient billingClient, String sub_id, final SubQueryCallback callback) {
        SDKLog.d(TAG, "查询订阅商品详情商品 sub_id----" + sub_id);
        // Builds a one-item query restricted to the SUBS type, so a one-time product with the same
        // id is not returned.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sub_id)
                .setProductType(BillingClient.ProductType.SUBS).build();
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.of(product)).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result) {
                // Success is judged only by whether a product came back. The response code in
                // billingResult is logged but not tested, and a null result counts as empty.
                List<ProductDetails> list = null;
                if (result != null) {
                    list = result.getProductDetailsList();
                }

                SDKLog.d(TAG, "查询订阅商品详情商品 billingResult:" + billingResult + "  count:" + (list != null ? list.size() : 0));
                if (list != null && list.size() > 0) {
                    // Only the first product is used, since a single id was queried.
                    ProductDetails productDetails = list.get(0);
                    if (callback != null) {
                        // The callback fires before the offer logging below, so anything it does
                        // synchronously runs before those log lines.
                        callback.onSuccess(productDetails);
                    }
                    // The loop below only logs each offer's token and the price of its first
                    // pricing phase; it changes nothing.
                    List<ProductDetails.SubscriptionOfferDetails> list1 = productDetails.getSubscriptionOfferDetails();
                    SDKLog.d(TAG, "查询订阅商品详情商品 list------:"+ productDetails);
                    if (list1 != null) {
                        for (ProductDetails.SubscriptionOfferDetails details : list1) {
                            SDKLog.d(TAG,  "查询订阅商品详情商品  offerIdToken ------:"+ details.getOfferToken());
                            ProductDetails.PricingPhases pricingPhases = details.getPricingPhases();
                            if (pricingPhases != null && pricingPhases.getPricingPhaseList().size() > 0) {
                                ProductDetails.PricingPhase pricingPhase = pricingPhases.getPricingPhaseList().get(0);
                                SDKLog.d(TAG, "查询订阅商品详情商品  PriceAmountMicros ------:" + pricingPhase.getPriceAmountMicros() + "    PriceCurrencyCode:" + pricingPhase.getPriceCurrencyCode());
                            }
                        }
                    }
                } else {
                    SDKLog.d(TAG, "没有对应的订阅商品");
                    // With a null activity the toast is skipped, but onFailure still fires.
                    if(activity != null){
                        CommonModel.getInstance().showMsg(activity, "No subscription items");
                    }
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * 发起订阅购买
     */
    public static void startSub(Activity activity, BillingClient billingClient, ProductDetails productDetails) {
        // Returns silently, with no callback or message, when there is no activity, no product or
        // no offer to buy.
        if (activity == null || productDetails == null) return;

        List<ProductDetails.SubscriptionOfferDetails> list1 = productDetails.getSubscriptionOfferDetails();
        if (list1 == null || list1.isEmpty()) return;

        // The first offer is always the one bought: with offers [A, B], the flow carries A's offer
        // token.
        ProductDetails.SubscriptionOfferDetails offerDetails = list1.get(0);

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerDetails.getOfferToken()).build();
        productDetailsParamsList.add(productDetailsParams);

        // The price comes from the first pricing phase of that same offer. priceAmountMicros is in
        // millionths of the currency unit, so 4.99 becomes the string "4990000" with no
        // conversion.
        ProductDetails.PricingPhase pricingPhase = offerDetails.getPricingPhases().getPricingPhaseList().get(0);
        String amount = pricingPhase.getPriceAmountMicros() + "";
        String currency = pricingPhase.getPriceCurrencyCode();

        // Keys p and c are the same keys OrderParserHelper.parseSubOrder reads back from the
        // purchase's profile-id field, where this payload is sent; t tags the payload as a
        // subscription.
        Map<String, String> map = new HashMap<>();
        map.put("p", amount);
        map.put("c", currency);
        map.put("t", "SUBS");

        String payload = PaymentUtils.getStringByMap(map);
        try {
            SDKLog.d(TAG, "发起订阅购买 ----" + productDetailsParamsList + "  list:" + productDetailsParamsList.size());

            // The account-id field carries the order id held by UserDataModel and the profile-id
            // field carries the payload, so both return in the purchase JSON for the order parser.
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(UserDataModel.getInstance().order_id)
                    .setObfuscatedProfileId(payload).build());
        } catch (Exception e) {
            // Any exception from building or launching the flow is logged and shown to the user as
            // its raw text instead of propagating.
            SDKLog.d(TAG, "发起订阅购买 ----" + e.toString());
            CommonModel.getInstance().showMsg(activity, e.toString());
        }
    }

    /**
     * 升级/降级订阅逻辑
     */
    public static void upgradeSub(Activity activity, BillingClient billingClient, ProductDetails productDetails, String old_purchase_token, boolean is_upgrade) {
        // A null activity returns without a message because the toasts below need it.
        if (activity == null) return;

        if (productDetails == null) {
            CommonModel.getInstance().showMsg(activity,"upgradeSub productDetails is null");
            return;
        }

        // An empty or missing old token means there is no subscription to replace, so no flow
        // starts.
        if (old_purchase_token == null || old_purchase_token.length() < 1) {
            CommonModel.getInstance().showMsg(activity, "您未订阅相关商品");
            return;
        }

        List<ProductDetails.SubscriptionOfferDetails> list = productDetails.getSubscriptionOfferDetails();
        // With no offers the method ends quietly and shows nothing.
        if (list != null && !list.isEmpty()) {
            SDKLog.d(TAG, "查询订阅商品详情商品 list count:" + list.size());

            ProductDetails.SubscriptionOfferDetails selectedOfferDetails = list.get(0);
            String offerIdToken = selectedOfferDetails.getOfferToken();

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerIdToken).build();
            productDetailsParamsList.add(productDetailsParams);

            int replacement_mode;
            // Upgrades use CHARGE_FULL_PRICE, which switches right away and bills the full new
            // price. Downgrades use DEFERRED, which applies the change when the current period
            // renews.
            if (is_upgrade) {
                replacement_mode = BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE;
            } else {
                replacement_mode = BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED;
            }

            // Unlike startSub, no account-id or profile-id values are set here and no exception is
            // caught.
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(old_purchase_token)
                            .setSubscriptionReplacementMode(replacement_mode)
                            .build()).build());
        }
    }
}
