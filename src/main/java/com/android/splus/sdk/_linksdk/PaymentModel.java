/*
 * Runs in-app and subscription purchases through the Play Billing client and checks them against
 * the SDK's own server. One shared instance holds the BillingClient, the current Activity and the
 * game callbacks, so googlePayInit or googlePayInitUserChoiceBilling must run before any query or
 * purchase method. launchBillingFlow hands its result to the purchases-updated listener, which
 * sorts each purchase into subscription, subscription replacement or one-time item. A paid item is
 * posted to the server and is consumed or acknowledged only after the server answers code "1". A
 * failed check starts a timer that lists owned purchases again, and each step reports progress
 * events through CommonModel.
 */
package com.android.splus.sdk._linksdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageParams.InAppMessageCategoryId;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.UserChoiceBillingListener;
import com.android.billingclient.api.UserChoiceDetails;
import com.android.splus.sdk.apiinterface.APIConstants;
import com.android.splus.sdk.apiinterface.CheckPayCallBack;
import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.Phoneuitl;
import com.android.splus.sdk.apiinterface.RechargeCallBack;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.http.OkHttp;
import com.android.splus.sdk.apiinterface.loading.LinkKKKLoadingDialog;
import com.android.splus.sdk.apiinterface.privacyagreement.SPUtil;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌支付管理类;
 * 主要功能有:
 * 初始化谷歌服务器，查询支付;
 */
public class PaymentModel {

    /**
     * Created on first use; all the state below lives on this one object, so every caller shares
     * the same client, activity and callbacks.
     */
    private static volatile PaymentModel mPaymentModel = null;
    /**
     * Built by the two init methods. Every other billing method uses it directly, so one of those
     * init methods has to run first.
     */
    private BillingClient billingClient;
    /**
     * Activity kept at init and used from then on for billing flows, toasts, user messages and
     * local storage.
     */
    private Activity pay_activity;
    private static final String TAG = "PaymentModel";
    /**
     * Rounds run by the verification retry timer. It goes back to 0 when a verification succeeds
     * and when it reaches 5.
     */
    private int query_count = 0;
    /**
     * Reconnect attempts in a row after the service disconnects. Reconnecting stops once it equals
     * 100, and it goes back to 0 when a setup reports OK.
     */
    private int ggservice_count = 0;

    /**
     * Display price and currency of the last in-app item launched, written in launchBilling_pay.
     */
    private String mGoogle_Price = "";
    /**
     * Query-string form of the last verification request. checkGooglePay and checkGoogleSub
     * rebuild it, and it is sent along with progress events.
     */
    private String check_orderid_url = "";
    /**
     * Purchase token of a subscription found by querySub, or of the last one consume_sub
     * acknowledged. upgradeSub needs it non-empty to build a replacement. When several
     * subscriptions are listed, the last one wins.
     */
    private String old_token = "";
    /**
     * Product id last passed to purchaseGoogle.
     */
    private String mProductId = "";
    private String mGoogle_Currency = "";
    /**
     * True while the retry timer is running, so a second failed verification does not start a
     * parallel timer.
     */
    private Boolean is_checking = false;
    /**
     * Retry timer created when a verification fails. It is cancelled on success or after five
     * rounds.
     */
    private Timer mTimer = null;

    /**
     * First product returned by the latest subscription detail query.
     */
    private ProductDetails productDetails = null;
    /**
     * Game callback for the current purchase. order_query and subGoogle set it, and it fires on
     * verification success, on failure or on cancel.
     */
    RechargeCallBack mRechargeCallBack = null;

    /**
     * The verification callback registered last. Each reply goes to the callback of its own
     * request, which googlePayCheckCallback and googleSubCheckCallback are built with.
     */
    CheckPayCallBack mCheckPayCallBack = null;

    /**
     * Creates the instance under the class lock after a second null check. Both return statements
     * yield the same object.
     */
    public static PaymentModel getInstance() {

        if (mPaymentModel == null) {
            synchronized (PaymentModel.class) {
                if (mPaymentModel == null) {
                    mPaymentModel = new PaymentModel();
                    return mPaymentModel;
                }
            }
        }
        return mPaymentModel;
    }

    //初始化 BillingClient 并且连接谷歌服务器
    public void googlePayInit(Activity activity) {
        // The Activity is stored first because the purchases listener and the failure reporting
        // read pay_activity.
        pay_activity = activity;
        // Pending purchases are enabled, so a purchase can arrive in a non-PURCHASED state. The
        // listener reports such purchases instead of verifying them.
        billingClient = BillingClient.newBuilder(activity).setListener(googlePay_purchasesUpdatedListener).enablePendingPurchases().build();
        SDKLog.d(TAG, "初始化 BillingClient并且连接谷歌服务器");
        // The connection is set up asynchronously and its outcome is only logged. consume_order is
        // the one method that checks isReady before using the client.
        googlePay_startConnection();
    }

    //初始化 BillingClient 并且连接谷歌服务器,支持第三方支付
    public void googlePayInitUserChoiceBilling(Activity activity) {
        pay_activity = activity;
        // Same client as googlePayInit, plus user choice billing. When the user picks alternative
        // billing, the selection goes to userChoiceBillingListener.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(googlePay_purchasesUpdatedListener)
                .enablePendingPurchases()
                .enableUserChoiceBilling(userChoiceBillingListener)
                .build();
        SDKLog.d(TAG, "初始化 BillingClient并且连接谷歌服务器");
        googlePay_startConnection();
    }

    /**
     * Runs when the user picks alternative billing. A non-empty external transaction token is sent
     * to the server through getGoogleChoiceWebUrl; with an empty token nothing happens.
     */
    private UserChoiceBillingListener userChoiceBillingListener = new UserChoiceBillingListener() {
        @Override
        public void userSelectedAlternativeBilling(UserChoiceDetails details) {
            SDKLog.d(TAG,"UserChoiceDetails.Product:"+details.getProducts());
            String external_token=details.getExternalTransactionToken();
            SDKLog.d(TAG,"externalTransactionToken:"+external_token);
            if (Phoneuitl.not_empty(external_token)) {
                getGoogleChoiceWebUrl(external_token);
            }

        }
    };

    //连接谷歌服务器
    private void googlePay_startConnection() {
        // Reconnects by calling itself again from the disconnect callback, and counts the attempts
        // in ggservice_count.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                SDKLog.d(TAG, "与 Google Play 建立连接成功：" + billingResult.getResponseCode());
                // Only an OK setup resets the counter. A setup that ends with any other code is
                // logged and not retried here.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    ggservice_count = 0;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

                // Limits reconnection: after 100 disconnects in a row with no OK setup between
                // them, the listener gives up. The count rises after startConnection is called, so
                // the 100th attempt still runs while the counter reads 99.
                if (ggservice_count == 100) {
                    return;
                }
                SDKLog.d(TAG, "与 Google Play 建立连接失败");
                googlePay_startConnection();
                ggservice_count++;
            }
        });
    }

    //下单前查询未处理的订单
    public void order_query(RechargeCallBack rechargeCallBack, CommonCallBack commonCallBack) {
        // Checks owned one-time purchases before a new order is placed. The game callback is kept
        // for later results. commonCallBack receives ("1", "") to let the order go ahead, except
        // for a paid purchase carrying a game order id, which goes to deal_order instead.
        mRechargeCallBack=rechargeCallBack;
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        Log.i(TAG, "查询购买交易:先查询有没有没处理的订单 billingResult：" + billingResult + "  purchases:" + purchases);
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            // commonCallBack runs once, after the loop, unless a paid SDK order
                            // blocks the new order; one tap places at most one order.
                            if (purchases.size() > 0) {
                                boolean blocked = false;
                                for (Purchase purchase : purchases) {
                                    Log.i(TAG, "查询购买交易 订单状态：" + purchase.getPurchaseState());
                                    if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                                        Log.i(TAG, "下单前查询购买交易 有已经支付了的订单，此时应该补单发货");

                                        // The account-id field holds the SDK order id set at
                                        // launch. A length above 1 marks an order made through
                                        // this SDK. Anything shorter, including "" for a missing
                                        // field, is treated as a promotion and does not block the
                                        // new order.
                                        String game_id = getGooglePurchaseState(purchase.getOriginalJson(), "obfuscatedAccountId");
                                        if (game_id != null && game_id.length() > 1) {
                                            CommonModel.getInstance().pay_uploadEvent("1010", "游戏调用SDK下单", "", "", "失败，有正在处理的订单，订单状态已支付，需要进行补单，补单之后才能继续下单：" + game_id);
                                            SDKLog.d(TAG, "deal_order----1");
                                            deal_order(purchase);
                                            blocked = true;
                                        } else {
                                            SDKLog.d(TAG, "查询订单，有未处理的促销订单，可以继续下单----");
                                        }

                                    } else {
                                        SDKLog.d(TAG, "查询订单，没有需要处理的订单 ----");
                                    }
                                }
                                if (!blocked && commonCallBack != null) {
                                    commonCallBack.callback("1", "");
                                }
                            } else {
                                if (commonCallBack != null) {
                                    commonCallBack.callback("1", "");
                                }
                                SDKLog.d(TAG, "查询订单，没有需要处理的订单 ----");
                            }
                        } else {
                            // A failed query does not block the order either.
                            if (commonCallBack != null) {
                                commonCallBack.callback("1", "");
                            }
                        }
                    }
                });
    }


    //查询是否有未处理的补单，消耗掉
    public void queryPurchases() {
        // Does nothing until a user is logged in, because deal_order sends the oauth_code to the
        // server.
        if (UserDataModel.getInstance().oauth_code == null || UserDataModel.getInstance().oauth_code.length() < 1) {
            return;
        }
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        Log.i(TAG, "查询购买交易:先查询有没有没处理的订单 billingResult：" + billingResult + "  purchases:" + purchases);
                        // Every PURCHASED item, whether an SDK order or a promotion, goes to
                        // deal_order, which tells the two apart by the account-id field. Each
                        // round of the retry timer comes back here.
                        if (purchases.size() > 0) {
                            for (Purchase purchase : purchases) {
                                Log.i(TAG, "查询购买交易 订单状态：" + purchase.getPurchaseState());
                                if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                                    Log.i(TAG, "查询购买交易 有已经支付了的订单，此时应该补单发货");
                                    // Login is checked again when the result arrives, since the
                                    // query was started earlier.
                                    if (UserDataModel.getInstance().oauth_code != null && UserDataModel.getInstance().oauth_code.length() > 0) {

                                        SDKLog.d(TAG, "deal_order----2");
                                        deal_order(purchase);
                                    } else {
                                        SDKLog.d(TAG, "补单收到验证回调---- 但是用户还未登陆游戏");
                                    }
                                }
                            }
                        } else {
                            SDKLog.d(TAG, "查询订单，没有需要处理的订单 ----");
                        }
                    }
                });
    }


    //查询是否有未确认的订阅订单，并处理
    public void querySub() {
        // Lists owned subscriptions. Each purchase token is stored in old_token for upgradeSub,
        // and subscriptions not yet acknowledged go to deal_sub_order for server verification.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        Log.i(TAG, "订阅查询 billingResult：" + billingResult + "  list:" + list);
                        if (billingResult.getResponseCode() == BillingResponseCode.OK && list.size() > 0) {

                            for (Purchase purchase : list) {
                                // The acknowledged flag is read as text from the purchase JSON. A
                                // missing field gives "", which does not count as false.
                                String acknowledged = getGooglePurchaseState(purchase.getOriginalJson(), "acknowledged").toString();
                                Log.d(TAG, "订阅查询 acknowledged :" + acknowledged);
                                old_token = getGooglePurchaseState(purchase.getOriginalJson(), "purchaseToken");
                                Log.d(TAG, "订阅查询 old_token :" + old_token);

                                // Only subscriptions the store still shows as unacknowledged are
                                // verified again; acknowledged ones only update old_token.
                                if (acknowledged.equals("false")) {

                                    SDKLog.d(TAG, "订阅查询,有未消耗的订阅订单，执行处理");
                                    deal_sub_order(purchase);
                                }

                            }

                        }

                    }
                });
    }

    //查询谷歌商品并发起支付
    public void purchaseGoogle(String product_id) {
        // A null or empty id tells the game the purchase failed, without any event.
        if (product_id == null || product_id.length() < 1) {
            if (mRechargeCallBack != null) {
                mRechargeCallBack.rechargeFaile(0, "");
            }
            return;
        }
        mProductId = product_id;
        List<String> skuList = new ArrayList<>();
        skuList.add(product_id);
        SDKLog.d(TAG, "谷歌支付 product_id：" + product_id);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        CommonModel.getInstance().pay_uploadEvent("1030", "SDK调用渠道计费点校验接口", product_id, "", "成功");
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        SDKLog.d(TAG, "谷歌收银台onSkuDetailsResponse：支付CODE ："+billingResult.getResponseCode()+"    可购商品："+skuDetailsList+"    DebugMessage："+billingResult.getDebugMessage());
                        // An OK result with a null list goes to queryPayFailCode. There OK matches
                        // no branch, so it is reported as an unhandled code with "1000" and
                        // is_error true.
                        if (billingResult.getResponseCode() == BillingResponseCode.OK && skuDetailsList != null) {
                            if (!skuDetailsList.isEmpty()) {
                                CommonModel.getInstance().pay_uploadEvent("1040", "接收渠道计费点校验回调信息", "", String.valueOf(billingResult.getResponseCode()), "成功");
                                // Every returned item is passed on, but launchBilling_pay starts
                                // the flow only for the item whose sku equals product_id.
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    launchBilling_pay(skuDetails, product_id, billingResult.getResponseCode());
                                }
                            } else {
                                CommonModel.getInstance().pay_uploadEvent("1040", "接收渠道计费点校验回调信息:查询不到可够买商品", "", product_id, "失败");
                                // For an empty list the order is marked failed with code "1008",
                                // the user sees a message and the game is told it failed.
                                CommonModel.getInstance().orderFailed_upload(pay_activity, UserDataModel.getInstance().order_id, "调起谷歌收银台失败：skuDetailsList is empty.", "", "1008", true);
                                CommonModel.getInstance().showMsg(pay_activity, ResourceUtils.getString(pay_activity,"chaxun_shangpin"));
                                if (mRechargeCallBack != null) {
                                    mRechargeCallBack.rechargeFaile(0, "");
                                }
                                SDKLog.d(TAG, "skuDetailsList is empty.");
                            }
                        } else {
                            queryPayFailCode(billingResult);

                        }
                    }
                });
    }


    /**
     * 商品查询失败时，按错误码上报失败信息并通知游戏客户端支付失败
     */
    private void queryPayFailCode(BillingResult billingResult) {

        // Maps the response code to a log message, a server failure code and an is_error flag.
        // Only DEVELOPER_ERROR and unrecognised codes set is_error; for example, SERVICE_TIMEOUT
        // gives "1002" with is_error false.
        String msg = "";
        String code = "";
        boolean is_error = false;
        if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            SDKLog.i(TAG, "User canceled the purchase.");
            msg = "用户取消了购买流程。不需要进一步操作。";
            code = "1001";
        } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_UNAVAILABLE) {
            SDKLog.e(TAG, "Service unavailable - possibly due to network issues.");
            msg = "无法连接到 Google Play，可能是由于网络问题。";
            code = "1008";
        } else if (billingResult.getResponseCode() == BillingResponseCode.BILLING_UNAVAILABLE) {
            SDKLog.e(TAG, "Billing API is not available on this device.");
            msg = "当前设备不支持计费功能。";
            code = "1005";
        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_UNAVAILABLE) {
            SDKLog.e(TAG, "Requested item is not available.");
            msg = "请求的商品在当前环境下不可用";
            code = "1008";
        } else if (billingResult.getResponseCode() == BillingResponseCode.DEVELOPER_ERROR) {
            SDKLog.e(TAG, "Developer error. Check the code.");
            msg = "开发者错误，通常是由于请求不正确。";
            code = "1000";
            is_error = true;
        } else if (billingResult.getResponseCode() == BillingResponseCode.ERROR) {
            SDKLog.e(TAG, "An unknown error occurred.");
            msg = "其他未分类的错误。";
            code = "1002";
        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
            SDKLog.i(TAG, "Item is already owned.");
            msg = "产品已经被拥有，可能用于订阅或非消耗品。";
            code = "1008";
        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_NOT_OWNED) {
            SDKLog.e(TAG, "Item is not owned by user.");
            msg = "用户试图消耗未拥有的物品，通常用于消耗品确认。";
            code = "1008";
        } else if (billingResult.getResponseCode() == BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            SDKLog.e(TAG, "Feature not supported on the device.");
            msg = "当前设备或环境不支持某个功能。";
            code = "1003";
        } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
            SDKLog.e(TAG, "Service disconnected.");
            msg = "与 Google Play 服务断开连接。";
            code = "1002";
        } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_TIMEOUT) {
            SDKLog.e(TAG, "Service timeout - consider retrying.");
            msg = "服务请求超时，可能需要重试。";
            code = "1002";
        } else {
            // 处理未知的错误码
            SDKLog.e(TAG, "Unhandled response code: " + billingResult.getResponseCode());
            msg = "其他未处理的响应代码";
            code = "1000";
            is_error = true;
        }
        // The event and the failure record are always sent, and then the game gets
        // rechargeFaile(0, ""), even when the user cancelled. purchasesPayFailCode reports cancels
        // separately instead.
        CommonModel.getInstance().pay_uploadEvent("1040", "接收渠道计费点校验回调信息：" + msg, "", billingResult.getDebugMessage(), "启动支付失败");
        CommonModel.getInstance().orderFailed_upload(pay_activity, UserDataModel.getInstance().order_id, "调起谷歌收银台失败：" + msg, "", code, is_error);

        //通知游戏客户端支付失败
        if (mRechargeCallBack != null) {
            mRechargeCallBack.rechargeFaile(0, "");
        }
    }

    //调起谷歌收银台
    private void launchBilling_pay(SkuDetails skuDetails, String product_id, int code) {

        // Stores the item's display price and currency in fields, packs them with the micros
        // amount into a JSON string, and starts the purchase flow for the matching sku.
        String sku = skuDetails.getSku();
        mGoogle_Price = skuDetails.getPrice();
        mGoogle_Currency = skuDetails.getPriceCurrencyCode();
        String priceAmountMicros = String.valueOf(skuDetails.getPriceAmountMicros());
        SDKLog.d(TAG, "谷歌订单信息 google_Price：" + mGoogle_Price + " google_Currency：" + mGoogle_Currency + "  priceAmountMicros：" + priceAmountMicros + "   sku：" + sku + "    skuDetails:" + skuDetails);


        // A mismatched id is recorded as a failure with code "1000", and the game is told.
        if (product_id.equals(sku)) {
            String out_str = "";
            // Keys p, c and s hold the display price, currency code and micros amount, and t marks
            // the purchase type. deal_order reads p, c and s back, and is_sub reads t. For
            // example, "$0.99", "USD" and 990000 become
            // {"p":"$0.99","c":"USD","s":"990000","t":"INAPP"}, with the keys in any order.
            Map<String, String> myMap2 = new HashMap<String, String>();
            myMap2.put("p", mGoogle_Price);
            myMap2.put("c", mGoogle_Currency);
            myMap2.put("s", priceAmountMicros);
            myMap2.put("t", "INAPP");
            out_str = getStringByMap(myMap2);
            // The SDK order id goes into the account-id field and the price JSON into the
            // profile-id field. Both come back inside the purchase's original JSON, which is how
            // later steps link a purchase to its order.
            BillingFlowParams billingFlowParams =
                    BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .setObfuscatedAccountId(UserDataModel.getInstance().order_id)
                            .setObfuscatedProfileId(out_str)
                            .build();
            // Only the launch is reported here; the outcome arrives in
            // googlePay_purchasesUpdatedListener.
            billingClient.launchBillingFlow(pay_activity, billingFlowParams);
            CommonModel.getInstance().pay_uploadEvent("1050", "SDK调用渠道支付接口", product_id, "", "成功");

        } else {
            CommonModel.getInstance().orderFailed_upload(pay_activity, UserDataModel.getInstance().order_id, "product_id不匹配:"+product_id, "", "1000", true);
            CommonModel.getInstance().pay_uploadEvent("1040", "接收渠道计费点校验回调信息", "", String.valueOf(code), "启动支付失败，product_id不匹配");
            if (mRechargeCallBack != null) {
                mRechargeCallBack.rechargeFaile(0, "");
            }
        }
    }

    /******************************* 订阅特有 ********************************/
    //下单
    public void subGoogle(RechargeCallBack rechargeCallBack,String product_id) {
        // Asks the server which kind of subscription purchase applies. It then starts a new
        // subscription for "0", a downgrade for "-1" or an upgrade for "1"; any other answer tells
        // the game the purchase failed.
        mRechargeCallBack = rechargeCallBack;
        SDKLog.d(TAG, "subGoogle ----" + product_id);
        getSubType(new CommonCallBack() {
            @Override
            public void callback(String code, String msg) {
                if (code.equals("0")) {
                    //查询订阅商品详情
                    queryProductDetail(product_id, new SubCallBack() {
                        @Override
                        public void callback(String code, ProductDetails productDetails) {
                            if (code.equals("1")) {
                                startSub(productDetails);
                            }
                        }
                    });

                } else if (code.equals("-1")) {//订阅降级
                    upgradeSub(pay_activity, product_id, false);

                } else if (code.equals("1")) {//订阅升级
                    upgradeSub(pay_activity, product_id, true);

                } else if (mRechargeCallBack != null) {
                    mRechargeCallBack.rechargeFaile(0, msg);
                }
            }
        });


    }

    //订阅类型查询
    private void getSubType(CommonCallBack commonCallBack) {
        // Reads the role, server and product from sub_rechargeBean, which must already be set. The
        // signature is computed before "sign" is added, so it covers only the four request fields.
        HashMap<String, Object> params = new HashMap<>();
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        params.put("role_id", UserDataModel.getInstance().sub_rechargeBean.getRoleId());
        params.put("server_id", UserDataModel.getInstance().sub_rechargeBean.getServerId());
        params.put("game_product_id", UserDataModel.getInstance().sub_rechargeBean.getProductId());
        String single_sign = UserDataModel.getMD5Sing1(params);
        params.put("sign", single_sign);
        OkHttp.post(APIConstants.SUB_TYPE, params, new OkCallback() {
            @Override
            public void onResponse(String JSONObject) {
                SDKLog.d(TAG, "获取订阅类型 onResponse ----" + JSONObject);
                try {
                    JSONObject jsonObject = new JSONObject(JSONObject);
                    String resultCode = jsonObject.optString("code");
                    // A server code "1" calls back with data.purchase_way. Other codes, parse
                    // errors, a missing data object and network failures show a message and call
                    // back with code "" and that message, which subGoogle reports as a failure.
                    if (resultCode.equals("1")) {
                        JSONObject json_date = jsonObject.optJSONObject("data");
                        String purchase_way = json_date.optString("purchase_way");
                        commonCallBack.callback(purchase_way, "");
                    } else {
                        CommonModel.getInstance().showMsg(pay_activity, jsonObject.optString("msg"));
                        commonCallBack.callback("", jsonObject.optString("msg"));
                    }

                } catch (Exception e) {
                    CommonModel.getInstance().showMsg(pay_activity, e.toString());
                    commonCallBack.callback("", e.toString());
                }
            }

            @Override
            public void onFailure(String e) {
                CommonModel.getInstance().showMsg(pay_activity, e);
                SDKLog.d(TAG, "获取订阅类型 error----" + e);
                commonCallBack.callback("", e);
            }
        });

    }

    //查询订阅商品详情
    public void queryProductDetail(String sub_id, SubCallBack subCallBack) {

        // Queries one subscription product and passes the first match to subCallBack with "1".
        // When nothing matches, a message is shown and the game is told the purchase failed.
        SDKLog.d(TAG, "查询订阅商品详情商品 sub_id----" + sub_id);
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(sub_id)
                                                .setProductType(BillingClient.ProductType.SUBS)
                                                .build()))
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

                        SDKLog.d(TAG, "查询订阅商品详情商品 billingResult:" + billingResult + "  count:" + productDetailsList.size());
                        if (productDetailsList.size() > 0) {
                            // The product is stored in the field and passed on before the offers
                            // are logged, so the callback runs before the loop below.
                            productDetails = productDetailsList.get(0);
                            subCallBack.callback("1", productDetails);
                            List<ProductDetails.SubscriptionOfferDetails> list = productDetails.getSubscriptionOfferDetails();
                            SDKLog.d(TAG, "查询订阅商品详情商品 list------:" + String.valueOf(productDetails));
                            for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : list) {
                                SDKLog.d(TAG, "查询订阅商品详情商品  offerIdToken ------:" + subscriptionOfferDetails.getOfferToken());
                                // Logs only the first pricing phase of each offer.
                                ProductDetails.PricingPhase pricingPhase = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(0);
                                SDKLog.d(TAG, "查询订阅商品详情商品  PriceAmountMicros ------:" + pricingPhase.getPriceAmountMicros() + "    PriceCurrencyCode:" + pricingPhase.getPriceCurrencyCode());
                            }

                        } else {
                            SDKLog.d(TAG, "没有对应的订阅商品");
                            CommonModel.getInstance().showMsg(pay_activity, "No subscription items");
                            if (mRechargeCallBack != null) {
                                mRechargeCallBack.rechargeFaile(billingResult.getResponseCode(), "");
                            }
                        }

                    }
                }
        );
    }

    //执行订阅支付
    private void startSub(ProductDetails productDetails) {
        // Always buys the first offer, priced from that offer's first pricing phase.
        ProductDetails.SubscriptionOfferDetails selectedOfferDetails = productDetails.getSubscriptionOfferDetails().get(0);
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(selectedOfferDetails.getOfferToken()).build());
        ProductDetails.PricingPhase pricingPhase = selectedOfferDetails.getPricingPhases().getPricingPhaseList().get(0);
        String priceAmountMicros = "" + pricingPhase.getPriceAmountMicros();
        String priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
        // Here p holds the micros amount, not a display price, and there is no s key.
        // deal_sub_order reads p and c, and is_sub uses the t value "SUBS" to send the purchase to
        // subscription handling.
        Map<String, String> profileMap = new HashMap<String, String>();
        profileMap.put("p", priceAmountMicros);
        profileMap.put("c", priceCurrencyCode);
        profileMap.put("t", "SUBS");
        String profileStr = getStringByMap(profileMap);
        try {
            SDKLog.d(TAG, "发起订阅购买 ----" + productDetailsParamsList + "  list:" + productDetailsParamsList.size());
            // The SDK order id goes in the account-id field. Without it, is_sub_upgrade would
            // treat the result as a replacement and skip it.
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(UserDataModel.getInstance().order_id)
                    .setObfuscatedProfileId(profileStr)
                    .build();

            billingClient.launchBillingFlow(pay_activity, billingFlowParams);
        } catch (Exception e) {
            // Exceptions from building or launching the flow are shown to the user, and the game
            // is told the purchase failed.
            SDKLog.d(TAG, "发起订阅购买 ----" + e.toString());
            CommonModel.getInstance().showMsg(pay_activity, e.toString());
            if (mRechargeCallBack != null) {
                mRechargeCallBack.rechargeFaile(0, e.toString());
            }
        }

    }


    //订阅升降级
    public void upgradeSub(final Activity activity, final String sub_id, boolean is_upgrade) {
        // Looks up the new product and starts a replacement of the subscription whose token
        // querySub or consume_sub stored in old_token. An upgrade charges the full price at once; a downgrade is
        // deferred.
        queryProductDetail(sub_id, new SubCallBack() {
            @Override
            public void callback(String code, ProductDetails productDetails) {
                if (code.equals("1")) {
                    if (productDetails==null) {
                        CommonModel.getInstance().showMsg(activity, "upgradeSub productDetails is null");
                        return;
                    }
                    // querySub must already have found a subscription, or consume_sub have
                    // acknowledged one; otherwise the user is told nothing is subscribed, and so
                    // is the game.
                    if (old_token.length() < 1) {
                        CommonModel.getInstance().showMsg(activity, "您未订阅相关商品");
                        if (mRechargeCallBack != null) {
                            mRechargeCallBack.rechargeFaile(0, "");
                        }
                        return;
                    }
                    List<ProductDetails.SubscriptionOfferDetails> list = productDetails.getSubscriptionOfferDetails();
                    SDKLog.d(TAG, "查询订阅商品详情商品 list count:" + list.size());
                    String offerToken = list.get(0).getOfferToken();

                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerToken).build());

                    int replaceMode;
                    if (is_upgrade) {
                        replaceMode = BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE;
                    } else {
                        replaceMode = BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED;
                    }

                    // Like startSub, the flow carries the SDK order id and the price profile, so the
                    // replacement purchase is verified and acknowledged as a subscription.
                    ProductDetails.PricingPhase pricingPhase = list.get(0).getPricingPhases().getPricingPhaseList().get(0);
                    Map<String, String> profileMap = new HashMap<String, String>();
                    profileMap.put("p", "" + pricingPhase.getPriceAmountMicros());
                    profileMap.put("c", pricingPhase.getPriceCurrencyCode());
                    profileMap.put("t", "SUBS");
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedAccountId(UserDataModel.getInstance().order_id)
                            .setObfuscatedProfileId(getStringByMap(profileMap))
                            .setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                    .setOldPurchaseToken(old_token)
                                    .setSubscriptionReplacementMode(replaceMode)
                                    .build())
                            .build();

                    billingClient.launchBillingFlow(activity, billingFlowParams);
                } else {
                    SDKLog.d(TAG, "upgradeSub code:" + code);
                }
            }
        });

    }



    /****************************************************************
     * 支付回调
     * 成功时处理订单信息，失败时按错误码上报
     *****************************************************************/


    //支付回调
    private PurchasesUpdatedListener googlePay_purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Entry point for every purchase result. With OK and a list, each purchase is handled
            // on its own: replacements are skipped, subscriptions go to deal_sub_order, and paid
            // one-time items go to deal_order when a user is logged in. Any other result goes to
            // purchasesPayFailCode.
            SDKLog.d(TAG, "谷歌支付回调--purchases:" + purchases);
            if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    // The try sits inside the loop, so an exception on one purchase is reported
                    // and the rest of the list is still handled.
                    try {
                        SDKLog.d(TAG, "purchase:" + purchase);
                        // Checked first: any purchase without an SDK order id of at least two
                        // characters is skipped here, whatever its type.
                        if (is_sub_upgrade(purchase)) {
                            SDKLog.d(TAG, "是订阅升降级，不用处理");
                        } else {
                            if (is_sub(purchase)) {
                                SDKLog.d(TAG, "deal_sub_order处理订阅");
                                deal_sub_order(purchase);
                            } else {
                                SDKLog.d(TAG, "deal_order处理内购");
                                //判断订单状态
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    SDKLog.d(TAG, "订单状态已经支付，接下来去服务端验证");
                                    // Without a login, a paid purchase is only reported and is not
                                    // consumed. It stays owned, so a later queryPurchases after
                                    // login can verify it.
                                    if (UserDataModel.getInstance().oauth_code != null && UserDataModel.getInstance().oauth_code.length() > 0) {
                                        CommonModel.getInstance().pay_uploadEvent("1060", "接收渠道支付回调信息", "", purchase.getOriginalJson(), "成功");
                                        SDKLog.d(TAG, "deal_order----3");
                                        deal_order(purchase);
                                    } else {
                                        SDKLog.d(TAG, "收到已经支付的订单信息，但是mOauth_code为空，说明还没登陆");

                                        // The failure is recorded against the order id carried in
                                        // the purchase, not UserDataModel.order_id.
                                        String gameOrderId = getGooglePurchaseState(purchase.getOriginalJson(), "obfuscatedAccountId");

                                        CommonModel.getInstance().orderFailed_upload(pay_activity, gameOrderId, "收到回调，但是还没登陆,这是补单", "", "1000", true);
                                        String google_purchaseToken_success = purchase.getPurchaseToken();
                                        CommonModel.getInstance().pay_uploadEvent("1060", "接收渠道支付回调信息", "", google_purchaseToken_success, "mOauth_code为空，说明还没登陆,这是重新登录收到的谷歌补单");

                                    }

                                } else {
                                    // A purchase that is not PURCHASED is reported only while an
                                    // order id longer than two characters is set; it is neither
                                    // verified nor consumed.
                                    if (UserDataModel.getInstance().order_id.length() > 2) {
                                        CommonModel.getInstance().orderFailed_upload(pay_activity, UserDataModel.getInstance().order_id, "收到回调，但是是没有付款的订单", "", "1000", true);
                                        CommonModel.getInstance().pay_uploadEvent("1060", "接收渠道支付回调信息", "", purchase.getOriginalJson(), "没有付款的订单");

                                    }
                                    SDKLog.d(TAG, "收到支付回调----这是没有付款的订单 purchaseToken:" + purchase.getPurchaseToken());
                                }

                            }
                        }


                    } catch (Exception exp) {
                        CommonModel.getInstance().orderFailed_upload(pay_activity, UserDataModel.getInstance().order_id, "谷歌支付回调遍历订单数组发生错误", "", "1000", true);
                        CommonModel.getInstance().pay_uploadEvent("1060", "接收渠道支付回调信息", "", "", "收到谷歌支付回调 遍历订单数组发生错误");
                        Toast.makeText(pay_activity, "PurchasesUpdatedListener error" + exp, Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                purchasesPayFailCode(billingResult);
            }
        }
    };


    /**
     * Unlike queryPayFailCode, a cancel calls rechargeCancel and other failures pass the raw
     * response code to rechargeFaile. DEVELOPER_ERROR and unhandled codes leave the failure code
     * empty, and the failure record is always sent with is_error false.
     */
    private void purchasesPayFailCode(BillingResult billingResult) {
        String msg = "";
        String code = "";
        if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            SDKLog.i(TAG, "User canceled the purchase.");
            msg = "用户取消了购买流程。不需要进一步操作。";
            code = "1001";
        } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_UNAVAILABLE) {
            SDKLog.e(TAG, "Service unavailable - possibly due to network issues.");
            msg = "无法连接到 Google Play，可能是由于网络问题。";
            code = "1008";
        } else if (billingResult.getResponseCode() == BillingResponseCode.BILLING_UNAVAILABLE) {
            SDKLog.e(TAG, "Billing API is not available on this device.");
            msg = "当前设备不支持计费功能。";
            code = "1005";
        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_UNAVAILABLE) {
            SDKLog.e(TAG, "Requested item is not available.");
            msg = "请求的商品在当前环境下不可用";
            code = "1008";
        } else if (billingResult.getResponseCode() == BillingResponseCode.DEVELOPER_ERROR) {
            SDKLog.e(TAG, "Developer error. Check the code.");
            msg = "开发者错误，通常是由于请求不正确。";
            code = "";
        } else if (billingResult.getResponseCode() == BillingResponseCode.ERROR) {
            SDKLog.e(TAG, "An unknown error occurred.");
            msg = "其他未分类的错误。";
            code = "1002";
        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
            SDKLog.i(TAG, "Item is already owned.");
            msg = "产品已经被拥有，可能用于订阅或非消耗品。";
            code = "1008";
        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_NOT_OWNED) {
            SDKLog.e(TAG, "Item is not owned by user.");
            msg = "用户试图消耗未拥有的物品，通常用于消耗品确认。";
            code = "1008";
        } else if (billingResult.getResponseCode() == BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            SDKLog.e(TAG, "Feature not supported on the device.");
            msg = "当前设备或环境不支持某个功能。";
            code = "1003";
        } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
            SDKLog.e(TAG, "Service disconnected.");
            msg = "与 Google Play 服务断开连接。";
            code = "1002";
        } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_TIMEOUT) {
            SDKLog.e(TAG, "Service timeout - consider retrying.");
            msg = "服务请求超时，可能需要重试。";
            code = "1002";
        } else {
            // 处理未知的错误码
            SDKLog.e(TAG, "Unhandled response code: " + billingResult.getResponseCode());
            msg = "其他未处理的响应代码";
        }

        //通知游戏客户端支付失败
        if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            if (mRechargeCallBack != null) {
                mRechargeCallBack.rechargeCancel();
            }
        } else {
            if (mRechargeCallBack != null) {
                mRechargeCallBack.rechargeFaile(billingResult.getResponseCode(), "");
            }
        }


        CommonModel.getInstance().orderFailed_upload(pay_activity, UserDataModel.getInstance().order_id, "获取谷歌支付回调:" + msg, "", code, false);
        CommonModel.getInstance().pay_uploadEvent("1060", "接收渠道支付回调信息", "", code, msg);

    }



    /**
     * 处理已支付的内购订单
     */
    private void deal_order(Purchase purchase) {
        // Sorts purchases by the account-id field. An SDK order id longer than one character goes
        // to server verification, with the price data unpacked from the profile-id JSON; anything
        // else goes to verify_promotion.
        SDKLog.d(TAG, "处理订单 purchases----" + purchase);
        SDKLog.d(TAG, "处理订单----购买状态 成功 PurchaseState:" + purchase.getPurchaseState());
        String gameOrderId = getGooglePurchaseState(purchase.getOriginalJson(), "obfuscatedAccountId");
        //游戏返回的订单号不为空才进行支付验证和消耗，否则按促销订单处理
        if (gameOrderId != null && gameOrderId.length() > 1) {

            String googlePruductId = getGooglePurchaseState(purchase.getOriginalJson(), "productId");
            String googleObfuscatedProfileId = getGooglePurchaseState(purchase.getOriginalJson(), "obfuscatedProfileId");
            JSONObject json;
            String payCurrencyPrice = "";
            String payCurrency = "";
            String priceAmountMicros = "";
            // A missing or unparsable profile JSON leaves price, currency and micros as empty
            // strings, and verification still goes ahead.
            try {
                json = new JSONObject(googleObfuscatedProfileId);
                payCurrencyPrice = json.optString("p");
                payCurrency = json.optString("c");
                priceAmountMicros = json.optString("s");
            } catch (JSONException e) {
                SDKLog.d(TAG, "处理订单 透传参数解析失败:" + e);
            }
            String purchaseToken = purchase.getPurchaseToken();
            SDKLog.d(TAG, "处理订单，接下来服务端验证");
            // The purchase token is passed twice: once as the token sent to the server, and once
            // as the token consumed on success.
            verifyPayment(pay_activity, gameOrderId, googlePruductId, purchaseToken, payCurrencyPrice, payCurrency, UserDataModel.getInstance().oauth_code, purchase.getOriginalJson(), purchase.getSignature(), purchaseToken,  priceAmountMicros);
        } else {
            String packageName = getGooglePurchaseState(purchase.getOriginalJson(), "packageName");
            String productId = getGooglePurchaseState(purchase.getOriginalJson(), "productId");
            verify_promotion(packageName, productId, purchase.getPurchaseToken());
        }


    }

    /**
     * 谷歌支付验证
     */
    private void verifyPayment(final Activity mActivity, final String orderId, String productId, final String token, String payCurrencyPrice, String payCurrency, String oauth_code, String inapp_purchase_data, String inapp_data_signature, final String _purchaseToken, String amountMicros) {
        // Sends the purchase to the server. On code "1" it clears the retry state and the stored
        // order id, consumes the item and refreshes user data. Any other code tells the game and
        // starts a timer, unless one is already running, that reruns queryPurchases every 20
        // seconds.
        SDKLog.d(TAG, "谷歌支付完毕 现在去服务端验证----");
        Map<String, String> check_google_pay_params = new HashMap<>();
        check_google_pay_params.put("order_id", orderId);
        check_google_pay_params.put("oauth_code", oauth_code);
        check_google_pay_params.put("inapp_purchase_data", inapp_purchase_data);
        check_google_pay_params.put("inapp_data_signature", inapp_data_signature);
        check_google_pay_params.put("package_name", UserDataModel.getInstance().package_name);
        check_google_pay_params.put("game_order_id", UserDataModel.getInstance().game_order_id);
        check_google_pay_params.put("product_id", productId);
        check_google_pay_params.put("token", token);
        check_google_pay_params.put("pay_amount", payCurrencyPrice);
        check_google_pay_params.put("amount_micros", amountMicros);
        check_google_pay_params.put("currency_type", payCurrency);

        checkGooglePay(pay_activity, check_google_pay_params, new CheckPayCallBack() {
            @Override
            public void callBack(String code, String msg) {
                SDKLog.d(TAG, "验证订单完毕 code:" + code + "  msg:" + msg);
                if (code.equals("1")) {
                    CommonModel.getInstance().pay_uploadEvent("1070", "SDK请求SDK服务端渠道支付接口", check_orderid_url, code, "成功");
                    query_count = 0;
                    is_checking = false;
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    // Once it is cleared, later failure reports that test the length of order_id
                    // treat no order as active.
                    UserDataModel.getInstance().order_id = "";
                    // The item is consumed only after the server accepts it, so a rejected
                    // purchase stays owned and queryPurchases can find it again.
                    consume_order(_purchaseToken, orderId);
                    getUserData();
                    SDKLog.d(TAG, "SDK支付打点------");
                    CommonModel.getInstance().get_event(mActivity);
                } else {
                    CommonModel.getInstance().pay_uploadEvent("1070", "SDK请求SDK服务端渠道支付接口", check_orderid_url, "code:" + code + "  msg:" + msg, "服务端校验失败，执行补单");
                    //验证失败，每20秒循环补单一次，最多5次
                    SDKLog.d(TAG, "is_checking:  " + String.valueOf(is_checking));
                    // Only one retry timer runs at a time; failures that arrive during a run
                    // return here, including those caused by the timer's own re-queries.
                    if (is_checking) {
                        return;
                    }
                    is_checking = true;
                    // The game hears of the refusal once, when the retry run starts.
                    if (mRechargeCallBack != null) {
                        mRechargeCallBack.rechargeFaile(0, msg);
                    }
                    final Timer timer = new Timer();
                    mTimer = timer;
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                // Example: the task runs at 0, 20, 40, 60 and 80 seconds, raising
                                // query_count from 1 to 5. The run at 100 seconds sees 5, resets
                                // the state and cancels the timer. A success in between cancels it
                                // earlier through verifyPayment.
                                if (query_count == 5) {
                                    is_checking = false;
                                    query_count = 0;
                                    timer.cancel();
                                    return;
                                }
                                is_checking = true;
                                loop_check_order();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    };
                    // A delay of 0 starts the first retry at once; the period is 20000 ms.
                    timer.schedule(task, 0, 20000);
                }
            }
        });
    }

    //循环补单
    private void loop_check_order() {
        // Each round lists owned purchases again, so any paid order not yet consumed is verified
        // again. The counter rises as soon as the query starts, not when it answers.
        queryPurchases();
        query_count = query_count + 1;
        SDKLog.d(TAG, "循环执行补单------" + query_count);
    }



    /**
     * 谷歌支付验证
     */
    public void checkGooglePay(Activity activity, Map<String, String> data, CheckPayCallBack checkPayCallBack) {
        // Registers the callback, copies the eleven expected fields, signs them and posts them.
        // The reply goes to a googlePayCheckCallback built with this request's own callback.
        mCheckPayCallBack = checkPayCallBack;
        HashMap<String, Object> productMap = new HashMap<>();
        productMap.put("oauth_code", data.get("oauth_code"));
        productMap.put("order_id", data.get("order_id"));
        productMap.put("game_order_id", data.get("game_order_id"));
        productMap.put("package_name", data.get("package_name"));
        productMap.put("product_id", data.get("product_id"));
        productMap.put("token", data.get("token"));
        productMap.put("inapp_purchase_data", data.get("inapp_purchase_data"));
        productMap.put("inapp_data_signature", data.get("inapp_data_signature"));
        productMap.put("pay_amount", data.get("pay_amount"));
        productMap.put("currency_type", data.get("currency_type"));
        productMap.put("amount_micros", data.get("amount_micros"));
        String single_sign = UserDataModel.getMD5Sing1(productMap);
        productMap.put("sign", single_sign);
        // Used only for the log line and for progress events; the request itself posts productMap.
        check_orderid_url = hashMapTOgetParams(productMap, APIConstants.CHECK_PAY_URL);
        Log.d(TAG, "谷歌订单验证url：" + check_orderid_url);
        OkHttp.post(APIConstants.CHECK_PAY_URL, productMap, googlePayCheckCallback(checkPayCallBack));
    }

    //谷歌支付验证回调返回数据
    protected OkCallback googlePayCheckCallback(final CheckPayCallBack mCheckPayCallBack) {
        return new OkCallback() {
        @Override
        public void onResponse(String JSONObject) {
            // A null or one-character body calls nothing, so the caller gets no result, while an
            // unparsable body reports "100". On code "1" the game also gets rechargeSuccess with
            // the current user account.
            SDKLog.d(TAG, "谷歌支付验证回调返回数据：" + JSONObject);
            if (JSONObject != null && JSONObject.length() > 1) {
                try {
                    JSONObject object = new JSONObject(JSONObject);
                    String resultCode = object.optString("code");
                    if (mCheckPayCallBack != null) {
                        mCheckPayCallBack.callBack(resultCode, object.optString("msg"));

                    }
                    if (mRechargeCallBack != null && "1".equals(resultCode)) {
                        mRechargeCallBack.rechargeSuccess(UserDataModel.getInstance().userAccount);
                    }
                } catch (Exception e) {
                    if (mCheckPayCallBack != null) {
                        mCheckPayCallBack.callBack("100", "chech fail");
                    }
                }
            }
        }

        @Override
        public void onFailure(String e) {
            // A network failure hides the loading dialog on the main thread and reports "100",
            // which verifyPayment treats as a failed check and retries.
            closeLoading(pay_activity);
            SDKLog.d(TAG, "谷歌支付验证回调错误：" + e);
            if (mCheckPayCallBack != null) {
                mCheckPayCallBack.callBack("100", "chech fail");
            }
        }

        };
    }



    //促销订单服务端验证
    private void verify_promotion(String packageName, String purchase_productId, String token) {
        // Verifies a purchase that has no SDK order id against the promotion endpoint, using the
        // server and role from roleDataParams. A missing server id skips verification, and
        // exceptions, such as a non-String value in that map, are only logged.
        SDKLog.d(TAG, "谷歌促销服务端验证----");
        try {
            String serverId = (String) UserDataModel.getInstance().roleDataParams.get("server_id");
            String roleId = (String) UserDataModel.getInstance().roleDataParams.get("role_id");
            //服务器ID为空，直接退出
            if (!Phoneuitl.not_empty(serverId)) {
                SDKLog.d(TAG, "谷歌促销服务端验证 server_id为空，返回----");
                return;
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("oauth_code", UserDataModel.getInstance().oauth_code);
            params.put("package_name", packageName);
            params.put("product_id", purchase_productId);
            params.put("server_id", serverId);
            params.put("role_id", roleId);
            params.put("token", token);
            String single_sign = UserDataModel.getMD5Sing1(params);
            params.put("sign", single_sign);
            Log.d(TAG, "谷歌促销验证url：" + hashMapTOgetParams(params, APIConstants.CHECK_Promotion_URL));
            OkHttp.post(APIConstants.CHECK_Promotion_URL, params, new OkCallback() {
                @Override
                public void onResponse(String JSONObject) {
                    SDKLog.d(TAG, "谷歌促销验证回调返回数据：" + JSONObject);
                    if (JSONObject != null && JSONObject.length() > 1) {
                        try {
                            JSONObject jsonObject = new JSONObject(JSONObject);
                            String resultCode = jsonObject.optString("code");
                            // Once the server grants it, the promotion is consumed like an order.
                            if (resultCode.equals("1")) {
                                SDKLog.d(TAG, "谷歌促销验证成功，消耗订单");
                                consume_order(token, "");
                            }
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void onFailure(String e) {
                    SDKLog.d(TAG, "谷歌支付验证回调错误：" + e);
                }

            });

        } catch (Exception e) {
            SDKLog.d(TAG, "解析server_id失败，返回");
        }


    }


    /**
     * 以下是订阅相关代码
     */

    //处理订阅订单
    private void deal_sub_order(Purchase purchase) {
        // Takes the SDK order id, the product id and the p and c values from the purchase JSON and
        // passes them, with the purchase, to verifySub. No login or order id check is made here.
        SDKLog.d(TAG, "处理订阅订单 purchases----" + purchase);
        SDKLog.d(TAG, "处理订阅订单----购买状态 成功 PurchaseState:" + purchase.getPurchaseState());
        String gameOrderId = getGooglePurchaseState(purchase.getOriginalJson(), "obfuscatedAccountId");
        String googlePruductId = getGooglePurchaseState(purchase.getOriginalJson(), "productId");
        String googleObfuscatedProfileId = getGooglePurchaseState(purchase.getOriginalJson(), "obfuscatedProfileId");
        JSONObject json;
        String payCurrencyPrice = "";
        String payCurrency = "";
        try {
            json = new JSONObject(googleObfuscatedProfileId);
            payCurrencyPrice = json.optString("p");
            payCurrency = json.optString("c");
        } catch (JSONException e) {
            SDKLog.d(TAG, "处理订阅订单 透传参数解析失败:" + e);
        }
        String purchaseToken = purchase.getPurchaseToken();
        SDKLog.d(TAG, "处理订阅订单，接下来服务端验证");
        verifySub(pay_activity, gameOrderId, googlePruductId, purchaseToken, payCurrencyPrice, payCurrency, purchase);
    }

    //判断是否是订阅的回调
    private boolean is_sub(Purchase purchase) {

        // Returns true only when the profile-id field parses as JSON and its t value equals
        // "SUBS". An empty or non-JSON field gives false.
        String googleObfuscatedProfileId = getGooglePurchaseState(purchase.getOriginalJson(), "obfuscatedProfileId");
        JSONObject json;
        try {
            json = new JSONObject(googleObfuscatedProfileId);
            String type = json.optString("t");
            if (type.equals("SUBS")) {
                return true;
            }

        } catch (JSONException e) {

            return false;
        }
        return false;
    }

    //判断是否是订阅升降级的回调
    private boolean is_sub_upgrade(Purchase purchase) {

        try {
            // Any purchase whose account-id field is empty or one character long counts as a
            // replacement made outside the SDK's flows; purchaseGoogle, startSub and upgradeSub
            // all set it to the current order id.
            String gameOrderId = getGooglePurchaseState(purchase.getOriginalJson(), "obfuscatedAccountId");

            //透传的订单号为空或长度小于2时，视为订阅升降级
            if (gameOrderId == null || gameOrderId.length() < 2) {
                return true;
            }
            SDKLog.d(TAG, "判断是订阅升降级:" + 0);
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 谷歌订阅支付验证
     */
    private void verifySub(final Activity mActivity, String orderId, String productId, final String token, String payCurrencyPrice, String payCurrency, Purchase purchase) {
        // Collects the subscription fields, plus the store's order id as pay_no, and posts them
        // through checkGoogleSub. On code "1" the subscription is acknowledged; otherwise the user
        // sees a message, the game is told, and the purchase stays unacknowledged for querySub to
        // find.
        SDKLog.d(TAG, "谷歌订阅支付完毕 现在去服务端验证----");
        Map<String, String> check_google_pay_params = new HashMap<>();
        check_google_pay_params.put("order_id", orderId);
        check_google_pay_params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        check_google_pay_params.put("package_name", UserDataModel.getInstance().package_name);
        check_google_pay_params.put("game_order_id", UserDataModel.getInstance().game_order_id);
        check_google_pay_params.put("product_id", productId);
        check_google_pay_params.put("token", token);
        check_google_pay_params.put("pay_amount", payCurrencyPrice);
        check_google_pay_params.put("currency_type", payCurrency);
        check_google_pay_params.put("pay_no", getGooglePurchaseState(purchase.getOriginalJson(), "orderId"));
        checkGoogleSub(mActivity, check_google_pay_params, new CheckPayCallBack() {
            @Override
            public void callBack(String code, String msg) {
                SDKLog.d(TAG, "验证订阅订单完毕 code:" + code + "  msg:" + msg);
                if (code.equals("1")) {
                    consume_sub(purchase);
                } else {
                    CommonModel.getInstance().showMsg(mActivity, "订阅订单验证失败");
                    if (mRechargeCallBack != null) {
                        mRechargeCallBack.rechargeFaile(0, msg);
                    }
                }

            }
        });
    }

    /**
     * 谷歌订阅支付验证
     */
    public void checkGoogleSub(Activity activity, Map<String, String> data, CheckPayCallBack checkPayCallBack) {
        // Signs and posts the same way as checkGooglePay, but sends pay_no instead of the purchase
        // data, signature and micros, and uses its own endpoint and reply handler.
        mCheckPayCallBack = checkPayCallBack;
        HashMap<String, Object> productMap = new HashMap<>();
        productMap.put("oauth_code", data.get("oauth_code"));
        productMap.put("order_id", data.get("order_id"));
        productMap.put("game_order_id", data.get("game_order_id"));
        productMap.put("package_name", data.get("package_name"));
        productMap.put("product_id", data.get("product_id"));
        productMap.put("token", data.get("token"));
        productMap.put("pay_amount", data.get("pay_amount"));
        productMap.put("pay_no", data.get("pay_no"));
        productMap.put("currency_type", data.get("currency_type"));
        String single_sign = UserDataModel.getMD5Sing1(productMap);
        productMap.put("sign", single_sign);
        check_orderid_url = hashMapTOgetParams(productMap, APIConstants.CHECK_SUB_URL);
        Log.d(TAG, "谷歌订阅订单验证url：" + check_orderid_url);
        OkHttp.post(APIConstants.CHECK_SUB_URL, productMap, googleSubCheckCallback(checkPayCallBack));
    }

    //订阅的验证回调订单数据
    protected OkCallback googleSubCheckCallback(final CheckPayCallBack mCheckPayCallBack) {
        return new OkCallback() {
        @Override
        public void onResponse(String JSONObject) {
            SDKLog.d(TAG, "谷歌订阅验证回调返回数据：" + JSONObject);
            // Handled like googlePayCheckCallback; code "1" also calls rechargeSuccess on the
            // shared game callback.
            if (JSONObject != null && JSONObject.length() > 1) {
                try {
                    JSONObject object = new JSONObject(JSONObject);
                    String resultCode = object.optString("code");
                    if (mCheckPayCallBack != null) {
                        mCheckPayCallBack.callBack(resultCode, object.optString("msg"));

                    }
                    if (mRechargeCallBack != null && "1".equals(resultCode)) {
                        mRechargeCallBack.rechargeSuccess(UserDataModel.getInstance().userAccount);
                    }
                } catch (Exception e) {
                    if (mCheckPayCallBack != null) {
                        mCheckPayCallBack.callBack("100", "chech fail");
                    }
                }
            }
        }

        @Override
        public void onFailure(String e) {
            closeLoading(pay_activity);
            SDKLog.d(TAG, "谷歌支付验证回调错误：" + e);
            if (mCheckPayCallBack != null) {
                mCheckPayCallBack.callBack("100", "chech fail");
            }
        }

        };
    }

    //消耗商品，谷歌消耗商品
    private void consume_order(String purchaseToken, String orderId) {
        // Consumes a verified one-time item, so it can be bought again and no longer shows up in
        // queryPurchases. If the client is null or not connected, only an event is reported and
        // the purchase stays owned.
        if (billingClient != null && billingClient.isReady()) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String token) {
                    Log.i(TAG, "消耗商品onConsumeResponse: billingResult " + billingResult.toString() + " token : " + token);
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        SDKLog.d(TAG, "消耗商品 成功");
                        // A successful consume resets the cancel counter and time stored on the
                        // device.
                        clearCancelCounts();
                        CommonModel.getInstance().pay_uploadEvent("1080", "SDK调用游戏回调接口通知支付结果", token, String.valueOf(billingResult.getResponseCode()), "成功");

                    } else {
                        CommonModel.getInstance().pay_uploadEvent("1080", "SDK调用游戏回调接口通知支付结果", token, String.valueOf(billingResult.getResponseCode()), "失败");
                        SDKLog.d(TAG, "消耗商品 失败" + billingResult.getResponseCode() + " msg :" + billingResult.getDebugMessage());
                    }

                }
            };
            billingClient.consumeAsync(consumeParams, listener);
        } else {
            CommonModel.getInstance().pay_uploadEvent("1080", "SDK调用游戏回调接口通知支付结果", purchaseToken, "billingClient为null或者！isReady()", "消耗商品失败1");

        }
    }

    private void clearCancelCounts() {
        // The counter is stored as the string "0" and the time as a long 0.
        SPUtil.put(pay_activity, "cancel_counts", "0");
        SPUtil.put(pay_activity, "last_cancel_time", 0L);
    }

    //消耗订阅商品
    public void consume_sub(Purchase purchase) {
        // Acknowledges rather than consumes. Only a PURCHASED subscription that is not yet
        // acknowledged is sent; once acknowledged, its token is the one a later upgrade or
        // downgrade replaces.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        SDKLog.d(TAG, "消耗订阅订单: " + billingResult.toString());
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            old_token = purchase.getPurchaseToken();
                        }
                    }
                });
            }

        }
    }

    //显示谷歌应用内消息
    public void sub_inapp_mess(Activity activity) {
        // Asks Play to show transactional in-app messages. The reply is only logged, with 0 and 1
        // named after the library's no-action and status-updated results.
        InAppMessageParams inAppMessageParams = InAppMessageParams.newBuilder().addInAppMessageCategoryToShow(InAppMessageCategoryId.TRANSACTIONAL).build();
        billingClient.showInAppMessages(activity, inAppMessageParams,
                new InAppMessageResponseListener() {
                    @Override
                    public void onInAppMessageResponse(InAppMessageResult inAppMessageResult) {
                        if (inAppMessageResult.getResponseCode() == 0) {
                            SDKLog.d(TAG, "sub_inapp_mess  NO_ACTION_NEEDED");
                        } else if (inAppMessageResult.getResponseCode() == 1) {
                            SDKLog.d(TAG, "sub_inapp_mess  SUBSCRIPTION_STATUS_UPDATED");
                        }

                    }
                });

    }

    //查询商品金额和币种
    public void query_product_information(String product_id) {

        // Fetches the price and currency of one item, stores them on UserDataModel, then reports
        // them through upDate_Currency.
        if (product_id == null || product_id.length() < 1) {
            return;
        }
        // A stored price longer than one character skips the query, so once a price is set, later
        // calls do nothing.
        if (UserDataModel.getInstance().ayment_currency_price.length() > 1) {
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(product_id);
        SDKLog.d(TAG, "谷歌商品信息查询 product_id：" + product_id);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK && skuDetailsList != null) {
                            // With several results the last one wins; a failed query leaves the
                            // stored values unchanged.
                            for (SkuDetails skuDetails : skuDetailsList) {
                                UserDataModel.getInstance().ayment_currency = skuDetails.getPriceCurrencyCode();
                                UserDataModel.getInstance().ayment_currency_price = skuDetails.getPrice();
                                CommonModel.getInstance().upDate_Currency(UserDataModel.getInstance().ayment_currency, UserDataModel.getInstance().ayment_currency_price);

                            }
                        }
                        SDKLog.d(TAG, "谷歌商品信息查询 支付CODE ：" + billingResult.getResponseCode() + "    可购商品：" + skuDetailsList + "    DebugMessage：" + billingResult.getDebugMessage() + "  currency ："+UserDataModel.getInstance().ayment_currency+"    currency_price："+UserDataModel.getInstance().ayment_currency_price);


                    }
                });
    }


    public void onResume(Activity activity) {
        SDKLog.d(TAG, "-------onResume");
        if (UserDataModel.getInstance().oauth_code != null) {
            UserDataModel.getInstance().oauth_code.length();
        }

    }

    //从谷歌返回的原始JSON中取指定字段
    public String getGooglePurchaseState(String originalJson, String payCode) {
        // Reads one field of a purchase JSON as text. A missing field and unparsable JSON both
        // give "", which is why callers test length rather than null.
        try {
            JSONObject jsonObject = new JSONObject(originalJson);
            String connect_originalJson = jsonObject.optString(payCode);
            return connect_originalJson;

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Builds url?key=value&... with values URL-encoded as UTF-8, for logging and event reports.
     * Keys follow HashMap iteration order; for example, a url U with token "a b" gives
     * U?token=a+b. A null or empty map, or an empty url, returns null.
     */
    public synchronized static String hashMapTOgetParams(HashMap<String, Object> params, String urls) {
        if (null != params && params.size() > 0 && !TextUtils.isEmpty(urls)) {
            StringBuilder sbParams = new StringBuilder(urls);
            sbParams.append("?");
            for (String key : params.keySet()) {
                try {
                    String value = URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8");
                    sbParams.append(key).append("=").append(value).append("&");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            // Removes the trailing "&" left after the last pair.
            sbParams.deleteCharAt(sbParams.length() - 1);
            SDKLog.d(TAG, "post:" + sbParams.toString());
            return sbParams.toString();
        } else {
            return null;
        }
    }

    /**
     * Turns the map into a JSON object string, or "" if that throws. The string becomes the
     * profile-id field that deal_order, deal_sub_order and is_sub read back.
     */
    public String getStringByMap(Map<String, String> myMap) {
        String out_str = "";
        try {

            out_str = new JSONObject(myMap).toString();

        } catch (Exception e) {
            e.printStackTrace();
            out_str = "";
        }
        return out_str;
    }

    private void getUserData() {
        // After a verified purchase, fetches user data again and stores it locally under
        // link_userdata when the server answers "1" with a body longer than one character.
        CommonModel.getInstance().get_userdata(new CommonCallBack() {
            @Override
            public void callback(String code, String msg) {
                SDKLog.d(TAG, "getUser_data  code :" + code + "   data:" + msg);
                if (code.equals("1")) {
                    if (msg != null && msg.length() > 1) {
                        //保存用户数据到本地
                        SPUtil.put(pay_activity, "link_userdata", msg);
                    }

                }
            }
        });

    }

    /**
     * 用户选择第三方支付时，上报外部交易令牌
     */
    public void getGoogleChoiceWebUrl(String google_applicationCode) {
        // Posts the signed external transaction token with the oauth_code and the current SDK
        // order id. The reply is only parsed and logged.
        HashMap<String, Object> productMap = new HashMap<>();
        productMap.put("oauth_code", UserDataModel.getInstance().oauth_code);
        productMap.put("order_id", UserDataModel.getInstance().order_id);
        productMap.put("external_transaction_token", google_applicationCode);
        String  single_sign = UserDataModel.getMD5Sing1(productMap);
        productMap.put("sign", single_sign);
        Log.d(TAG, "getGoogleChoiceWebUrl："+hashMapTOgetParams(productMap, APIConstants.Google_Choice_Pay));
        OkHttp.post(APIConstants.Google_Choice_Pay, productMap, new OkCallback() {
            @Override
            public void onResponse(String JSONObject) {
                if (JSONObject != null && JSONObject.length() > 1) {
                    try {
                        JSONObject data = new JSONObject(JSONObject);
                        Log.d(TAG, "getGoogleChoiceWebUrl result："+data);

                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void onFailure(String e) {
                Log.d(TAG, "getGoogleChoiceWebUrl onFailure："+e);
            }
        });
    }

    private void showLoading(Activity activity) {
        // Dialog calls are posted to the main looper, so this can be called from billing or
        // network callback threads.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                LinkKKKLoadingDialog.getInstance().showLoading(activity);

            }
        });
    }

    private void closeLoading(Activity activity) {
        // Posted to the main thread as well; googlePayCheckCallback and googleSubCheckCallback
        // call it when the network request fails.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                LinkKKKLoadingDialog.getInstance().hideLoading(activity);
            }
        });
    }
}
