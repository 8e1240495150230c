/*
 * Plain holder for a panel entry's title and image resource id, given at construction.
 */
package com.android.splus.sdk.apiinterface.floatview;

public class PanelItemBean {
    public String title;     // 第一行的标题
    public int imageResId;   // 图片的资源 ID

    public PanelItemBean(String title, int imageResId) {
        this.title = title;
        this.imageResId = imageResId;
    }
}
