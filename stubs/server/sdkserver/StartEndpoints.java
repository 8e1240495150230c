/*
 * Stand-in for the SDK server's start-up endpoints: the game init (/games/init) and the log and
 * dot endpoints the start posts to, which only need code 1. Part of the backend stand-in; see
 * SdkServer.
 */
package sdkserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartEndpoints {
    /** Set to make /games/init refuse, as a server that rejects the game would. */
    public volatile boolean refuseInit;
    /** The events /dot/eventGet hands out after login: {report_channel, event_code, event_content}. */
    public final JSONArray events = new JSONArray();

    private final SdkServer server;

    StartEndpoints(SdkServer server) {
        this.server = server;
        server.on("/games/init", this::init);
        for (String path : new String[]{"/logs/startUpDot", "/logs/client", "/logs/payDot", "/devices/dataSync"}) {
            server.on(path, form -> SdkServer.reply(1, "ok", null));
        }
        server.on("/dot/eventGet", form -> SdkServer.reply(1, "ok", new JSONObject().put("event_list", events)));
        server.on("/notices/get", form -> SdkServer.reply(1, "ok", new JSONObject().put("notice_data", new JSONObject())));
    }

    private JSONObject init(Map<String, String> form) throws Exception {
        if (refuseInit) {
            return SdkServer.reply(0, "game not available", null);
        }
        JSONObject data = new JSONObject()
                .put("product_id", server.pay.shownProduct)
                .put("gzone_verify_url", server.url() + "/pages/verify")
                .put("announcement_show", server.accounts.announcement == null ? "0" : "2")
                .put("is_device_account_exists", server.accounts.hasDeviceAccount(form.get("udid")) ? "1" : "0")
                .put("faq_url", "")
                .put("default_currency_type", "USD")
                .put("default_currency_symbol", "$")
                .put("page_language", "en")
                .put("hw_currency", "")
                .put("customer_service_position_ids", new JSONObject().put("game", new JSONArray()))
                .put("notice_data", new JSONObject())
                .put("privacy_agreement_data", new JSONObject().put("guide_authorize", new JSONObject()
                        .put("ss_ga_content_close", "Notifications are on. You can turn them off in the settings.")
                        .put("ss_ga_content_open", "Turn notifications on to hear about events and rewards.")));
        server.services.initData(data, form);
        return SdkServer.reply(1, "ok", data);
    }
}
