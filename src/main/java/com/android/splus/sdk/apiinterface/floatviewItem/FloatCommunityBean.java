/*
 * Carries one community entry: the button text, the icon URL, the jumpUrl that is handed to the
 * jump listener on click, and a reward icon URL.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

public class FloatCommunityBean {
    public String buttonText;
    public String iconUrl;
    public String jumpUrl;
    public String rewardIconUrl;

    public FloatCommunityBean(String buttonText, String iconUrl, String jumpUrl, String rewardIconUrl) {
        this.buttonText = buttonText;
        this.iconUrl = iconUrl;
        this.jumpUrl = jumpUrl;
        this.rewardIconUrl = rewardIconUrl;
    }
}
