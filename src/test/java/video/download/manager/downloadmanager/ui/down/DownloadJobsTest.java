/*
 * End-to-end checks of adding and running downloads through the app's own screens: UrlInputAct
 * takes a URL, DownLoadAct and the manager download it, and the bytes saved on disk are compared
 * with the bytes the local server sent. serve clears the manager's tasks, puts random files into
 * the shared files map and starts AppHost.rangeServer, throttled to a given number of bytes per
 * 100ms. Settings saved through SettingAct before the activity starts switch on vibration or set
 * the task limit to 1. The tests wait on list sizes and on the manager's isDownloading state with
 * AppHost.waitFor, and read the server's request log to prove that paused, waiting or deleted
 * tasks send nothing. The last test covers the splash screen's ad gate, using a click counter kept
 * per day.
 */
package video.download.manager.downloadmanager.ui.down;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import video.download.manager.downloadmanager.AppHost;
import video.download.manager.downloadmanager.DownloadManager;
import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.ad.AdConfig;
import video.download.manager.downloadmanager.ad.SplashActivity;
import video.download.manager.downloadmanager.base.DataRow;
import video.download.manager.downloadmanager.ui.SettingAct;
import video.download.manager.downloadmanager.ui.down.view.DownListView;
import video.download.manager.downloadmanager.utils.SharedPrefs;
import video.download.manager.downloadmanager.ad.DateFormats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 to 5 and 16: adding, downloading, pausing, the task limit, the saved list and the ad
 * gate, through the app's own screens against a local server that answers ranges with 206.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * Path to served bytes, read both by the server and by assertDownloaded; tests add entries
     * after serve and still get them served, so the server reads this map at request time.
     */
    Map<String, byte[]> files = new HashMap<>();
    MockWebServer server;

    /**
     * The two files have different sizes, 300000 and 123457 bytes, so rows and saved files can be
     * told apart by size.
     */
    private void serve(long bytesPer100ms) throws Exception {
        DownloadManager.getInstance().getTasks().clear();
        files.put("/a.bin", AppHost.randomBytes(300000));
        files.put("/b.mp4", AppHost.randomBytes(123457));
        server = AppHost.rangeServer(files, bytesPer100ms);
    }

    @After
    public void tearDown() throws Exception {
        // Only set once serve has run; the splash test never starts a server.
        if (server != null) {
            server.shutdown();
        }
    }

    /** Patterns.WEB_URL wants a dotted host, so the server is named by its address. */
    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /**
     * The add button opens the URL screen for a result; the URL is typed but not yet submitted, so
     * callers can check the screen's reactions first.
     */
    private UrlInputAct openUrlInput(DownLoadAct main, String url) {
        main.findViewById(R.id.add_button).performClick();
        UrlInputAct input = AppHost.startForResult(main, UrlInputAct.class);
        ((EditText) input.findViewById(R.id.ed_url)).setText(url);
        return input;
    }

    /**
     * Submits the URL screen and hands its result back to main, which creates the download row.
     */
    private void add(DownLoadAct main, String url) {
        UrlInputAct input = openUrlInput(main, url);
        input.findViewById(R.id.btn_input).performClick();
        AppHost.returnResult(main, input);
    }

    private View rowView(DownListView list, int position) {
        AppHost.idle();
        ListView listView = list.getList_view();
        return listView.getChildAt(position + listView.getHeaderViewsCount());
    }

    private void assertDownloaded(DataRow row) throws Exception {
        byte[] expected = files.get(row.getString("url").substring(url("").length()));
        assertArrayEquals(expected, Files.readAllBytes(new File(row.getString("savePath")).toPath()));
    }

    /** A slow server, the task limit at 1 and the main screen. */
    private DownLoadAct startWithTaskLimitOne() throws Exception {
        // A 2000-bytes-per-100ms throttle keeps the first task running long enough for the others
        // to be seen waiting. The limit is stored as a string, and it must be saved before the
        // activity starts.
        serve(2000);
        DataRow settings = SettingAct.getSettings();
        settings.put("task_num", "1");
        SettingAct.saveSettings(settings);
        return AppHost.start(DownLoadAct.class, null);
    }

    /**
     * The img_edit popup holds the pause-all, start-all and edit items; the item is tapped by its
     * label.
     */
    private void chooseFromMenu(DownLoadAct main, int text) {
        main.findViewById(R.id.img_edit).performClick();
        AppHost.clickText(main.getWindow().getDecorView(), main.getString(text));
    }

    private void awaitAllDownloaded(final DownLoadAct main, final int count) throws Exception {
        // Waits until exactly count rows have reached the finished list, then checks each saved
        // file byte for byte.
        AppHost.waitFor(() -> main.downedList.getRows().size() == count);
        for (DataRow row : main.downedList.getRows()) {
            assertDownloaded(row);
        }
    }

    @Test
    public void twoDownloadsRunInRangesAndFinishWithTheServersBytes() throws Exception {
        serve(1000);
        DataRow settings = SettingAct.getSettings();
        // Turns on vibration at the end of a download, which is checked with the 500ms reading
        // below.
        settings.put("sw_shock", true);
        SettingAct.saveSettings(settings);
        final DownLoadAct main = AppHost.start(DownLoadAct.class, null);
        add(main, url("/a.bin"));
        // The URL is asked for as typed.
        files.put("/Clip.MP4", files.get("/b.mp4"));
        add(main, url("/Clip.MP4"));
        // Both rows appear in the running list right after adding; newer rows go on top, so row 1
        // is a.bin.
        assertEquals(2, main.downingList.getRows().size());
        // While they run: one bar per range, sizes and speed on each row.
        AppHost.waitFor(() -> ((TextView) rowView(main.downingList, 1).findViewById(R.id.cur_filesize)).length() > 0);
        View running = rowView(main.downingList, 1);
        // Four progress bars show that a.bin is fetched as four ranges.
        assertEquals(4, ((LinearLayout) running.findViewById(R.id.ln_pg_group)).getChildCount());
        // 300000 bytes / 1024 = 292.96875, shown as 292.97KB.
        assertEquals("292.97KB", ((TextView) running.findViewById(R.id.file_size)).getText().toString());

        AppHost.waitFor(() -> main.downedList.getRows().size() == 2);
        assertEquals(0, main.downingList.getRows().size());
        for (DataRow row : main.downedList.getRows()) {
            assertDownloaded(row);
            // Each download writes to a .tmp file next to savePath, and it must be gone once the
            // download finishes.
            assertFalse(new File(row.getString("savePath") + ".tmp").exists());
        }
        // The service's notifications: its own, and one a download that ends full.
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Three notifications are posted; index 2 is a.bin's finished one, so applying its
        // RemoteViews onto main shows a full bar and its finished label.
        assertEquals(3, shadowOf(notifications).size());
        View done = shadowOf(notifications).getNotification(2).contentView.apply(main, null);
        assertEquals(100, ((ProgressBar) done.findViewById(R.id.pgb)).getProgress());
        assertEquals("完成下载： a.bin", ((TextView) done.findViewById(R.id.name)).getText().toString());
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void theUrlScreenFillsNameAndFolderAndRefusesBadUrls() throws Exception {
        serve(0);
        final DownLoadAct main = AppHost.start(DownLoadAct.class, null);
        // Finishing a.bin first leaves a.bin in the save folder, which changes the name the URL
        // screen proposes below.
        add(main, url("/a.bin"));
        AppHost.waitFor(() -> main.downedList.getRows().size() == 1);

        UrlInputAct input = openUrlInput(main, "not a url");
        input.findViewById(R.id.btn_input).performClick();
        assertEquals(main.getString(R.string.url_error), ShadowToast.getTextOfLatestToast());
        // A malformed URL only shows a toast; the screen stays open so the user can correct it.
        assertFalse(input.isFinishing());

        ((EditText) input.findViewById(R.id.ed_url)).setText("https://www.youtube.com/watch?v=1");
        // The video-site check runs as the text changes, with no button press, and empties the
        // field.
        assertEquals(main.getString(R.string.youtube_not), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) input.findViewById(R.id.ed_url)).getText().toString());

        ((EditText) input.findViewById(R.id.ed_url)).setText(url("/a.bin"));
        EditText saveDir = input.findViewById(R.id.saveDir);
        EditText fileName = input.findViewById(R.id.fileName);
        // a.bin already exists in the default folder, so the screen proposes the first free name,
        // a(1).bin.
        assertEquals("a(1).bin", fileName.getText().toString());
        assertEquals(DownloadManager.getSavePath(), saveDir.getText().toString());

        // A folder chosen after the URL takes the file, under a name free there.
        File movies = new File(DownloadManager.getSavePath(), "Movies");
        movies.mkdirs();
        input.findViewById(R.id.img_sel_folder).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView folders = (ListView) shadowOf(chooser).getView();
        for (int i = 0; i < folders.getCount(); i++) {
            // The chooser lists sub-folders as names with a trailing slash; only the Movies entry
            // is clicked.
            if ("Movies/".equals(folders.getItemAtPosition(i))) {
                folders.performItemClick(null, i, i);
            }
        }
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(movies.getPath() + "/", saveDir.getText().toString());
        // In Movies no a.bin exists yet, so the proposed name goes back to a.bin.
        assertEquals("a.bin", fileName.getText().toString());
        input.findViewById(R.id.btn_input).performClick();
        AppHost.returnResult(main, input);
        // The same URL again: the app asks first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> main.downedList.getRows().size() == 2);
        // The new row is on top and its savePath points into Movies.
        assertEquals(new File(movies, "a.bin").getPath(), main.downedList.getRows().get(0).getString("savePath"));
        assertDownloaded(main.downedList.getRows().get(0));
    }

    @Test
    public void tappingARunningRowPausesItAndTappingAgainResumesItToTheEnd() throws Exception {
        serve(2000);
        final DownLoadAct main = AppHost.start(DownLoadAct.class, null);
        add(main, url("/a.bin"));
        // a.bin's four ranges hold four of okhttp's five connections to the host, so b.mp4's ranges
        // run one after another: its first one ends while the others still run or wait.
        AppHost.waitFor(() -> server.getRequestCount() == 5);
        add(main, url("/b.mp4"));
        // The manager keys each task by url followed by file name, as containsKey in the delete
        // test also shows.
        final String key = url("/b.mp4") + "b.mp4";
        // b.mp4 is the newest row, row 0. Waiting until its first bar reaches 100 means the pause
        // below comes after one range has ended and before the others have.
        AppHost.waitFor(() -> ((ProgressBar) ((LinearLayout) rowView(main.downingList, 0)
                .findViewById(R.id.ln_pg_group)).getChildAt(0)).getProgress() == 100);

        rowView(main.downingList, 0).findViewById(R.id.ln_down).performClick();
        AppHost.waitFor(() -> !DownloadManager.getInstance().isDownloading(key));
        // A pause by tap clears autoDown, so the task is not started again on its own.
        assertFalse(main.downingList.getRows().get(0).getBoolean("autoDown"));

        rowView(main.downingList, 0).findViewById(R.id.ln_down).performClick();
        // A second tap restarts the task straight away; the finished bytes then prove that the
        // resumed ranges carry on from where they stopped.
        assertTrue(DownloadManager.getInstance().isDownloading(key));
        awaitAllDownloaded(main, 2);
    }

    @Test
    public void pauseAllAndStartAllActOnEveryRowOfTheTab() throws Exception {
        serve(1000);
        final DownLoadAct main = AppHost.start(DownLoadAct.class, null);
        add(main, url("/a.bin"));
        add(main, url("/b.mp4"));
        chooseFromMenu(main, R.string.setting_pauseall);
        AppHost.waitFor(() -> !DownloadManager.getInstance().isDownloading(url("/a.bin") + "a.bin", url("/b.mp4") + "b.mp4"));
        for (DataRow row : main.downingList.getRows()) {
            // Pause-all clears autoDown on every row of the tab, not only the one that was
            // running.
            assertFalse(row.getBoolean("autoDown"));
        }

        chooseFromMenu(main, R.string.setting_startall);
        awaitAllDownloaded(main, 2);
    }

    @Test
    public void overTheTaskLimitADownloadWaitsUntilOneEnds() throws Exception {
        final DownLoadAct main = startWithTaskLimitOne();
        add(main, url("/a.bin"));
        add(main, url("/b.mp4"));
        final String first = url("/a.bin") + "a.bin";
        final String second = url("/b.mp4") + "b.mp4";
        // With the limit at 1 the first added task runs and the second waits; row 0, the newer
        // b.mp4, shows the waiting text.
        assertTrue(DownloadManager.getInstance().isDownloading(first));
        assertFalse(DownloadManager.getInstance().isDownloading(second));
        assertEquals(main.getString(R.string.waiting),
                ((TextView) rowView(main.downingList, 0).findViewById(R.id.tv_precent)).getText().toString());

        AppHost.waitFor(() -> main.downedList.getRows().size() == 1);
        // a.bin finishes first; b.mp4 then starts in the freed slot and, as the newer finished
        // row, ends up as row 0.
        assertEquals("a.bin", main.downedList.getRows().get(0).getString("fileName"));
        AppHost.waitFor(() -> main.downedList.getRows().size() == 2);
        assertDownloaded(main.downedList.getRows().get(0));
    }

    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void underTheTaskLimitAPauseStartsTheNextWaitingOneAndPauseAllStartsNone() throws Exception {
        final DownLoadAct main = startWithTaskLimitOne();
        files.put("/c.txt", AppHost.randomBytes(50000));
        add(main, url("/a.bin"));
        add(main, url("/b.mp4"));
        add(main, url("/c.txt"));
        final String first = url("/a.bin") + "a.bin";
        final String second = url("/b.mp4") + "b.mp4";
        final String third = url("/c.txt") + "c.txt";
        // The fifth request means a.bin, the only task the limit lets run, has started its
        // transfers.
        AppHost.waitFor(() -> server.getRequestCount() == 5);

        // Rows are newest first, c, b, a, so row 2 is a.bin. Pausing it frees the slot for b.mp4,
        // the next waiting task in the order added, while c.txt keeps waiting.
        rowView(main.downingList, 2).findViewById(R.id.ln_down).performClick();
        AppHost.waitFor(() -> DownloadManager.getInstance().isDownloading(second));
        assertFalse(DownloadManager.getInstance().isDownloading(third));
        assertEquals(main.getString(R.string.waiting),
                ((TextView) rowView(main.downingList, 0).findViewById(R.id.tv_precent)).getText().toString());

        chooseFromMenu(main, R.string.setting_pauseall);
        AppHost.waitFor(() -> !DownloadManager.getInstance().isDownloading(first)
                && !DownloadManager.getInstance().isDownloading(second)
                && !DownloadManager.getInstance().isDownloading(third));
        // After pause-all no task may start on its own: the request count stays the same over a
        // second, and no request in the log was ever for /c.txt.
        int requests = server.getRequestCount();
        Thread.sleep(1000);
        AppHost.idle();
        assertEquals(requests, server.getRequestCount());
        for (int i = 0; i < requests; i++) {
            // takeRequest returns the logged requests in order; there are exactly `requests` of
            // them, so each one is checked.
            assertFalse(server.takeRequest().getPath().equals("/c.txt"));
        }

        chooseFromMenu(main, R.string.setting_startall);
        awaitAllDownloaded(main, 3);
    }

    @Test
    public void aDeletedWaitingRowIsNotDownloadedWhenASlotFrees() throws Exception {
        final DownLoadAct main = startWithTaskLimitOne();
        add(main, url("/a.bin"));
        add(main, url("/b.mp4"));
        // By name, the waiting b.mp4 is the last row.
        main.img_sort.performClick();
        AppHost.clickText(main.getWindow().getDecorView(), main.getString(R.string.sort_name));
        rowView(main.downingList, 1).findViewById(R.id.img_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Deleting a waiting row also removes its task from the manager's map.
        assertFalse(DownloadManager.getInstance().getTasks().containsKey(url("/b.mp4") + "b.mp4"));

        awaitAllDownloaded(main, 1);
        // Gives a freed slot time to start anything still queued; no request for /b.mp4 may appear
        // in the log.
        Thread.sleep(500);
        AppHost.idle();
        int requests = server.getRequestCount();
        for (int i = 0; i < requests; i++) {
            assertFalse(server.takeRequest().getPath().equals("/b.mp4"));
        }
        assertEquals(1, main.downedList.getRows().size());
    }

    @Test
    public void aWaitingRowRenamedDownloadsUnderItsNewName() throws Exception {
        // The folder is there, so the URL screen leaves an empty file under each new name.
        new File(DownloadManager.getSavePath()).mkdirs();
        final DownLoadAct main = startWithTaskLimitOne();
        add(main, url("/a.bin"));
        add(main, url("/b.mp4"));
        // Row 0 is b.mp4, which is still waiting under the task limit when it is renamed.
        rowView(main.downingList, 0).findViewById(R.id.img_item_menu).performClick();
        AppHost.clickText(main.getWindow().getDecorView(), main.getString(R.string.rename));
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("c.mp4");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        awaitAllDownloaded(main, 2);
        // The renamed task downloads under its new name and still gets b.mp4's bytes, because
        // assertDownloaded maps by url, not by name.
        assertEquals("c.mp4", main.downedList.getRows().get(0).getString("fileName"));
    }

    @Test
    public void theListComesBackAfterARestart() throws Exception {
        serve(0);
        // launch returns the controller, so this activity can be destroyed before a fresh one
        // reads the saved list.
        ActivityController<DownLoadAct> first = AppHost.launch(DownLoadAct.class, null);
        final DownLoadAct main = first.get();
        add(main, url("/a.bin"));
        add(main, url("/b.mp4"));
        AppHost.waitFor(() -> main.downedList.getRows().size() == 2);
        first.pause().stop().destroy();

        DownLoadAct again = AppHost.start(DownLoadAct.class, null);
        assertEquals(2, again.downedList.getRows().size());
        // The saved list keeps its order, newest first, and the size of each row: a.bin's 300000
        // bytes comes back as a long.
        assertEquals("b.mp4", again.downedList.getRows().get(0).getString("fileName"));
        assertEquals(300000L, (long) again.downedList.getRows().get(1).getLong("size"));
        // Only finished rows existed when the first activity was destroyed, so the running list
        // comes back empty.
        assertEquals(0, again.downingList.getRows().size());
    }

    @Test
    public void overTodaysClickLimitNoAdIsRequested() {
        // At the limit ads are still requested: the stand-in's failure moves on at once.
        String todayClicks = DateFormats.formatDate(System.currentTimeMillis()) + "_adclick";
        SharedPrefs.putShared(RuntimeEnvironment.getApplication(), todayClicks, AdConfig.maxAdClicks);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.idle();
        assertEquals(DownLoadAct.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());

        // One click over the limit: no ad is asked for, so nothing opens until splashDelayMillis
        // has passed.
        SharedPrefs.putShared(RuntimeEnvironment.getApplication(), todayClicks, AdConfig.maxAdClicks + 1);
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.idle();
        // No request, so no failure moves on: only the splash timeout does.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdConfig.splashDelayMillis));
        assertEquals(DownLoadAct.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());

        // Left with back before the timeout, the splash opens nothing afterwards.
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back followed by destroy before the delay ends must cancel the pending jump to the main
        // screen.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdConfig.splashDelayMillis));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
