/*
 * Reads fields out of a Google Play Purchase's original JSON to tell a subscription from a
 * one-time item and to spot a subscription upgrade. It also serializes a string map to JSON. Parse
 * failures yield "" or false instead of exceptions.
 */
package com.android.splus.sdk._linksdk.Payment;

import com.android.billingclient.api.Purchase;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentUtils {


    /**
     * Returns the named top-level field as a string; a missing key gives "" through optString, and
     * text that is not a JSON object gives "".
     */
    public static String getGooglePurchaseState(String value, String key) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            return jsonObject.optString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getStringByMap(Map<String, String> map) {
        try {
            JSONObject json = new JSONObject(map);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public static boolean isSub(Purchase purchase) {
        String obfuscatedProfileId = getGooglePurchaseState(purchase.getOriginalJson(), "obfuscatedProfileId");
        try {
            JSONObject json = new JSONObject(obfuscatedProfileId);
            if ("SUBS".equals(json.optString("t"))) {
                return true;
            }
            return false;
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean isSubUpgrade(Purchase purchase) {
        try {
            String obfuscatedAccountId = getGooglePurchaseState(purchase.getOriginalJson(), "obfuscatedAccountId");
            if (obfuscatedAccountId == null || obfuscatedAccountId.length() < 2) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {

        }
        return false;
    }
}
