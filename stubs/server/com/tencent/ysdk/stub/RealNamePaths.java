// Stands in for the game sign-in server's real-name registration and the anti-addiction judgement it adds to logins.
package com.tencent.ysdk.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Real name: checks the name and the ID number sent and remembers who registered. Login rules: for
 * an account put in {@link #NEED_RULES} (and a client that runs anti-addiction), the verify
 * paths' answers carry the judgement through {@link #addLoginRules}: an unregistered account gets
 * the visitor choice (or, asking for it with visitor_switch=1, a visitor login with a time limit),
 * a registered one a tip computed from the age in its ID number.
 */
public class RealNamePaths {
    /** Registered accounts: openid to ID number. */
    public static final Map<String, String> REGISTERED = new ConcurrentHashMap<String, String>();
    /** Accounts whose logins the verify paths judge. */
    public static final Set<String> NEED_RULES = ConcurrentHashMap.newKeySet();
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CHARS = "10X98765432";

    static void register(StubServer server) {
        server.add("/auth/ysdk_set_realname", new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request request) throws Exception {
                String openId = request.get("openid");
                String name = request.get("real_name");
                String certId = request.get("cert_id");
                if (openId.isEmpty() || request.get("atk").isEmpty() || !request.get("cert_type").matches("[0-3]")) {
                    return StubServer.answer(1, 100, "invalid param");
                }
                if (!name.matches("[\\p{IsHan}A-Za-z·. ]{2,30}")) {
                    return StubServer.answer(1, 103, "invalid name");
                }
                if (request.get("cert_type").equals("0")) {
                    if (!isWellFormedId(certId)) {
                        return StubServer.answer(1, 101, "invalid id card");
                    }
                    if (birthYear(certId) < 0) {
                        return StubServer.answer(1, 102, "invalid birth date");
                    }
                } else if (!certId.matches("[A-Za-z0-9]{6,20}")) {
                    return StubServer.answer(1, 101, "invalid certificate number");
                }
                if (REGISTERED.putIfAbsent(openId, certId) != null) {
                    return StubServer.answer(1, 5, "already registered");
                }
                return StubServer.answer(0, 0, "ok");
            }
        });
        server.add("/auth/ysdk_query_realname", new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request request) throws Exception {
                if (request.get("openid").isEmpty()) {
                    return StubServer.answer(1, 100, "invalid param");
                }
                return StubServer.answer(0, 0, "ok").put("is_certified", REGISTERED.containsKey(request.get("openid")) ? 1 : 0);
            }
        });
    }

    /** The hook for the verify paths: adds the judgement for a configured account to its answer. */
    public static JSONObject addLoginRules(StubServer.Request request, String openId, JSONObject answer) throws Exception {
        if (!NEED_RULES.contains(openId) || !request.get("client_hope_switch").equals("1")) {
            return answer;
        }
        String certId = REGISTERED.get(openId);
        if (certId != null) {
            int age = Calendar.getInstance().get(Calendar.YEAR) - Math.max(birthYear(certId), 0);
            String msg = age >= 18 ? "已满18周岁，请合理安排游戏时间" : age + "周岁，今日还可游戏90分钟";
            return answer.put("judgeLoginData", judge(msg).toString());
        }
        JSONObject visitor = new JSONObject().put("visitorSwitch", 1);
        if (request.get("visitor_switch").equals("1")) {
            visitor.put("visitorLoginState", 1).put("judgeLoginData", judge("游客今日还可游戏60分钟").toString());
        } else {
            visitor.put("visitorLoginState", 0);
        }
        return answer.put("visitorLoginData", visitor.toString());
    }

    private static JSONObject judge(String msg) throws Exception {
        JSONObject tip = new JSONObject().put("type", 1).put("title", "健康游戏提示").put("msg", msg);
        return new JSONObject().put("ret", 0).put("msg", "ok").put("instructions", new JSONArray().put(tip));
    }

    /** 17 digits and a check character by the ID number's weighted sum. */
    private static boolean isWellFormedId(String id) {
        if (!id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_CHARS.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** The birth year of an 18-character ID number, -1 when its date is no real past date. */
    private static int birthYear(String id) {
        if (id.length() != 18) {
            return -1;
        }
        Calendar birth = Calendar.getInstance();
        birth.setLenient(false);
        try {
            birth.clear();
            birth.set(Integer.parseInt(id.substring(6, 10)), Integer.parseInt(id.substring(10, 12)) - 1,
                    Integer.parseInt(id.substring(12, 14)));
            if (birth.after(Calendar.getInstance()) || birth.get(Calendar.YEAR) < 1900) {
                return -1;
            }
        } catch (RuntimeException e) {
            return -1;
        }
        return birth.get(Calendar.YEAR);
    }
}
