// Stands in for the game sign-in server's guest login path and the cloud-game login command.
package com.tencent.ysdk.stub;

import com.tencent.ysdk.shell.module.user.impl.freelogin.request.CloudGameRequestHelper;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Guest login: the openid is a hash of the device id sent (IMEI, else QIMEI), so it is stable per
 * device; an openid sent that is not this device's is refused. Cloud login: accepts only a cloud
 * token this stand-in issued (to the host app, through issueCloudToken) for that cloud user, with a
 * g_token matching the timestamp.
 */
public class UserLoginPaths {
    /** Pay tokens issued to guests, by openid. */
    public static final Map<String, String> GUEST_PAY_TOKENS = new ConcurrentHashMap<String, String>();
    private static final Set<String> SEEN_GUESTS = ConcurrentHashMap.newKeySet();
    /** Cloud tokens issued to the host app: token to cloud user id. */
    private static final Map<String, String> CLOUD_TOKENS = new ConcurrentHashMap<String, String>();

    /** What the cloud-game host app gets from this server before it starts the game. */
    public static String issueCloudToken(String cloudUserId) {
        String token = UUID.randomUUID().toString();
        CLOUD_TOKENS.put(token, cloudUserId);
        return token;
    }

    static void register(StubServer server) {
        server.add("/auth/guest_verify_login", new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request request) throws Exception {
                // Where the IMEI can't be read (deviceid empty) the QIMEI sent is the device id.
                String device = request.get("deviceid").isEmpty() ? request.get("qimei") : request.get("deviceid");
                if (device.isEmpty()) {
                    return StubServer.answer(1, 1001, "device id missing");
                }
                String openId = "G" + StubServer.hash("guest:" + device).substring(0, 31);
                if (!request.get("openid").isEmpty() && !request.get("openid").equals(openId)) {
                    return StubServer.answer(1, 1002, "openid does not belong to this device");
                }
                String payToken = StubServer.hash(UUID.randomUUID().toString()).substring(0, 32);
                GUEST_PAY_TOKENS.put(openId, payToken);
                String pf = request.get("platform") + "-" + request.get("channel") + "-android-" + request.get("offerid");
                String regChannel = request.get("regChannel").isEmpty() ? request.get("channel") : request.get("regChannel");
                return RealNamePaths.addLoginRules(request, openId, StubServer.answer(0, 0, "ok").put("first", SEEN_GUESTS.add(openId) ? 1 : 0)
                        .put("openid", openId).put("openkey", payToken).put("pf", pf)
                        .put("pfKey", StubServer.hash(pf + openId).substring(0, 32)).put("regChannel", regChannel));
            }
        });
        server.add("/cmd/CloudCheckLogin", new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request request) throws Exception {
                int code = 0;
                String error = "";
                String userId = request.get("cloudUserID");
                String expected = String.valueOf(CloudGameRequestHelper.getHashTokenValue(Long.parseLong(request.get("timestamp"))));
                if (!expected.equals(request.get("g_token"))) {
                    code = 2;
                    error = "bad g_token";
                } else if (userId.isEmpty() || !userId.equals(CLOUD_TOKENS.get(request.get("cloudToken")))) {
                    code = 1;
                    error = "cloud token not issued for this user";
                }
                JSONObject data = new JSONObject().put("ret", code).put("errmsg", error);
                if (code == 0) {
                    String pf = "cloud_" + request.get("platform") + "-" + request.get("channel") + "-android-" + request.get("offerid");
                    data.put("pf", pf).put("pfkey", StubServer.hash(pf + userId).substring(0, 32));
                }
                return new JSONObject().put("code", code).put("errmsg", error).put("data", data);
            }
        });
    }
}
