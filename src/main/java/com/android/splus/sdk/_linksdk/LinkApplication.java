/*
 * Application subclass whose onCreate hands the application object to the shared PayManager
 * instance for its setup.
 */
package com.android.splus.sdk._linksdk;

import android.app.Application;

import com.android.splus.sdk.apiinterface.PayManager;

public class LinkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PayManager.getInstance().init_application(this);
    }
}
