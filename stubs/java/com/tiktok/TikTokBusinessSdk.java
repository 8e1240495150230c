/*
 * Stand-in for the TikTok Business SDK (not served by any registry). Only the members the project
 * calls. It checks the config as the SDK would need it (a TikTok app id and an app id), and once
 * initialised it records each tracked event instead of sending it, so the start and the tests can
 * see what TikTok would have received. It sends nothing.
 */
package com.tiktok;

import android.content.Context;
import android.util.Log;

import com.tiktok.appevents.base.TTBaseEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TikTokBusinessSdk
{
    private static final String TAG = "TikTokBusinessSdk";

    /** Every event tracked after a successful initialisation, oldest first, as "name|properties". */
    public static final List<String> trackedEvents = Collections.synchronizedList(new ArrayList<String>());

    private static volatile TTConfig config;

    private TikTokBusinessSdk()
    {
    }

    public enum LogLevel
    {
        DEBUG
    }

    public interface TTInitCallback
    {
        void success();

        void fail(int code, String msg);
    }

    public static class TTConfig
    {
        private final Context context;
        private String ttAppId;
        private String appId;
        private boolean debug;
        private LogLevel logLevel;

        public TTConfig(Context context)
        {
            this.context = context;
        }

        public TTConfig setTTAppId(String ttAppId)
        {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig setAppId(String appId)
        {
            this.appId = appId;
            return this;
        }

        public TTConfig openDebugMode()
        {
            debug = true;
            return this;
        }

        public TTConfig setLogLevel(LogLevel logLevel)
        {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static void initializeSdk(TTConfig ttConfig, TTInitCallback callback)
    {
        String error = null;
        if (ttConfig == null || ttConfig.context == null)
        {
            error = "context is missing";
        }
        else if (ttConfig.ttAppId == null || ttConfig.ttAppId.isEmpty())
        {
            error = "TikTok app id is missing";
        }
        else if (ttConfig.appId == null || ttConfig.appId.isEmpty())
        {
            error = "app id is missing";
        }
        if (error != null)
        {
            Log.w(TAG, "init failed: " + error);
            if (callback != null)
            {
                callback.fail(1, error);
            }
            return;
        }
        config = ttConfig;
        if (callback != null)
        {
            callback.success();
        }
    }

    public static void startTrack()
    {
        if (config == null)
        {
            Log.w(TAG, "startTrack before a successful initializeSdk");
        }
    }

    public static void trackTTEvent(TTBaseEvent event)
    {
        TTConfig current = config;
        if (current == null)
        {
            Log.w(TAG, "not initialised, event dropped: " + event);
            return;
        }
        trackedEvents.add(event.toString());
        if (current.debug || current.logLevel == LogLevel.DEBUG)
        {
            Log.d(TAG, "track " + event);
        }
    }
}
