/*
 * Connects the game SDK to the RuStore payment and review SDK. It reaches that SDK only through
 * Class.forName, reflection and dynamic proxies, so nothing here names a RuStore type at compile
 * time. Each public method that talks to RuStore first calls isRuStoreAvailable and then hands off
 * to the nested handler. The handler builds the RuStore request objects, calls an interactor on
 * the pay client and attaches proxy listeners to the task it returns. A finished one-step
 * purchase, or a PAID purchase found by queryPurchase, is posted to the server for verification,
 * and the shared verifyPaymentCallback then confirms the purchase and reports to the
 * RechargeCallBack. The callbacks and the pending purchase id live on the singleton, so
 * purchasesProductId reports through whatever RechargeCallBack the latest queryPurchase call
 * stored.
 */
package com.android.splus.sdk._linksdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.splus.sdk.apiinterface.APIConstants;
import com.android.splus.sdk.apiinterface.CommonCallBack;
import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.RechargeCallBack;
import com.android.splus.sdk.apiinterface.ResourceUtils;
import com.android.splus.sdk.apiinterface.SDKLog;
import com.android.splus.sdk.apiinterface.StartLogModel;
import com.android.splus.sdk.apiinterface.UserDataModel;
import com.android.splus.sdk.apiinterface.http.OkCallback;
import com.android.splus.sdk.apiinterface.http.OkHttp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Callers reach it through getInstance. Its instance fields carry state from the moment an
 * asynchronous RuStore or HTTP request is started to the moment its callback runs.
 */
public class RustorePayModel {

    private static final String TAG = "RustorePayModel";

    /**
     * {@code null} until first check; then {@code Boolean.TRUE} if the RuStore pay client class is loadable.
     * DCL: {@code volatile} + {@code synchronized} (classic safe double-checked locking).
     */
    private static volatile Boolean sRuStoreAvailableCache;

    /** RuStore SDK 在构建期可选；仅当 RuStorePayClient 类存在时为 true。 */
    public static boolean isRuStoreAvailable() {
        // Fast path: the volatile field is read once into a local, so the null test and the
        // returned value come from the same read.
        Boolean cached = sRuStoreAvailableCache;
        if (cached != null) {
            return cached;
        }
        // Locks on the class object. The second read inside the lock covers the case where another
        // thread filled the cache while this one was waiting.
        synchronized (RustorePayModel.class) {
            cached = sRuStoreAvailableCache;
            if (cached != null) {
                return cached;
            }
            boolean ok;
            try {
                // Only loads the class and never creates an instance. The result is cached for the
                // life of the process, so if the class is missing on the first check every later
                // call also returns false.
                Class.forName("ru.rustore.sdk.pay.RuStorePayClient");
                ok = true;
            } catch (Throwable ignored) {
                ok = false;
            }
            // Autoboxing stores Boolean.TRUE or Boolean.FALSE, and the volatile write makes it
            // visible to the fast path in other threads.
            sRuStoreAvailableCache = ok;
            return ok;
        }
    }

    /**
     * 供深链 / NewIntent 转发给 RuStore Pay 处理。
     */
    public static void forwardRuStorePurchaseIntent(Intent intent) {
        // A null intent is ignored silently. An unavailable SDK is logged and ignored, so callers
        // in activity lifecycle methods never get an exception from here.
        if (intent == null) {
            return;
        }
        if (!isRuStoreAvailable()) {
            Log.w(TAG, "forwardRuStorePurchaseIntent: RuStore SDK not available");
            return;
        }
        try {
            // Fetches the pay client, asks it for its intent interactor and passes the intent on.
            // Any reflection or SDK error is logged and swallowed below.
            RuStoreInternalHandler.proceedIntent(intent);
        } catch (Throwable t) {
            Log.w(TAG, "forwardRuStorePurchaseIntent failed", t);
        }
    }

    /**
     * Created lazily by getInstance with the same volatile double-checked pattern as the
     * availability cache.
     */
    private static volatile RustorePayModel mRustorePayModel;

    public static RustorePayModel getInstance() {
        // The outer check avoids taking the lock once the instance exists. The inner check stops
        // two racing threads from creating two instances.
        if (mRustorePayModel == null) {
            synchronized(RustorePayModel.class) {
                if (mRustorePayModel == null) {
                    mRustorePayModel = new RustorePayModel();
                }
            }
        }
        return mRustorePayModel;
    }

    /**
     * Set by ruSturePayInit and used by dealQueryPurchase to show a message and resolve a string
     * resource. It stays null if init was never called.
     */
    Activity mActivity;

    public void ruSturePayInit(Activity activity) {
        Log.d(TAG, "ruSturePayInit");
        // Stored before the availability check, so the activity is kept even when the SDK is
        // missing.
        mActivity = activity;
        if (!isRuStoreAvailable()) {
            Log.w(TAG, "ruSturePayInit: RuStore SDK not available, skip");
            return;
        }
        try {
            // The installed flag is only logged. Init continues whether RuStore is installed or
            // not, and a reflection failure here does not stop the availability check from being
            // scheduled.
            boolean installed = RuStoreInternalHandler.isRuStoreInstalled(activity);
            Log.d(TAG, "isRuStoreInstalled:" + installed);
        } catch (Throwable t) {
            Log.w(TAG, "isRuStoreInstalled reflect failed", t);
        }
        // The Handler is bound to the main looper, so the availability check runs on the main
        // thread 500 ms later, whichever thread called init.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPurchasesAvailability();
            }
        }, 500);
    }

    /**
     * 检查支付环境是否可用
     */
    public void checkPurchasesAvailability() {
        // Repeats the availability test because this method is public and can be called directly,
        // not only from the delayed runnable.
        if (!isRuStoreAvailable()) {
            Log.w(TAG, "checkPurchasesAvailability: RuStore SDK not available");
            return;
        }
        try {
            // The availability task's result and failure are only logged. Nothing is stored and no
            // caller is told.
            RuStoreInternalHandler.checkPurchasesAvailability();
        } catch (Throwable t) {
            Log.w(TAG, "checkPurchasesAvailability failed", t);
        }
    }

    /**
     * Starts an asynchronous product lookup. When it succeeds, the handler writes the product's
     * currency and title into UserDataModel, where getPayment_currency_price later reads the
     * title.
     */
    public void getProductIdData(String productId) {
        if (!isRuStoreAvailable()) {
            Log.w(TAG, "getProductIdData: RuStore SDK not available, productId=" + productId);
            return;
        }
        Log.d(TAG, "getProductIdData productId: "+productId);
        try {
            RuStoreInternalHandler.getProductIdData(productId);
        } catch (Throwable t) {
            Log.w(TAG, "getProductIdData failed", t);
        }
    }

    /**
     * Both callbacks are written only by queryPurchase and read later by asynchronous listeners. A
     * new queryPurchase call replaces them, so listeners from an earlier call report to the newer
     * callbacks.
     */
    RechargeCallBack mRechargeCallBack;
    CommonCallBack queryPurchaseBack;
    /**
     * Result codes for queryPurchaseBack: "0" when a PAID purchase was found, "1" when none was
     * found or any step failed. In the PAID case the callback can be called twice, once with an
     * empty message from dealQueryPurchase and once with a text.
     */
    public void queryPurchase(final RechargeCallBack mRechargeCallBack, final CommonCallBack queryPurchaseBack) {
        // Both callbacks are stored before the availability check, so purchasesProductId can still
        // report a failure through mRechargeCallBack even when the SDK is missing.
        this.queryPurchaseBack = queryPurchaseBack;
        this.mRechargeCallBack = mRechargeCallBack;
        if (!isRuStoreAvailable()) {
            Log.w(TAG, "queryPurchase: RuStore SDK not available");
            if (queryPurchaseBack != null) {
                queryPurchaseBack.callback("1", "RuStore SDK not available");
            }
            return;
        }
        Log.d(TAG, "query_purchase");
        // The analytics event is uploaded before the query is sent, so it is recorded even if the
        // reflective call below throws.
        StartLogModel.getInstance().pay_uploadEvent("2000", "游戏调用Rustore下单查询", "", "", "成功");
        try {
            RuStoreInternalHandler.queryPurchase(this);
        } catch (Throwable t) {
            Log.w(TAG, "queryPurchase failed", t);
            if (this.queryPurchaseBack != null) {
                // Throwable.getMessage can be null, so an empty string is sent instead.
                this.queryPurchaseBack.callback("1", t.getMessage() != null ? t.getMessage() : "");
            }
        }
    }


     /**
      * The purchase id and developer payload of the purchase being verified. They are written just
      * before the verification POST and read by verifyPaymentCallback when the response arrives.
      * Only one pair exists, so two overlapping verifications overwrite each other.
      */
     String mPurchaseId = "";
     String mDeveloperPayload = "";
    /**
     * Only synchronous failures are reported here, as rechargeFaile with code 0. Success is
     * reported later by verifyPaymentCallback, after the server check.
     */
    public void purchasesProductId(final String product_id) {
        Log.d(TAG, "purchasesProductId productId: "+product_id);
        if (!isRuStoreAvailable()) {
            Log.w(TAG, "purchasesProductId: RuStore SDK not available");
            if (mRechargeCallBack != null) {
                mRechargeCallBack.rechargeFaile(0, "RuStore SDK not available");
            }
            return;
        }
        try {
            RuStoreInternalHandler.purchasesProductId(this, product_id);
        } catch (Throwable t) {
            Log.w(TAG, "purchasesProductId failed", t);
            if (mRechargeCallBack != null) {
                mRechargeCallBack.rechargeFaile(
                    0,
                    t.getMessage() != null ? t.getMessage() : "purchase failed"
                );
            }
        }
    }


    /**
     * Reads the status through getStatus and switches on the enum constant's name, so no
     * PurchaseStatus type is needed at compile time. Only PAID leads to further action.
     */
    private void dealQueryPurchase(Object purchase) {
        Log.d(TAG, "dealQueryPurchase  purchase");
        try {
            Method getStatus = purchase.getClass().getMethod("getStatus");
            // If getStatus returns null, statusEnum.name() throws a NullPointerException. The
            // catch below logs it and no callback is made.
            Enum<?> statusEnum = (Enum<?>) getStatus.invoke(purchase);
            String statusName = statusEnum.name();
            switch (statusName) {
                case "CONFIRMED":
                    Log.d(TAG, "Found CONFIRMED purchase: " + invokePurchaseIdToString(purchase));
                    dealQueryPurchaseConfirmed(purchase);
                    break;
                case "CANCELLED":
                    Log.d(TAG, "Found CANCELLED purchase: " + invokePurchaseIdToString(purchase));
                    dealQueryPurchaseCancelled(purchase);
                    break;
                case "PAID":
                    Log.d(TAG, "Found PAID purchase: " + invokePurchaseIdToString(purchase));
                    // For PAID, a message from the bridging_str1 resource is shown and "0" is sent
                    // to queryPurchaseBack before verification starts, so the game hears about it
                    // before the server answers.
                    CommonModel.getInstance().showMsg(mActivity, ResourceUtils.getString(mActivity,"bridging_str1"));
                    if (queryPurchaseBack != null) {
                        queryPurchaseBack.callback("0", "");
                    }
                    // Posts the purchase for server verification. Confirmation happens later in
                    // verifyPaymentCallback.
                    dealQueryPurchaseVerifyPayment(purchase);
                    break;
                case "CONSUMED":
                    Log.d(TAG, "Found CONSUMED purchase: " + invokePurchaseIdToString(purchase));
                    dealQueryPurchaseConsumed(purchase);
                    break;
                default:
                    // Any status not handled above is only logged.
                    Log.w(TAG, "Unhandled purchase state: " + statusName);
                    break;
            }
        } catch (Throwable t) {
            // Reflection failures, such as a missing getter, are logged only. No callback reports
            // them.
            Log.w(TAG, "dealQueryPurchase reflect failed", t);
        }
    }

    /**
     * getPurchaseId returns a value wrapper. unwrapValueObject turns it into a string through
     * getValue, and a null wrapper becomes "".
     */
    private static String invokePurchaseIdToString(Object purchase) throws Throwable {
        Method m = purchase.getClass().getMethod("getPurchaseId");
        Object val = m.invoke(purchase);
        return RuStoreInternalHandler.unwrapValueObject(val);
    }

    /**
     * Runs after server verification and confirms the purchase with RuStore. The outcome arrives
     * asynchronously and is only uploaded as an event. Errors thrown while building the call are
     * logged and swallowed.
     */
    private void confirmPurchase(final String purchaseId, String developerPayload) {
        Log.d(TAG, "confirmPurchase purchaseId: "+purchaseId+"  developerPayload:"+developerPayload);
        if (!isRuStoreAvailable()) {
            Log.w(TAG, "confirmPurchase: RuStore SDK not available");
            return;
        }
        // This event is uploaded before the confirm call, so it is recorded even when the call
        // fails.
        StartLogModel.getInstance().pay_uploadEvent("2060", "rustore消耗订单调用", "", purchaseId, "成功");
        try {
            RuStoreInternalHandler.confirmTwoStepPurchase(purchaseId, developerPayload);
        } catch (Throwable t) {
            Log.w(TAG, "confirmPurchase failed", t);
        }
    }


    /**
     * CONFIRMED, CANCELLED and CONSUMED purchases are only logged by these three methods. No
     * callback or server request follows.
     */
    private void dealQueryPurchaseConfirmed(Object purchase) {
        Log.d(TAG, "dealQueryPurchaseConfirmed CONFIRMED purchase detected. No action required for: " + safePurchaseToString(purchase));
    }

    private void dealQueryPurchaseCancelled(Object purchase) {
        Log.d(TAG, "handleCancelledPurchase CANCELLED purchase detected. Ignoring: " + safePurchaseToString(purchase));
    }

    private void dealQueryPurchaseConsumed(Object purchase) {
        Log.d(TAG, "handleConsumedPurchase CONSUMED purchase detected. No further action required for: " + safePurchaseToString(purchase));
    }

    /**
     * String.valueOf gives "null" for a null purchase. The catch covers a toString on the purchase
     * object that throws.
     */
    private static String safePurchaseToString(Object purchase) {
        try {
            return String.valueOf(purchase);
        } catch (Throwable t) {
            return "(purchase)";
        }
    }

    /***
     * 支付成功后将订单信息提交服务端验证
     * @param result
     */
    private void purchasesProductIdSuccess(Object result) throws Throwable {
        // Builds the verification request for a finished one-step purchase. Any missing getter
        // throws out of this method, and the caller's success listener turns that into
        // rechargeFaile.
        Log.d(TAG, "purchasesProductIdSuccess："+result);
        Map<String,String> params = new HashMap<String,String>();
        // Each id getter returns a wrapper object. invokeChainGetValue calls the getter and then
        // getValue, and a null wrapper gives "".
        params.put("order_id",RuStoreInternalHandler.invokeChainGetValue(result, "getOrderId"));
        params.put("oauth_code", UserDataModel.getInstance().oauth_code);
        params.put("package_name", UserDataModel.getInstance().package_name);
        params.put("game_order_id",UserDataModel.getInstance().game_order_id);
        params.put("product_id",RuStoreInternalHandler.invokeChainGetValue(result, "getProductId"));
        params.put("invoiceId",RuStoreInternalHandler.invokeChainGetValue(result, "getInvoiceId"));
        // The sandbox flag is stringified directly, so Boolean true becomes "true" and null
        // becomes "null".
        Method getSandbox = result.getClass().getMethod("getSandbox");
        Object sandboxVal = getSandbox.invoke(result);
        params.put("sandbox", String.valueOf(sandboxVal));
        // The fields are copied before signing, so the sign is computed over the map without a
        // "sign" key and then added only to the copy that is posted. Unlike
        // dealQueryPurchaseVerifyPayment, this request has no currency_type.
        HashMap<String,String> params1 = new HashMap<String,String>(params);
        String sing1 = UserDataModel.getMD5Sing1(params1);
        params1.put("sign",sing1);

        Log.d(TAG, "rustore订单验证url："+APIConstants.CHECK_RUSTORE_PAY_URL);

        // The id is captured for verifyPaymentCallback. The payload is reset to "", so the later
        // confirm passes "" when the confirm method takes a String and null otherwise.
        mPurchaseId = RuStoreInternalHandler.invokeChainGetValue(result, "getPurchaseId");
        mDeveloperPayload = "";
        // The response goes to the same verifyPaymentCallback used by the query path.
        OkHttp.post(APIConstants.CHECK_RUSTORE_PAY_URL, params1, verifyPaymentCallback);
    }

    /**
     * Shared by both verification paths. It reads mPurchaseId and mDeveloperPayload when the
     * response arrives, not when the request was sent.
     */
    protected OkCallback verifyPaymentCallback = new OkCallback() {

        //返回数据
        @Override
        public void onResponse(String response) {
            SDKLog.d(TAG,"rustore支付验证回调返回数据："+response);
            // A null response, or one of length 0 or 1 such as "" or "1", leads to no confirm and
            // no callback at all.
            if (response != null && response.length() > 1) {
                // The confirm is sent before the body is checked, so it happens whether the JSON
                // parse below succeeds or fails.
                confirmPurchase(mPurchaseId,mDeveloperPayload);
                try {
                    // 仅校验返回内容是否为合法 JSON
                    new JSONObject(response);
                    if (mRechargeCallBack != null) {
                        mRechargeCallBack.rechargeSuccess(UserDataModel.getInstance().userAccount);
                    }
                    StartLogModel.getInstance().pay_uploadEvent("2050", "rustore支付服务端验证成功", "", "", "成功");
                } catch (Exception e) {
                    if (mRechargeCallBack != null) {
                        mRechargeCallBack.rechargeFaile(0, "");
                    }
                    StartLogModel.getInstance().pay_uploadEvent("2050", "rustore支付服务端验证失败", "", e.getLocalizedMessage(), "成功");
                }
            }
        }
        //失败 msg = 错误信息
        @Override
        public void onFailure(String msg) {
            SDKLog.d(TAG,"rustore支付验证回调错误："+msg);
            // Even on an HTTP failure the purchase is confirmed with RuStore before the failure is
            // reported to the game.
            confirmPurchase(mPurchaseId,mDeveloperPayload);
            if (mRechargeCallBack != null) {
                mRechargeCallBack.rechargeFaile(0, msg);
            }
            StartLogModel.getInstance().pay_uploadEvent("2050", "rustore支付服务端验证失败", "", msg, "成功");

        }
    };

    /***
     * rustore订单验证
     * @param purchase
     */
    private void dealQueryPurchaseVerifyPayment(final Object purchase) {
        // Builds the same verification request as purchasesProductIdSuccess, adding currency_type
        // and taking the purchase's developer payload. Any reflection failure is logged and no
        // request is sent, although queryPurchaseBack has already received "0".
        SDKLog.d(TAG, "verifyPayment----"+purchase);
        try {
            Map<String,String> params = new HashMap<String,String>();
            params.put("order_id",RuStoreInternalHandler.invokeChainGetValue(purchase, "getOrderId"));
            params.put("oauth_code", UserDataModel.getInstance().oauth_code);
            params.put("package_name", UserDataModel.getInstance().package_name);
            params.put("game_order_id",UserDataModel.getInstance().game_order_id);
            params.put("product_id",RuStoreInternalHandler.invokeChainGetValue(purchase, "getProductId"));
            params.put("currency_type",RuStoreInternalHandler.invokeChainGetValue(purchase, "getCurrency"));
            params.put("invoiceId",RuStoreInternalHandler.invokeChainGetValue(purchase, "getInvoiceId"));
            Method getSandbox = purchase.getClass().getMethod("getSandbox");
            // The sandbox flag is stringified as in purchasesProductIdSuccess, so null becomes
            // "null".
            params.put("sandbox", String.valueOf(getSandbox.invoke(purchase)));
            HashMap<String,String> params1 = new HashMap<String,String>(params);
            String sing1 = UserDataModel.getMD5Sing1(params1);
            params1.put("sign",sing1);
            Log.d(TAG, "rustore订单验证url："+APIConstants.CHECK_RUSTORE_PAY_URL);

            mPurchaseId = RuStoreInternalHandler.invokeChainGetValue(purchase, "getPurchaseId");
            // Expects a wrapper with getValue, and a null payload becomes "". mPurchaseId is
            // already overwritten above, so if this line throws it keeps the new id while no
            // request is sent.
            mDeveloperPayload = RuStoreInternalHandler.unwrapValueObject(purchase.getClass().getMethod("getDeveloperPayload").invoke(purchase));
            OkHttp.post(APIConstants.CHECK_RUSTORE_PAY_URL, params1, verifyPaymentCallback);
        } catch (Throwable t) {
            Log.w(TAG, "dealQueryPurchaseVerifyPayment failed", t);
        }
    }



    /**获取货币符号**/
    public String getPayment_currency_price() {
        // Takes the last character of ayment_currency_price, which getProductIdData fills from the
        // product title. For example "9.99$" gives "$". A title ending in a letter or digit, such
        // as "100 RUB", gives the fallback.
        SDKLog.d(TAG,"getPayment_currency_price："+UserDataModel.getInstance().ayment_currency_price);
        String description = UserDataModel.getInstance().ayment_currency_price;
        if (description != null && !description.isEmpty()) {
            // 获取最后一个字符
            char lastChar = description.charAt(description.length() - 1);
            // 判断最后一个字符是否为货币符号
            if (isCurrencySymbol(lastChar)) {
                SDKLog.d(TAG,"Currency Symbol: " + lastChar);
                return String.valueOf(lastChar);
            } else {
                SDKLog.d(TAG,"The last character is not a currency symbol: " + lastChar);
            }
        } else {
            SDKLog.d(TAG,"Description is empty or null.");
        }
        // Fixed fallback, returned when the text is null or empty or its last character is not a
        // currency symbol.
        return "₽";
    }

    // 判断字符是否为货币符号
    private static boolean isCurrencySymbol(char ch) {
        // Character.getType returns CURRENCY_SYMBOL for the Unicode Sc category, such as $, € and
        // ₽. Letters, digits and spaces never match.
        int type = Character.getType(ch);
        return type == Character.CURRENCY_SYMBOL;
    }

    /**
     * 评分接口
     */
    public void ruStoreReview(Context context, CommonCallBack callBack) {
        // Result codes for the review callBack: "0" on every failure, including a missing SDK, and
        // "1" only when the review flow finishes successfully. This is the reverse of
        // queryPurchase, where "0" means a purchase was found.
        if (!isRuStoreAvailable()) {
            Log.w(TAG, "ruStoreReview: RuStore SDK not available");
            if (callBack != null) {
                callBack.callback("0", "RuStore SDK not available");
            }
            return;
        }
        try {
            // Completes asynchronously. callBack is called later from task listeners, or never if
            // the SDK returns a null task.
            RuStoreInternalHandler.ruStoreReview(context, callBack);
        } catch (Throwable t) {
            Log.w(TAG, "ruStoreReview failed", t);
            if (callBack != null) {
                callBack.callback("0", t.getMessage() != null ? t.getMessage() : "");
            }
        }
    }

    /**
     * 反射调用 RuStore 支付 / 评论 SDK；仅当构建时 jar 存在时，类路径上才会有上述类。
     */
    private static final class RuStoreInternalHandler {

        /**
         * Fully qualified names loaded with Class.forName at call time. Names with $ refer to
         * nested exception classes. A missing class shows up as ClassNotFoundException, which the
         * public wrappers catch.
         */
        private static final String CLS_RUSTORE_UTILS = "ru.rustore.sdk.core.util.RuStoreUtils";
        private static final String CLS_RUSTORE_PAY_CLIENT = "ru.rustore.sdk.pay.RuStorePayClient";
        private static final String CLS_PRODUCT_ID = "ru.rustore.sdk.pay.model.ProductId";
        private static final String CLS_ORDER_ID = "ru.rustore.sdk.pay.model.OrderId";
        private static final String CLS_PRODUCT_PURCHASE_PARAMS = "ru.rustore.sdk.pay.model.ProductPurchaseParams";
        private static final String CLS_PREFERRED_PURCHASE_TYPE = "ru.rustore.sdk.pay.model.PreferredPurchaseType";
        private static final String CLS_PRODUCT_TYPE = "ru.rustore.sdk.pay.model.ProductType";
        private static final String CLS_PURCHASE_STATUS = "ru.rustore.sdk.pay.model.PurchaseStatus";
        private static final String CLS_PURCHASE_ID = "ru.rustore.sdk.pay.model.PurchaseId";
        private static final String CLS_KOTLIN_FUNCTION1 = "kotlin.jvm.functions.Function1";
        private static final String CLS_KOTLIN_UNIT = "kotlin.Unit";

        private static final String CLS_PRODUCT_PURCHASE_EXCEPTION = "ru.rustore.sdk.pay.model.RuStorePaymentException$ProductPurchaseException";
        private static final String CLS_PRODUCT_PURCHASE_CANCELLED = "ru.rustore.sdk.pay.model.RuStorePaymentException$ProductPurchaseCancelled";

        private static final String CLS_REVIEW_MANAGER_FACTORY = "ru.rustore.sdk.review.RuStoreReviewManagerFactory";
        private static final String CLS_REVIEW_EXISTS = "ru.rustore.sdk.review.errors.RuStoreReviewExists";
        private static final String CLS_EXC_NOT_INSTALLED = "ru.rustore.sdk.core.exception.RuStoreNotInstalledException";
        private static final String CLS_EXC_OUTDATED = "ru.rustore.sdk.core.exception.RuStoreOutdatedException";

        /**
         * Chain: pay client, then getIntentInteractor, then proceedIntent(Intent). Any missing
         * method throws NoSuchMethodException up to forwardRuStorePurchaseIntent.
         */
        static void proceedIntent(Intent intent) throws Throwable {
            Object client = getRuStorePayClientInstance();
            Method getInteractor = client.getClass().getMethod("getIntentInteractor");
            Object interactor = getInteractor.invoke(client);
            Method proceedIntent = interactor.getClass().getMethod("proceedIntent", Intent.class);
            proceedIntent.invoke(interactor, intent);
        }

        /**
         * RuStoreUtils is reached through a static INSTANCE field holding its single object. A
         * result that is not a Boolean, including null, reads as false.
         */
        static boolean isRuStoreInstalled(Context context) throws Throwable {
            Class<?> utilsCls = Class.forName(CLS_RUSTORE_UTILS);
            Field instance = utilsCls.getField("INSTANCE");
            Object utilsInstance = instance.get(null);
            Method m = utilsInstance.getClass().getMethod("isRuStoreInstalled", Context.class);
            Object b = m.invoke(utilsInstance, context);
            return (b instanceof Boolean) && (Boolean) b;
        }

        /**
         * First tries a static getInstance on the client class. If that method is absent or not
         * static, it falls back to the static Companion field and calls getInstance on that
         * object. If neither exists, NoSuchFieldException propagates.
         */
        static Object getRuStorePayClientInstance() throws Throwable {
            Class<?> clientCls = Class.forName(CLS_RUSTORE_PAY_CLIENT);
            try {
                Method getInstance = clientCls.getMethod("getInstance");
                int mod = getInstance.getModifiers();
                if (Modifier.isStatic(mod)) {
                    return getInstance.invoke(null);
                }
            } catch (NoSuchMethodException ignored) {
            }
            Field companion = clientCls.getField("Companion");
            Object comp = companion.get(null);
            return comp.getClass().getMethod("getInstance").invoke(comp);
        }

        /**
         * RuStore value objects expose their content through getValue. A null wrapper gives "",
         * while a wrapper whose getValue returns null gives "null" through String.valueOf.
         */
        static String unwrapValueObject(Object valueObj) throws Throwable {
            if (valueObj == null) {
                return "";
            }
            Method getValue = valueObj.getClass().getMethod("getValue");
            return String.valueOf(getValue.invoke(valueObj));
        }

        /**
         * Calls a no-argument getter and unwraps what it returns. For example getOrderId returns
         * an OrderId wrapper, which becomes its string value.
         */
        static String invokeChainGetValue(Object purchase, String getterName) throws Throwable {
            Method g = purchase.getClass().getMethod(getterName);
            Object inner = g.invoke(purchase);
            return unwrapValueObject(inner);
        }

        /**
         * Asks the purchase interactor for the availability task. Both of its outcomes are only
         * logged.
         */
        static void checkPurchasesAvailability() throws Throwable {
            Object client = getRuStorePayClientInstance();
            Method getPi = client.getClass().getMethod("getPurchaseInteractor");
            Object pi = getPi.invoke(client);
            Method getAvail = pi.getClass().getMethod("getPurchaseAvailability");
            Object task = getAvail.invoke(pi);
            attachTaskListeners(task, new TaskSuccess() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        Log.d(TAG, "checkPurchasesAvailability result: " + result);
                    } catch (Throwable ignored) {
                    }
                }
            }, new TaskFailure() {
                @Override
                public void onFailure(Throwable error) {
                    Log.d(TAG, "checkPurchasesAvailability addOnFailureListener");
                }
            });
        }

        /**
         * Wraps the id in a ProductId through its String constructor and passes a one-element list
         * to getProducts.
         */
        static void getProductIdData(String productId) throws Throwable {
            Object client = getRuStorePayClientInstance();
            Method getPi = client.getClass().getMethod("getProductInteractor");
            Object pi = getPi.invoke(client);
            Class<?> productIdCls = Class.forName(CLS_PRODUCT_ID);
            Object product = productIdCls.getConstructor(String.class).newInstance(productId);
            List<Object> products = new ArrayList<>();
            products.add(product);
            Method getProducts = pi.getClass().getMethod("getProducts", List.class);
            Object task = getProducts.invoke(pi, products);
            attachTaskListeners(
                task,
                new TaskSuccess() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            Log.d(TAG, "getProductIdData successfully: " + result);
                            if (result instanceof List) {
                                List<?> productList = (List<?>) result;
                                // Each item overwrites the same two UserDataModel fields, so with
                                // several products the last item wins. An empty list leaves the
                                // previous values unchanged.
                                for (Object itemProduct : productList) {
                                    Object cur = itemProduct.getClass().getMethod("getCurrency").invoke(itemProduct);
                                    UserDataModel.getInstance().ayment_currency = unwrapValueObject(cur);
                                    Object title = itemProduct.getClass().getMethod("getTitle").invoke(itemProduct);
                                    // The product title, not a price field, is stored here.
                                    // getPayment_currency_price later reads its last character as
                                    // the currency symbol.
                                    UserDataModel.getInstance().ayment_currency_price = unwrapValueObject(title);
                                    Log.d(
                                        TAG,
                                        "ayment_currency: " + UserDataModel.getInstance().ayment_currency
                                            + ", ayment_currency_price: " + UserDataModel.getInstance().ayment_currency_price
                                    );
                                }
                            }
                        } catch (Throwable t) {
                            Log.w(TAG, "getProductIdData onSuccess reflect failed", t);
                        }
                    }
                },
                new TaskFailure() {
                    @Override
                    public void onFailure(Throwable error) {
                        Log.d(TAG, "getProductIdData addOnFailureListener: " + error.getMessage());
                    }
                }
            );
        }

        /**
         * Requests CONSUMABLE_PRODUCT purchases whose status is PAID. The first PAID purchase in
         * the result is handed to outer.dealQueryPurchase.
         */
        static void queryPurchase(final RustorePayModel outer) throws Throwable {
            Object client = getRuStorePayClientInstance();
            Method getPurchaseInteractor = client.getClass().getMethod("getPurchaseInteractor");
            Object purchaseInteractor = getPurchaseInteractor.invoke(client);
            Class<?> productTypeClazz = Class.forName(CLS_PRODUCT_TYPE);
            Class<?> purchaseStatusClazz = Class.forName(CLS_PURCHASE_STATUS);
            Class<?>[] paramTypes = new Class<?>[]{productTypeClazz, purchaseStatusClazz};
            Method getPurchases = purchaseInteractor.getClass().getMethod("getPurchases", paramTypes);
            // Enum.valueOf with a raw cast throws IllegalArgumentException if the constant does
            // not exist. That exception reaches RustorePayModel.queryPurchase, which reports "1".
            final Object productType = Enum.valueOf((Class<Enum>) productTypeClazz, "CONSUMABLE_PRODUCT");
            final Object pendingPurchase = Enum.valueOf((Class<Enum>) purchaseStatusClazz, "PAID");
            Object task = getPurchases.invoke(purchaseInteractor, productType, pendingPurchase);
            attachTaskListeners(
                task,
                new TaskSuccess() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            if (!(result instanceof List)) {
                                return;
                            }
                            List<?> purchases = (List<?>) result;
                            Log.d(TAG, "query_purchase purchases: " + purchases.size());
                            Object pending = null;
                            for (Object p : purchases) {
                                Object st = p.getClass().getMethod("getStatus").invoke(p);
                                // Identity comparison works because enum constants are singletons.
                                // Only the first PAID purchase is taken, and any other PAID
                                // purchase in the list is left for a later query.
                                if (st == pendingPurchase) {
                                    pending = p;
                                    break;
                                }
                            }
                            if (pending != null) {
                                StartLogModel.getInstance().pay_uploadEvent(
                                    "2000",
                                    "游戏调用Rustore下单查询:存在PAID状态",
                                    "",
                                    invokeChainGetValue(pending, "getInvoiceId"),
                                    "成功"
                                );
                                // For a PAID purchase, dealQueryPurchase already sends ("0", "")
                                // to queryPurchaseBack, so the call below is a second "0" for the
                                // same query.
                                outer.dealQueryPurchase(pending);
                                if (outer.queryPurchaseBack != null) {
                                    outer.queryPurchaseBack.callback("0", "存在已支付的订单");
                                }
                                Log.d(TAG, "queryPurchase 存在已支付的订单 ");
                            } else {
                                // An empty list, or one with no PAID entry, reports "1".
                                if (outer.queryPurchaseBack != null) {
                                    outer.queryPurchaseBack.callback("1", "没有需要处理的订单");
                                }
                                StartLogModel.getInstance().pay_uploadEvent(
                                    "2000",
                                    "游戏调用Rustore下单查询:不存在PAID，无需处理状态",
                                    "",
                                    "",
                                    "成功"
                                );
                                Log.d(TAG, "queryPurchase 没有需要处理的订单");
                            }
                        } catch (Throwable t) {
                            // Any reflection error, such as a missing getStatus or getInvoiceId,
                            // reports "1" with an empty message.
                            Log.w(TAG, "queryPurchase onSuccess failed", t);
                            if (outer.queryPurchaseBack != null) {
                                outer.queryPurchaseBack.callback("1", "");
                            }
                        }
                    }
                },
                new TaskFailure() {
                    @Override
                    public void onFailure(Throwable error) {
                        // A failed fetch reports "1" and uploads the error message, which may be
                        // null.
                        Log.d(TAG, "Failed to fetch user purchases: " + error.getMessage());
                        if (outer.queryPurchaseBack != null) {
                            outer.queryPurchaseBack.callback("1", "");
                        }
                        StartLogModel.getInstance().pay_uploadEvent(
                            "2000",
                            "游戏调用Rustore下单查询:返回错误状态",
                            "",
                            error.getMessage(),
                            "成功"
                        );
                    }
                }
            );
        }

        /**
         * Builds ProductPurchaseParams from the product id and UserDataModel.order_id, then calls
         * purchase with ONE_STEP. A success goes on to server verification. A task failure is only
         * logged and uploaded.
         */
        static void purchasesProductId(final RustorePayModel outer, String product_id) throws Throwable {
            Class<?> paramsCls = Class.forName(CLS_PRODUCT_PURCHASE_PARAMS);
            Class<?> productIdCls = Class.forName(CLS_PRODUCT_ID);
            Class<?> orderIdCls = Class.forName(CLS_ORDER_ID);
            Object productIdObj = productIdCls.getConstructor(String.class).newInstance(product_id);
            // The order id is read from UserDataModel at call time, so it must be set before the
            // purchase starts.
            Object orderObj = orderIdCls.getConstructor(String.class).newInstance(UserDataModel.getInstance().order_id);
            Object params = newProductPurchaseParams(paramsCls, productIdObj, orderObj);
            Object client = getRuStorePayClientInstance();
            Method getPi = client.getClass().getMethod("getPurchaseInteractor");
            Object pi = getPi.invoke(client);
            Class<?> prefCls = Class.forName(CLS_PREFERRED_PURCHASE_TYPE);
            Object oneStep = Enum.valueOf((Class<Enum>) prefCls, "ONE_STEP");
            Method purchase = pi.getClass().getMethod("purchase", paramsCls, prefCls);
            // Uploaded before the purchase call, so the event is recorded even if invoke throws.
            StartLogModel.getInstance().pay_uploadEvent(
                "2030",
                "调用Rustore渠道计费点购买接口",
                product_id,
                "",
                "成功"
            );
            // Purchases in ONE_STEP mode. After verification the confirm still goes through
            // confirmTwoStepPurchase.
            Object task = purchase.invoke(pi, params, oneStep);
            attachTaskListeners(
                task,
                new TaskSuccess() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            StartLogModel.getInstance().pay_uploadEvent(
                                "2040",
                                "接收渠道计费点校验回调信息",
                                "",
                                String.valueOf(result),
                                "成功"
                            );
                            outer.purchasesProductIdSuccess(result);
                        } catch (Throwable t) {
                            Log.w(TAG, "purchasesProductId success handler failed", t);
                            if (outer.mRechargeCallBack != null) {
                                outer.mRechargeCallBack.rechargeFaile(0, t.getMessage() != null ? t.getMessage() : "");
                            }
                        }
                    }
                },
                new TaskFailure() {
                    @Override
                    public void onFailure(Throwable error) {
                        // Sorts the error by exception class name. Each branch only logs and
                        // uploads an event, and mRechargeCallBack is not called from this
                        // listener.
                        try {
                            // isInstanceNamed returns false when the class cannot be loaded, so an
                            // unknown error type falls through to the last branch.
                            if (isInstanceNamed(error, CLS_PRODUCT_PURCHASE_EXCEPTION)) {
                                Log.d(TAG, "purchasesProductId ProductPurchaseException:" + error.getLocalizedMessage());
                                StartLogModel.getInstance().pay_uploadEvent(
                                    "2040",
                                    "接收渠道计费点校验回调信息:购买失败",
                                    "",
                                    error.getLocalizedMessage(),
                                    "成功"
                                );
                            } else if (isInstanceNamed(error, CLS_PRODUCT_PURCHASE_CANCELLED)) {
                                Log.d(TAG, "purchasesProductId Cancelled");
                                // For a cancellation the uploaded detail is the game's order id
                                // rather than the error message.
                                StartLogModel.getInstance().pay_uploadEvent(
                                    "2040",
                                    "接收渠道计费点校验回调信息:取消购买",
                                    "",
                                    UserDataModel.getInstance().order_id,
                                    "成功"
                                );
                            } else {
                                Log.d(TAG, "purchasesProductId addOnFailureListener:" + error.getLocalizedMessage());
                                StartLogModel.getInstance().pay_uploadEvent(
                                    "2040",
                                    "接收渠道计费点校验回调信息:其他错误",
                                    "",
                                    error.getLocalizedMessage(),
                                    "成功"
                                );
                            }
                        } catch (Throwable t) {
                            Log.w(TAG, "purchasesProductId failure listener error", t);
                        }
                    }
                }
            );
        }

        /**
         * Prefers a public constructor with exactly six parameters, passing productId, null,
         * orderId and then nulls. Otherwise it takes any constructor with at least three
         * parameters whose first accepts the ProductId. If neither exists, NoSuchMethodException
         * is thrown.
         */
        private static Object newProductPurchaseParams(Class<?> paramsCls, Object productIdObj, Object orderObj) throws Throwable {
            for (Constructor<?> c : paramsCls.getConstructors()) {
                // The first six-parameter constructor returned by getConstructors is used, and
                // that order is not specified.
                if (c.getParameterCount() == 6) {
                    c.setAccessible(true);
                    return c.newInstance(productIdObj, null, orderObj, null, null, null);
                }
            }
            Constructor<?>[] constrs = paramsCls.getConstructors();
            for (Constructor<?> c : constrs) {
                Class<?>[] ps = c.getParameterTypes();
                // Assumes position 0 is the product id and position 2 is the order id. A primitive
                // parameter given null makes newInstance throw IllegalArgumentException.
                if (ps.length >= 3 && ps[0].isAssignableFrom(productIdObj.getClass())) {
                    c.setAccessible(true);
                    Object[] args = new Object[ps.length];
                    args[0] = productIdObj;
                    args[1] = null;
                    args[2] = orderObj;
                    for (int i = 3; i < ps.length; i++) {
                        args[i] = null;
                    }
                    return c.newInstance(args);
                }
            }
            throw new NoSuchMethodException("No suitable ProductPurchaseParams constructor");
        }

        /**
         * Wraps the id in PurchaseId, picks an overload through findConfirmMethod and passes the
         * developer payload only when the second parameter is a String.
         */
        static void confirmTwoStepPurchase(final String purchaseId, String developerPayload) throws Throwable {
            Object client = getRuStorePayClientInstance();
            Method getPi = client.getClass().getMethod("getPurchaseInteractor");
            Object purchaseInteractor = getPi.invoke(client);
            Class<?> purchaseIdCls = Class.forName(CLS_PURCHASE_ID);
            Object purchaseIdObj = purchaseIdCls.getConstructor(String.class).newInstance(purchaseId);
            Method confirm = findConfirmMethod(purchaseInteractor.getClass(), purchaseIdCls);
            Class<?>[] ptypes = confirm.getParameterTypes();
            Object devArg = null;
            // When the chosen overload takes another type, such as a DeveloperPayload class,
            // devArg stays null and the payload string is not passed.
            if (ptypes.length == 2 && ptypes[1] == String.class) {
                devArg = developerPayload;
            }
            Object task = confirm.invoke(purchaseInteractor, purchaseIdObj, devArg);
            attachTaskListeners(
                task,
                new TaskSuccess() {
                    @Override
                    public void onSuccess(Object result) {
                        // Success is only uploaded and logged. The game has already been told the
                        // recharge result by verifyPaymentCallback.
                        StartLogModel.getInstance().pay_uploadEvent(
                            "2070",
                            "rustore消耗订单调用返回成功",
                            "",
                            purchaseId,
                            "成功"
                        );
                        Log.d(TAG, "confirmPurchase Purchase confirmed successfully: " + purchaseId);
                    }
                },
                new TaskFailure() {
                    @Override
                    public void onFailure(Throwable error) {
                        Log.e(TAG, "Failed to confirmPurchase: " + purchaseId + ", error: " + error.getLocalizedMessage());
                        StartLogModel.getInstance().pay_uploadEvent(
                            "2070",
                            "rustore消耗订单调用返回失败",
                            error.getLocalizedMessage(),
                            purchaseId,
                            "成功"
                        );
                    }
                }
            );
        }

        /**
         * Tries three matches in order: (PurchaseId, String), then (PurchaseId, DeveloperPayload),
         * then any public two-argument confirmTwoStepPurchase whose first parameter accepts
         * PurchaseId.
         */
        private static Method findConfirmMethod(Class<?> piClass, Class<?> purchaseIdCls) throws NoSuchMethodException {
            try {
                return piClass.getMethod("confirmTwoStepPurchase", purchaseIdCls, String.class);
            } catch (NoSuchMethodException ignored) {
            }
            try {
                Class<?> devPay = Class.forName("ru.rustore.sdk.pay.model.DeveloperPayload");
                return piClass.getMethod("confirmTwoStepPurchase", purchaseIdCls, devPay);
            } catch (Throwable ignored) {
            }
            for (Method m : piClass.getMethods()) {
                if (!"confirmTwoStepPurchase".equals(m.getName())) {
                    continue;
                }
                if (m.getParameterCount() != 2) {
                    continue;
                }
                Class<?>[] pt = m.getParameterTypes();
                if (pt[0].isAssignableFrom(purchaseIdCls)) {
                    return m;
                }
            }
            throw new NoSuchMethodException("confirmTwoStepPurchase");
        }

        /**
         * Chain: the factory's static INSTANCE, then create(context), then requestReviewFlow() on
         * the manager. A successful task hands the manager and the ReviewInfo to launchReviewFlow.
         */
        static void ruStoreReview(final Context context, final CommonCallBack callBack) throws Throwable {
            Class<?> factoryCls = Class.forName(CLS_REVIEW_MANAGER_FACTORY);
            Field instanceField = factoryCls.getField("INSTANCE");
            Object factory = instanceField.get(null);
            Method create = factory.getClass().getMethod("create", Context.class);
            // Final so the success listener can capture the manager for the launch step.
            final Object manager = create.invoke(factory, context);
            Method requestReviewFlow = manager.getClass().getMethod("requestReviewFlow");
            Object reviewInfoTask = requestReviewFlow.invoke(manager);
            attachTaskListeners(
                reviewInfoTask,
                new TaskSuccess() {
                    @Override
                    public void onSuccess(Object reviewInfo) {
                        Log.d(TAG, "ruStoreReview Successfully prepared ReviewInfo:" + reviewInfo);
                        launchReviewFlow(manager, reviewInfo, callBack);
                    }
                },
                new TaskFailure() {
                    @Override
                    public void onFailure(Throwable error) {
                        Log.e(TAG, "ruStoreReview Failed to prepare ReviewInfo: " + error.getMessage());
                        if (callBack != null) {
                            // The error message may be null and is passed on as it is.
                            callBack.callback("0", error.getMessage());
                        }
                    }
                }
            );
        }

        /**
         * Posts to the main thread, then calls the first public one-argument launchReviewFlow with
         * the prepared ReviewInfo and maps the outcome to callBack codes.
         */
        private static void launchReviewFlow(final Object manager, final Object reviewInfo, final CommonCallBack callBack) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A null ReviewInfo is logged and the method returns without calling callBack.
                    if (reviewInfo == null) {
                        Log.e(TAG, "ReviewInfo 无效，请重新获取！");
                        return;
                    }
                    try {
                        Method launchMethod = null;
                        // getMethods returns methods in an unspecified order, so the first
                        // one-argument overload found is used.
                        for (Method m : manager.getClass().getMethods()) {
                            if ("launchReviewFlow".equals(m.getName())) {
                                if (m.getParameterCount() == 1) {
                                    launchMethod = m;
                                    break;
                                }
                            }
                        }
                        if (launchMethod == null) {
                            Log.w(TAG, "launchReviewFlow: no launchReviewFlow method");
                            return;
                        }
                        final Method launch = launchMethod;
                        Object task = launch.invoke(manager, reviewInfo);
                        attachTaskListeners(
                            task,
                            new TaskSuccess() {
                                @Override
                                public void onSuccess(Object result) {
                                    Log.d(TAG, "Review flow has finished successfully.");
                                    if (callBack != null) {
                                        // "1" is the only success code sent to the review
                                        // callback.
                                        callBack.callback("1", "");
                                    }
                                }
                            },
                            new TaskFailure() {
                                @Override
                                public void onFailure(Throwable throwable) {
                                    try {
                                        // callBack is used here without a null check. A null
                                        // callBack throws NullPointerException, which the catch
                                        // below logs.
                                        if (isInstanceNamed(throwable, CLS_EXC_NOT_INSTALLED)) {
                                            Log.e(TAG, "launchReviewFlow RuStore 未安装");
                                            callBack.callback("0", "launchReviewFlow RuStore 未安装");
                                        } else if (isInstanceNamed(throwable, CLS_EXC_OUTDATED)) {
                                            Log.e(TAG, "launchReviewFlow RuStore 版本过低");
                                            callBack.callback("0", "launchReviewFlow RuStore 版本过低");
                                        } else if (isInstanceNamed(throwable, CLS_REVIEW_EXISTS)) {
                                            Log.e(TAG, "用户已经评价过应用");
                                            callBack.callback("0", "launchReviewFlow RuStore 用户已经评价过应用");
                                        } else {
                                            Log.e(TAG, "评分流程失败：" + throwable.getMessage());
                                            callBack.callback("0", "评分流程失败：" + throwable.getMessage());
                                        }
                                    } catch (Throwable t) {
                                        Log.w(TAG, "launchReviewFlow failure handling", t);
                                    }
                                }
                            }
                        );
                    } catch (Throwable t) {
                        Log.w(TAG, "launchReviewFlow invoke failed", t);
                    }
                }
            });
        }

        /**
         * Plain callbacks that the proxies built in buildSuccessListener and buildFailureListener
         * forward to, so callers never deal with the SDK's listener types.
         */
        private interface TaskSuccess {
            void onSuccess(Object result);
        }

        private interface TaskFailure {
            void onFailure(Throwable throwable);
        }

        /**
         * A null task gets no listeners, so neither callback ever fires. The failure listener is
         * added to whatever addOnSuccessListener returns, which supports chaining APIs, and a null
         * return keeps the original task.
         */
        private static void attachTaskListeners(Object task, TaskSuccess onSuccess, TaskFailure onFailure) throws Throwable {
            if (task == null) {
                return;
            }
            Method addOnSuccess = findSingleParamMethod(task.getClass(), "addOnSuccessListener");
            if (addOnSuccess != null) {
                Class<?> fn = addOnSuccess.getParameterTypes()[0];
                Object proxy = buildSuccessListener(fn, onSuccess);
                Object r = addOnSuccess.invoke(task, proxy);
                if (r != null) {
                    task = r;
                }
            }
            Method addOnFailure = findSingleParamMethod(task.getClass(), "addOnFailureListener");
            if (addOnFailure != null) {
                Class<?> fn = addOnFailure.getParameterTypes()[0];
                Object proxy = buildFailureListener(fn, onFailure);
                addOnFailure.invoke(task, proxy);
            }
        }

        /**
         * Returns the first public one-argument method with the given name, or null if there is
         * none, in which case that listener is skipped.
         */
        private static Method findSingleParamMethod(Class<?> cls, String name) {
            Method found = null;
            for (Method m : cls.getMethods()) {
                if (name.equals(m.getName()) && m.getParameterTypes().length == 1) {
                    found = m;
                    break;
                }
            }
            return found;
        }

        /**
         * Handles two listener shapes. A Kotlin Function1 forwards invoke(arg) and returns Unit.
         * Any other interface forwards the first argument of any one-or-more-argument call except
         * equals. Any other type throws IllegalArgumentException out of attachTaskListeners.
         */
        private static Object buildSuccessListener(final Class<?> paramType, final TaskSuccess callback) throws Exception {
            if (CLS_KOTLIN_FUNCTION1.equals(paramType.getName())) {
                return Proxy.newProxyInstance(
                    paramType.getClassLoader(),
                    new Class<?>[]{paramType},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // Object methods called on the proxy, such as equals, hashCode and
                            // toString, go to defaultInvoke instead of the callback.
                            if (!"invoke".equals(method.getName())) {
                                return defaultInvoke(proxy, method, args);
                            }
                            if (args == null || args.length != 1) {
                                return defaultInvoke(proxy, method, args);
                            }
                            callback.onSuccess(args[0]);
                            // Function1.invoke returns Object, so the Kotlin Unit singleton is
                            // returned as the result.
                            return kotlinUnitInstance();
                        }
                    }
                );
            }
            if (paramType.isInterface()) {
                return Proxy.newProxyInstance(
                    paramType.getClassLoader(),
                    new Class<?>[]{paramType},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if (args != null && args.length >= 1 && !"equals".equals(method.getName())) {
                                callback.onSuccess(args[0]);
                            }
                            // Methods declared to return Unit get Unit.INSTANCE. All other return
                            // types get null.
                            if (CLS_KOTLIN_UNIT.equals(method.getReturnType().getName())) {
                                return kotlinUnitInstance();
                            }
                            return null;
                        }
                    }
                );
            }
            throw new IllegalArgumentException("Unsupported success listener type: " + paramType);
        }

        /**
         * Same two shapes as buildSuccessListener, but only Throwable arguments reach the
         * callback.
         */
        private static Object buildFailureListener(final Class<?> paramType, final TaskFailure callback) throws Exception {
            if (CLS_KOTLIN_FUNCTION1.equals(paramType.getName())) {
                return Proxy.newProxyInstance(
                    paramType.getClassLoader(),
                    new Class<?>[]{paramType},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if (!"invoke".equals(method.getName())) {
                                return defaultInvoke(proxy, method, args);
                            }
                            if (args == null || args.length != 1) {
                                return defaultInvoke(proxy, method, args);
                            }
                            Object arg = args[0];
                            if (arg instanceof Throwable) {
                                callback.onFailure((Throwable) arg);
                                return kotlinUnitInstance();
                            }
                            // A non-Throwable argument is not forwarded, and defaultInvoke returns
                            // null for invoke.
                            return defaultInvoke(proxy, method, args);
                        }
                    }
                );
            }
            if (paramType.isInterface()) {
                return Proxy.newProxyInstance(
                    paramType.getClassLoader(),
                    new Class<?>[]{paramType},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if (args != null && args.length >= 1) {
                                Object arg = args[0];
                                if (arg instanceof Throwable) {
                                    callback.onFailure((Throwable) arg);
                                }
                            }
                            if (CLS_KOTLIN_UNIT.equals(method.getReturnType().getName())) {
                                return kotlinUnitInstance();
                            }
                            return null;
                        }
                    }
                );
            }
            throw new IllegalArgumentException("Unsupported failure listener type: " + paramType);
        }

        /**
         * Looks up the Kotlin Unit singleton through its static INSTANCE field on each call.
         */
        private static Object kotlinUnitInstance() throws Exception {
            Class<?> unit = Class.forName(CLS_KOTLIN_UNIT);
            Field f = unit.getField("INSTANCE");
            return f.get(null);
        }

        /**
         * Fallback for Object methods: equals compares identity, hashCode is the identity hash,
         * toString is a fixed text, and anything else returns null.
         */
        private static Object defaultInvoke(Object proxy, Method method, Object[] args) {
            if ("equals".equals(method.getName())) {
                return proxy == args[0];
            }
            if ("hashCode".equals(method.getName())) {
                return System.identityHashCode(proxy);
            }
            if ("toString".equals(method.getName())) {
                return "RuStoreReflectProxy";
            }
            return null;
        }

        /**
         * Tests the exception's type by class name, so the class need not exist at compile time. A
         * class that cannot be loaded gives false.
         */
        private static boolean isInstanceNamed(Throwable t, String clsName) {
            try {
                Class<?> c = Class.forName(clsName);
                return c.isInstance(t);
            } catch (Throwable ignored) {
                return false;
            }
        }
    }
}
