package video.download.manager.downloadmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests, as in the start (StartApp.setUpHost): it grants the storage
 * permissions, gives a default notification sound, hands bindService the app's own DownloadService
 * binder, runs the main looper and starts the activities the app asks for.
 */
public class AppHost {

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return launch(type, intent).get();
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // Run on every launch, so each launch hands bindService a newly set-up DownloadService.
        StartApp.setUpHost(RuntimeEnvironment.getApplication());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /**
     * Starts the activity that `from` asked for with startActivityForResult.
     * The result goes back with returnResult.
     */
    public static <T extends Activity> T startForResult(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        // from must have asked for an activity first, or the request is null here.
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    public static void returnResult(Activity from, Activity started) {
        ShadowActivity shadow = shadowOf(started);
        // receiveResult matches the pending request by this intent, so it must be the one the
        // activity was built with.
        shadowOf(from).receiveResult(started.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Runs the main looper for one frame, so that layouts and posted work happen. */
    public static void idle() {
        // 16 ms is about one frame at 60 Hz; work posted with a longer delay needs more calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 20000 ms from now; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            // The sleep gives background threads such as downloads real time between looper runs.
            Thread.sleep(10);
            idle();
        }
    }

    /** Clicks the nearest clickable view holding a visible TextView with this text. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            fail("no text " + text);
        }
        // The text must sit under a view with a click listener, or the climb runs past the root.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    public static TextView findText(View root, String text) {
        // A hidden view and all under it are skipped, so text on a hidden page is not found.
        if (!root.isShown()) {
            return null;
        }
        // contentEquals compares the shown text whatever CharSequence type holds it.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        // Seeded with the size, so the same size always gives the same bytes.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    /**
     * A server that answers GET with 200 and "Range: bytes=s-e" with 206 and that slice, sending
     * at most bytesPer100ms bytes each 100 ms when that is above 0.
     */
    public static MockWebServer rangeServer(final Map<String, byte[]> files, final long bytesPer100ms) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Keyed by path, such as "/a.bin"; an unknown path gets 404.
                byte[] body = files.get(request.getPath());
                if (body == null) {
                    return new MockResponse().setResponseCode(404);
                }
                String range = request.getHeader("Range");
                MockResponse response = new MockResponse().setBody(new Buffer().write(body));
                if (range != null) {
                    // Both bounds are read and are inclusive: "bytes=0-999" gives start 0, end 999
                    // and 1000 bytes.
                    String[] bounds = range.substring("bytes=".length()).split("-");
                    int start = Integer.parseInt(bounds[0]);
                    int end = Integer.parseInt(bounds[1]);
                    response.setResponseCode(206)
                            .setHeader("Content-Range", "bytes " + start + "-" + end + "/" + body.length)
                            .setBody(new Buffer().write(body, start, end - start + 1));
                }
                // At 500 per 100 ms a 3000-byte body takes about 600 ms.
                return bytesPer100ms > 0 ? response.throttleBody(bytesPer100ms, 100, TimeUnit.MILLISECONDS) : response;
            }
        });
        server.start();
        return server;
    }
}
