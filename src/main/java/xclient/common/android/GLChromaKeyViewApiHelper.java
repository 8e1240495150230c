/*
 * Static pass-throughs to the NotificationChannel constructor and to the activity's multi-window
 * and picture-in-picture checks. They hold no state, and the framework calls exist only on newer
 * API levels, so callers gate them by version.
 */
package xclient.common.android;

import android.app.NotificationChannel;

/**
 * Wrappers for framework calls that need a newer API level.
 **/
public final class GLChromaKeyViewApiHelper
{
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        return channel;
    }

    public static boolean isInMultiWindow(XAndroidActivity activity) {
        return activity.isInMultiWindowMode();
    }

    public static boolean isInPictureInPicture(XAndroidActivity activity) {
        return activity.isInPictureInPictureMode();
    }
}
