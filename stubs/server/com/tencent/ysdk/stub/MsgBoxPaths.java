// Stands in for the game server's immersive-icon menu and for the plain pages and pictures that
// message tips, menu items and the picture viewer open.
package com.tencent.ysdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Menu: items "gift" and "news" link to pages of this server and carry a red point whose id and
 * last_ts derive from openid and item; "store" links to the app store (tmast:). /page/... answers
 * an HTML page naming what was asked; /img/... a PNG whose colour derives from its path.
 */
public class MsgBoxPaths {
    public static final String PAGE_PATH = "/page/";
    public static final String IMAGE_PATH = "/img/";

    /** This server as the client reached it, for links back to it. */
    static String base(StubServer.Request request) {
        return "http://" + request.headers.getFirst("Host");
    }

    static void register(StubServer server) {
        server.add("/icon/myapp_game_assist_menu", new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request request) throws Exception {
                String openId = request.get("openid");
                if (!"get_game_menu".equals(request.get("cmd")) || openId.isEmpty() || request.get("access_token").isEmpty()) {
                    return StubServer.answer(1, 1001, "cmd, openid or access_token missing");
                }
                JSONArray menu = new JSONArray();
                for (String desc : new String[]{"gift", "news", "store"}) {
                    JSONObject item = new JSONObject().put("desc", desc);
                    if ("store".equals(desc)) {
                        item.put("jmp_url", "tmast://appdetails?pname=" + request.get("pkg_name"));
                    } else {
                        String seed = Integer.toHexString((openId + desc + request.get("icon_version")).hashCode());
                        item.put("jmp_url", base(request) + PAGE_PATH + desc + "?openid=" + openId);
                        item.put("red_point", new JSONObject().put("has_red", 1).put("id", desc + "_" + seed)
                                .put("last_ts", seed));
                    }
                    menu.put(item);
                }
                return StubServer.answer(0, 0, "ok").put("data", new JSONObject().put("menu_list", menu));
            }
        });
        server.add(PAGE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String asked = exchange.getRequestURI().toString();
                send(exchange, "text/html; charset=utf-8", ("<html><body><h1>" + asked.replace("<", "&lt;")
                        + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.add(IMAGE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
                int rgb = new Color(exchange.getRequestURI().getPath().hashCode() & 0xFFFFFF).getRGB();
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 32; y++) {
                        image.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, "image/png", png.toByteArray());
            }
        });
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
