// Stands in for the splash-ad path of the SDK's server (/ad/getadinfo) and for the share server
// (https://ysdkwebs.qq.com/iconshare/...): picture upload, uploaded pictures, the board's logo.
package com.tencent.ysdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tencent.ysdk.shell.libware.encrypt.MD5;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * The ad is the game's (openappid), its picture and link served here, shown from a minute ago for
 * an hour unless a test moves the window. An upload keeps the picture under the hash of its bytes
 * and answers the URL that serves it.
 */
public class AdSharePaths {
    private static final List<String> SHARE_TYPES = Arrays.asList("QQFriend", "QZone", "QQFriendURL", "QZoneURL",
            "WXFriend", "WXTimeLine", "WXFriendURL", "WXTimeLineURL", "BBS");
    private static final Map<String, byte[]> PICTURES = new ConcurrentHashMap<String, byte[]>();
    /** The form fields of every upload, in order. */
    public static final List<Map<String, String>> UPLOADS = new CopyOnWriteArrayList<Map<String, String>>();
    private static volatile long sAdStart = -60 * 1000L;
    private static volatile long sAdEnd = 60 * 60 * 1000L;

    /** The window of the ads answered next, in milliseconds from the time of the answer. */
    public static void scheduleAd(long fromNow, long untilNow) {
        sAdStart = fromNow;
        sAdEnd = untilNow;
    }

    static void register(StubServer server) {
        server.add("/ad/getadinfo", new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request request) throws Exception {
                String appId = request.get("openappid");
                if (appId.isEmpty()) {
                    return StubServer.answer(1, 1001, "openappid is needed");
                }
                String host = MsgBoxPaths.base(request);
                long now = System.currentTimeMillis();
                JSONObject ad = new JSONObject().put("action", host + "/ad/page?appid=" + appId)
                        .put("pic_url", host + "/ad/pic/" + appId + ".png")
                        .put("start_time", now + sAdStart).put("end_time", now + sAdEnd);
                return StubServer.answer(0, 0, "ok").put("data", ad);
            }
        });
        server.add("/iconshare/share_info", new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request request) throws Exception {
                Map<String, String> fields = new HashMap<String, String>();
                byte[] picture = parseMultipart(request, fields);
                if (picture == null || picture.length == 0 || fields.get("appid") == null
                        || !SHARE_TYPES.contains(fields.get("shareType"))) {
                    return StubServer.answer(1, 1002, "appid, a known shareType and a picture are needed");
                }
                String id = MD5.getInputStreamMd5(new ByteArrayInputStream(picture));
                PICTURES.put(id, picture);
                UPLOADS.add(fields);
                String url = "https://" + request.headers.getFirst("Host") + "/iconshare/img/" + id + ".png";
                return StubServer.answer(0, 0, "ok").put("data", new JSONObject().put("imgUrl", url));
            }
        });
        server.add("/iconshare/img/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/iconshare/img/".length());
                send(exchange, PICTURES.get(name.replace(".png", "")));
            }
        });
        server.add("/ad/pic/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, picture(exchange.getRequestURI().getPath()));
            }
        });
        server.add("/iconshare/query_icon_logo/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, picture(String.valueOf(exchange.getRequestURI().getQuery())));
            }
        });
    }

    /** The picture part's bytes; the other parts go into fields. */
    private static byte[] parseMultipart(StubServer.Request request, Map<String, String> fields) {
        String type = String.valueOf(request.headers.getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        // ISO-8859-1 keeps one char per byte, so the picture's bytes come back unchanged.
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        byte[] picture = null;
        for (String part : body.split("--" + type.substring(at + "boundary=".length()))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            if (part.substring(0, head).contains("filename=")) {
                picture = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(key, value);
            }
        }
        return picture;
    }

    /** A plain PNG whose colour comes from the text, so different ads and logos tell apart. */
    private static byte[] picture(String text) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(text.hashCode()).getRGB();
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
