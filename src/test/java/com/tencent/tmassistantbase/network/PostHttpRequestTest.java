/*
 * Posts "hello" through PostHttpRequest to three targets and checks the one onResponse report each
 * gives: the stub server's post path answers code 0 with body "ack:hello", a loopback port with
 * nothing listening gives 1 and no body, and a string that is no URL gives 700. post() picks the
 * target by setting the system property tmassistantbase.server.url before each request.
 */
package com.tencent.tmassistantbase.network;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.stub.AssistantPaths;
import com.tencent.ysdk.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostHttpRequestTest {
    private final List<String> reports = new ArrayList<String>();

    /**
     * Clears earlier reports, then get() on what sendRequest returns waits for the request to end,
     * so exactly one report must be there.
     */
    private String post(String url) throws Exception {
        System.setProperty("tmassistantbase.server.url", url);
        reports.clear();
        new PostHttpRequest() {
            @Override
            protected void onResponse(byte[] request, byte[] response, int errorCode) {
                // A report is the error code, then a space and the body when there is one, such as
                // "0 ack:hello" or just "1".
                reports.add(errorCode + (response == null ? "" : " " + new String(response)));
            }
        }.sendRequest("hello".getBytes()).get();
        assertEquals(1, reports.size());
        return reports.get(0);
    }

    @Test
    public void postsToStandInAndReportsBadConnectionAndUrl() throws Exception {
        YSDKSystem.getInstance().init(Robolectric.setupActivity(Activity.class));
        StubServer server = StubServer.start();
        assertEquals("0 ack:hello", post(server.getUrl() + AssistantPaths.POST_PATH));
        server.stop();

        // Port 0 lets the system choose a free loopback port; closing the socket at once leaves
        // that port with no listener, so the connection is refused.
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        closed.close();
        assertEquals("1", post("http://127.0.0.1:" + closed.getLocalPort() + "/"));
        assertEquals("700", post("no url"));
    }
}
