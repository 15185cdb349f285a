/*
 * Tests the jd_oss channel against an S3Store that the plugin uploads to through the store's URL.
 * init sends the bucket, the keys, the fixed object key, the store URL and a uid; upload answers
 * with the transfer's state map; pause, resume, cancel and delete each take a transfer id.
 * Progress is watched through the uploader's JDOSSUPLOAD log lines: await polls them for an
 * onStateChanged pattern, and heldUpload makes the store hold requests so a transfer stays
 * IN_PROGRESS long enough to act on. Each test gets its own store and host, and the store is
 * stopped afterwards.
 */
package com.project.pellavel.jd_oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.FlutterHost;
import io.flutter.embedding.engine.dart.DartExecutor;
import s3store.S3Store;

@RunWith(RobolectricTestRunner.class)
public class JdOssPluginTest {
    /**
     * Every upload targets this one key, so a later upload replaces the earlier object.
     */
    private static final String KEY = "up/a.bin";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private S3Store store;
    private FlutterHost host;

    @Before
    public void setUp() throws Exception {
        // Credentials ak and sk match what init sends, so only the bucket name varies between
        // tests.
        store = S3Store.start("ak", "sk", "b");
        host = FlutterHost.start();
    }

    @After
    public void tearDown() {
        store.stop();
    }

    private FlutterHost.Reply init(String bucket, String more) throws Exception {
        return host.call("jd_oss", "init", "{\"bucketName\":\"" + bucket + "\",\"accessKey\":\"ak\",\"secretKey\":\"sk\",\"key\":\""
                + KEY + "\",\"serverUrl\":\"" + store.url() + "\",\"uid\":\"7\"" + more + "}");
    }

    private File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the bytes repeatable for a given size.
        new Random(size).nextBytes(bytes);
        return Files.write(new File(tmp.getRoot(), name).toPath(), bytes).toFile();
    }

    private Map<?, ?> upload(File f) throws Exception {
        // The reply carries the transfer's final state, so callers can assert COMPLETED or FAILED
        // directly.
        return (Map<?, ?>) host.call("jd_oss", "upload", "{\"path\":\"" + f + "\"}").value;
    }

    private Object call(String method, int id) throws Exception {
        return host.call("jd_oss", method, "{\"id\":" + id + "}").value;
    }

    /** Waits until the uploader logs the state change, and gives the id it names when asked with a (\d+) group. */
    private int await(String change) throws Exception {
        Pattern p = Pattern.compile("onStateChanged: " + change);
        // Up to 500 polls with 20 ms of settling after each miss.
        for (int i = 0; i < 500; i++, host.settle(20)) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JDOSSUPLOAD")) {
                Matcher m = p.matcher(item.msg);
                // matches() needs the whole message to fit the pattern, so a pattern for id 5 does
                // not match the line for id 15.
                if (m.matches()) {
                    // With a capture group, group 1 is parsed as the id, so "(\d+), IN_PROGRESS"
                    // on "onStateChanged: 4, IN_PROGRESS" gives 4; without a group the result is
                    // 0.
                    return m.groupCount() > 0 ? Integer.parseInt(m.group(1)) : 0;
                }
            }
        }
        throw new AssertionError("never logged " + change);
    }

    private boolean logged(String change) {
        // Exact text only, unlike the regex match in await.
        return ShadowLog.getLogsForTag("JDOSSUPLOAD").stream().anyMatch(item -> item.msg.equals("onStateChanged: " + change));
    }

    /** Starts an upload that the held store keeps in progress, and gives its id. */
    private int heldUpload(File f) throws Exception {
        // Holding the store keeps the request open, so the transfer stays IN_PROGRESS.
        store.hold(true);
        // Sent straight through the Dart executor; the reply is not read here, and the id comes
        // from the log instead.
        host.engine.getDartExecutor().call("jd_oss", "upload", new HashMap<>(Collections.singletonMap("path", f.getPath())));
        return await("(\\d+), IN_PROGRESS");
    }

    @Test
    public void initWithSessionTokenAnswersTrue() throws Exception {
        FlutterHost.Reply reply = init("b", ",\"sessionToken\":\"tok\"");
        assertEquals("success", reply.kind);
        assertEquals(true, reply.value);
    }

    @Test
    public void uploadsEachFileToTheKeyAndAnswersTheCompletedState() throws Exception {
        assertEquals(true, init("b", "").value);
        // Expected size text: 3000 / 1024 gives 2.93 KB and 70000 / 1024 gives 68.36 KB, to two
        // decimals.
        String[][] files = {{"one.bin", "3000", "2.93 KB"}, {"two.bin", "70000", "68.36 KB"}};
        for (String[] spec : files) {
            File f = file(spec[0], Integer.parseInt(spec[1]));
            Map<?, ?> reply = upload(f);
            Map<String, Object> expected = new HashMap<>();
            // The id is copied from the reply because the uploader assigns it.
            expected.put("id", reply.get("id"));
            expected.put("checked", true);
            // fileName is the absolute local path, while path is the object key.
            expected.put("fileName", f.getAbsolutePath());
            expected.put("progress", 100);
            expected.put("bytes", spec[2] + "/" + spec[2]);
            expected.put("state", "COMPLETED");
            expected.put("path", KEY);
            expected.put("percentage", "100%");
            expected.put("errorMessage", null);
            assertEquals(expected, reply);
            // The stored object must equal the file byte for byte.
            assertArrayEquals(Files.readAllBytes(f.toPath()), store.object("b", KEY));
        }
    }

    @Test
    public void uploadToABucketTheStoreLacksFails() throws Exception {
        // Bucket nob does not exist in the store; the init reply is not checked.
        init("nob", "");
        Map<?, ?> reply = upload(file("one.bin", 1000));
        assertEquals("FAILED", reply.get("state"));
        assertEquals("不存在该bucket", reply.get("errorMessage"));
    }

    @Test
    public void twoUploadsAtOnceAreEachAnsweredByTheirOwnTransfer() throws Exception {
        init("b", "");
        List<Integer> answered = new ArrayList<>();
        // Records the id from every reply to Dart, so the test can check that each upload is
        // answered once with its own id.
        host.engine.getDartExecutor().setDartListener(new DartExecutor.DartListener() {
            @Override
            public void onReply(String channel, String method, String kind, Object value) {
                answered.add((Integer) ((Map<?, ?>) value).get("id"));
            }

            @Override
            public void onInvoke(String channel, String method, Object arguments) {
            }
        });
        int first = heldUpload(file("one.bin", 5000));
        host.engine.getDartExecutor().call("jd_oss", "upload", new HashMap<>(Collections.singletonMap("path", file("two.bin", 6000).getPath())));
        // The negative lookahead rejects the first transfer's line, so with first 3 the pattern
        // skips "3, IN_PROGRESS" but accepts "4, IN_PROGRESS".
        int second = await("(?!" + first + ",)(\\d+), IN_PROGRESS");
        store.hold(false);
        await(first + ", COMPLETED");
        await(second + ", COMPLETED");
        // Settles so both replies reach the listener before sorting.
        host.settle(100);
        // Sorted so the assertion does not depend on the order of the replies.
        Collections.sort(answered);
        assertEquals(Arrays.asList(first, second), answered);
    }

    @Test
    public void pauseStopsTheTransferAndResumeFinishesIt() throws Exception {
        init("b", "");
        File f = file("one.bin", 5000);
        int id = heldUpload(f);
        assertEquals(true, call("pause", id));
        await(id + ", PAUSED");
        store.hold(false);
        // Gives the released store time, so a transfer that had not paused would complete and be
        // logged.
        host.settle(300);
        assertFalse(logged(id + ", COMPLETED"));
        // resume answers true, and the same transfer id then completes.
        assertEquals(true, call("resume", id));
        await(id + ", COMPLETED");
        assertArrayEquals(Files.readAllBytes(f.toPath()), store.object("b", KEY));
    }

    @Test
    public void cancelStopsTheTransfer() throws Exception {
        init("b", "");
        int id = heldUpload(file("one.bin", 5000));
        assertEquals(true, call("cancel", id));
        await(id + ", CANCELED");
        store.hold(false);
        host.settle(300);
        assertFalse(logged(id + ", COMPLETED"));
    }

    @Test
    public void aFailedUploadResumesOnceItsFileIsThere() throws Exception {
        init("b", "");
        File later = new File(tmp.getRoot(), "later.bin");
        // The file does not exist yet, so the upload fails at once but its reply still carries an
        // id.
        Map<?, ?> reply = upload(later);
        assertEquals("FAILED", reply.get("state"));
        // Creates the file at the same path after the failure.
        file(later.getName(), 2000);
        assertEquals(true, call("resume", (Integer) reply.get("id")));
        await(reply.get("id") + ", COMPLETED");
        assertArrayEquals(Files.readAllBytes(later.toPath()), store.object("b", KEY));
    }

    @Test
    public void aDeletedTransferCanNoLongerBeResumed() throws Exception {
        init("b", "");
        File later = new File(tmp.getRoot(), "later.bin");
        int id = (Integer) upload(later).get("id");
        file(later.getName(), 2000);
        // After delete, resume still answers true but nothing reaches the store.
        assertEquals(true, call("delete", id));
        assertEquals(true, call("resume", id));
        host.settle(300);
        assertNull(store.object("b", KEY));
    }

    @Test
    public void disposeCancelsAndRemovesTheHeldTransfers() throws Exception {
        init("b", "");
        File later = new File(tmp.getRoot(), "later.bin");
        int id = (Integer) upload(later).get("id");
        file(later.getName(), 2000);
        // dispose takes no arguments and answers true; afterwards the earlier id no longer
        // uploads.
        assertEquals(true, host.call("jd_oss", "dispose", null).value);
        assertEquals(true, call("resume", id));
        host.settle(300);
        assertNull(store.object("b", KEY));
    }
}
