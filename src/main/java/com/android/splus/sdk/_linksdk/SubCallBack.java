/*
 * Callback that delivers a state string together with Play Billing ProductDetails to its
 * implementer.
 */
package com.android.splus.sdk._linksdk;

import com.android.billingclient.api.ProductDetails;

public interface SubCallBack {
    /**
     * 待处理事件
     * */
    void callback(String state, ProductDetails productDetails);

}
