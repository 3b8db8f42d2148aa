// Stands in for the game's sign-in/pay server (the SDK's back end) on 127.0.0.1, for tests and the example run.
package com.tencent.ysdk.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import com.tencent.tmassistantbase.util.StreamUtil;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers each path the SDK calls with JSON computed from the request. Every area keeps its paths
 * in its own file with a {@code static void register(StubServer server)} calling {@link #add}, and
 * one line in {@link #registerAreas}. start() serves on a free port (point the SDK at getUrl());
 * start(true) also serves HTTPS on 127.0.0.1:443 for the fixed host names in src/test/stub-hosts.
 */
public class StubServer {

    /** One path's answer: a JSON object, usually made with {@link #answer}, from the request. */
    public interface Path {
        JSONObject answer(Request request) throws Exception;
    }

    /** The request: query parameters and a form or JSON object body merged into params. */
    public static class Request {
        public final String method;
        public final String path;
        public final Headers headers;
        public final byte[] body;
        public final Map<String, String> params = new HashMap<String, String>();

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            body = StreamUtil.readAll(exchange.getRequestBody());
            putPairs(exchange.getRequestURI().getRawQuery());
            String text = new String(body, StandardCharsets.UTF_8).trim();
            String type = headers.getFirst("Content-Type");
            if (text.startsWith("{")) {
                try {
                    JSONObject json = new JSONObject(text);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        params.put(key, json.optString(key));
                    }
                } catch (Exception e) {
                    // not a JSON object: the raw body stays available
                }
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                putPairs(text);
            }
        }

        /** The parameter's value, "" when absent. */
        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        private void putPairs(String raw) throws IOException {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
    }

    private static final String STORE_PASSWORD = "javax.net.ssl.trustStorePassword";

    private final Map<String, Path> paths = new ConcurrentHashMap<String, Path>();
    private final HttpServer http;
    private HttpsServer https;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    }

    /** Each area's paths, one line per area. */
    private void registerAreas() {
        AuthorisationPaths.register(this);
        AssistantPaths.register(this);
        UserLoginPaths.register(this);
        PlatformLoginPaths.register(this);
        PayPaths.register(this);
        MsgBoxPaths.register(this);
        SpeedReportPaths.register(this);
        AdSharePaths.register(this);
        RealNamePaths.register(this);
    }

    public static StubServer start() throws Exception {
        return start(false);
    }

    /** fixedHosts: also HTTPS on 127.0.0.1:443 with the build's stub-tls.p12 (one server at a time). */
    public static StubServer start(boolean fixedHosts) throws Exception {
        StubServer server = new StubServer();
        if (fixedHosts) {
            server.https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            server.https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        }
        server.add("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange, server.paths.get(exchange.getRequestURI().getPath()));
            }
        });
        server.registerAreas();
        server.http.start();
        if (server.https != null) {
            server.https.start();
        }
        return server;
    }

    /** The base URL to set as the SDK's domain, e.g. http://127.0.0.1:40123 */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void add(String path, Path answer) {
        paths.put(path, answer);
    }

    /** A path whose answer is not JSON. */
    public void add(String path, HttpHandler handler) {
        http.createContext(path, handler);
        if (https != null) {
            https.createContext(path, handler);
        }
    }

    public void stop() {
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
    }

    /** The common answer fields. */
    public static JSONObject answer(int ret, int flag, String msg) throws Exception {
        return new JSONObject().put("ret", ret).put("flag", flag).put("msg", msg);
    }

    /** Hex SHA-256 of a text: the ids and tokens the paths derive from what they are sent. */
    static String hash(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An unknown path is 404 and a path that throws 500, both with ret 1 and the status as flag. */
    private static void dispatch(HttpExchange exchange, Path path) throws IOException {
        int status = 200;
        JSONObject json;
        try {
            Request request = new Request(exchange);
            if (path == null) {
                status = 404;
                json = answer(1, status, "no such path: " + request.path);
            } else {
                json = path.answer(request);
            }
        } catch (Exception e) {
            status = 500;
            try {
                json = answer(1, status, String.valueOf(e));
            } catch (Exception never) {
                throw new IOException(never);
            }
        }
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** TLS on Conscrypt (Robolectric's first provider breaks a JDK TLS server), key from the trust store. */
    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty(STORE_PASSWORD, "").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
        try {
            store.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
