/*
 * Lifecycle contract for a floating view: bound to an Activity through init, then shown, hidden
 * and destroyed.
 */
package com.android.splus.sdk.apiinterface.floatview;

import android.app.Activity;

public interface IFloatManager {
    void init(Activity activity);
    void show();
    void hide();
    void destroy();
}
