/*
 * Holds one survey entry for the float menu: a heading, a description, parallel lists of reward
 * image URLs and reward names, a button label, the URL to open, and the record id of its
 * survey_list item.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import java.util.List;

public class FloatQuestionBean {
    public String title;
    public String content;
    public List<String> imageUrls;
    public List<String> rewardNames;
    public String buttonText;
    public String jumpUrl;
    /** 与 get_float_info 的 survey_list.recode_id 一致 */
    public String recodeId;

    public FloatQuestionBean(String title, String content, List<String> imageUrls, List<String> rewardNames,
                             String buttonText, String jumpUrl, String recodeId) {
        this.title = title;
        this.content = content;
        this.imageUrls = imageUrls;
        this.rewardNames = rewardNames;
        this.buttonText = buttonText;
        this.jumpUrl = jumpUrl;
        // A null id becomes an empty string, so recodeId is never null.
        this.recodeId = recodeId != null ? recodeId : "";
    }
}
