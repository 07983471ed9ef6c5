package video.download.manager.downloadmanager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The rules a download rests on: a failed request, a server that ignores ranges, a body without a
 * length, and the names taken from a URL.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    MockWebServer server = new MockWebServer();
    List<String> events = new ArrayList<>();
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

    private void download(String name) {
        String key = server.url("/" + name).toString();
        DownloadManager.getInstance().addTask(key, key, dir, name, 2, new DownloadCallback() {
            public void onStart() {
            }

            public void onProgress(float progress, long current, long totalLength) {
            }

            public void onChunkProgress(long[] ranges, long totalSize) {
            }

            public void onComplete() {
                events.add("complete");
            }

            public void onError(String error) {
                events.add("error " + error);
            }

            public void onCancel() {
            }

            public void onPause() {
            }

            public void onResume() {
            }
        });
        DownloadManager.getInstance().schedule(key);
    }

    @Test
    public void aFailedRequestIsReportedAsAnError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("gone"));
        download("a.bin");
        AppHost.waitFor(() -> events.size() == 1);
        assertEquals("error gone", events.get(0));
    }

    @Test
    public void aServerThatIgnoresRangesStopsTheTaskWithoutAFile() throws Exception {
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[1000])));
        }
        download("a.bin");
        final String key = server.url("/a.bin").toString();
        AppHost.waitFor(() -> server.getRequestCount() == 3 && !DownloadManager.getInstance().isDownloading(key));
        AppHost.idle();
        assertEquals(0, events.size());
        assertFalse(new File(dir, "a.bin").exists());
    }

    @Test
    public void aBodyWithoutALengthIsSavedWhole() throws Exception {
        server.enqueue(new MockResponse().setChunkedBody("a text of unknown length", 5));
        download("a.txt");
        AppHost.waitFor(() -> events.size() == 1);
        assertEquals("complete", events.get(0));
        assertArrayEquals("a text of unknown length".getBytes("UTF-8"), Files.readAllBytes(new File(dir, "a.txt").toPath()));
    }

    @Test
    public void namesComeFromTheUrl() {
        assertEquals("file.zip", DownloadManager.getFileName("http://h.com/p/file.zip?x=1/2"));
        assertEquals("dir", DownloadManager.getFileName("http://h.com/dir/"));
        assertEquals("zip", DownloadManager.getFileExtension("file.zip"));
        assertEquals("未知", DownloadManager.getFileExtension("readme"));
        assertEquals("https://h.com/a.mp4", HttpManager.extractUrl("look: https://h.com/a.mp4."));
        assertNull(HttpManager.extractUrl("no link here"));
    }
}
