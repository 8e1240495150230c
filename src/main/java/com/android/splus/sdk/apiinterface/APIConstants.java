package com.android.splus.sdk.apiinterface;

/**
 * The SDK server's endpoints. Each holds a path that starts with "/": OkHttp.post puts the
 * config's base_url (linkconfig.xml) in front of it when the request is sent, so the host always
 * follows that setting and no address is fixed here. The DATA_* hosts are empty for the same
 * reason: the data, log, token, ad and news services live under base_url as well, on test and
 * production alike (a test base_url contains "test"), and PayManager.setUrl copies them into
 * UserDataModel's base_*_url fields, to which callers add their own paths.
 */
public class APIConstants {

    /* 各服务域名：都在 base_url 之下 */
    public static final String DATA_DATA_URL = "";
    public static final String DATA_LOG_URL = "";
    public static final String DATA_AD_URL = "";
    public static final String DATA_NEWS_URL = "";
    /** 推送 token 上报接口（整个地址） */
    public static final String DATA_TOKEN_URL = "/devices/tokenSync";
    public static final String DATA_TESTDATA_URL = "";
    public static final String DATA_TESTLOG_URL = "";
    public static final String DATA_TEST_AD_URL = "";
    public static final String DATA_TEST_NEWS_URL = "";
    public static final String DATA_TESTTOKEN_URL = "/devices/tokenSync";

    /** 初始化 */
    public static final String INIT_URL = "/games/init";

    /* 登录 */
    public static final String LOGIN_VISITOR_URL = "/users/visitorLogin";
    public static final String TP_DEVICE_LOGIN = "/users/deviceLogin";
    public static final String LOGIN_AUTO_URL = "/users/autoLogin";
    public static final String ACCOUNTLOGIN_URL = "/users/accountLogin";
    public static final String EMAILLOGIN_URL = "/users/emailLogin";
    public static final String PHONELOGIN_URL = "/users/phoneLogin";
    public static final String REFRESH_CODE_URL = "/users/refreshCode";
    public static final String LOGOUT_URL = "/users/logout";
    public static final String LOGIN_GOOGLE_URL = "/tpUsers/loginGoogle";
    public static final String LOGIN_FACEBOOK_URL = "/tpUsers/loginFacebook";
    public static final String LOGIN_GOOGLE_PLAY_URL = "/tpUsers/loginGGPlay";
    public static final String LOGIN_LINE_URL = "/tpUsers/loginLine";
    public static final String LOGIN_AMAZON_URL = "/tpUsers/loginAmazon";
    public static final String LOGIN_CHANNEL_URL = "/tpUsers/loginChannel";
    public static final String LOGIN_TWITTER_URL = "/tpUsers/loginTwitter";
    public static final String LOGIN_VK_URL = "/tpUsers/loginVk";
    public static final String HUAWEI_LOGIN_URL = "/tpUsers/loginHuawei";

    /* 账号：注册、验证码、密码、信息 */
    public static final String REGISTERACCOUNT_URL = "/users/registerEmail";
    public static final String SENDCODE_URL = "/verifyCodes/send";
    public static final String CHECKCODE_URL = "/verifyCodes/check";
    public static final String CHANGEPASSWORD_URL = "/users/changePassword";
    public static final String USER_INFO_URL = "/users/getDetail";
    public static final String USER_GSINFO_URL = "/tpUsers/getPlayerInfo";

    /* 绑定、解绑 */
    public static final String CHECK_BAND_ACCOUNT_URL = "/tpUsers/checkBind";
    public static final String CHECK_BIND_URL = CHECK_BAND_ACCOUNT_URL;
    public static final String BAND_GOOGLE_URL = "/tpUsers/bindGoogle";
    public static final String BIND_GOOGLE_URL = BAND_GOOGLE_URL;
    public static final String BAND_FB_URL = "/tpUsers/bindFacebook";
    public static final String BIND_FACEBOOK_URL = BAND_FB_URL;
    public static final String BAND_LINE_URL = "/tpUsers/bindLine";
    public static final String BAND_TWITTER_URL = "/tpUsers/bindTwitter";
    public static final String BAND_VKID_URL = "/tpUsers/bindVk";
    public static final String BAND_AMAZON_URL = "/tpUsers/bindAmazon";
    public static final String BIND_GOOGLEPLAY_URL = "/tpUsers/bindGGPlay";
    public static final String BIND_HUAWEI_URL = "/tpUsers/bindHuawei";
    public static final String BINDMAIL_URL = "/users/bindEmail";
    public static final String BIND_PHONE_URL = "/users/bindPhone";
    public static final String UNBAND_ACCOUNT_URL = "/tpUsers/unbind";

    /* 支付 */
    public static final String CHECK_ORDER_URL = "/orders/check";
    public static final String PAY_URL = "/orders/create";
    public static final String PAY_FAIL_URL = "/orders/payFail";
    public static final String CHECK_PAY_URL = "/orders/checkGooglePay";
    public static final String CHECK_SUB_URL = "/orders/checkGoogleSub";
    public static final String SUB_TYPE = "/orders/getSubType";
    public static final String CHECK_Promotion_URL = "/orders/checkPromotion";
    public static final String Google_Choice_Pay = "/orders/googleChoicePay";
    public static final String CHECK_RUSTORE_PAY_URL = "/orders/checkRustorePay";

}
