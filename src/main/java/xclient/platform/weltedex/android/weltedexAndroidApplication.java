package xclient.platform.weltedex.android;

import xclient.common.android.XAndroidApplication;
import xclient.common.android.XAndroidWrap;

/**
 * Application entry point. Sets up the SDK control, then the weltedex SDK, then the x application,
 * once per process.
 */
public class weltedexAndroidApplication extends XAndroidApplication {
	@Override
	public void onCreate(){
		super.onCreate();

		weltedexSdkControl.LogI("Application", "onCreate");

		// base sdk init.
		weltedexSdkControl.GetInstance().Initialize(getApplicationContext());

		// weltedex sdk init.
		weltedexSdkControl.GetInstance().ApplicationOnCreate();

		// x application init.
		XAndroidWrap.InitApplication(getApplicationContext());
	}
}
