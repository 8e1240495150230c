/*
 * Holds the values init gathers for the game in one process-wide instance: device id, ad id, the
 * init reply, the last login type and the success flag. The setters fill it as init proceeds, and
 * InitSdkCallBack hands it on. The string fields start as "", so a getter gives null only after a
 * setter was given null.
 */
package com.android.splus.sdk.apiinterface;

import org.json.JSONObject;

/**
 * What init hands to the game: device and ad ids, the init reply, the last login type and whether
 * init succeeded ("1") or not ("").
 */
public class InitSDKModel {

    /**
     * Volatile so the double-checked lock in getInstance() sees a fully built instance.
     */
    private static volatile InitSDKModel mInitSDKModel;

    private String udid = "";
    private String adid = "";
    private JSONObject initDataJson;
    private String loginType = "";
    /**
     * "1" after a successful init, otherwise left at "".
     */
    private String is_success = "";

    /**
     * Public, so other instances can be built, but they do not share state with the one from
     * getInstance().
     */
    public InitSDKModel() {
    }

    public static InitSDKModel getInstance() {
        if (mInitSDKModel == null) {
            synchronized (InitSDKModel.class) {
                if (mInitSDKModel == null) {
                    mInitSDKModel = new InitSDKModel();
                }
            }
        }
        return mInitSDKModel;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setInitDataJson(JSONObject initDataJson) {
        this.initDataJson = initDataJson;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getIs_success() {
        return is_success;
    }

    public void setIs_success(String is_success) {
        this.is_success = is_success;
    }

}
