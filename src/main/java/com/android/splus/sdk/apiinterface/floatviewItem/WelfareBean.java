/*
 * Holds one welfare entry, filled from welfare_list: a banner image URL, its description and the
 * URL to open.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

public class WelfareBean {
    public String imageUrl;
    public String content;
    public String jumpUrl;

    public WelfareBean(String imageUrl, String content, String jumpUrl) {
        this.imageUrl = imageUrl;
        this.content = content;
        this.jumpUrl = jumpUrl;
    }
}
