/*
 * Drives the report module's real-time CGI speed reports against a local StubServer and checks
 * both the uploaded fields and the retry after a failed send. The test reports cmd1 and reads the
 * newest batch recorded in SpeedReportPaths.BATCHES. It then stops the server so cmd2 can only
 * land in the ReportTableModel table. After a restart it expects cmd3's batch to carry cmd2 just
 * ahead of it, with the table emptied. The two polling helpers set the pace: waitForBatch counts
 * recorded batches, and waitForSentOrSaved watches the module's mCgiList through reflection, so
 * each step waits for the previous send to settle.
 */
package com.tencent.ysdk.shell.module.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.report.impl.HaboReportModule;
import com.tencent.ysdk.shell.module.report.impl.db.ReportTableModel;
import com.tencent.ysdk.stub.SpeedReportPaths;
import com.tencent.ysdk.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportApiTest {

    @Test
    public void speedReportsArePostedAndAFailedBatchIsSentOnceTheServerIsBack() throws Exception {
        YSDKSystem.getInstance().init(Robolectric.buildActivity(Activity.class).get());
        StubServer server = StubServer.start(true);
        try {
            // Batches are counted before reporting so that the wait below targets exactly one new
            // batch, however many are already in the list.
            int batches = SpeedReportPaths.BATCHES.size();
            ReportApi.getInstance().reportCgiRealTime("cmd1", System.currentTimeMillis(), 10, 20, 0);
            List<Map<String, String>> batch = waitForBatch(batches + 1);
            // The reported item is the last in its batch, so other items sent with it don't
            // disturb the checks.
            Map<String, String> item = batch.get(batch.size() - 1);
            assertEquals("cmd1", item.get("commandid"));
            assertEquals("10", item.get("reqsize"));
            assertEquals("20", item.get("rspsize"));
            assertEquals("0", item.get("resultcode"));
            // The regex pins the tail of deviceinfo: a network word, then sdcard and wifi each 0
            // or 1. The message argument prints the actual value on failure.
            assertTrue(item.get("deviceinfo"), item.get("deviceinfo").matches(".*&network=\\w*&sdcard=[01]&wifi=[01]"));

            waitForSentOrSaved(); // the answer reaches the SDK before the server goes
            server.stop();
            ReportApi.getInstance().reportCgiRealTime("cmd2", System.currentTimeMillis(), 1, 2, -1);
            // Polls up to 200 times at 50 ms, about 10 seconds, for the failed send to leave at
            // least one row in the CGI table.
            for (int i = 0; i < 200 && ReportTableModel.getReportSize(HaboReportModule.REPORT_CGI) == 0; i++) {
                Thread.sleep(50);
            }
            assertTrue(ReportTableModel.getReportSize(HaboReportModule.REPORT_CGI) > 0);
            waitForSentOrSaved(); // the failure handler clears its batch right after saving it

            server = StubServer.start(true);
            batches = SpeedReportPaths.BATCHES.size();
            ReportApi.getInstance().reportCgiRealTime("cmd3", System.currentTimeMillis(), 1, 2, 0);
            batch = waitForBatch(batches + 1);
            // cmd2 second to last and cmd3 last means the saved row went out ahead of the new item
            // in one batch; the zero count after that shows the row was removed.
            assertEquals("cmd2", batch.get(batch.size() - 2).get("commandid"));
            assertEquals("cmd3", batch.get(batch.size() - 1).get("commandid"));
            assertEquals(0, ReportTableModel.getReportSize(HaboReportModule.REPORT_CGI));
        } finally {
            // Stops whichever server is current, which is the restarted one if the test got that
            // far.
            server.stop();
        }
    }

    /** Waits until the SDK's in-memory batch is empty. */
    private static void waitForSentOrSaved() throws Exception {
        // The field comes from the module registered as "report". The same list object is
        // rechecked in the loop, so a list emptied in place ends the wait.
        Field field = HaboReportModule.class.getDeclaredField("mCgiList");
        field.setAccessible(true);
        List<?> batch = (List<?>) field.get(ModuleManager.getInstance().getModuleByName("report"));
        for (int i = 0; i < 200 && !batch.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(batch.isEmpty());
    }

    private static List<Map<String, String>> waitForBatch(int count) throws InterruptedException {
        for (int i = 0; i < 200 && SpeedReportPaths.BATCHES.size() < count; i++) {
            Thread.sleep(50);
        }
        // Equality rather than "at least" fails the test if more than one new batch arrived; count
        // - 1 is the index of the newest batch.
        assertEquals(count, SpeedReportPaths.BATCHES.size());
        return SpeedReportPaths.BATCHES.get(count - 1);
    }
}
