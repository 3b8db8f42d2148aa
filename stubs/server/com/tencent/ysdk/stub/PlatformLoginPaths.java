// Stands in for the game sign-in server's QQ and WeChat paths, and for WeChat's and QQ's own sign-in
// servers behind the app stand-ins (stubs/main WXApp, QQApp).
package com.tencent.ysdk.stub;

import com.tencent.mm.opensdk.openapi.WXApp;
import com.tencent.tauth.QQApp;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Openids are derived from the app id and the account. Codes are one-time and tokens are accepted
 * only for the openid they were issued to; anything else is refused (ret 1). An account in
 * NOT_REAL_NAME logs in with flag 1200.
 */
public class PlatformLoginPaths {
    /** Accounts not real-name registered. */
    public static final Set<String> NOT_REAL_NAME = ConcurrentHashMap.newKeySet();
    /** WeChat's server, for WXApp.connect. */
    public static final WXApp.Server WECHAT = new WXApp.Server() {
        @Override
        public String issueCode(String appId, String account) {
            String code = token();
            WX_CODES.put(code, appId + "\n" + account);
            return code;
        }

        @Override
        public boolean isSigned(String appId, String nonceStr, String timestamp, String signature) {
            return sign(appId, nonceStr, timestamp).equals(signature);
        }
    };
    /** QQ's server, for QQApp.install. */
    public static final QQApp.Server QQ = new QQApp.Server() {
        @Override
        public JSONObject signIn(String appId, String account) throws Exception {
            String openId = StubServer.hash("qq:" + appId + ":" + account).substring(0, 32).toUpperCase();
            String accessToken = token();
            String payToken = token();
            ACCOUNTS.put(openId, account);
            QQ_TOKENS.put(accessToken, openId);
            QQ_PAY_TOKENS.put(openId, payToken);
            return new JSONObject().put("openid", openId).put("access_token", accessToken)
                    .put("pay_token", payToken).put("expires_in", 7776000);
        }
    };

    private static final Map<String, String> WX_CODES = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> WX_TOKENS = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> WX_REFRESH_TOKENS = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> QQ_TOKENS = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> QQ_PAY_TOKENS = new ConcurrentHashMap<String, String>();
    /** openid to account */
    private static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<String, String>();
    private static final Set<String> SEEN = ConcurrentHashMap.newKeySet();
    private static final String[] CITIES = {"Shenzhen", "Beijing", "Chengdu", "Wuhan"};

    static void register(StubServer server) {
        server.add("/auth/wx_verify_code", new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request request) throws Exception {
                String who = WX_CODES.remove(request.get("code"));
                if (who == null || !who.startsWith(request.get("appid") + "\n")) {
                    return StubServer.answer(1, 2001, "code not issued for this app");
                }
                String account = who.substring(who.indexOf('\n') + 1);
                return wxLogin(request, "W" + StubServer.hash("wx:" + request.get("appid") + ":" + account).substring(0, 27), account);
            }
        });
        server.add("/auth/wx_verify_login", new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request request) throws Exception {
                String openId = request.get("openid");
                if (openId.isEmpty() || !openId.equals(WX_REFRESH_TOKENS.remove(request.get("rtk")))) {
                    return StubServer.answer(1, 2002, "refresh token not issued for this openid");
                }
                WX_TOKENS.remove(request.get("atk"));
                return wxLogin(request, openId, ACCOUNTS.get(openId));
            }
        });
        server.add("/auth/wx_scan_code_login", new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request request) throws Exception {
                if (request.get("appid").isEmpty() || request.get("noncestr").isEmpty()) {
                    return StubServer.answer(1, 2003, "appid and noncestr needed");
                }
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                return StubServer.answer(0, 0, "ok").put("appid", request.get("appid")).put("openappid", request.get("openappid"))
                        .put("scope", request.get("scope")).put("noncestr", request.get("noncestr")).put("timestamp", timestamp)
                        .put("signature", sign(request.get("appid"), request.get("noncestr"), timestamp));
            }
        });
        server.add("/auth/qq_verify_login", new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request request) throws Exception {
                String openId = request.get("openid");
                if (openId.isEmpty() || !openId.equals(QQ_TOKENS.get(request.get("atk")))
                        || !request.get("ptk").equals(QQ_PAY_TOKENS.get(openId))) {
                    return StubServer.answer(1, 2002, "tokens not issued for this openid");
                }
                return login(request, openId, ACCOUNTS.get(openId));
            }
        });
        server.add("/relation/wx_userinfo", new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request request) throws Exception {
                String openId = request.get("openid");
                if (openId.isEmpty() || !openId.equals(WX_TOKENS.get(request.get("atk")))) {
                    return StubServer.answer(1, 2002, "access token not issued for this openid");
                }
                String account = ACCOUNTS.get(openId);
                return place(StubServer.answer(0, 0, "ok").put("openid", openId).put("nickname", account)
                        .put("sex", String.valueOf(1 + (account.hashCode() & 1)))
                        .put("picture", "http://wx.example/head/" + openId + "/0")
                        .put("unionid", "U" + StubServer.hash("union:" + account).substring(0, 27)), account);
            }
        });
        server.add("/relation/qq_userinfo", new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request request) throws Exception {
                String openId = request.get("openid");
                if (openId.isEmpty() || !openId.equals(QQ_TOKENS.get(request.get("openkey")))) {
                    return StubServer.answer(1, 2002, "access token not issued for this openid");
                }
                String account = ACCOUNTS.get(openId);
                return place(StubServer.answer(0, 0, "ok").put("nickname", account)
                        .put("gender", (account.hashCode() & 1) == 0 ? "男" : "女")
                        .put("figureurl", "http://qq.example/head/" + openId + "/100"), account);
            }
        });
    }

    /** A WeChat login: fresh access and refresh tokens for openId. */
    private static JSONObject wxLogin(StubServer.Request request, String openId, String account) throws Exception {
        String accessToken = token();
        String refreshToken = token();
        WX_TOKENS.put(accessToken, openId);
        WX_REFRESH_TOKENS.put(refreshToken, openId);
        ACCOUNTS.put(openId, account);
        return login(request, openId, account).put("openid", openId).put("atk", accessToken).put("atk_expire", 7200)
                .put("rtk", refreshToken);
    }

    private static JSONObject login(StubServer.Request request, String openId, String account) throws Exception {
        String pf = request.get("platform") + "-" + request.get("channel") + "-android-" + request.get("offerid");
        String regChannel = request.get("regChannel").isEmpty() ? request.get("channel") : request.get("regChannel");
        return RealNamePaths.addLoginRules(request, openId, StubServer.answer(0, NOT_REAL_NAME.contains(account) ? 1200 : 0, "ok")
                .put("first", SEEN.add(openId) ? 1 : 0).put("regChannel", regChannel).put("pf", pf)
                .put("pfKey", StubServer.hash(pf + openId).substring(0, 32)).put("nick_name", account));
    }

    private static JSONObject place(JSONObject json, String account) throws Exception {
        return json.put("country", "CN").put("province", "P" + (account.length() % 7))
                .put("city", CITIES[(account.hashCode() & 0x7fffffff) % CITIES.length]);
    }

    private static String sign(String appId, String nonceStr, String timestamp) {
        return StubServer.hash("qr:" + appId + ":" + nonceStr + ":" + timestamp);
    }

    private static String token() {
        return StubServer.hash(UUID.randomUUID().toString()).substring(0, 32);
    }
}
