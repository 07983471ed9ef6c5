package video.download.manager.downloadmanager.ui;

import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import video.download.manager.downloadmanager.AppHost;
import video.download.manager.downloadmanager.DownloadManager;
import video.download.manager.downloadmanager.DownloadService;
import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.ui.down.DownLoadAct;
import video.download.manager.downloadmanager.ui.down.view.FileTypeData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActTest {

    @Test
    public void theSettingsAreSavedShownAgainAndReadByTheDownloadCode() {
        DownLoadAct main = AppHost.start(DownLoadAct.class, null);
        main.findViewById(R.id.img_edit).performClick();
        AppHost.clickText(main.getWindow().getDecorView(), main.getString(R.string.setting));
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SettingAct> controller = Robolectric.buildActivity(SettingAct.class, intent).setup();
        SettingAct settings = controller.get();
        assertTrue(settings.sw_notify.isChecked());
        AppHost.findText(settings.task_num, "2").performClick();
        AppHost.findText(settings.thread_num, "8").performClick();
        String folder = new File(DownloadManager.getSavePath(), "mine").getPath() + "/";
        settings.save_path.setText(folder);
        settings.sw_shock.setChecked(true);
        settings.sw_mbnet.setChecked(true);
        controller.pause().stop().destroy();

        assertEquals("2", SettingAct.getStringSetting("task_num"));
        assertEquals(8, (int) DownloadManager.getThreadCount());
        assertEquals(folder, DownloadManager.getSavePath());
        assertTrue(SettingAct.getBooleanSetting("sw_shock"));
        DownloadService.networkAvailable = true;
        assertFalse(FileTypeData.createDownloadInfo("http://127.0.0.1/a.mp4", null).getBoolean("autoDown"));
        DownloadService.networkAvailable = false;

        SettingAct again = Robolectric.buildActivity(SettingAct.class).setup().get();
        assertTrue(((RadioButton) AppHost.findText(again.task_num, "2")).isChecked());
        assertTrue(((RadioButton) AppHost.findText(again.thread_num, "8")).isChecked());
        assertEquals(folder, again.save_path.getText().toString());
        assertTrue(again.sw_shock.isChecked());
        assertFalse(again.sw_voice.isChecked());
        assertTrue(again.sw_mbnet.isChecked());
    }
}
