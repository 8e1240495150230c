/*
 * Keeps process-wide state in one shared instance: the application context, the activity context
 * and a name read from the app manifest's metadata. Initialize stores the context and looks up the
 * name; ActivityOnCreate records the activity context. Getters return whatever was last stored,
 * null before those calls.
 */
package xclient.common.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class XSDKControl {
	private Context m_appContext = null;
	private Context m_activityContext = null;
	private int m_isDebug = -1;
	private String m_strNamePf = "";
	
	/**
	 * Holder class, so the JVM creates the instance once, on the first call to theINSTANCE.
	 */
	private static class XSdkControlInstance {
		private static final XSDKControl instance = new XSDKControl();
    }

	public static XSDKControl theINSTANCE() {
        return XSdkControlInstance.instance;
    }

	public String GetStrNamePf() { return m_strNamePf; }
	
	public Context GetAppContext() { return m_appContext; }
	public Context GetActivityContext() { return m_activityContext; }

	public int Initialize(Context context) {
		m_appContext = context;
		
		// Reset first, so a failed package lookup leaves an empty name rather than an earlier one.
		m_strNamePf = "";
       	String pkgName = context.getPackageName();
       	try {
            PackageManager pm = context.getPackageManager();

            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName,
                    PackageManager.GET_META_DATA);

            Bundle metaBundle = appInfo.metaData;
            // With no metadata bundle the name is empty; a bundle lacking the key yields null.
            m_strNamePf = metaBundle != null ? metaBundle.getString("pf_title") : "";
       	} catch (PackageManager.NameNotFoundException e) {
 
       	}
   		return 0;
	}

	public void SetDebugMode(int bDebug) {
		m_isDebug = bDebug;
	}

	public int ActivityOnCreate(Context context) {
		m_activityContext = context;
		return 0;
	}

	public int ApplicationOnCreate() {
		return 0;
	}
}
