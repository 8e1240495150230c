/*
 * Stand-in for the TikTok Business SDK's event (not served by any registry). Only the members the
 * project calls: an event name with string properties, built through newBuilder.
 */
package com.tiktok.appevents.base;

import org.json.JSONException;
import org.json.JSONObject;

public class TTBaseEvent
{
    private final String eventName;
    private final String eventId;
    public final JSONObject properties;

    private TTBaseEvent(String eventName, String eventId, JSONObject properties)
    {
        this.eventName = eventName;
        this.eventId = eventId;
        this.properties = properties;
    }

    public static Builder newBuilder(String eventName, String eventId)
    {
        return new Builder(eventName, eventId);
    }

    @Override
    public String toString()
    {
        return eventName + "|" + properties + (eventId == null || eventId.isEmpty() ? "" : "|" + eventId);
    }

    public static class Builder
    {
        private final String eventName;
        private final String eventId;
        private final JSONObject properties = new JSONObject();

        private Builder(String eventName, String eventId)
        {
            this.eventName = eventName;
            this.eventId = eventId;
        }

        public Builder addProperty(String key, String value)
        {
            try
            {
                properties.put(key, value);
            }
            catch (JSONException e)
            {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public TTBaseEvent build()
        {
            return new TTBaseEvent(eventName, eventId, properties);
        }
    }
}
