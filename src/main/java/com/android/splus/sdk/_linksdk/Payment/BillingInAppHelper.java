/*
 * Queries Google Play for one in-app product and, when the query succeeds, opens the Play purchase
 * sheet for the matching product. queryAndLaunchInApp builds the query and handles the
 * asynchronous response. A non-empty list goes entry by entry to launchBillingPay, an empty list
 * records an order failure and shows a message, and any other result goes to BillingErrorHelper.
 * launchBillingPay reads the one-time offer price, packs it into the profile id string and sends
 * the shared UserDataModel order_id as the account id, which ties the purchase back to the order.
 * Each stage also uploads a tracking event through StartLogModel.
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
import com.android.splus.sdk.apiinterface.RechargeCallBack;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.StartLogModel;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内购流程协调器
 * <p>
 * 负责将商品的配置（SKU 查询）与实际的支付动作（启动收银台）串联起来：
 * 查询 SKU 成功 -> 解析价格 -> 启动收银台。
 */
public class BillingInAppHelper {
    private static final String TAG = "BillingInAppHelper";

    /**
     * 查询 SKU 详情并立即拉起收银台
     *
     * @param activity          当前 Activity
     * @param billingClient     BillingClient 实例
     * @param product_id        商品 ID
     * @param paymentCallback   回调接口
     */
    public static void queryAndLaunchInApp(final Activity activity, final BillingClient billingClient, final String product_id, final RechargeCallBack paymentCallback) {
        // A null client or a null or empty product id makes the whole call a no-op: no query is
        // sent, no event is uploaded and paymentCallback is never invoked.
        if (billingClient != null && product_id != null && product_id.length() >= 1) {
            SDKLog.d(TAG, "谷歌支付 product_id：" + product_id);

            // Only one product of type INAPP is requested, so the result list normally holds at
            // most that product; subscription products are not looked up here.
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(
                            ImmutableList.of(
                                    QueryProductDetailsParams.Product.newBuilder()
                                            .setProductId(product_id)
                                            .setProductType(BillingClient.ProductType.INAPP)
                                            .build()))
                    .build();

            // 埋点：开始查询道具信息
            StartLogModel.getInstance().pay_uploadEvent("1030", "SDK调用渠道计费点校验接口", product_id, "", "成功");

            // The listener runs later, after this method has returned, so everything inside it
            // happens asynchronously.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {

                            // productDetailsResult may be null; the list then stays null and the
                            // count logged below becomes 0.
                            List<ProductDetails> productDetailsList = null;
                            if (productDetailsResult != null) {
                                productDetailsList = productDetailsResult.getProductDetailsList();
                            }

                            SDKLog.d(TAG, "谷歌收银台onProductDetailsResponse：支付CODE ：" + billingResult.getResponseCode()
                                    + "    可购商品数量：" + (productDetailsList != null ? productDetailsList.size() : 0)
                                    + "    DebugMessage：" + billingResult.getDebugMessage());

                            // A non-OK code, and also an OK code with a null list, both go to the
                            // error branch; only an OK code with a list reaches the empty or
                            // non-empty split.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                                if (!productDetailsList.isEmpty()) {
                                    // 埋点：接收渠道回调信息
                                    StartLogModel.getInstance().pay_uploadEvent("1040", "接收渠道计费点回调信息", "", String.valueOf(billingResult.getResponseCode()), "成功");

                                    // 遍历商品列表，找到匹配项并启动支付
                                    for (ProductDetails productDetails : productDetailsList) {
                                        // Each entry's id is compared with product_id inside
                                        // launchBillingPay, so only a matching entry starts a
                                        // purchase and any other entry records a mismatch.
                                        launchBillingPay(activity, billingClient, productDetails, product_id, billingResult.getResponseCode());
                                    }
                                } else {
                                    // 商品列表为空
                                    StartLogModel.getInstance().pay_uploadEvent("1040", "接收渠道计费点回调信息:查询不到可够买商品", "", product_id, "失败");
                                    // Without an activity the empty-list case is tracked only by
                                    // the event above: no order failure is recorded and no message
                                    // is shown.
                                    if (activity != null) {
                                        StartLogModel.getInstance().orderFailed_upload(activity, UserDataModel.getInstance().order_id, "调起谷歌收银台失败：productDetailsList is empty.", "", "1008", true);
                                        CommonModel.getInstance().showMsg(activity, ResourceUtils.getString(activity, "chaxun_shangpin"));
                                    }
                                }
                            } else {
                                // SKU 查询失败，处理错误逻辑
                                BillingErrorHelper.handleQuerySkuError(activity, billingResult, paymentCallback);
                            }
                        }
                    });
        }
    }

    /**
     * 启动支付流程
     */
    private static void launchBillingPay(Activity activity, BillingClient billingClient, ProductDetails productDetails, String expectedProductId, int responseCode) {
        // launchBillingFlow needs a host Activity, so a null one ends here with no log and no
        // event.
        if (activity == null) return;
        String p_id = productDetails.getProductId();
        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
        
        // A product with no one-time offer has no price to read, so the flow stops with only a log
        // line and no failure event.
        if (offerDetails == null) {
            SDKLog.e(TAG, "获取内购价格信息失败: OneTimePurchaseOfferDetails 为 null");
            return;
        }

        String google_Price = offerDetails.getFormattedPrice();
        String google_Currency = offerDetails.getPriceCurrencyCode();
        // The price is in micros, millionths of the currency unit: a price of 4.99 arrives as
        // 4990000 and is sent as the string "4990000".
        String priceAmountMicrosStr = String.valueOf(offerDetails.getPriceAmountMicros());

        SDKLog.d(TAG, "谷歌订单信息 google_Price：" + google_Price + " google_Currency：" + google_Currency + "  priceAmountMicros：" + priceAmountMicrosStr + "   sku：" + p_id + "    productDetails:" + productDetails);

        if (expectedProductId.equals(p_id)) {
            // 构造作为 ObfuscatedProfileId 传递的价格数据
            Map<String, String> map = new HashMap<>();
            map.put("p", google_Price);
            map.put("c", google_Currency);
            map.put("s", priceAmountMicrosStr);
            map.put("t", "INAPP");
            String dataStr = PaymentUtils.getStringByMap(map);

            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(UserDataModel.getInstance().order_id)
                    .setObfuscatedProfileId(dataStr)
                    .build();
            
            // 启动支付收银台
            billingClient.launchBillingFlow(activity, billingFlowParams);
            // This event is uploaded as soon as the launch call returns, so it records that the
            // sheet was requested, not that a payment was made.
            StartLogModel.getInstance().pay_uploadEvent("1050", "SDK调用渠道支付接口", expectedProductId, "", "成功");
        } else {
            // productId 不匹配
            StartLogModel.getInstance().orderFailed_upload(activity, UserDataModel.getInstance().order_id, "product_id不匹配:" + expectedProductId, "", "1000", true);
            // A mismatch records an order failure and an event carrying the query response code,
            // but it starts no purchase and never calls the payment callback.
            StartLogModel.getInstance().pay_uploadEvent("1040", "接收渠道计费点校验回调信息", "", String.valueOf(responseCode), "启动支付失败，product_id不匹配");
        }
    }
}
