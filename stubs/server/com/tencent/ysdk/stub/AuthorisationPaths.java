// Stands in for the copyright authorisation (licence) server that qqdownloader's AuthRequest asks for a token.
package com.tencent.ysdk.stub;

import org.json.JSONObject;

/**
 * Always refuses: it has issued no token, so a request naming one gets ret -105 (token not issued;
 * the client forgets it) and one naming none gets -101 (bad request). It never answers ret 0.
 */
public class AuthorisationPaths {
    public static final String PATH = "/qqdownloader/auth";

    static void register(StubServer server) {
        server.add(PATH, new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request request) throws Exception {
                String token = request.get("token");
                if (token.isEmpty()) {
                    return StubServer.answer(-101, 0, "no token");
                }
                return StubServer.answer(-105, 0, "token " + token + " was not issued by this server");
            }
        });
    }
}
