/*
 * Stand-in for the SDK server's account endpoints: device, guest, auto, email-code and password
 * login, registration, verification codes, password change, token refresh, logout, email binding
 * and unbinding, user info, the uid, account deletion and the announcement shown after login (the
 * bind check, common to every binding type, is ThirdPartyEndpoints').
 * Accounts live in memory. A sent code goes to the mailbox map, as a mail server would hold it.
 * The password encryption (/tools/encrypt) is a keyed digest: the same password always gives the
 * same text, which is what registration stores and password login compares. Part of the backend
 * stand-in; see SdkServer. It also serves the H5 verification page that init points at
 * (/pages/verify), whose button closes the page through the app's bridge.
 */
package sdkserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AccountEndpoints {
    /** Code of a login whose oauth_code is unknown or expired. */
    public static final int TOKEN_EXPIRED = 2008;
    /** Code of a login to a banned account. */
    public static final int BANNED = 1006;
    /** Code of a refresh whose refresh_code belongs to no account. */
    public static final int USER_GONE = 2004;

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
        public String email = "";
        public String binding_email = "0";
        /** As the client sent it: the /tools/encrypt text on the SDK's screens. */
        public String password;
        public int uid;
        /** Set to refuse every login with 1006. */
        public boolean banned;
        /** Set to send this message as ban_data with a login that still succeeds. */
        public String banTip;
        /** Cleared to send is_gzone_verify "0", which opens the H5 verification page. */
        public boolean verified = true;
        /** When deletion was requested, or 0. */
        public long logOffRequestedAt;
    }

    /** The last code sent to each address, as that mailbox would hold it. */
    public final Map<String, String> mailbox = new ConcurrentHashMap<>();
    /** How long a deletion request waits before /users/logOff may carry it out. */
    public volatile long logOffCooldownMillis = 7L * 24 * 3600 * 1000;
    /** announcement_info of /announcements/get, or null: init sends announcement_show "2" while one is set. */
    public volatile JSONObject announcement;

    private final Map<String, Account> byUdid = new HashMap<>();
    private final Map<String, Account> byOauthCode = new HashMap<>();
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> byRefreshCode = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] key = new byte[32];
    private int lastUser;

    AccountEndpoints(SdkServer server) {
        random.nextBytes(key);
        server.on("/users/deviceLogin", this::deviceLogin);
        server.on("/users/visitorLogin", this::deviceLogin);
        server.on("/users/autoLogin", this::autoLogin);
        server.on("/tools/encrypt", form -> SdkServer.reply(1, "ok", new JSONObject().put("encrypt", encrypt(form.get("data")))));
        server.on("/verifyCodes/send", this::sendCode);
        server.on("/verifyCodes/check", form -> codeMatches(form.get("communication_account"), form.get("vcode"))
                ? SdkServer.reply(1, "ok", null) : SdkServer.reply(1003, "Wrong verification code", null));
        server.on("/users/registerEmail", this::register);
        server.on("/users/emailLogin", this::emailLogin);
        server.on("/users/accountLogin", this::accountLogin);
        server.on("/users/changePassword", this::changePassword);
        server.on("/users/refreshCode", this::refreshCode);
        server.on("/users/logout", this::logout);
        server.on("/users/bindEmail", this::bindEmail);
        server.on("/tpUsers/unbind", this::unbind);
        server.on("/users/getDetail", this::detail);
        server.on("/userUids/get", form -> signedIn(form, a -> SdkServer.reply(1, "ok", new JSONObject().put("uid", String.valueOf(a.uid)))));
        server.on("/users/logOffTip", this::logOffTip);
        server.on("/users/logOff", this::logOff);
        server.page("/pages/verify", "<!DOCTYPE html><html><head><meta charset='utf-8'><title>Verification</title></head><body>"
                + "<h1>Verification</h1><p>Confirm that you may play.</p><button onclick=\"LinkAndroidForJs.close('verified')\">OK</button></body></html>");
        server.on("/announcements/get", form -> announcement == null ? SdkServer.reply(0, "no announcement", null)
                : SdkServer.reply(1, "ok", new JSONObject().put("announcement_info", announcement)));
    }

    public synchronized boolean hasDeviceAccount(String udid) {
        return byUdid.containsKey(udid);
    }

    public synchronized Account byOauthCode(String oauthCode) {
        return byOauthCode.get(oauthCode);
    }

    public synchronized Account byEmail(String email) {
        return byEmail.get(email);
    }

    /** Makes the account's oauth_code unknown, as when it expires; its refresh_code still works. */
    public synchronized void expire(Account account) {
        byOauthCode.remove(account.oauth_code);
        account.oauth_code = null;
    }

    /** A new account with the next open_id, user_key and uid. */
    public synchronized Account newAccount() {
        Account account = new Account();
        lastUser++;
        account.open_id = "open" + lastUser;
        account.user_key = "user" + lastUser;
        account.uid = 100000 + lastUser;
        return account;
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

    private String encrypt(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private JSONObject sendCode(Map<String, String> form) throws Exception {
        String to = form.get("communication_account");
        if (to == null || !to.contains("@")) {
            return SdkServer.reply(1001, "Invalid email address", null);
        }
        mailbox.put(to, String.format("%06d", random.nextInt(1000000)));
        return SdkServer.reply(1, "ok", null);
    }

    private boolean codeMatches(String to, String code) {
        return to != null && code != null && code.equals(mailbox.get(to));
    }

    /** A code is used up once it has opened a login, a registration, a bind or a password change. */
    private boolean useCode(String to, String code) {
        return codeMatches(to, code) && mailbox.remove(to, code);
    }

    private synchronized JSONObject register(Map<String, String> form) throws Exception {
        String email = form.get("email");
        if (!useCode(email, form.get("vcode"))) {
            return SdkServer.reply(1003, "Wrong verification code", null);
        }
        if (byEmail.containsKey(email)) {
            return SdkServer.reply(1004, "This email is already registered", null);
        }
        Account account = withEmail(newAccount(), email);
        account.password = form.get("password");
        return loggedIn(account);
    }

    private synchronized JSONObject emailLogin(Map<String, String> form) throws Exception {
        String email = form.get("email");
        if (!useCode(email, form.get("vcode"))) {
            return SdkServer.reply(1003, "Wrong verification code", null);
        }
        Account account = byEmail.get(email);
        return loggedIn(account != null ? account : withEmail(newAccount(), email));
    }

    private synchronized JSONObject accountLogin(Map<String, String> form) throws Exception {
        Account account = byEmail.get(form.get("account"));
        if (account == null || account.password == null || !account.password.equals(form.get("password"))) {
            return SdkServer.reply(1002, "Wrong account or password", null);
        }
        return loggedIn(account);
    }

    private synchronized JSONObject changePassword(Map<String, String> form) throws Exception {
        String email = form.get("communication_account");
        Account account = byEmail.get(email);
        if (account == null) {
            return SdkServer.reply(1001, "No account with this email", null);
        }
        if (!useCode(email, form.get("vcode"))) {
            return SdkServer.reply(1003, "Wrong verification code", null);
        }
        account.password = form.get("password");
        return SdkServer.reply(1, "ok", null);
    }

    private synchronized JSONObject refreshCode(Map<String, String> form) throws Exception {
        Account account = byRefreshCode.get(form.get("refresh_code"));
        if (account == null) {
            return SdkServer.reply(USER_GONE, "User does not exist", null);
        }
        expire(account);
        issueOauthCode(account);
        return SdkServer.reply(1, "ok", new JSONObject().put("oauth_code", account.oauth_code));
    }

    private synchronized JSONObject logout(Map<String, String> form) throws Exception {
        return signedIn(form, account -> {
            expire(account);
            return SdkServer.reply(1, "ok", null);
        });
    }

    private synchronized JSONObject bindEmail(Map<String, String> form) throws Exception {
        return signedIn(form, account -> {
            String email = form.get("email");
            if (!useCode(email, form.get("vcode"))) {
                return SdkServer.reply(1003, "Wrong verification code", null);
            }
            Account owner = byEmail.get(email);
            if (owner != null && owner != account) {
                return SdkServer.reply(1004, "This email is already bound to another account", null);
            }
            byEmail.remove(account.email);
            withEmail(account, email);
            return SdkServer.reply(1, "ok", new JSONObject().put("user_info", userInfo(account)));
        });
    }

    private synchronized JSONObject unbind(Map<String, String> form) throws Exception {
        return signedIn(form, account -> {
            String type = form.get("binding_type");
            if (account.bindings.remove(type) == null) {
                return SdkServer.reply(1007, "This account is not bound", null);
            }
            if ("4".equals(type)) {
                byEmail.remove(account.email);
                account.email = "";
                account.binding_email = "0";
            } else if ("1".equals(type)) {
                account.binding_gg = "0";
            } else if ("3".equals(type)) {
                account.binding_fb = "0";
            }
            return SdkServer.reply(1, "ok", new JSONObject().put("user_info", userInfo(account)));
        });
    }

    private synchronized JSONObject detail(Map<String, String> form) throws Exception {
        return signedIn(form, account -> SdkServer.reply(1, "ok", new JSONObject()
                .put("email", account.email)
                .put("binding_email", account.binding_email)
                .put("binding_gg", account.binding_gg)
                .put("binding_fb", account.binding_fb)
                .put("is_guest", account.is_guest ? "1" : "0")));
    }

    /** Type "1": no request yet; "2": requested, still cooling down; "3": may be carried out. */
    private synchronized JSONObject logOffTip(Map<String, String> form) throws Exception {
        return signedIn(form, account -> {
            long left = account.logOffRequestedAt + logOffCooldownMillis - System.currentTimeMillis();
            String type = account.logOffRequestedAt == 0 ? "1" : left > 0 ? "2" : "3";
            return SdkServer.reply(1, "ok", new JSONObject()
                    .put("title", "Delete account")
                    .put("content_mark", "uid " + account.uid)
                    .put("content", "Deleting removes the account and its game data for good.")
                    .put("cooldown_time", type.equals("2") ? (left / 3600000 + 1) + " h" : "")
                    .put("type", type));
        });
    }

    /** do_type "1" requests deletion, "-1" withdraws the request, "2" deletes once the cooldown is over. */
    private synchronized JSONObject logOff(Map<String, String> form) throws Exception {
        return signedIn(form, account -> {
            String doType = form.get("do_type");
            boolean requested = account.logOffRequestedAt != 0;
            if ("1".equals(doType) && !requested) {
                account.logOffRequestedAt = System.currentTimeMillis();
                return SdkServer.reply(1, "Deletion requested", null);
            } else if ("-1".equals(doType) && requested) {
                account.logOffRequestedAt = 0;
                return SdkServer.reply(1, "Deletion withdrawn", null);
            } else if ("2".equals(doType) && requested
                    && System.currentTimeMillis() >= account.logOffRequestedAt + logOffCooldownMillis) {
                expire(account);
                byUdid.values().remove(account);
                byEmail.values().remove(account);
                byRefreshCode.values().remove(account);
                return SdkServer.reply(1, "Account deleted", null);
            }
            return SdkServer.reply(1008, "Not possible now", null);
        });
    }

    private interface AccountAnswer {
        JSONObject answer(Account account) throws Exception;
    }

    private synchronized JSONObject signedIn(Map<String, String> form, AccountAnswer answer) throws Exception {
        Account account = byOauthCode.get(form.get("oauth_code"));
        return account == null ? SdkServer.reply(TOKEN_EXPIRED, "Token is invalid", null) : answer.answer(account);
    }

    /** An email binds as binding_type "4". */
    private Account withEmail(Account account, String email) {
        account.email = email;
        account.binding_email = "1";
        account.is_guest = false;
        account.bindings.put("4", email);
        byEmail.put(email, account);
        return account;
    }

    /** tp_user_info: a string holding the bindings as JSON, as the SDK keeps it. */
    private static String userInfo(Account account) {
        return new JSONObject(account.bindings).toString();
    }

    private void issueOauthCode(Account account) {
        account.oauth_code = UUID.randomUUID().toString().replace("-", "");
        byOauthCode.put(account.oauth_code, account);
    }

    /** A login issues an oauth_code when the account has none, and its refresh_code the first time. */
    public synchronized JSONObject loggedIn(Account account) throws Exception {
        if (account.banned) {
            return SdkServer.reply(BANNED, "This account is banned", new JSONObject()
                    .put("customer_service_url", "").put("recharge_url", ""));
        }
        if (account.oauth_code == null) {
            issueOauthCode(account);
        }
        if (account.refresh_code == null) {
            account.refresh_code = UUID.randomUUID().toString().replace("-", "");
            byRefreshCode.put(account.refresh_code, account);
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
                .put("is_gzone_verify", account.verified ? "1" : "0")
                .put("tp_user_info", userInfo(account))
                .put("ban_data", account.banTip == null ? "" : new JSONObject().put("msg", account.banTip)
                        .put("recharge_url", "").put("customer_service_url", "").toString());
        return SdkServer.reply(1, "ok", data);
    }
}
