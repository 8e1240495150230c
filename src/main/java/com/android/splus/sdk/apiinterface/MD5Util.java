package com.android.splus.sdk.apiinterface;

/**
 * MD5 for request signs; the digest itself is CommonModel.md5.
 */
public class MD5Util {

    /**
     * 32位小写 MD5
     */
    public static String getMd5toLowerCase(String str) {
        return CommonModel.md5(str);
    }

}
