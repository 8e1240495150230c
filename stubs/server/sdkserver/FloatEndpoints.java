/*
 * Stand-in for the SDK server's float endpoints: /sdkFloats/getInfo answers the floating button's
 * configuration (on or off, icon, welfare/community/survey lists, notice badges, customer service
 * and settings switches) from the state set here, and /notices/clean clears a notice type, so the
 * next getInfo has no badge for it. Both need a logged-in oauth_code. Part of the backend
 * stand-in; see SdkServer.
 */
package sdkserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatEndpoints {
    /** Off: getInfo answers without sdk_float_info, and the SDK hides the button. */
    public volatile boolean enabled = true;
    public volatile String icon = "";
    /** customer_service_info: is_show ("0" hides the customer service button), is_show_setting ("1" shows settings). */
    public volatile String showCustomerService = "1";
    public volatile String showSetting = "0";
    /** The form of the last getInfo, e.g. its role_id. */
    public volatile Map<String, String> lastAsked;

    private final SdkServer server;
    private final JSONArray welfare = new JSONArray();
    private final JSONArray community = new JSONArray();
    private final JSONArray surveys = new JSONArray();
    private final Map<String, Integer> notices = new HashMap<>();

    FloatEndpoints(SdkServer server) {
        this.server = server;
        server.on("/sdkFloats/getInfo", this::getInfo);
        server.on("/notices/clean", this::clean);
    }

    public synchronized void addWelfare(String banner, String describe, String jumpUrl) throws Exception {
        welfare.put(new JSONObject().put("banner", banner).put("describe", describe).put("jump_url", jumpUrl));
    }

    public synchronized void addCommunity(String describe, String icon, String jumpUrl) throws Exception {
        community.put(new JSONObject().put("describe", describe).put("icon", icon).put("jump_url", jumpUrl)
                .put("reward_icons", new JSONArray()));
    }

    public synchronized void addSurvey(String recodeId, String questionnaireUrl, String describe) throws Exception {
        surveys.put(new JSONObject().put("recode_id", recodeId).put("questionnaire_url", questionnaireUrl)
                .put("describe", describe).put("rewards", new JSONArray()));
    }

    /** Unread notices of a type: customer_feedback or float_questionnaire. */
    public synchronized void notice(String type, int count) {
        notices.put(type, count);
    }

    public synchronized int notices(String type) {
        return notices.getOrDefault(type, 0);
    }

    private synchronized JSONObject getInfo(Map<String, String> form) throws Exception {
        if (server.accounts.byOauthCode(form.get("oauth_code")) == null) {
            return SdkServer.reply(0, "not logged in", null);
        }
        lastAsked = form;
        JSONObject data = new JSONObject();
        if (enabled) {
            JSONObject noticeData = new JSONObject();
            for (Map.Entry<String, Integer> e : notices.entrySet()) {
                noticeData.put(e.getKey(), new JSONObject().put("notice_count", e.getValue()));
            }
            JSONObject content = new JSONObject()
                    .put("welfare_list", new JSONArray(welfare.toString()))
                    .put("community_list", new JSONArray(community.toString()))
                    .put("survey_list", new JSONArray(surveys.toString()))
                    .put("notice_data", noticeData)
                    .put("customer_service_info", new JSONObject()
                            .put("is_show", showCustomerService).put("is_show_setting", showSetting));
            data.put("sdk_float_info", new JSONObject().put("float_icon", icon).put("float_content", content));
        }
        return SdkServer.reply(1, "success", data);
    }

    private synchronized JSONObject clean(Map<String, String> form) throws Exception {
        if (server.accounts.byOauthCode(form.get("oauth_code")) == null) {
            return SdkServer.reply(0, "not logged in", null);
        }
        if (notices.remove(form.get("notice_type")) == null) {
            return SdkServer.reply(0, "no such notice", null);
        }
        return SdkServer.reply(1, "success", null);
    }
}
