/*
 * Runs the speed-test screen against a local MockWebServer that serves 400000 random bytes at
 * /sample.mp4, throttled by a per-100 ms byte budget. The tests check the labels and button once a
 * run ends, and that the download is stopped both at the end of the run and when the screen is
 * left. A further test checks that the gauge draws and moves its pointer. startTest starts the
 * server, points the screen at it, sets the run length and presses start, and tearDown shuts the
 * server down after each test.
 */
package video.download.manager.downloadmanager.ui.speed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import video.download.manager.downloadmanager.AppHost;
import video.download.manager.downloadmanager.DownloadManager;
import video.download.manager.downloadmanager.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 13, with the sample file served on this machine, and its gauge.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedActTest {
    /**
     * Set by startTest and shut down in tearDown; it stays null in a test that never calls
     * startTest.
     */
    MockWebServer server;

    private ActivityController<SpeedAct> startTest(long bytesPer100ms, int seconds) throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        files.put("/sample.mp4", AppHost.randomBytes(400000));
        server = AppHost.rangeServer(files, bytesPer100ms);
        ActivityController<SpeedAct> controller = AppHost.launch(SpeedAct.class, null);
        SpeedAct speed = controller.get();
        // The URL and run length are set before the click so that the run uses the local file and
        // the given time limit.
        speed.testUrl = "http://127.0.0.1:" + server.getPort() + "/sample.mp4";
        speed.maxSeconds = seconds;
        speed.btn_test.performClick();
        // Right after the click, the button shows the speed_test text.
        assertEquals(speed.getString(R.string.speed_test), speed.btn_test.getText().toString());
        return controller;
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    @Test
    public void theTestShowsTheSpeedsAndThenOffersARestart() throws Exception {
        final SpeedAct speed = startTest(10000, 30).get();
        // The button switching to speed_restart marks the end of the run.
        AppHost.waitFor(() -> speed.getString(R.string.speed_restart).contentEquals(speed.btn_test.getText()));
        assertTrue(speed.average_speed.getText().toString().endsWith("/S"));
        assertTrue(speed.tv_fast_speed.getText().toString().endsWith("/S"));
        // Once the run is over, the current speed shows a dash while the average and top speeds
        // end in /S.
        assertEquals("-", speed.now_speed.getText().toString());
        assertTrue(speed.complate_speed.getText().toString().startsWith(speed.getString(R.string.speed_complate_tip)));
        assertNotNull(speed.clock_view.degreeAnimator);
    }

    @Test
    public void theEndOfTheRunStopsTheDownload() throws Exception {
        // A budget of 100 bytes per 100 ms cannot move 400000 bytes in one second, so the run ends
        // on time and the download must then be stopped rather than finish.
        final SpeedAct speed = startTest(100, 1).get();
        AppHost.waitFor(() -> speed.getString(R.string.speed_restart).contentEquals(speed.btn_test.getText()));
        AppHost.waitFor(() -> !DownloadManager.getInstance().isDownloading(speed.taskKey));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGaugeWithoutATitleDrawsAndItsPointerPassesTheValuesOnTheWay() throws Exception {
        ClockView clock = new ClockView(RuntimeEnvironment.getApplication());
        // The gauge is measured and laid out at 400 by 400 before drawing, with no title ever set.
        clock.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        clock.layout(0, 0, 400, 400);
        clock.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));

        clock.setCompleteDegree(50);
        // Seeks the pointer animation to 1000 ms; the private degree field must then read 25
        // within 1, a value between the start and the target of 50.
        clock.degreeAnimator.setCurrentPlayTime(1000);
        Field degree = ClockView.class.getDeclaredField("degree");
        degree.setAccessible(true);
        assertEquals(25, degree.getFloat(clock), 1);
    }

    @Test
    public void leavingTheScreenStopsTheDownload() throws Exception {
        ActivityController<SpeedAct> controller = startTest(1000, 30);
        final String key = controller.get().taskKey;
        // The download is running while the screen is up, and after pause, stop and destroy it
        // must already have ended, with no waiting.
        assertTrue(DownloadManager.getInstance().isDownloading(key));
        controller.pause().stop().destroy();
        assertFalse(DownloadManager.getInstance().isDownloading(key));
    }
}
