/*
 * Holds the logged-in account as the account centre sees it: which of email, Google and Facebook
 * are bound, the bound email, whether the account is a guest, and the account password used by the
 * visitor login. get_user_info fills it from the USER_INFO_URL reply each time the account centre
 * opens; the binding and unbinding screens then update the flags in place.
 */
package com.android.splus.sdk.apiinterface.tp_account;

import android.app.Activity;
import android.content.Context;

import com.android.splus.sdk.apiinterface.CommonModel;
import com.android.splus.sdk.apiinterface.SDKLog;

import org.json.JSONObject;

public class LinkUserDataModel {

    private static final String TAG = "LinkUserDataModel";
    private static volatile LinkUserDataModel mLinkUserDataModel;

    public String password = "";
    /**
     * "1" when bound; readers compare with equals("1"), so the flags are never null.
     */
    public String binding_email = "";
    public String binding_gg = "";
    public String binding_fb = "";
    public String email = "";
    public boolean isGuest;

    public static LinkUserDataModel getInstance() {
        if (mLinkUserDataModel == null) {
            synchronized (LinkUserDataModel.class) {
                if (mLinkUserDataModel == null) {
                    mLinkUserDataModel = new LinkUserDataModel();
                }
            }
        }
        return mLinkUserDataModel;
    }

    public String getAccountPw() {
        return password;
    }

    /**
     * Shows a short toast; the callers pass their Activity, as CommonModel.showMsg needs.
     */
    public void toast(Context context, String msg) {
        CommonModel.getInstance().showMsg(context, msg);
    }

    /**
     * Reads the whole USER_INFO_URL reply, for example
     * {"code":1,"data":{"email":"a@b.com","binding_email":"1","binding_gg":"0","binding_fb":"1","is_guest":"0"}}.
     * A field missing from data reads as "" (not bound, no email, not a guest).
     */
    public void get_user_info(Activity activity, JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        email = data.optString("email");
        binding_email = data.optString("binding_email");
        binding_gg = data.optString("binding_gg");
        binding_fb = data.optString("binding_fb");
        isGuest = "1".equals(data.optString("is_guest"));
        SDKLog.d(TAG, "get_user_info email:" + email + " binding_email:" + binding_email + " binding_gg:" + binding_gg
                + " binding_fb:" + binding_fb + " isGuest:" + isGuest);
    }
}
