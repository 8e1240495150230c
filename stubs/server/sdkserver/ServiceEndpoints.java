/*
 * Stand-in for the SDK server's service endpoints: the privacy and update parts of the init reply,
 * customer service and questionnaires, feedback, role sync, game events, share, mini games,
 * fireflies and the service logs. It also serves the web pages those replies point at, small HTML
 * pages whose scripts talk to the app's JavaScript bridge. State lives in memory. Part of the
 * backend stand-in; see SdkServer.
 */
package sdkserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceEndpoints {
    /** "1" makes the init reply ask for the privacy agreement of privacyVersion. */
    public volatile String showPrivacy = "0";
    public volatile String privacyVersion = "1";
    /** A published version newer than the app's makes init offer it: mode "1" forced, "2" once a day, "3" always. */
    public volatile int latestVersionCode;
    public volatile String updateMode = "3";
    /** Lowest role level a questionnaire is offered to. */
    public volatile int questionnaireLevel = 1;

    /** Feedback topics, id to name. */
    public final Map<String, String> questionTypes = new LinkedHashMap<>();
    /** Game events the client reports on to Firebase, name to report_frequency ("one" or "always"). */
    public final Map<String, String> firebaseEvents = new ConcurrentHashMap<>();
    /** The last role each open_id synced. */
    public final Map<String, JSONObject> roles = new ConcurrentHashMap<>();
    /** Feedback received, each {content, question_type_id, open_id, server_id, role_id}. */
    public final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Game events received, as event_name. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** Shares reported, as "open_id:platform". */
    public final List<String> shares = Collections.synchronizedList(new ArrayList<String>());

    private static final List<String> PLATFORMS = List.of("facebook", "line", "twitter");
    private final SdkServer server;

    ServiceEndpoints(SdkServer server) {
        this.server = server;
        questionTypes.put("1", "Payment");
        questionTypes.put("2", "Account");
        questionTypes.put("3", "Bug");
        firebaseEvents.put("tutorial_done", "one");
        server.on("/customerServiceForms/getQuestionnaire", this::getQuestionnaire);
        server.on("/customerServiceForms/checkQuestionnaire", form -> SdkServer.reply(1, "ok",
                new JSONObject().put("is_questionnaire", questionnaireFor(form) == null ? "0" : "1")));
        server.on("/customerServiceForms/getQuestionnaireList", this::getQuestionnaireList);
        server.on("/customerServices/getPositionUrl", this::getPositionUrl);
        server.on("/customerServices/getPositionQuestionTypes", this::getQuestionTypes);
        server.on("/customerServices/artificialChat", this::artificialChat);
        server.on("/roles/infoSync", this::roleSync);
        server.on("/dot/gameClientEvent", this::gameEvent);
        server.on("/miniGames/get", form -> loggedIn(form, () -> new JSONObject()
                .put("redirect_url", page("games") + "?role_info=" + SdkServer.encode(form.get("role_info")))));
        server.on("/shares/getPlatformList", form -> loggedIn(form, () -> new JSONObject().put("share_platforms", new JSONArray(PLATFORMS))));
        server.on("/shares/getInfo", this::shareInfo);
        server.on("/shares/send", this::shareSend);
        server.on("/fireFlys/init", form -> loggedIn(form, () -> new JSONObject()
                .put("url", page("firefly"))
                .put("init_info", new JSONObject().put("role_id", form.get("role_id")).put("server_id", form.get("server_id"))
                        .put("country_code", form.get("country_code")))));
        for (String path : new String[]{"/logs/versionUpdate", "/logs/shopCommentDot", "/logs/rightDot"}) {
            server.on(path, form -> SdkServer.reply(1, "ok", null));
        }
        String bridge = "<script>var params={};"
                + "function getParams(s){params=JSON.parse(decodeURIComponent(s.replace(/\\+/g,' ')));}"
                + "function send(){var d={answer:document.getElementById('a').value,page:location.pathname+location.search,"
                + "role_id:params.role_id||''};LinkAndroidForJs.submitted(JSON.stringify({code:'1',data:d}));LinkAndroidForJs.close('');}"
                + "</script><textarea id='a'></textarea><button onclick='send()'>Send</button>";
        server.page("/pages/privacy", html("Privacy Policy", "How the game uses your data."));
        server.page("/pages/service", html("Terms of Service", "The rules of the game."));
        server.page("/pages/commercial", html("Commercial Transactions", "Seller and payment details."));
        server.page("/pages/payment", html("Payment Services", "How purchases are paid."));
        server.page("/pages/cs", html("Customer Service", "Tell us what happened." + bridge));
        server.page("/pages/questionnaire", html("Questionnaire", "How do you like the game?" + bridge));
        server.page("/pages/update", html("Update", "A new version of the game is out."));
        server.page("/pages/games", html("Mini Game", "Tap to play.<button onclick=\"LinkAndroidForJs.close('won')\">Finish</button>"));
        server.page("/pages/firefly", html("Fireflies", "Catch the fireflies."));
        server.page("/pages/share", html("Join me", "Play with me."));
    }

    /** The init reply's privacy agreement, update offer and customer-service positions. */
    void initData(JSONObject data, Map<String, String> form) throws Exception {
        JSONObject privacy = data.has("privacy_agreement_data") ? data.getJSONObject("privacy_agreement_data") : new JSONObject();
        data.put("privacy_agreement_data", privacy
                .put("is_display", showPrivacy)
                .put("privacy_agreement_ver", privacyVersion)
                .put("url_privacy", page("privacy"))
                .put("url_service", page("service"))
                .put("url_commercial_transactions", page("commercial"))
                .put("url_payment_services", page("payment"))
                .put("dma", new JSONObject().put("title", "Your privacy").put("content", "Please read and agree to our terms.")));
        JSONObject guide = privacy.has("guide_authorize") ? privacy.getJSONObject("guide_authorize") : new JSONObject();
        privacy.put("guide_authorize", guide.put("title", "Phone access").put("content", "The game reads the phone state to keep your account safe."));
        data.put("customer_service_position_ids", new JSONObject().put("game", new JSONArray(List.of(1001, 1002))));
        int appVersion = form.get("version_code") == null || form.get("version_code").isEmpty() ? 0 : Integer.parseInt(form.get("version_code"));
        if (latestVersionCode > appVersion) {
            data.put("version_update_info", new JSONObject()
                    .put("task_id", "v" + latestVersionCode)
                    .put("update_mode", updateMode)
                    .put("update_url", page("update"))
                    .put("update_title", "New version")
                    .put("update_content", "Version " + latestVersionCode + " is out.")
                    .put("url_access_type", "1"));
        }
    }

    private String page(String name) {
        return server.url() + "/pages/" + name;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + body + "</p></body></html>";
    }

    private interface Data {
        JSONObject get() throws Exception;
    }

    /** Answers data to a known oauth_code; refuses an unknown one. */
    private JSONObject loggedIn(Map<String, String> form, Data data) throws Exception {
        if (server.accounts.byOauthCode(form.get("oauth_code")) == null) {
            return SdkServer.reply(0, "please log in", null);
        }
        return SdkServer.reply(1, "ok", data.get());
    }

    /** The questionnaire a role may answer: one for a role at questionnaireLevel or above, else null. */
    private String questionnaireFor(Map<String, String> form) {
        JSONObject role;
        try {
            role = new JSONObject(form.get("role_info"));
        } catch (Exception e) {
            return null;
        }
        if (role.optString("role_id").isEmpty() || role.optInt("role_level") < questionnaireLevel) {
            return null;
        }
        return page("questionnaire") + "?id=1&role_id=" + SdkServer.encode(role.optString("role_id"));
    }

    private JSONObject getQuestionnaire(Map<String, String> form) throws Exception {
        String url = questionnaireFor(form);
        return url == null ? SdkServer.reply(0, "no questionnaire for this role", null)
                : SdkServer.reply(1, "ok", new JSONObject().put("questionnaire_url", url));
    }

    private JSONObject getQuestionnaireList(Map<String, String> form) throws Exception {
        JSONArray list = new JSONArray();
        String url = questionnaireFor(form);
        if (url != null) {
            list.put(new JSONObject().put("questionnaire_id", 1).put("title", "How do you like the game?").put("questionnaire_url", url));
        }
        return SdkServer.reply(1, "ok", new JSONObject().put("questionnaire_list", list));
    }

    private JSONObject getPositionUrl(Map<String, String> form) throws Exception {
        String position = form.getOrDefault("position_id", "");
        if (!position.matches("\\d+")) {
            return SdkServer.reply(0, "unknown position", null);
        }
        return SdkServer.reply(1, "ok", new JSONObject().put("page_url", page("cs") + "?position_id=" + position
                + "&role_id=" + SdkServer.encode(form.getOrDefault("role_id", ""))));
    }

    private JSONObject getQuestionTypes(Map<String, String> form) throws Exception {
        if (!"2".equals(form.get("use_position_id"))) {
            return SdkServer.reply(0, "unknown position", null);
        }
        JSONArray types = new JSONArray();
        for (Map.Entry<String, String> type : questionTypes.entrySet()) {
            types.put(new JSONObject().put("name", type.getValue()).put("question_type_id", Integer.parseInt(type.getKey())));
        }
        return SdkServer.reply(1, "ok", new JSONObject().put("question_types", types));
    }

    private JSONObject artificialChat(Map<String, String> form) throws Exception {
        String type = form.getOrDefault("question_type_id", "");
        if (form.getOrDefault("content", "").trim().isEmpty()) {
            return SdkServer.reply(0, "content is empty", null);
        }
        if (!type.isEmpty() && !questionTypes.containsKey(type)) {
            return SdkServer.reply(0, "unknown question type", null);
        }
        JSONObject ticket = new JSONObject();
        for (String key : new String[]{"content", "question_type_id", "open_id", "server_id", "role_id"}) {
            ticket.put(key, form.getOrDefault(key, ""));
        }
        feedback.add(ticket);
        return SdkServer.reply(1, "ok", null);
    }

    private JSONObject roleSync(Map<String, String> form) throws Exception {
        JSONObject role;
        try {
            role = new JSONObject(form.get("role_info"));
        } catch (Exception e) {
            return SdkServer.reply(0, "role_info is not JSON", null);
        }
        roles.put(form.getOrDefault("open_id", ""), role);
        return SdkServer.reply(1, "ok", null);
    }

    private JSONObject gameEvent(Map<String, String> form) throws Exception {
        String name = form.getOrDefault("event_name", "");
        if (name.isEmpty()) {
            return SdkServer.reply(0, "event_name is empty", null);
        }
        events.add(name);
        JSONArray list = new JSONArray();
        if (firebaseEvents.containsKey(name)) {
            list.put(new JSONObject().put("report_channel", "firebase").put("report_frequency", firebaseEvents.get(name)).put("event_code", name));
        }
        return SdkServer.reply(1, "ok", new JSONObject().put("event_list", list));
    }

    private JSONObject shareInfo(Map<String, String> form) throws Exception {
        AccountEndpoints.Account account = server.accounts.byOauthCode(form.get("oauth_code"));
        String platform = form.getOrDefault("share_platform", "");
        if (account == null || !PLATFORMS.contains(platform)) {
            return SdkServer.reply(0, account == null ? "please log in" : "unknown platform", null);
        }
        return SdkServer.reply(1, "ok", new JSONObject()
                .put("share_url", page("share") + "?inviter=" + account.open_id + "&platform=" + platform)
                .put("content", "Join me on server " + form.getOrDefault("server_id", "") + "! "));
    }

    private JSONObject shareSend(Map<String, String> form) throws Exception {
        AccountEndpoints.Account account = server.accounts.byOauthCode(form.get("oauth_code"));
        if (account == null) {
            return SdkServer.reply(0, "please log in", null);
        }
        shares.add(account.open_id + ":" + form.get("share_platform"));
        return SdkServer.reply(1, "ok", null);
    }
}
