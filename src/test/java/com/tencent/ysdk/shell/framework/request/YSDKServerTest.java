/*
 * Sends requests through YSDKServer to a StubServer path that echoes the method and some fields,
 * and checks which callback each answer reaches. Request builds its URL from getBaseUrl, an added
 * n=1 and the base params for WX with open id o1; a body makes it a POST, none a GET. Both
 * callbacks turn the reply into an Answer and put it in a one-slot queue that send() polls for up
 * to ten seconds, so each send finishes before the next starts. A missing path reaches
 * onRequestFailure with ret -1 and flag 404.
 */
package com.tencent.ysdk.shell.framework.request;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class YSDKServerTest {
    /**
     * Capacity one: add() throws IllegalStateException if a second answer arrives before poll()
     * took the first.
     */
    private final BlockingQueue<HttpResponse> responses = new ArrayBlockingQueue<HttpResponse>(1);

    private class Answer extends HttpResponse {
        @Override
        public void parseJson(SafeJSONObject json) {
            // Only the base fields are parsed; the tests read ret, msg and flag from them.
            parseBaseJson(json);
        }
    }

    private class Request extends HttpRequest {
        Request(String path, String body) {
            super(path);
            // A null body leaves data null; the echoes show that request going as GET and
            // "x=posted" going as POST.
            data = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected String getUrl() {
            try {
                // If building the URL throws, the request gets an empty URL.
                return getBaseUrl() + "?n=1" + getBaseParams(ePlatform.WX, "o1");
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onRequestSuccess(int statusCode, SafeJSONObject json) {
            Answer answer = new Answer();
            answer.parseSuccessResponse(statusCode, json);
            responses.add(answer);
        }

        @Override
        protected void onRequestFailure(int statusCode, String content) {
            Answer answer = new Answer();
            answer.parseFailureResponse(statusCode, content);
            responses.add(answer);
        }
    }

    private HttpResponse send(String path, String body) throws InterruptedException {
        YSDKServer.getInstance().doRequest(new Request(path, body));
        // poll() gives null after ten seconds without a callback, and the asserts then fail on it.
        return responses.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void answersReachSuccessAndAFailureStatusReachesFailure() throws Exception {
        StubServer server = StubServer.start();
        // Stored before init so the SDK's base URL points at the stub server.
        RuntimeEnvironment.getApplication().getSharedPreferences("ysdk_share_preference", Context.MODE_PRIVATE)
                .edit().putString(YSDKSystem.KEY_DEBUG_HTTP_DOMAIN, server.getUrl()).commit();
        YSDKSystem.getInstance().init(Robolectric.buildActivity(Activity.class).get());
        server.add("/test/echo", new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request request) throws Exception {
                // Echoes method, appid, openid, n and x joined by spaces; the GET case expects
                // nothing after the last space, so an absent field echoes as empty.
                return StubServer.answer(0, 0, request.method + " " + request.get("appid")
                        + " " + request.get("openid") + " " + request.get("n") + " " + request.get("x"));
            }
        });
        try {
            HttpResponse get = send("/test/echo", null);
            assertEquals(0, get.ret);
            // appid is the WX app id because the base params were built for ePlatform.WX.
            assertEquals("GET " + YSDKSystem.getInstance().getWXAppId() + " o1 1 ", get.msg);

            HttpResponse post = send("/test/echo", "x=posted");
            assertEquals(0, post.ret);
            // n still comes from the query while x now comes from the POST body.
            assertEquals("POST " + YSDKSystem.getInstance().getWXAppId() + " o1 1 posted", post.msg);

            HttpResponse missing = send("/test/missing", null);
            // The stub has no such path, so its 404 goes to onRequestFailure, which gives ret -1
            // and keeps the status as flag.
            assertEquals(-1, missing.ret);
            assertEquals(404, missing.flag);
        } finally {
            server.stop();
        }
    }
}
