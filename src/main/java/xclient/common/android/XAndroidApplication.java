/*
 * Runs process-wide startup when Android creates the application: after the base setup, it
 * initializes the XSDKControl singleton, sets its debug mode, forwards the create event to it,
 * then initializes XAndroidWrap, logging each stage under the "Unity" tag.
 */
package xclient.common.android;

import android.app.Application;
import android.util.Log;

public class XAndroidApplication extends Application
{
    @Override
    public void onCreate()
    {
        Log.i("Unity", "------------------------------------------------------------");
        Log.i("Unity", "[XAndroidApplication] onCreate | begin");

        super.onCreate();

        Log.i("Unity", "------------------------------------------------------------");

        // Initialize runs before the other XSDKControl calls, so they act on an instance that
        // already holds the application context.
        XSDKControl.theINSTANCE().Initialize(getApplicationContext());

        XSDKControl.theINSTANCE().SetDebugMode(1);

        XSDKControl.theINSTANCE().ApplicationOnCreate();

        XAndroidWrap.InitApplication(getApplicationContext());

        Log.i("Unity", "[XAndroidApplication] onCreate | end");

        Log.i("Unity", "------------------------------------------------------------");
    }
}
