/*
 * Stand-in for the NotchFit library (com.wcl.notchfit, no longer served by any registry).
 */
package com.wcl.notchfit.core;

import com.wcl.notchfit.args.NotchProperty;

public interface OnNotchCallBack
{
    void onNotchReady(NotchProperty notchProperty);
}
