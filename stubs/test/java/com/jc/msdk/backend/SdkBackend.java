// Stand-in for the SDK back end (a server), test side: one small HTTP server on 127.0.0.1 for
// /sdk/* and /toutiao/*. It is reached through the http.proxyHost/Port settings, checks each sign
// (state 0 when it doesn't match) and answers from the request. As a billing stand-in, /sdk/pay
// answers unpaid unless a test sets `paid`. A test may hold its answers back (`held`).
package com.jc.msdk.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request is parsed from its raw query into a name-sorted map, recorded in requests with its
 * path added, and answered only once held is false. /sdk/agreement skips answer and the sign
 * check. For other paths, answer builds the data before checking the sign, so an unknown path
 * gives a 404 whatever its sign, and a bad sign is reported ahead of the unpaid check. Login keeps
 * one userid per dev, handed out from 10001 upward, and a dev seen before gets a new one only when
 * new is 1.
 */
public class SdkBackend {
    public String appKey = "YOUR_APP_KEY";
    public String eventKey = "YOUR_EVENT_SIGN_KEY";
    public String payKey = "YOUR_PAY_SIGN_KEY";
    public boolean paid;
    public int isCallback = 1;
    public volatile boolean held;
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    // the purchase check signs only these of its params
    private static final List<String> PAY_SIGNED = Arrays.asList("cid", "gid", "pid", "refer", "time", "uid");
    private final Map<String, Integer> accounts = new HashMap<>();
    private int lastUserid = 10000;
    private final HttpServer server;

    public SdkBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new TreeMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        System.out.println("backend <- " + path + " " + params);
        Map<String, String> request = new TreeMap<>(params);
        request.put("path", path);
        requests.add(request);
        String body;
        try {
            while (held) {
                Thread.sleep(10);
            }
            body = path.equals("/sdk/agreement") ? "<html><body>用户协议</body></html>" : answer(path, params);
        } catch (JSONException | InterruptedException e) {
            throw new IOException(e);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> p) throws JSONException {
        JSONObject data = new JSONObject();
        switch (path) {
            case "/sdk/init":
            case "/sdk/mdev":
            case "/toutiao/activeCallback":
            case "/toutiao/eventReport":
                break;
            case "/sdk/login":
                boolean isNew = !accounts.containsKey(p.get("dev")) || "1".equals(p.get("new"));
                if (isNew) {
                    accounts.put(p.get("dev"), ++lastUserid);
                }
                data.put("userid", accounts.get(p.get("dev"))).put("token", UUID.randomUUID().toString())
                        .put("gid", p.get("gid")).put("pid", p.get("pid")).put("is_new", isNew ? 1 : 0);
                break;
            case "/sdk/pay":
                data.put("order_id", p.get("order_id")).put("money", p.get("money"));
                break;
            case "/toutiao/getCbkLimitState":
                data.put("is_callback", isCallback).put("amount", Integer.parseInt(p.get("amount")));
                break;
            case "/toutiao/rlogsCallbackCheck":
                data.put("is_callback", isCallback);
                break;
            default:
                return null;
        }
        if (!signed(path, p)) {
            return new JSONObject().put("state", 0).put("msg", "sign error").toString();
        }
        if (path.equals("/sdk/pay") && !paid) {
            return new JSONObject().put("state", 0).put("msg", "未支付").toString();
        }
        return new JSONObject().put("state", 1).put("data", data).toString();
    }

    // md5 of the params as k=v in name order, then the key of the endpoint
    private boolean signed(String path, Map<String, String> p) {
        boolean payCheck = path.equals("/toutiao/getCbkLimitState");
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("sign") && (!payCheck || PAY_SIGNED.contains(e.getKey()))) {
                s.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        s.append(path.startsWith("/sdk/") ? appKey : payCheck ? payKey : eventKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equals(p.get("sign"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
