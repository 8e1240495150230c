/*
 * Stand-in for Play Games Services v2 (play-services-games-v2 is not served by any registry).
 * Only the members the project calls.
 */
package com.google.android.gms.games;

public final class AuthenticationResult
{
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated)
    {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated()
    {
        return authenticated;
    }
}
