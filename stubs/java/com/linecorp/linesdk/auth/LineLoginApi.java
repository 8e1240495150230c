/*
 * Stand-in for the LINE SDK's login API (the LINE SDK is not served by any registry). Only the
 * members LineModel calls by reflection. It answers as a device without the LINE app: the login
 * intent opens the SDK's sign-in screen, which has nothing to sign in with and closes cancelled,
 * so no credential ever comes back and every result reads as cancelled.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

public final class LineLoginApi
{
    private LineLoginApi()
    {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params)
    {
        return new Intent(context, LineAuthenticationActivity.class)
                .putExtra("channel_id", channelId)
                .putExtra("scopes", params.scopes.toString());
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent)
    {
        return new LineLoginResult(LineApiResponseCode.CANCEL);
    }
}
