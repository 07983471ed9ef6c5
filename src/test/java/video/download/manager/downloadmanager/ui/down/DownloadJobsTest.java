package video.download.manager.downloadmanager.ui.down;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import video.download.manager.downloadmanager.AppHost;
import video.download.manager.downloadmanager.DownloadManager;
import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.base.DataRow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    Map<String, byte[]> files = new HashMap<>();
    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        DownloadManager.getInstance().getTasks().clear();
        files.put("/a.bin", AppHost.randomBytes(300000));
        files.put("/b.mp4", AppHost.randomBytes(123457));
        server = AppHost.rangeServer(files);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Patterns.WEB_URL wants a dotted host, so the server is named by its address. */
    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private void add(DownLoadAct main, String url) {
        main.findViewById(R.id.add_button).performClick();
        UrlInputAct input = AppHost.startForResult(main, UrlInputAct.class);
        ((EditText) input.findViewById(R.id.ed_url)).setText(url);
        input.findViewById(R.id.btn_input).performClick();
        AppHost.returnResult(main, input);
    }

    @Test
    public void twoDownloadsFinishWithTheServersBytesAndMoveToTheDownloadedTab() throws Exception {
        final DownLoadAct main = AppHost.start(DownLoadAct.class, null);
        add(main, url("/a.bin"));
        add(main, url("/b.mp4"));
        AppHost.waitFor(() -> main.downedList.getRows().size() == 2);
        for (DataRow row : main.downedList.getRows()) {
            String name = row.getString("fileName");
            assertArrayEquals(files.get("/" + name), Files.readAllBytes(new File(row.getString("savePath")).toPath()));
        }
    }
}
