/*
 * Constants for the intent extra that picks the starting screen, its two accepted values, and
 * string codes for login kinds.
 */
package com.android.splus.sdk.fragment;

public class LinkBridFragmentType {

    public static final String fragmen_type = "1";

    public static final int AccountCenter = 1;

    public static final int SwitchAccount = 2;

    public static final String GuestLogin = "1";

    public static final String GoogleLogin = "2";

    public static final String FacebookLogin = "3";

    public static final String PasswordLogin = "6";
}
