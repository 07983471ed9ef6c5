/*
 * Keeps the download settings as a single DataRow under one preference entry, with static getters
 * that other code uses to read them. On create, the screen fills its tagged views from that row
 * through ItemBinder. On pause, it writes each view's current value into a fresh read of the row
 * and saves it, so keys that no view here writes are kept.
 */
package video.download.manager.downloadmanager.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;

import video.download.manager.downloadmanager.DownloadManager;
import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.base.BaseCompatActivity;
import video.download.manager.downloadmanager.base.DataRow;
import video.download.manager.downloadmanager.base.ItemBinder;
import video.download.manager.downloadmanager.base.ResourceIds;
import video.download.manager.downloadmanager.base.ViewInject;
import video.download.manager.downloadmanager.base.ViewInjector;
import video.download.manager.downloadmanager.utils.PrefsUtils;
import video.download.manager.downloadmanager.utils.UiUtils;
import video.download.manager.downloadmanager.utils.ViewDataUtils;

/**
 * 设置页面. Each setting is stored under the id name of its view, in one row of preferences.
 */
public class SettingAct extends BaseCompatActivity {
    private static final String PREF_NAME = "settings";

    @ViewInject
    ImageView leftBtn;
    @ViewInject
    RadioGroup task_num, thread_num;
    @ViewInject
    EditText save_path;
    @ViewInject
    Switch sw_shock, sw_voice, sw_notify, sw_mbnet;

    /**
     * Never returns null: with nothing stored yet, an empty row is given, on which getString reads
     * null and getBoolean reads false.
     */
    public static DataRow getSettings() {
        DataRow settings = PrefsUtils.getRowPref(PREF_NAME, PREF_NAME);
        return settings == null ? new DataRow() : settings;
    }

    public static void saveSettings(DataRow settings) {
        PrefsUtils.putRowPref(PREF_NAME, PREF_NAME, settings);
    }

    /**
     * Each call loads the row again, so it sees the latest saveSettings.
     */
    public static String getStringSetting(String key) {
        return getSettings().getString(key);
    }

    public static boolean getBooleanSetting(String key) {
        return getSettings().getBoolean(key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_act);
        ViewInjector.injectActivity(this);
        UiUtils.setFinishOnClick(leftBtn);
        // An empty folder means the default one, shown as the hint.
        save_path.setHint(DownloadManager.getSavePath());
        new ItemBinder(ViewDataUtils.collectTaggedViews(UiUtils.getContentView(this))).setItem(getSettings());
    }

    @Override
    protected void onPause() {
        super.onPause();
        DataRow settings = getSettings();
        // This fixed list decides which keys are written, so a new setting view must be added here
        // as well as to the layout.
        for (View view : new View[]{task_num, thread_num, save_path, sw_shock, sw_voice, sw_notify, sw_mbnet}) {
            // The key is the view's id name: the RadioGroup with id task_num stores under
            // "task_num", which is the key the getters and the tests read.
            String key = ResourceIds.getIdName(view.getId());
            if (view instanceof Switch) {
                // Switches are stored as Boolean, which getBoolean returns directly without
                // parsing.
                settings.put(key, ((Switch) view).isChecked());
            } else if (view instanceof RadioGroup) {
                // No checked button stores "", which the download code reads as its default.
                RadioButton checked = findViewById(((RadioGroup) view).getCheckedRadioButtonId());
                settings.put(key, checked == null ? "" : checked.getText() + "");
            } else {
                // The folder's readers join it with a file name directly, as the default folder
                // ends with the separator; so is a typed folder stored.
                String folder = ((TextView) view).getText() + "";
                // For example, "/sdcard/mine" is stored as "/sdcard/mine/", a folder already
                // ending in the separator is kept as typed, and an empty field stays "".
                settings.put(key, folder.isEmpty() || folder.endsWith(File.separator) ? folder : folder + File.separator);
            }
        }
        // Saving on pause rather than on a button means that leaving the screen by any route
        // stores the changes.
        saveSettings(settings);
    }
}
