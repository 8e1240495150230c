/*
 * Stand-in for the SDK's backend server (not available here): a small HTTP server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1, that the tests and the start run in-process. It
 * takes the SDK's form POSTs, checks each request's sign exactly as UserDataModel.getMD5Sing1
 * computes it (same salt), and answers {code, msg, data}. Each area of endpoints is one class that
 * registers its paths with on(path, endpoint) and keeps its state in memory; a new area is one
 * line in the constructor.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SdkServer {
    /** The sign suffix UserDataModel.getMD5Sing1 uses. */
    public static final String SALT = "SIGN_KEY_PLACEHOLDER";

    /** One endpoint: the signed form fields in, the whole JSON reply out. */
    public interface Endpoint {
        JSONObject answer(Map<String, String> form) throws Exception;
    }

    /** Every request received, oldest first, as its path. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public final StartEndpoints start;
    public final AccountEndpoints accounts;
    public final ThirdPartyEndpoints thirdParty;
    public final PushEndpoints push;
    public final PayEndpoints pay;
    public final ServiceEndpoints services;

    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** Paths of outside services the stand-in plays (OAuth token endpoints), whose requests carry no sign. */
    private final Set<String> unsigned = ConcurrentHashMap.newKeySet();
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private final HttpServer http;

    /** Port 0 takes a free port. */
    public SdkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        start = new StartEndpoints(this);
        accounts = new AccountEndpoints(this);
        thirdParty = new ThirdPartyEndpoints(this);
        push = new PushEndpoints(this);
        pay = new PayEndpoints(this);
        services = new ServiceEndpoints(this);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public void onUnsigned(String path, Endpoint endpoint) {
        unsigned.add(path);
        on(path, endpoint);
    }

    /** A web page the app's WebViews load, served as HTML whatever the method and query. */
    public void page(String path, String html) {
        pages.put(path, html);
    }

    public static String encode(String text) {
        return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }

    public static JSONObject reply(int code, String msg, Object data) throws Exception {
        JSONObject json = new JSONObject().put("code", code).put("msg", msg);
        return data == null ? json : json.put("data", data);
    }

    /** md5 of "k=v|" for every field but sign, keys in String order, then the salt. */
    public static String sign(Map<String, String> form) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(form).entrySet()) {
            if (!e.getKey().equals("sign")) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('|');
            }
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((text + SALT).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        int status = 200;
        String body;
        String type = "application/json";
        try {
            Map<String, String> form = parseForm(exchange.getRequestBody());
            Endpoint endpoint = endpoints.get(path);
            if (pages.containsKey(path)) {
                body = pages.get(path);
                type = "text/html";
            } else if (endpoint == null) {
                status = 404;
                body = reply(404, "no such endpoint: " + path, null).toString();
            } else if (!unsigned.contains(path) && !sign(form).equals(form.get("sign"))) {
                body = reply(0, "sign error", null).toString();
            } else {
                body = endpoint.answer(form).toString();
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        Map<String, String> form = new HashMap<>();
        for (String pair : buffer.toString(StandardCharsets.UTF_8).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
