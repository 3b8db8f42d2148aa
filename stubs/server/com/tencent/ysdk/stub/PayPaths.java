// Stands in for the game server's message push (/msg/msg_push, login and after-pay scenes) and the
// sandbox pay-order encoder.
package com.tencent.ysdk.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * msg_push: a guest must send the pay token this server issued to its openid; the scene's items
 * are derived from openid, scene and pay error code; the login scene also carries pay_data, pay
 * off for an openid the operator closed pay for, and the operator's events. pay_info_encode: "base64(order).first 16 hex of sha256(order)" for a JSON order.
 */
public class PayPaths {
    /** The operator's switch: openids whose pay is closed, with the text to show them. */
    public static final Map<String, String> PAY_CLOSED = new ConcurrentHashMap<String, String>();
    /** The operator's events: each one more message of the login scene, with the fields set here. */
    public static final List<JSONObject> EVENTS = new CopyOnWriteArrayList<JSONObject>();

    static void register(StubServer server) {
        server.add("/msg/msg_push", new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request q) throws Exception {
                String openId = q.get("openid");
                String issued = UserLoginPaths.GUEST_PAY_TOKENS.get(openId);
                if (openId.isEmpty() || q.get("access_token").isEmpty()
                        || (issued != null && !issued.equals(q.get("access_token")))) {
                    return StubServer.answer(1, 1003, "token not issued to this openid");
                }
                String scene = q.get("scene");
                String title = "login".equals(scene) ? "Welcome back"
                        : "afterpay".equals(scene) ? "Thanks for your purchase" : "Payment did not go through";
                String text = "afterpayFailed".equals(scene) ? "Code " + q.get("pay_errcode") + ", try again later."
                        : "Hello " + openId.substring(0, Math.min(8, openId.length()));
                String messageId = StubServer.hash(openId + scene + q.get("pay_errcode")).substring(0, 16);
                JSONObject item = new JSONObject().put("message_id", messageId)
                        .put("title", title).put("text", text).put("show_delay_sec", 3).put("bussiness_id", scene)
                        .put("push_button_text", "More").put("bg_pic_url", MsgBoxPaths.base(q) + MsgBoxPaths.IMAGE_PATH + messageId + ".png")
                        .put("push_button_url", MsgBoxPaths.base(q) + MsgBoxPaths.PAGE_PATH + "msg?message_id=" + messageId);
                JSONArray data = new JSONArray().put(item);
                JSONObject answer = StubServer.answer(0, 0, "ok").put("data", data);
                if ("login".equals(scene)) {
                    for (JSONObject event : EVENTS) {
                        data.put(new JSONObject(event.toString()).put("message_id", StubServer.hash(openId + event).substring(0, 16)));
                    }
                    String closed = PAY_CLOSED.get(openId);
                    answer.put("pay_data", new JSONObject().put("pay_enable", closed != null ? "0" : "1")
                            .put("message_id", "pay_" + openId).put("title", "Pay")
                            .put("text", closed != null ? closed : "").toString());
                }
                return answer;
            }
        });
        server.add("/sandbox/pay_info_encode", new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request q) throws Exception {
                String order = q.get("pay_info");
                try {
                    new JSONObject(order);
                } catch (Exception e) {
                    return StubServer.answer(1, 1001, "pay_info is not a JSON order");
                }
                String data = Base64.getEncoder().encodeToString(order.getBytes(StandardCharsets.UTF_8))
                        + "." + StubServer.hash(order).substring(0, 16);
                return StubServer.answer(0, 0, "ok").put("data", data);
            }
        });
    }
}
