package com.android.splus.sdk.apiinterface;

/**
 * The logged-in account handed to the game with a successful payment.
 */
public interface UserAccount {

    /**
     * 登录令牌
     */
    String getOauth_code();

    /**
     * 登录签名
     */
    String getG_sign();

}
