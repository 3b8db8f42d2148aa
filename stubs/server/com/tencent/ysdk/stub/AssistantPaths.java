// Stands in for the assistant server that tmassistantbase's PostHttpRequest posts its byte payload to.
package com.tencent.ysdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tencent.tmassistantbase.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Answers a POST with "ack:" followed by the bytes it was sent. */
public class AssistantPaths {
    public static final String POST_PATH = "/assistant/post";

    static void register(StubServer server) {
        server.add(POST_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                body.write("ack:".getBytes("UTF-8"));
                body.write(StreamUtil.readAll(exchange.getRequestBody()));
                exchange.sendResponseHeaders(200, body.size());
                OutputStream out = exchange.getResponseBody();
                body.writeTo(out);
                out.close();
            }
        });
    }
}
