/*
 * Static bridge between an Android host app and the native "xxlib" library, with the Unity side
 * logged under the "Unity" tag. InitApplication must run first: it loads the library, keeps the
 * application context and hands the asset manager to native code. InitActivity then stores the
 * activity and the API level that the later queries read. The remaining methods cover storage
 * paths, dialogs and toasts, memory and disk figures, MAC address lookup with fallbacks, a WebView
 * pass-through, and notch fitting that reports back through XAndroidActivity.SendToUnityCallBack.
 */
package xclient.common.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class XAndroidWrap {
    /**
     * Holds 0 until InitActivity sets it, so API-level checks made earlier take their lowest
     * branch.
     */
    public static int mCurrentApiVersion;
    //System context
    protected static Context mAppContext;
    /**
     * Set only by InitActivity; several methods cast it to XAndroidActivity to post numbered
     * messages.
     */
    protected static Activity mActivity;
    private static android.content.res.AssetManager androidAssetManager;
    public static Context GetAppContext() {
        return mAppContext;
    }
    public static Activity GetActivity() {
        return mActivity;
    }

    /**
     * The library must load before DebugWait because IsDebug is native, and InitToNative needs the
     * asset manager fetched from this same context.
     */
    public static void InitApplication(Context context) {
        mAppContext = context;
        System.loadLibrary("xxlib");
        DebugWait();
        androidAssetManager = context.getAssets();
        InitToNative(androidAssetManager);
    }
    public static void InitActivity(Activity pActivity) {
        mActivity = pActivity;
        mCurrentApiVersion = Build.VERSION.SDK_INT;
        Log.i("Unity", "curApiVersion=" + mCurrentApiVersion);
    }
    public static String GetAppDocumentDir() {
        return mAppContext.getFilesDir().getAbsolutePath();
    }
    /**
     * Falls back to the internal files directory when storage is not mounted or
     * getExternalFilesDir returns null, so callers always get a path.
     */
    public static String GetAppExternalDocumentDir() {
        if (IsExternalStorageWriteable()) {
            File root = mAppContext.getExternalFilesDir("");
            if ((root != null)){
                return root.getAbsolutePath();
            }
        }

        return GetAppDocumentDir();
    }

    /* Checks if external storage is available for read and write */
    public static boolean IsExternalStorageWriteable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static String GetTempDirectory() {
        return mAppContext.getCacheDir().getAbsolutePath();
    }
    /**
     * Does nothing when no activity is set; otherwise the dialog is built on the UI thread because
     * AlertDialog must be created there.
     */
    public static void MessageWnd(final String msg, final String title) {
        if(mActivity==null)return;
        final String _msg=new String(msg),_title=new String(title);
        final Activity activity = mActivity;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Looks up the icon by name in the app's own package; if there is no such drawable
                // the id is 0.
                int id=activity.getResources().getIdentifier("ic_dialog_info","drawable",activity.getPackageName());
                AlertDialog dialog=new AlertDialog
                        .Builder(activity)
                        .setTitle(_title)
                        .setMessage(_msg)
                        .setIcon(id)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog cannot be cancelled, so pressing ok and restarting
                                // the application is the only way out.
                                XAndroidUtility.RestartApplication(XAndroidWrap.GetAppContext());
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }
    /**
     * Both branches show the text as "[title]message", for example "[Error]disk full", with
     * LENGTH_SHORT when bShort is set, else LENGTH_LONG.
     */
    public static void MessageBox(String text, String title,boolean bShort) {
        final String msg=new String(text);
        final String caption=new String(title);
        final String allWords="["+caption+"]"+msg;
        if(bShort)
        {
            // The toast is posted to the main thread's Looper, so it can be shown from any
            // calling thread without keeping an extra thread running.
            new Handler(Looper.getMainLooper()).post(new Runnable(){
                public void run() {
                    Toast toast = Toast.makeText(mAppContext, allWords, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }else{
            new Handler(Looper.getMainLooper()).post(new Runnable(){
                public void run() {
                    Toast toast = Toast.makeText(mAppContext, allWords, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
    }

    /**
     * Receives the asset manager so native code can read packaged assets.
     */
    public native static void InitToNative(android.content.res.AssetManager assetManager);
    public native static void UnloadLibrary();
    public native static boolean IsDebug();
    /**
     * Native call; IsDeviceEmulator runs it on the UI thread and only logs the result it returns.
     */
    public native static int QemuForkBkpt(int runTimes, int hasRoot);

    /**
     * Posts message 11 to the activity; nothing happens when no activity is set.
     */
    public static void onBackPressed() {
        if(mActivity!=null) {
            ((XAndroidActivity) mActivity).SendActivityMessage(11);
        }
    }

    /**
     * When the native library reports a debug build, pauses the calling thread for five seconds,
     * and an interrupt just ends the pause early.
     */
    public static void DebugWait() {
        boolean isDebug = IsDebug();
        if (isDebug) {
            try {
                Thread.sleep(5000);
            }
            catch (InterruptedException e) {
            }
        }
    }

    /**
     * Shutdown order is pause if debugging, let native code unload, then end the process.
     */
    public static void Exit() {
        Log.i("Unity", "exit=0");
        DebugWait();
        UnloadLibrary();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static int GetCurrentApiVersion() {
        return mCurrentApiVersion;
    }

    public static String GetUUID() {
        return UUID.randomUUID().toString();
    }

    public static boolean IsEmulator() {
        return XAndroidEmulatorDetector.IsEmulator(mAppContext);
    }

    /**
     * Returns -1 when there is no activity; otherwise it queues the native check on the UI thread
     * and returns 0 straight away without waiting for the check to finish.
     */
    public static int IsDeviceEmulator(final int waitMs, final int bLog) {
        final Activity activity = mActivity;
        if (activity == null) {
            return -1;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("Unity", "QemuForkBkpt " + QemuForkBkpt(waitMs, bLog));
            }
        });
        return 0;
    }

    /**
     * Rejects an empty string and the fixed all-but-02 value, so the fallback chain in GetMacAddr
     * moves to the next source.
     */
    private static boolean IsMacAddrValid(String mac) {
        return !mac.isEmpty() && !mac.equalsIgnoreCase("02:00:00:00:00:00");
    }

    /**
     * Chooses a source by API level: from 30 up it always returns "", below 23 the WifiManager
     * value, at 23 the sysfs file, and from 24 up it tries WifiManager, then the file, then the
     * interface list.
     */
    public static String GetMacAddr() {
        if (mCurrentApiVersion >= 30) {
            return "";
        } else if (mCurrentApiVersion < 23){
            return getMacDefault(mAppContext);
        } else if (mCurrentApiVersion < 24){
            return getMacFromFile();
        } else {
            String mac = getMacDefault(mAppContext);
            if (IsMacAddrValid(mac)) {
                Log.i("Unity", "getMacDefault " + mac);
                return mac;
            }
            mac = getMacFromFile();
            if (IsMacAddrValid(mac)) {
                Log.i("Unity", "getMacFromFile " + mac);
                return mac;
            }
            // This last source is returned whatever it holds, including "".
            mac = getMacFromHardware();
            Log.i("Unity", "getMacFromHardware " + mac);
            return mac;
        }
    }

    @SuppressLint("SdCardPath")
    private static String getMacFromFile() {
        // Reads only the first line of the wlan0 address file; any IOException gives "".
        try (BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            return reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("MissingPermission")
    private static String getMacDefault(Context context) {
        String mac = "";
        if (context == null)
            return mac;

        // Every failure path returns "", and an exception from getConnectionInfo is ignored so
        // that info stays null.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null)
            return mac;

        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {

        }
        if (info == null)
            return mac;
        mac = info.getMacAddress();
        return mac;
    }

    private static String getMacFromDeviceAdmin(Context context) {
        return "";
    }

    /**
     * Takes the first interface that is up and named wlan0 or eth0 and has a non-empty hardware
     * address; it returns "" when none match or enumeration throws.
     */
    private static String getMacFromHardware() {
        String mac = "";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.isUp())
                    continue;
                if (nif.getName().equalsIgnoreCase("wlan0") || nif.getName().equalsIgnoreCase("eth0")) {
                    mac = FormatBytesToHex(nif.getHardwareAddress());
                    if (!mac.isEmpty()) {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mac;
    }

    private static void PrintNetworkInterface(NetworkInterface nif, String prefix) {
        try {
            byte[] addrHex = nif.getHardwareAddress();
            Log.i("Unity", prefix + " name " + nif.getName());
            Log.i("Unity", prefix + " DisplayName " + nif.getDisplayName());
            Log.i("Unity", prefix + " isUp " + nif.isUp());
            Log.i("Unity", prefix + " isVirtual " + nif.isVirtual());
            Log.i("Unity", prefix + " hardAddrHex " + FormatBytesToHex(addrHex));
            if (addrHex != null) {
                Log.i("Unity", prefix + " hardAddr " + addrHex.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For example {0x0A, 0xFE} gives "0A:FE"; null or an empty array gives "".
     */
    private static String FormatBytesToHex(byte[] bytes) {
        if (bytes == null)
            return "";
        StringBuilder buf = new StringBuilder();
        for (byte b : bytes) {
            // Formatter treats a negative byte as unsigned, so (byte) 0xFE prints "FE" rather than
            // a sign-extended value.
            buf.append(String.format("%02X:", b));
        }
        // Drops the trailing colon that every loop pass adds.
        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }

    // Recovers the MAC address embedded in an fe80::/64 EUI-64 IPv6 address
    private static byte[] getMacAddressFromIpv6(byte[] addr)
    {
        if(addr==null||addr ==null || addr.length !=0x10 )
            return null;
        // Requires the fe80 prefix and the FF FE filler in bytes 11 and 12 that EUI-64 puts in the
        // middle of the MAC.
        if(addr[0] != (byte) 0xFE||addr[1]!=(byte)0x80||addr[11]!=(byte)0xFF||addr[12]!=(byte)0xFE){
            return null;
        }
        // XOR with 2 flips the universal/local bit that EUI-64 set, so byte 8 of 0x02 comes back
        // as 0x00, and the FF FE filler is left out.
        return new byte[] { (byte) (addr[8] ^ 2), addr[9], addr[10], addr[13],
                addr[14], addr[15] };
    }
    private static void PrintInetAddress(InetAddress addr, String prefix) {
        try {
            Log.i("Unity", prefix + " hostAddr " + addr.getHostAddress());
            Log.i("Unity", prefix + " hostName " + addr.getHostName());
            Log.i("Unity", prefix + " addr " + addr.getAddress().toString());
            Log.i("Unity", prefix + " addrHex " + FormatBytesToHex(addr.getAddress()));
            // Prints "" for any address that is not an fe80 EUI-64 one, because FormatBytesToHex
            // maps null to "".
            Log.i("Unity", prefix + " addrFromIpv6 " + FormatBytesToHex(getMacAddressFromIpv6(addr.getAddress())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void PrintClassMethods(String className) {
        XAndroidUtility.PrintClassMethods(className);
    }

    public static String GetPfTitle() {
        return XSDKControl.theINSTANCE().GetStrNamePf();
    }

    /**
     * Returns "total,available,threshold,pss" in megabytes, each printed with %f.
     */
    public static String CheckMemoryStatus() {
        // get the info from the ActivityManager
        ActivityManager activityManager = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        // Divides by 1048576 to turn bytes into megabytes, e.g. 2147483648 bytes gives 2048.0.
        double availableMegs = memInfo.availMem / 1048576.0;
        //low memory threshold of the system
        double thresholdMegas = memInfo.threshold / 1048576.0;
        // Stays 0 if no process entry matches the package name.
        int[] pids = {0};
        double totalMegs;
        if (mCurrentApiVersion < 16) {
            totalMegs = 0.0;
            //total memory has no api, need read proc meminfo file
            try {
                FileReader fr = new FileReader("/proc/meminfo");
                BufferedReader reader = new BufferedReader(fr, 8192);
                String mem = reader.readLine();
                reader.close();
                fr.close();

                // For a first line such as "MemTotal: 3809000 kB" the text between ':' and 'k'
                // trims to 3809000, which divided by 1024 gives about 3719.7 MB.
                int begin = mem.indexOf(':');
                int end = mem.indexOf('k');
                mem = mem.substring(begin + 1, end).trim();
                float mem_start = (float) (Integer.parseInt(mem) / 1024.0);
                totalMegs = mem_start;
            } catch (IOException ex) {

            }
            // Finds this app's pid by matching the process name against the package name, ignoring
            // case.
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            for (int i=0; i<processes.size(); i++) {
                ActivityManager.RunningAppProcessInfo info = processes.get(i);
                if (info.processName.compareToIgnoreCase(mAppContext.getPackageName()) == 0) {
                    pids[0] = info.pid; break;
                }
            }
        } else {
            // From API 16 the total comes straight from MemoryInfo, and getMyMemoryState gives
            // this process's pid.
            totalMegs = memInfo.totalMem / 1048576.0;
            ActivityManager.RunningAppProcessInfo myInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(myInfo);
            pids[0] = myInfo.pid;
        }
        // getTotalPss reports kilobytes, so dividing by 1024 gives megabytes.
        double allPssMem = activityManager.getProcessMemoryInfo(pids)[0].getTotalPss() / 1024.0;
        return String.format(Locale.US, "%f,%f,%f,%f", totalMegs, availableMegs, thresholdMegas, allPssMem);
    }

    public static String GetDiskSpaceFreeSize(String path) {
        try {
            // Any Throwable, such as a path that does not exist, makes the method return "".
            StatFs stat = new StatFs(path);
            long sizeByte = stat.getAvailableBytes();
            // Whole megabytes, rounded down: 5368709120 bytes gives "5120".
            return String.format(Locale.US, "%d", sizeByte / 1024L / 1024L);
        } catch (Throwable e) {
            return "";
        }
    }

    public static int GetDeviceWidth() {
        return XAndroidActivity.GetDeviceWidth();
    }
    public static int GetDeviceHeight() {
        return XAndroidActivity.GetDeviceHeight();
    }
    public static String GetManufacturer() {
        return Build.MANUFACTURER;
    }

    public static void WebViewDestroy() {
        WebViewFactory.getInstance().destroyWebView();
    }
    public static void WebViewCreate() {
        WebViewFactory.getInstance().createWebView();
    }
    public static void WebViewSetVisibility(boolean visibile) {
        WebViewFactory.getInstance().setWebViewVisibility(visibile);
    }
    public static void WebViewSetMargins(int left, int top, int right, int bottom) {
        WebViewFactory.getInstance().setWebViewMargins(left, top, right, bottom);
    }
    public static void WebViewLoadUrl(String url) {
        WebViewFactory.getInstance().loadUrl(url);
    }

    /**
     * A null, empty or unknown type name falls back to FULL_SCREEN, since valueOf throws for names
     * outside the enum.
     */
    public static void NotchFit(String strType) {
        NotchScreenType notchType;
        try {
            if (strType == null || strType.isEmpty()) {
                notchType = NotchScreenType.FULL_SCREEN;
            } else {
                notchType = NotchScreenType.valueOf(strType);
            }
        } catch (Exception e) {
            notchType = NotchScreenType.FULL_SCREEN;
        }
        Log.i("Unity", "NotchScreenType=" + notchType.name());
        //Don't think about Notch screen if curApiVersion< android o
        if (Build.VERSION.SDK_INT < 26) {
            // Below API 26 it answers at once with notch disabled, manufacturer "empty" and zero
            // sizes.
            XAndroidActivity.SendToUnityCallBack("OnNotchFit", "false", "empty", "0", "0", "0");
            return;
        }
        NotchFit.fit(mActivity, notchType, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                // Argument order is enabled, manufacturer, height, a fixed 0, then width.
                XAndroidActivity.SendToUnityCallBack(
                        "OnNotchFit",
                        Boolean.toString(notchProperty.isNotchEnable()),
                        notchProperty.getManufacturer(),
                        Integer.toString(notchProperty.getNotchHeight()),
                        Integer.toString(0),
                        Integer.toString(notchProperty.getNotchWidth()));
            }
        });
    }

    public static void NotchFitUnUse() {
        NotchFit.fitUnUse(mActivity);
    }

    /**
     * Posts message 13 with the type name, swapping in "FULL_SCREEN" when it is null or empty;
     * nothing happens when no activity is set.
     */
    public static void OnNotchFit(String strType) {
        if(mActivity!=null) {
            if (strType == null || strType.isEmpty()) {
                strType = "FULL_SCREEN";
            }
            ((XAndroidActivity) mActivity).SendActivityMessage(13, strType);
        }
    }

    public static void OnNotchFitUnUse() {
        if(mActivity!=null) {
            ((XAndroidActivity) mActivity).SendActivityMessage(14);
        }
    }
}
