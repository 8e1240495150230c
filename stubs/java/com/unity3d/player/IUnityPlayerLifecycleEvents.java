/*
 * Stand-in for the Unity engine's IUnityPlayerLifecycleEvents (Unity's classes.jar is not served
 * by any registry). Only the members the project calls.
 */
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents
{
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
