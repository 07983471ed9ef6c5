/*
 * Checks the settings screen end to end under Robolectric. The test reaches SettingAct through the
 * main screen's menu, changes every setting, and lets onPause save them. It reads them back
 * through the static getters and DownloadManager, opens a second screen to see them shown again,
 * then finishes a real download into the chosen folder from a local server. A second test checks
 * that a CheckBox takes a stored value given as text or as a Boolean.
 */
package video.download.manager.downloadmanager.ui;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

import video.download.manager.downloadmanager.AppHost;
import video.download.manager.downloadmanager.DownloadManager;
import video.download.manager.downloadmanager.DownloadService;
import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.ui.down.DownLoadAct;
import video.download.manager.downloadmanager.ui.down.UrlInputAct;
import video.download.manager.downloadmanager.ui.down.view.FileTypeData;
import video.download.manager.downloadmanager.utils.ViewDataUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActTest {

    @Test
    public void theSettingsAreSavedShownAgainAndReadByTheDownloadCode() throws Exception {
        // Before the activity is set up, AppHost.start grants the permissions and provides the
        // notification sound and the service binder.
        DownLoadAct main = AppHost.start(DownLoadAct.class, null);
        // Edit opens the main menu, and its settings row starts SettingAct by intent, which is
        // captured below.
        main.findViewById(R.id.img_edit).performClick();
        AppHost.clickText(main.getWindow().getDecorView(), main.getString(R.string.setting));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Kept as a controller so the test can drive the pause that saves the settings.
        ActivityController<SettingAct> controller = Robolectric.buildActivity(SettingAct.class, intent).setup();
        SettingAct settings = controller.get();
        // Before anything is changed, the notify switch shows as on.
        assertTrue(settings.sw_notify.isChecked());
        AppHost.findText(settings.task_num, "2").performClick();
        AppHost.findText(settings.thread_num, "8").performClick();
        // A folder typed without the final "/" is stored in the form its readers join names to.
        String folder = new File(DownloadManager.getSavePath(), "mine").getPath() + "/";
        // The typed text drops the final separator, so onPause must add it back.
        settings.save_path.setText(folder.substring(0, folder.length() - 1));
        settings.sw_shock.setChecked(true);
        settings.sw_voice.setChecked(true);
        settings.sw_mbnet.setChecked(true);
        // pause runs SettingAct.onPause, which is where the values are stored; stop and destroy
        // just end the screen.
        controller.pause().stop().destroy();

        assertEquals("2", SettingAct.getStringSetting("task_num"));
        // The stored text "8" reaches the download code as the number 8.
        assertEquals(8, (int) DownloadManager.getThreadCount());
        assertEquals(folder, DownloadManager.getSavePath());
        assertTrue(SettingAct.getBooleanSetting("sw_shock"));
        // networkAvailable is static, so it is set back after the check to leave other tests
        // unaffected.
        DownloadService.networkAvailable = true;
        // With these settings saved and the network flag up, a new download's info has autoDown
        // false.
        assertFalse(FileTypeData.createDownloadInfo("http://127.0.0.1/a.mp4", null).getBoolean("autoDown"));
        DownloadService.networkAvailable = false;

        // A fresh screen with no intent shows the stored row, including the folder with its
        // separator now added.
        SettingAct again = Robolectric.buildActivity(SettingAct.class).setup().get();
        assertTrue(((RadioButton) AppHost.findText(again.task_num, "2")).isChecked());
        assertTrue(((RadioButton) AppHost.findText(again.thread_num, "8")).isChecked());
        assertEquals(folder, again.save_path.getText().toString());
        assertTrue(again.sw_shock.isChecked());
        assertTrue(again.sw_voice.isChecked());
        assertTrue(again.sw_mbnet.isChecked());

        // A download into that folder finishes, with the finish sound on.
        Map<String, byte[]> files = new HashMap<>();
        files.put("/a.bin", AppHost.randomBytes(1000));
        // 0 turns throttling off, so the whole body is sent at once.
        MockWebServer server = AppHost.rangeServer(files, 0);
        main.findViewById(R.id.add_button).performClick();
        UrlInputAct input = AppHost.startForResult(main, UrlInputAct.class);
        ((EditText) input.findViewById(R.id.ed_url)).setText("http://127.0.0.1:" + server.getPort() + "/a.bin");
        input.findViewById(R.id.btn_input).performClick();
        // Hands the URL screen's result back to the main screen, which then adds the download.
        AppHost.returnResult(main, input);
        // The first row of the loaded list is the new download; waitFor keeps the looper running
        // until that row's isComplate is true.
        AppHost.waitFor(() -> FileTypeData.loadFileList().getFirst().getBoolean("isComplate"));
        assertArrayEquals(files.get("/a.bin"), Files.readAllBytes(new File(folder, "a.bin").toPath()));
        server.shutdown();
    }

    @Test
    public void aCheckBoxShowsItsStoredValue() {
        CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());
        // The text "false" leaves the box unchecked, and a Boolean true then checks it.
        ViewDataUtils.setViewValue(box, "false");
        assertFalse(box.isChecked());
        ViewDataUtils.setViewValue(box, true);
        assertTrue(box.isChecked());
    }
}
