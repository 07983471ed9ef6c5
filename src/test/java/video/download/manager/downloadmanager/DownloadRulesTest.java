/*
 * Each test drives DownloadManager against a local MockWebServer and records the callback's
 * reports as text in events, which AppHost.waitFor polls while running the looper. setUp empties
 * the singleton's task map and takes its save folder, so tasks left by another test don't count.
 * download adds a task keyed by its URL, then schedules it.
 */
package video.download.manager.downloadmanager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import video.download.manager.downloadmanager.base.DataRow;
import video.download.manager.downloadmanager.ui.SettingAct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The rules a download rests on: a failed request, a server that ignores ranges, a body without a
 * length, the waiting task, what a pause and a cancel report, and the names taken from a URL.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    /**
     * serve replaces this with the range-aware server; tearDown shuts down whichever server is
     * current.
     */
    MockWebServer server = new MockWebServer();
    List<String> events = new ArrayList<>();
    /**
     * Holds the latest onChunkProgress report, cloned so that later writes to the reported array
     * don't show here.
     */
    long[] ranges = new long[0];
    String dir;

    @Before
    public void setUp() throws Exception {
        DownloadManager.getInstance().getTasks().clear();
        dir = DownloadManager.getSavePath();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void serve(Map<String, byte[]> files) throws Exception {
        server.shutdown();
        // Each response is throttled to 500 bytes per 100 ms, so a 3000-byte file takes about 600
        // ms, which leaves time to act while it runs.
        server = AppHost.rangeServer(files, 500);
    }

    private void download(String name) {
        // The URL is passed as both of addTask's first two arguments, and the tests look the task
        // up by it.
        String key = server.url("/" + name).toString();
        DownloadManager.getInstance().addTask(key, key, dir, name, 2, new DownloadCallback() {
            public void onStart() {
            }

            public void onProgress(float progress, long current, long totalLength) {
            }

            public void onChunkProgress(long[] ranges, long totalSize) {
                DownloadRulesTest.this.ranges = ranges.clone();
            }

            public void onComplete() {
                events.add("complete");
            }

            public void onError(String error) {
                events.add("error " + error);
            }

            public void onCancel() {
                events.add("cancel");
            }

            public void onPause() {
                events.add("pause");
            }

            public void onResume() {
            }
        });
        // addTask only registers the task; schedule is the call that lets it run.
        DownloadManager.getInstance().schedule(key);
    }

    @Test
    public void aFailedRequestIsReportedAsAnError() throws Exception {
        // The reported error text is the response body "gone", not the status code.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("gone"));
        download("a.bin");
        AppHost.waitFor(() -> events.size() == 1);
        assertEquals("error gone", events.get(0));
    }

    @Test
    public void aServerThatIgnoresRangesStopsTheTaskWithAnErrorAndNoFile() throws Exception {
        // Three plain 200 answers; the wait below holds until all three have been requested before
        // the error is checked.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[1000])));
        }
        download("a.bin");
        final String key = server.url("/a.bin").toString();
        AppHost.waitFor(() -> events.size() > 0 && server.getRequestCount() == 3);
        // The error carries the status 200 that arrived where a range answer was expected.
        assertEquals("error 200", events.get(0));
        assertFalse(DownloadManager.getInstance().isDownloading(key));
        assertFalse(new File(dir, "a.bin").exists());
    }

    @Test
    public void aBodyWithoutALengthIsSavedWholeInItsFolder() throws Exception {
        byte[] body = AppHost.randomBytes(3000);
        // A chunked body is sent with no Content-Length, in 500-byte pieces.
        server.enqueue(new MockResponse().setChunkedBody(new Buffer().write(body), 500));
        // A folder given without the trailing separator.
        dir = new File(dir).getPath();
        download("a.mp4");
        AppHost.waitFor(() -> events.size() == 1);
        assertEquals("complete", events.get(0));
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "a.mp4").toPath()));
    }

    @Test
    public void aTaskScheduledAgainWhileItRunsIsNotTakenForAWaitingOne() throws Exception {
        DataRow settings = SettingAct.getSettings();
        // A limit of one running task makes b wait behind a.
        settings.put("task_num", "1");
        SettingAct.saveSettings(settings);
        Map<String, byte[]> files = new HashMap<>();
        files.put("/a.bin", AppHost.randomBytes(3000));
        files.put("/b.bin", AppHost.randomBytes(3000));
        serve(files);
        download("a.bin");
        download("b.bin");
        DownloadManager manager = DownloadManager.getInstance();
        // As the speed test's restart does while its download still runs.
        manager.schedule(server.url("/a.bin").toString());
        AppHost.waitFor(() -> events.contains("complete"));
        // Once a completes, b must be the task the manager offers as waiting; scheduling a again
        // must not have made a count as waiting.
        assertSame(manager.getTasks().get(server.url("/b.bin").toString()), manager.nextWaitingTask());
    }

    @Test
    public void aPauseReportsOnPauseAndACancelOnCancel() throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        files.put("/a.bin", AppHost.randomBytes(100000));
        serve(files);
        download("a.bin");
        String key = server.url("/a.bin").toString();
        // Waits until both reported ranges are past zero, so the pause hits a transfer that is
        // under way.
        AppHost.waitFor(() -> ranges.length == 2 && ranges[0] > 0 && ranges[1] > 0);
        DownloadManager.getInstance().pauseTasks(key);
        AppHost.waitFor(() -> events.contains("pause"));
        DownloadManager.getInstance().cancelTasks(key);
        // The last event is read without waiting, so onCancel must be reported before cancelTasks
        // returns.
        assertEquals("cancel", events.get(events.size() - 1));
    }

    @Test
    public void namesComeFromTheUrl() {
        // The query is cut off before the last segment is taken, so the '/' inside it is ignored;
        // a trailing '/' gives the segment before it.
        assertEquals("file.zip", DownloadManager.getFileName("http://h.com/p/file.zip?x=1/2"));
        assertEquals("dir", DownloadManager.getFileName("http://h.com/dir/"));
        assertEquals("zip", DownloadManager.getFileExtension("file.zip"));
        // A name with no dot gives this fixed text instead of an extension.
        assertEquals("未知", DownloadManager.getFileExtension("readme"));
        // The sentence's closing period is not taken as part of the URL.
        assertEquals("https://h.com/a.mp4", HttpManager.extractUrl("look: https://h.com/a.mp4."));
        assertNull(HttpManager.extractUrl("no link here"));
    }
}
