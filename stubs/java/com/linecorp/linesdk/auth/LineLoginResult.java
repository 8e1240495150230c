/*
 * Stand-in for the LINE SDK's login result (the LINE SDK is not served by any registry). Only the
 * member LineModel reads by reflection on a result without a credential: its code.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;

public final class LineLoginResult
{
    private final LineApiResponseCode responseCode;

    LineLoginResult(LineApiResponseCode responseCode)
    {
        this.responseCode = responseCode;
    }

    public LineApiResponseCode getResponseCode()
    {
        return responseCode;
    }
}
