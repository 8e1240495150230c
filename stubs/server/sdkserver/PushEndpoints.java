/*
 * Stand-in for the SDK server's push statistics: /api/message/messageShow (a push was received)
 * and /api/message/messageClick (a push opened the app), counted per message_id in memory. Part
 * of the backend stand-in; see SdkServer.
 */
package sdkserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PushEndpoints {
    /** How many times each message_id was reported shown, and opened. */
    public final Map<String, Integer> shows = new ConcurrentHashMap<>();
    public final Map<String, Integer> clicks = new ConcurrentHashMap<>();

    PushEndpoints(SdkServer server) {
        server.on("/api/message/messageShow", form -> count(shows, form));
        server.on("/api/message/messageClick", form -> count(clicks, form));
    }

    private static JSONObject count(Map<String, Integer> counts, Map<String, String> form) throws Exception {
        String id = form.get("message_id");
        if (id == null || id.isEmpty()) {
            return SdkServer.reply(0, "message_id is required", null);
        }
        counts.merge(id, 1, Integer::sum);
        return SdkServer.reply(1, "ok", null);
    }
}
