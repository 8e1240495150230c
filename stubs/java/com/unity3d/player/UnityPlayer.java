/*
 * Stand-in for the Unity engine's player view (Unity's classes.jar is not served by any registry).
 * It is an empty FrameLayout that the Java side adds its overlays to; it renders nothing. Each
 * message sent to the engine with UnitySendMessage is printed and recorded, so the start and the
 * tests can see what the engine would have received.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout
{
    /** The activity hosting the player, as Unity sets it when the player is created. */
    public static Activity currentActivity;

    /** Every message sent to the engine, oldest first, as "object|method|argument". */
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

    private final IUnityPlayerLifecycleEvents lifecycleEvents;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents)
    {
        super(context);
        this.lifecycleEvents = lifecycleEvents;
        if (context instanceof Activity)
        {
            currentActivity = (Activity) context;
        }
    }

    public View getView()
    {
        return this;
    }

    /** Ends the player: the overlays added to it go with it. */
    public void destroy()
    {
        removeAllViews();
    }

    public static void UnitySendMessage(String gameObject, String method, String argument)
    {
        String line = gameObject + "|" + method + "|" + argument;
        sentMessages.add(line);
        System.out.println("[engine] " + line);
    }
}
