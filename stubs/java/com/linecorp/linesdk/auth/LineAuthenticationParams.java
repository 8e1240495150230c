/*
 * Stand-in for the LINE SDK's login parameters (the LINE SDK is not served by any registry). Only
 * the members LineModel calls by reflection: a builder that takes the scopes.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.List;

public final class LineAuthenticationParams
{
    final List<Scope> scopes;

    private LineAuthenticationParams(List<Scope> scopes)
    {
        this.scopes = scopes;
    }

    public static final class Builder
    {
        private final List<Scope> scopes = new ArrayList<>();

        public Builder()
        {
        }

        public Builder scopes(List<Scope> scopes)
        {
            this.scopes.addAll(scopes);
            return this;
        }

        public LineAuthenticationParams build()
        {
            return new LineAuthenticationParams(new ArrayList<>(scopes));
        }
    }
}
