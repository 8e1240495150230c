/*
 * Stand-in for the SDK server's account endpoints: device and guest login, which give the device
 * its one guest account, and auto login with a saved oauth_code. Accounts live in memory. Part of
 * the backend stand-in; see SdkServer.
 */
package sdkserver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AccountEndpoints {
    /** Code of a login whose oauth_code is unknown or expired. */
    public static final int TOKEN_EXPIRED = 2008;

    public static class Account {
        public String open_id;
        public String user_key;
        public String oauth_code;
        public String refresh_code;
        public String binding_gg = "0";
        public String binding_fb = "0";
        public boolean is_guest = true;
        /** Third-party accounts bound to this one: binding_type ("1" Google, "3" Facebook, …) to their id. */
        public final Map<String, String> bindings = new HashMap<>();
    }

    private final Map<String, Account> byUdid = new HashMap<>();
    private final Map<String, Account> byOauthCode = new HashMap<>();
    private int lastUser;

    AccountEndpoints(SdkServer server) {
        server.on("/users/deviceLogin", this::deviceLogin);
        server.on("/users/visitorLogin", this::deviceLogin);
        server.on("/users/autoLogin", this::autoLogin);
    }

    public synchronized boolean hasDeviceAccount(String udid) {
        return byUdid.containsKey(udid);
    }

    public synchronized Account byOauthCode(String oauthCode) {
        return byOauthCode.get(oauthCode);
    }

    private synchronized JSONObject deviceLogin(Map<String, String> form) throws Exception {
        Account account = byUdid.get(form.get("udid"));
        if (account == null) {
            account = newAccount();
            byUdid.put(form.get("udid"), account);
        }
        return loggedIn(account);
    }

    private synchronized JSONObject autoLogin(Map<String, String> form) throws Exception {
        Account account = byOauthCode.get(form.get("oauth_code"));
        if (account == null) {
            return SdkServer.reply(TOKEN_EXPIRED, "Token is invalid", null);
        }
        return loggedIn(account);
    }

    /** A new account with the next open_id and user_key. */
    public synchronized Account newAccount() {
        lastUser++;
        Account account = new Account();
        account.open_id = "open" + lastUser;
        account.user_key = "user" + lastUser;
        return account;
    }

    /** The first login of an account issues its oauth_code and refresh_code. */
    public synchronized JSONObject loggedIn(Account account) throws Exception {
        if (account.oauth_code == null) {
            account.oauth_code = UUID.randomUUID().toString().replace("-", "");
            account.refresh_code = UUID.randomUUID().toString().replace("-", "");
            byOauthCode.put(account.oauth_code, account);
        }
        Map<String, String> signed = new HashMap<>();
        signed.put("open_id", account.open_id);
        signed.put("oauth_code", account.oauth_code);
        JSONObject data = new JSONObject()
                .put("oauth_code", account.oauth_code)
                .put("sign", SdkServer.sign(signed))
                .put("refresh_code", account.refresh_code)
                .put("open_id", account.open_id)
                .put("user_key", account.user_key)
                .put("binding_gg", account.binding_gg)
                .put("binding_fb", account.binding_fb)
                .put("is_gzone_verify", "1")
                .put("tp_user_info", new JSONObject(account.bindings).toString())
                .put("ban_data", "");
        return SdkServer.reply(1, "ok", data);
    }
}
