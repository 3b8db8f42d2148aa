// Stands in for the speed report server (https://wspeed.qq.com/w.cgi) that takes CGI speed report batches.
package com.tencent.ysdk.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the form POST of one batch: "key" names the columns, item i sends them as i_1, i_2, ...;
 * each batch is kept as its items (column name to value) and the answer counts them.
 */
public class SpeedReportPaths {
    public static final String PATH = "/w.cgi";
    /** Every batch received, in order. */
    public static final List<List<Map<String, String>>> BATCHES = new CopyOnWriteArrayList<List<Map<String, String>>>();

    static void register(StubServer server) {
        server.add(PATH, new StubServer.Path() {
            @Override
            public JSONObject answer(StubServer.Request request) throws Exception {
                if (!"POST".equals(request.method) || request.get("appid").isEmpty() || request.get("key").isEmpty()) {
                    return StubServer.answer(1, 1001, "a POST with appid and key is needed");
                }
                String[] columns = request.get("key").split(",");
                List<Map<String, String>> batch = new ArrayList<Map<String, String>>();
                for (int i = 0; request.params.containsKey(i + "_1"); i++) {
                    Map<String, String> item = new HashMap<String, String>();
                    for (int c = 0; c < columns.length; c++) {
                        item.put(columns[c], request.get(i + "_" + (c + 1)));
                    }
                    batch.add(item);
                }
                BATCHES.add(batch);
                return StubServer.answer(0, 0, "ok").put("count", batch.size());
            }
        });
    }
}
