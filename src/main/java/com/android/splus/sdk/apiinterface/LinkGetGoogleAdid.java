package com.android.splus.sdk.apiinterface;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the Google advertising id. It blocks, so callers run it off the main thread, and it
 * throws when Google Play services are missing.
 */
public class LinkGetGoogleAdid {

    public static String getGoogleAdId(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }

}
