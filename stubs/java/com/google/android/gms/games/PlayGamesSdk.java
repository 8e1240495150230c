/*
 * Stand-in for Play Games Services v2 (play-services-games-v2 is not served by any registry).
 * Only the members the project calls. There is no Play Games app on this device to connect to, so
 * initialising has nothing to set up.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk
{
    private PlayGamesSdk()
    {
    }

    public static void initialize(Context context)
    {
    }
}
