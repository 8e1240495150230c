/*
 * Stand-in for Adjust's OAID plugin (adjust-android-oaid is not served by any registry). The real
 * plugin reads the Open Anonymous Device Identifier from the MSA or HMS services of some Chinese
 * devices so that Adjust can send it. This device has neither service, so there is no OAID to read
 * and Adjust goes on without one.
 */
package com.adjust.sdk.oaid;

import android.content.Context;
import android.util.Log;

public final class AdjustOaid
{
    private AdjustOaid()
    {
    }

    public static void readOaid(Context context)
    {
        Log.d("AdjustOaid", "no OAID provider on this device");
    }
}
