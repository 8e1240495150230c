/*
 * Small app-level helpers for the privacy and web pages.
 */
package com.android.splus.sdk.apiinterface.privacyagreement;

import android.content.Context;

import java.util.Locale;

public class LinkAppUtil {

    /**
     * The app's current language tag, language and region joined by a dash, for example "zh-CN"
     * or "en-US"; a locale without a region gives only the language, for example "en".
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
