/*
 * Gives the SDK device, app, locale, time and network facts as plain strings or flags, each from a
 * single static call with no shared state. Lookups that go through system services or package data
 * catch their errors or test for null and fall back to "" or a simpler value.
 */
package com.android.splus.sdk.apiinterface;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationManagerCompat;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device, app and text helpers shared by the SDK. Lookups that can fail give "" rather than
 * throwing.
 */
public class Phoneuitl {

    private static final String TAG = "Phoneuitl";

    /**
     * 字符串非空：null、空白和 "null"（""+null 的结果）都算空
     */
    public static boolean not_empty(String str) {
        // Trimming comes before the length test, so "  " counts as empty, but "null" is compared
        // untrimmed, so " null " counts as not empty.
        return str != null && str.trim().length() > 0 && !"null".equals(str);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName may be unset in the manifest, so null becomes "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for no extra package details, only the basic fields used here.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            SDKLog.e(TAG, "getPackageInfo error:" + e);
            return null;
        }
    }

    /**
     * 国家代码（大写 ISO 3166）：优先 SIM 卡国家，没有时取系统地区
     */
    public static String getCountryZipCode(Context context) {
        String country = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // With no SIM the ISO code can be "", which not_empty treats as missing, so the locale
            // country is used instead.
            if (tm != null && tm.getSimCountryIso() != null) {
                country = tm.getSimCountryIso();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getCountryZipCode error:" + e);
        }
        if (!not_empty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // A SIM code such as "jp" becomes "JP"; Locale.US keeps the result the same under any
        // default locale, and a locale with no country gives "".
        return country.toUpperCase(Locale.US);
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static int getSysApi() {
        return Build.VERSION.SDK_INT;
    }

    public static String get_androidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing ANDROID_ID gives "" instead of null.
        return id == null ? "" : id;
    }

    /**
     * 伪设备ID："35" 加 13 位由设备构建信息长度得到的数字
     */
    public static String getUniquePsuedoDeviceID() {
        // Each term adds one digit, the field's length mod 10, so a BOARD of "goldfish" (8
        // letters) adds 8; "35" comes first, so + concatenates and the result is always 15
        // characters.
        return "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10
                + Build.HOST.length() % 10 + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10 + Build.USER.length() % 10
                + Build.HARDWARE.length() % 10;
    }

    /**
     * 系统语言，例如 zh_CN、en_US
     */
    public static String getLan_locale() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // A locale with no country, such as plain "en", gives just the language.
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }

    public static String getTimeZone_id() {
        return TimeZone.getDefault().getID();
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrencyTime() {
        // Locale.US keeps the digits Western; the time is in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static boolean isNotifyEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 竖屏时为 true
     */
    public static boolean is_pro(Context context) {
        // Landscape and an undefined orientation both give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 当前进程名，找不到时为包名
     */
    public static String getAppProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses() can return null; when it does, or when no entry has this pid,
        // the package name is returned.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * 本机 IPv4 地址（非回环），没有时为 ""
     */
    public static String getIPAddress() {
        try {
            // Returns the first non-loopback IPv4 address in interface order, skipping IPv6; if
            // the interface list is null, Collections.list throws, the error is caught, and "" is
            // returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getIPAddress error:" + e);
        }
        return "";
    }

}
