/*
 * Checks ApkPatchManager end to end under Robolectric. setUp builds two versions of a small
 * APK-shaped zip and writes the old one to the app's files directory. It turns the pair into a
 * patch in the layout the patcher reads, then installs a listener that records every state and
 * progress report. Each patch test writes that patch to disk, starts one task through patchOnce,
 * waits for the first state report and compares new.apk with the expected bytes. The last test
 * checks PatchFileWriter's position on its own.
 */
package com.tencent.yybsdk.apkpatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ApkPatchManagerTest {
    /**
     * Filled by the listener and drained by patchOnce, which blocks on it. Each entry reads "state
     * errorCode errorMsg", so a run these tests expect to finish gives "7 0 null".
     */
    private final LinkedBlockingQueue<String> states = new LinkedBlockingQueue<String>();
    /**
     * The done value of every progress report, in arrival order. The resume test clears it between
     * runs, so its first element is where the second run started.
     */
    private final List<Integer> progress = new ArrayList<Integer>();
    /**
     * Volatile so a change made by the test thread is seen by the listener if the manager calls it
     * on another thread.
     */
    private volatile boolean stopAtFirstSegment;
    private File dir;
    private byte[] newApk;
    private byte[] patch;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        dir = context.getFilesDir();
        byte[] oldApk = apk("1.0");
        newApk = apk("2.0-beta");
        Files.write(new File(dir, "old.apk").toPath(), oldApk);
        patch = makePatch(oldApk, newApk);
        // The manager is one shared instance, so each test initialises it again and replaces the
        // listener to point it at this test's fields.
        ApkPatchManager.getInstance().init(context);
        ApkPatchManager.getInstance().setListener(new PatchStateListener() {
            @Override
            public void onApkPatchProgress(PatchRequest request, int done, int total) {
                progress.add(done);
                // Stopping at the report for segment 1 leaves the task part done, so the next
                // start of the same task can go on from its checkpoint.
                if (stopAtFirstSegment && done == 1) {
                    ApkPatchManager.getInstance().getTaskResult(request.getTaskKey()).stop();
                }
            }

            @Override
            public void onApkPatchState(PatchRequest request, int state, int errorCode, String errorMsg) {
                states.add(state + " " + errorCode + " " + errorMsg);
            }
        });
    }

    @Test
    public void patchMakesTheNewApk() throws Exception {
        assertEquals("7 0 null", patchOnce());
        assertArrayEquals(newApk, Files.readAllBytes(new File(dir, "new.apk").toPath()));
    }

    @Test
    public void stoppedTaskResumesFromItsCheckpoint() throws Exception {
        stopAtFirstSegment = true;
        // A stopped task is expected to report state 4 with no error; the second run is expected
        // to finish with 7.
        assertEquals("4 0 null", patchOnce());
        stopAtFirstSegment = false;
        progress.clear();
        assertEquals("7 0 null", patchOnce());
        // A value above 1 means the second run did not redo the first segment, so it used the
        // stopped run's checkpoint.
        assertTrue("resumed at " + progress, progress.get(0) > 1);
        assertArrayEquals(newApk, Files.readAllBytes(new File(dir, "new.apk").toPath()));
    }

    @Test
    public void corruptPatchFails() throws Exception {
        // Flips 16 bytes in the middle of the patch with 0x5A; for a 2000-byte patch these are
        // indices 1000 to 1015. The change reaches disk because patchOnce writes the array anew.
        for (int i = patch.length / 2; i < patch.length / 2 + 16; i++) {
            patch[i] ^= 0x5A;
        }
        String state = patchOnce();
        // A failure must be state 8 with a negative error code and a non-null message.
        assertTrue(state, state.startsWith("8 -") && !state.endsWith(" null"));
    }

    @Test
    public void skippedBytesCountInTheWritersPosition() throws Exception {
        PatchFileWriter writer = new PatchFileWriter(new File(dir, "gap.bin").getPath());
        writer.write(ByteBuffer.wrap(new byte[3]));
        writer.skipBytes(4);
        // 3 bytes written plus 4 skipped gives 7.
        assertEquals(7, writer.getPosition());
        writer.close();
    }

    private String patchOnce() throws Exception {
        File patchFile = new File(dir, "update.patch");
        Files.write(patchFile.toPath(), patch);
        ApkPatchManager.getInstance().startPatch(new PatchRequest("game", new File(dir, "old.apk").getPath(),
                patchFile.getPath(), new File(dir, "new.apk").getPath()));
        // Takes the oldest unread state, waiting up to 30 seconds; on timeout it returns null,
        // which fails the caller's assert.
        return states.poll(30, TimeUnit.SECONDS);
    }

    /** An APK-like zip: deflated text entries (with data descriptors) between stored ones. */
    private static byte[] apk(String version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < 8; i++) {
            StringBuilder text = new StringBuilder();
            for (int line = 0; line < 300; line++) {
                text.append("entry ").append(i).append(" line ").append(line * (i + 1)).append(" v").append(line % 50 == i ? version : "").append('\n');
            }
            byte[] data = text.toString().getBytes("UTF-8");
            ZipEntry entry = new ZipEntry("res/file" + i + ".txt");
            entry.setTime(1500000000000L);
            // Entries 0, 3 and 6 are stored, and ZipOutputStream needs their size and CRC up
            // front. It writes the deflated entries with a data descriptor after their data.
            if (i % 3 == 0) {
                CRC32 crc = new CRC32();
                crc.update(data);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
            }
            zip.putNextEntry(entry);
            zip.write(data);
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** The patch layout the runner reads: block table, then a bsdiff of the old APK to the raw new data. */
    private static byte[] makePatch(byte[] oldApk, byte[] apk) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream rows = new DataOutputStream(table);
        int pos = 0;
        int copyFrom = 0;
        // Walks local file headers, whose signature 0x04034b50 reads as the little-endian halves
        // 0x4B50 and 0x0403. The loop stops at the first other record, the central directory.
        while (u16(apk, pos) == 0x4B50 && u16(apk, pos + 2) == 0x0403) {
            // 30 fixed bytes plus the name length at offset 26 and the extra length at offset 28.
            int header = 30 + u16(apk, pos + 26) + u16(apk, pos + 28);
            // Offset 8 holds the method. Anything but deflate (8) is skipped whole, using the
            // 32-bit compressed size at offset 18, which stored entries carry in their header.
            if (u16(apk, pos + 8) != 8) {
                pos += header + u16(apk, pos + 18) + (u16(apk, pos + 20) << 16);
                continue;
            }
            // Raw inflate, with no zlib wrapper, from the start of the entry's data to the end of
            // its deflate stream.
            Inflater inflater = new Inflater(true);
            inflater.setInput(apk, pos + header, apk.length - pos - header);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!inflater.finished()) {
                data.write(buffer, 0, inflater.inflate(buffer));
            }
            // Bytes the entry takes in the APK: the header and the compressed bytes read, plus 16
            // for the data descriptor (signature, CRC and two sizes) when flag bit 3 at offset 6
            // is set.
            int target = header + (int) inflater.getBytesRead() + ((u16(apk, pos + 6) & 8) != 0 ? 16 : 0);
            // Each deflated entry adds two rows. The first covers the untouched bytes since the
            // last deflated entry, with their length written twice; since entry 0 is stored, it is
            // entry 0's whole record. The second gives the header plus inflated length in raw and
            // the span it stands for in the APK.
            rows.writeInt(pos - copyFrom); rows.writeInt(pos - copyFrom); rows.writeInt(0);
            rows.writeInt(header + data.size()); rows.writeInt(target); rows.writeInt(6);
            // raw gets the gap bytes, the header and the inflated data; the compressed bytes and
            // descriptor are left out.
            raw.write(apk, copyFrom, pos - copyFrom);
            raw.write(apk, pos, header);
            data.writeTo(raw);
            pos += target;
            copyFrom = pos;
        }
        // One final copy row covers everything after the last deflated entry, including the
        // central directory.
        rows.writeInt(apk.length - copyFrom); rows.writeInt(apk.length - copyFrom); rows.writeInt(0);
        raw.write(apk, copyFrom, apk.length - copyFrom);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The row count comes first, at 12 bytes per row: 11 rows here for the 5 deflated entries.
        new DataOutputStream(out).writeInt(table.size() / 12);
        table.writeTo(out);
        // The bsdiff maps the old APK onto raw, not onto the new APK itself.
        Diff.diff(oldApk, raw.toByteArray(), out);
        return out.toByteArray();
    }

    private static int u16(byte[] b, int offset) {
        // Unsigned little-endian 16-bit value at offset.
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8;
    }
}
