/*
 * Stand-in for Play Games Services v2 (play-services-games-v2 is not served by any registry).
 * Only the members the project calls; PlayGames hands out the implementation.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface GamesSignInClient
{
    Task<AuthenticationResult> isAuthenticated();

    Task<AuthenticationResult> signIn();

    Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken);
}
