/*
 * Stand-in for the LINE SDK's sign-in screen (the LINE SDK is not served by any registry). On this
 * device there is no LINE app and no LINE session to sign in with, so the screen closes at once
 * and the login comes back cancelled.
 */
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.os.Bundle;

public class LineAuthenticationActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
