/*
 * Runs asynchronous Google Play queries that decide whether a new order may go ahead, find paid
 * purchases that still need delivery, find unacknowledged subscriptions and refresh the cached
 * local price. Every method is static and takes a BillingClient. Results arrive on the billing
 * listener, and purchases that need work are handed to the caller's QueryListener rather than
 * processed here. orderQuery gates checkout by running onContinue only when no paid purchase
 * carries an order id, while queryPurchases and querySub report every matching purchase.
 * queryProductInformation writes the currency and formatted price into the shared UserDataModel
 * and pushes them to CommonModel.
 */
package com.android.splus.sdk._linksdk.Payment;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.StartLogModel;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * 内购订单查询辅助类
 * <p>
 * 负责：
 * 1. 补单查询：查询是否有已支付未发货的订单。
 * 2. 订阅查询：查询未确认的订阅。
 * 3. 价格刷新：查询商品的最新本地化价格。
 */
public class BillingQueryHelper {
    private static final String TAG = "BillingQueryHelper";

    /**
     * Callbacks arrive from inside the billing response listeners, once for each qualifying
     * purchase, except that orderQuery stops after the first one.
     */
    public interface QueryListener {
        /**
         * 当内购查询到有“已支付但未发货”订单时回调
         */
        void onNeedDealInAppOrder(Purchase purchase);

        /**
         * 当订阅查询到有“未确认”的订阅时回调
         */
        void onNeedDealSubOrder(Purchase purchase, String oldToken);
    }

    // ================== 查询接口 ==================

    /**
     * 下单前查询订单状态 (补单逻辑)
     *
     * @param billingClient BillingClient
     * @param listener      查询回调
     * @param onContinue    没有需要处理的订单时执行的后续动作
     */
    public static void orderQuery(BillingClient billingClient, QueryListener listener, Runnable onContinue) {
        // Without a client nothing can be checked, so the order goes ahead straight away.
        if (billingClient == null) {
            if (onContinue != null) onContinue.run();
            return;
        }
        // Only INAPP purchases are queried, so subscriptions never block a new order.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(
                            BillingResult billingResult, List list) {

                        Log.i(TAG, "查询购买交易:先查询有没有没处理的订单 billingResult：" + billingResult + "  purchases:" + list);
                        // A failed query or an empty list falls through to onContinue, so a query
                        // error does not stop ordering.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && null != list && list.size() > 0) {

                            for (int i = 0; i < list.size(); i++) {
                                Purchase purchase = (Purchase) list.get(i);

                                Log.i(TAG, "查询购买交易 订单状态：" + purchase.getPurchaseState());
                                if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {

                                    Log.i(TAG, "下单前查询购买交易 有已经支付了的订单，此时应该补单发货");

                                    // 取出下单时写入的 obfuscatedAccountId（订单号）
                                    String orderId = PaymentUtils.getGooglePurchaseState(purchase.getOriginalJson(), "obfuscatedAccountId");
                                    if (orderId != null && orderId.length() > 1) {
                                        StartLogModel.getInstance().pay_uploadEvent("1010", "游戏调用SDK下单", "", "",
                                                "失败，有正在处理的订单，订单状态已支付，需要进行补单，补单之后才能继续下单：" + orderId);
                                        if (listener != null) {
                                            listener.onNeedDealInAppOrder(purchase);
                                        }
                                        // Returning here means onContinue is never run and only
                                        // the first such purchase is reported; ordering resumes
                                        // only when the caller starts it again after delivery.
                                        return;
                                    }
                                    // 没有订单号的已支付订单不阻止下单
                                    SDKLog.d(TAG, "查询订单，有未处理的促销订单，可以继续下单----");
                                }
                            }
                        }

                        // Reached when no paid purchase carried an order id, which includes
                        // pending purchases and purchases with no order id.
                        SDKLog.d(TAG, "查询订单，没有需要处理的订单 ----");
                        if (onContinue != null) {
                            onContinue.run();
                        }
                    }
                });
    }

    /**
     * 补单查询 (queryPurchases)
     *
     * @param billingClient BillingClient
     * @param oauth_code    用户 Token (用于判断是否登陆)
     * @param listener      查询回调
     */
    public static void queryPurchases(BillingClient billingClient, String oauth_code, QueryListener listener) {
        // 逻辑：用户未登录时不处理延迟补单
        if (oauth_code == null || oauth_code.length() < 1) {
            // Delivery is attempted only for a logged-in user, so an empty oauth_code ends the
            // method before any request is sent.
            SDKLog.d(TAG, "【补单查询】-> 中止，原因：oauth_code 为空");
            return;
        }

        if (billingClient == null) return;

        SDKLog.d(TAG, "【补单查询】-> 正在调用 billingClient.queryPurchasesAsync 发起异步请求");

        // Unlike orderQuery, this path never blocks anything; it only reports paid purchases found
        // at the moment of the query.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                        SDKLog.d(TAG, "【补单查询】-> 收到异步回调，ResponseCode: " + billingResult.getResponseCode()
                                + " DebugMessage: " + billingResult.getDebugMessage()
                                + " 订单数量: " + (list != null ? list.size() : 0));

                        // Only the list decides what happens below, and every paid entry is
                        // reported, so the listener may be called several times for one response.
                        if (null != list && list.size() > 0) {

                            for (int i = 0; i < list.size(); i++) {
                                Purchase purchase = (Purchase) list.get(i);

                                SDKLog.d(TAG, "【补单查询】-> 遍历订单，当前订单状态：" + purchase.getPurchaseState() + " token: " + purchase.getPurchaseToken());

                                if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                                    SDKLog.d(TAG, "【补单查询】-> 发现已支付的漏单，准备调起 deal_order 发货");

                                    // Login state is read again from UserDataModel when the
                                    // response arrives, not from the oauth_code argument, so a
                                    // user who logged out in the meantime gets no delivery
                                    // callback.
                                    if (UserDataModel.getInstance().oauth_code != null
                                            && UserDataModel.getInstance().oauth_code.length() > 0) {
                                        // 调起补单回调
                                        if (listener != null) {
                                            listener.onNeedDealInAppOrder(purchase);
                                        }
                                    } else {
                                        SDKLog.d(TAG, "【补单查询】-> 发现漏单，但是用户还未登陆游戏");
                                    }
                                }
                            }
                        } else {
                            SDKLog.d(TAG, "【补单查询】-> 当前没有需要处理的订单");
                        }
                    }
                });
    }

    /**
     * 订阅查询 (querySub)
     *
     * @param billingClient BillingClient
     * @param listener      查询回调
     */
    public static void querySub(BillingClient billingClient, QueryListener listener) {
        // Without a client no query is sent and the listener is never called.
        if (billingClient == null) return;
        // This queries SUBS purchases, separately from the INAPP queries above.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                        Log.i(TAG, "订阅查询 billingResult：" + billingResult + "  list:" + list);
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && null != list && list.size() > 0) {

                            for (int i = 0; i < list.size(); i++) {
                                Purchase purchase = (Purchase) list.get(i);

                                boolean acknowledged = purchase.isAcknowledged();
                                Log.d(TAG, "订阅查询 acknowledged :" + acknowledged);

                                // The purchase's own token is passed as the second listener
                                // argument alongside the purchase.
                                String old_token = purchase.getPurchaseToken();
                                Log.d(TAG, "订阅查询 old_token :" + old_token);

                                // Acknowledgement alone decides what is reported; the purchase
                                // state is not checked, so an unacknowledged pending subscription
                                // is reported too.
                                if (!acknowledged) {
                                    SDKLog.d(TAG, "订阅查询,有未消耗的订阅订单，执行处理");
                                    if (listener != null) {
                                        listener.onNeedDealSubOrder(purchase, old_token);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 商品信息查询 (queryProductInformation)
     * 刷新 UserDataModel 中缓存的币种和价格
     */
    public static void queryProductInformation(BillingClient billingClient, String product_id) {
        // The request below is sent only when a product id is given and the cached
        // ayment_currency_price is at most one character long, so once a formatted price is
        // cached, later calls only log. The field must be non-null when this check runs.
        SDKLog.d(TAG, "谷歌商品信息查询 queryProductInformation product_id：" + product_id);
        // 只有在未获取价格时才查询，避免重复查询
        if (product_id != null && product_id.length() >= 1
                && UserDataModel.getInstance().ayment_currency_price.length() <= 1) {

            if (billingClient == null) return;
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(
                            ImmutableList.of(
                                    QueryProductDetailsParams.Product.newBuilder()
                                            .setProductId(product_id)
                                            .setProductType(BillingClient.ProductType.INAPP)
                                            .build()))
                    .build();
            // The cache is filled later from inside the listener, so a caller reading
            // UserDataModel right after this call still sees the old values.
            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(

                                BillingResult billingResult,
                                QueryProductDetailsResult productDetailsResult) {
                            List<ProductDetails> productDetailsList = null;
                            if (productDetailsResult != null) {
                                productDetailsList = productDetailsResult.getProductDetailsList();
                            }
                            // A non-OK code leaves the cache unchanged, while the log below runs
                            // for every response.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (null != productDetailsList) {
                                    // Each entry that has a one-time offer overwrites the cache,
                                    // so the last such entry wins; with a single product id that
                                    // is normally the only entry.
                                    for (ProductDetails productDetails : productDetailsList) {
                                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                        if (oneTimePurchaseOfferDetails != null) {
                                            // 更新价格缓存
                                            UserDataModel.getInstance().ayment_currency = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                                            UserDataModel.getInstance().ayment_currency_price = oneTimePurchaseOfferDetails.getFormattedPrice();
                                            // CommonModel gets the same currency and price pair
                                            // straight after both fields are written, keeping its
                                            // copy in step with UserDataModel.
                                            CommonModel.getInstance().upDate_Currency(UserDataModel.getInstance().ayment_currency, UserDataModel.getInstance().ayment_currency_price);
                                        }
                                    }
                                }
                            }

                            // The values logged are whatever the cache holds now, which are the
                            // earlier values if this response changed nothing.
                            SDKLog.d(TAG, "谷歌商品信息查询 支付CODE ："
                                    + billingResult.getResponseCode() + "    可购商品："
                                    + productDetailsList
                                    + "    DebugMessage："
                                    + billingResult.getDebugMessage() + "  currency ："
                                    + UserDataModel.getInstance().ayment_currency + "    currency_price："
                                    + UserDataModel.getInstance().ayment_currency_price);
                        }
                    });
        }
    }
}
