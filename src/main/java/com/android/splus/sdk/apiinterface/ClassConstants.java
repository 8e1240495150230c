package com.android.splus.sdk.apiinterface;

/**
 * Maps the config's partner number to the IPayManager implementation that PayManager loads by
 * reflection. GoogleSDK is the only implementation, so every partner gets it.
 */
public class ClassConstants {

    public static final String GOOGLE_SDK = "com.android.splus.sdk._linksdk.GoogleSDK";

    /**
     * 根据渠道号获取实现类
     * @param partner linkconfig.xml 的 partner
     */
    public static String getClassPackName(int partner) {
        return GOOGLE_SDK;
    }

}
