/*
 * Stand-in for Play Games Services v2 (play-services-games-v2 is not served by any registry).
 * Only the members the project calls. The sign-in client it hands out answers as a device without
 * Play Games: isAuthenticated and signIn complete with a result that is not authenticated, and a
 * server auth code is refused with SIGN_IN_REQUIRED.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayGames
{
    private PlayGames()
    {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity)
    {
        return new GamesSignInClient()
        {
            @Override
            public Task<AuthenticationResult> isAuthenticated()
            {
                return Tasks.forResult(new AuthenticationResult(false));
            }

            @Override
            public Task<AuthenticationResult> signIn()
            {
                return Tasks.forResult(new AuthenticationResult(false));
            }

            @Override
            public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken)
            {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
            }
        };
    }
}
