/*
 * Stand-in for the LINE SDK's login API (the LINE SDK is not served by any registry). Only the
 * members LineModel calls by reflection. It answers as a device without the LINE app: the login
 * intent names LINE's sign-in screen, which is not installed here, so no credential ever comes
 * back and every result reads as cancelled.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;

public final class LineLoginApi
{
    private LineLoginApi()
    {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params)
    {
        return new Intent("com.linecorp.linesdk.auth.LOGIN")
                .setPackage("jp.naver.line.android")
                .putExtra("channel_id", channelId)
                .putExtra("scopes", params.scopes.toString());
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent)
    {
        return new LineLoginResult(LineApiResponseCode.CANCEL);
    }
}
