/*
 * Stand-in for the SDK server's third-party endpoints: login and bind with Google, Facebook, Play
 * Games, LINE, VK and Twitter, the bind check, the Play Games player info, the Facebook share and
 * rewarded-video logs, and the rewarded-video ad ids. Accounts are AccountEndpoints'; a third-party
 * id found in no account's bindings makes a new account. It also plays the two OAuth providers the
 * SDK signs in with through the browser: authorize() is the provider's sign-in page (a test opens
 * the authorization URL the app started and gets the callback URL back), VK ID's token endpoint
 * exchanges a code for tokens, and the Twitter login exchanges its code as the SDK server would;
 * both check the PKCE verifier against the challenge the authorization carried. Part of the
 * backend stand-in; see SdkServer.
 */
package sdkserver;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class ThirdPartyEndpoints {
    /** Every /logs/fbShare step received, oldest first, as "step share_content result". */
    public final List<String> shareLog = Collections.synchronizedList(new ArrayList<String>());

    private final AccountEndpoints accounts;
    /** binding_type + ":" + third-party id → the account it belongs to. */
    private final Map<String, AccountEndpoints.Account> owners = new HashMap<>();
    /** Authorization codes not yet exchanged: code → {provider, user, challenge, method, redirect_uri}. */
    private final Map<String, String[]> codes = new HashMap<>();
    /** VK access tokens issued by the token endpoint → VK user. */
    private final Map<String, String> vkTokens = new HashMap<>();
    private final Set<String> adIds = new HashSet<>();

    ThirdPartyEndpoints(SdkServer server) {
        accounts = server.accounts;
        server.on("/tpUsers/loginGoogle", form -> login("1", form.get("id_token")));
        server.on("/tpUsers/bindGoogle", form -> bind(form, "1", form.get("id_token")));
        server.on("/tpUsers/loginFacebook", form -> login("3", token(form.get("fb_token"), form.get("fb_openid"))));
        server.on("/tpUsers/bindFacebook", form -> bind(form, "3", token(form.get("fb_token"), form.get("fb_openid"))));
        server.on("/tpUsers/loginGGPlay", form -> login("7", form.get("authorization_code")));
        server.on("/tpUsers/bindGGPlay", form -> bind(form, "7", form.get("authorization_code")));
        server.on("/tpUsers/loginLine", form -> login("10", form.get("access_token")));
        server.on("/tpUsers/bindLine", form -> bind(form, "10", form.get("access_token")));
        server.on("/tpUsers/loginVk", form -> login("14", vkUser(form)));
        server.on("/tpUsers/bindVk", form -> bind(form, "14", vkUser(form)));
        server.on("/tpUsers/loginTwitter", form -> login("11", exchange("twitter", form.get("authorization_code"), form.get("code_verifier"), null)));
        server.on("/tpUsers/bindTwitter", form -> bind(form, "11", exchange("twitter", form.get("authorization_code"), form.get("code_verifier"), null)));
        server.on("/tpUsers/checkBind", this::checkBind);
        server.on("/tpUsers/getPlayerInfo", this::playerInfo);
        server.onUnsigned("/vk/oauth2/auth", this::vkToken);
        server.on("/logs/fbShare", form -> {
            shareLog.add(form.get("step") + " " + form.get("share_content") + " " + form.get("result"));
            return SdkServer.reply(1, "ok", null);
        });
        server.on("/logs/ironsourcesDot", form -> SdkServer.reply(1, "ok", null));
        server.on("/ironsources/viewShow", this::viewShow);
        server.on("/ironsources/viewEnd", this::viewEnd);
    }

    /**
     * The provider's sign-in page: the user signs in and allows the app. Records a one-time code
     * with the PKCE challenge of the authorization URL and returns the URL the browser is sent back
     * to (VK adds the device id).
     */
    public synchronized String authorize(String provider, String user, String authorizationUrl) {
        Map<String, String> query = query(URI.create(authorizationUrl).getRawQuery());
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, new String[]{provider, user, query.get("code_challenge"), query.get("code_challenge_method"), query.get("redirect_uri")});
        String back = query.get("redirect_uri") + "?code=" + code + "&state=" + query.get("state");
        return provider.equals("vk") ? back + "&device_id=device-" + user : back;
    }

    private synchronized JSONObject login(String type, String id) throws Exception {
        if (id == null || id.isEmpty()) {
            return SdkServer.reply(0, "sign-in could not be verified", null);
        }
        AccountEndpoints.Account account = owner(type, id);
        if (account == null) {
            account = accounts.newAccount();
            account.is_guest = false;
            own(account, type, id);
        }
        return accounts.loggedIn(account);
    }

    private synchronized JSONObject bind(Map<String, String> form, String type, String id) throws Exception {
        AccountEndpoints.Account account = accounts.byOauthCode(form.get("oauth_code"));
        if (account == null) {
            return SdkServer.reply(AccountEndpoints.TOKEN_EXPIRED, "Token is invalid", null);
        }
        if (id == null || id.isEmpty()) {
            return SdkServer.reply(0, "sign-in could not be verified", null);
        }
        if (owner(type, id) != null) {
            return SdkServer.reply(0, "this account is already bound to another user", null);
        }
        own(account, type, id);
        return SdkServer.reply(1, "ok", new JSONObject().put("user_info", new JSONObject(account.bindings).toString()));
    }

    /** The account this third-party id is bound to; an unbinding (AccountEndpoints) frees it. */
    private AccountEndpoints.Account owner(String type, String id) {
        AccountEndpoints.Account account = owners.get(type + ":" + id);
        return account != null && id.equals(account.bindings.get(type)) ? account : null;
    }

    private void own(AccountEndpoints.Account account, String type, String id) {
        owners.put(type + ":" + id, account);
        account.bindings.put(type, id);
        if (type.equals("1")) {
            account.binding_gg = "1";
        } else if (type.equals("3")) {
            account.binding_fb = "1";
        }
    }

    /** Code 1 when the account may bind this type: it exists and has no such binding yet. */
    private synchronized JSONObject checkBind(Map<String, String> form) throws Exception {
        AccountEndpoints.Account account = accounts.byOauthCode(form.get("oauth_code"));
        if (account == null) {
            return SdkServer.reply(AccountEndpoints.TOKEN_EXPIRED, "Token is invalid", null);
        }
        if (account.bindings.containsKey(form.get("binding_type"))) {
            return SdkServer.reply(0, "already bound", null);
        }
        return SdkServer.reply(1, "ok", null);
    }

    private synchronized JSONObject playerInfo(Map<String, String> form) throws Exception {
        AccountEndpoints.Account account = accounts.byOauthCode(form.get("oauth_code"));
        if (account == null || !account.bindings.containsKey("7")) {
            return SdkServer.reply(0, "no Play Games account bound", null);
        }
        return SdkServer.reply(1, "ok", new JSONObject().put("player_info", new JSONObject().put("player_id", account.bindings.get("7"))));
    }

    /** A Facebook user id counts only with a token. */
    private static String token(String token, String id) {
        return token == null || token.isEmpty() ? null : id;
    }

    /** VK ID's token endpoint: a code and its verifier for tokens, in VK's own reply shape. */
    private synchronized JSONObject vkToken(Map<String, String> form) throws Exception {
        if (!"authorization_code".equals(form.get("grant_type"))) {
            return new JSONObject().put("error", "unsupported_grant_type");
        }
        String user = exchange("vk", form.get("code"), form.get("code_verifier"), form.get("redirect_uri"));
        if (user == null) {
            return new JSONObject().put("error", "invalid_grant");
        }
        String accessToken = UUID.randomUUID().toString();
        vkTokens.put(accessToken, user);
        return new JSONObject()
                .put("access_token", accessToken)
                .put("refresh_token", UUID.randomUUID().toString())
                .put("id_token", "id-" + user)
                .put("token_type", "Bearer")
                .put("user_id", user)
                .put("state", form.get("state"));
    }

    private synchronized String vkUser(Map<String, String> form) {
        return vkTokens.get(form.get("access_token"));
    }

    /** The user a code was issued to, when the verifier matches its challenge; the code is used up. */
    private synchronized String exchange(String provider, String code, String verifier, String redirectUri) throws Exception {
        String[] grant = code == null ? null : codes.remove(code);
        if (grant == null || !grant[0].equals(provider) || verifier == null || redirectUri != null && !redirectUri.equals(grant[4])) {
            return null;
        }
        String expected = verifier;
        if ("S256".equalsIgnoreCase(grant[3])) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            expected = Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        }
        return expected.equals(grant[2]) ? grant[1] : null;
    }

    /** A rewarded video may be shown: the show gets an ad id, which its end report must carry. */
    private synchronized JSONObject viewShow(Map<String, String> form) throws Exception {
        if (form.get("open_id") == null || form.get("open_id").isEmpty()) {
            return SdkServer.reply(0, "not logged in", null);
        }
        String adId = UUID.randomUUID().toString().replace("-", "");
        adIds.add(adId);
        return SdkServer.reply(1, "ok", new JSONObject().put("sdk_ad_id", adId));
    }

    private synchronized JSONObject viewEnd(Map<String, String> form) throws Exception {
        return adIds.remove(form.get("sdk_ad_id")) ? SdkServer.reply(1, "ok", null) : SdkServer.reply(0, "unknown ad", null);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
