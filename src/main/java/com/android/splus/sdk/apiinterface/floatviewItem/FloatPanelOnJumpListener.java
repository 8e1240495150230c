/*
 * Callback receiving a jump target as type, numeric id and URL.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

public interface FloatPanelOnJumpListener {
	void onJump(String jumpType, int jumpId, String jumpUrl);
}
