/*
 * Supplies MenuListView with the string ids of the main menu, one row for each.
 */
package video.download.manager.downloadmanager.ui.down.view;

import android.content.Context;

import video.download.manager.downloadmanager.R;

/**
 * 主菜单: start all, pause all, edit, settings.
 */
public class SettingListView extends MenuListView {

    public SettingListView(Context context) {
        super(context);
    }

    @Override
    protected int[] getNameIds() {
        // Rows appear in the order of this array: start all, pause all, edit, then settings.
        return new int[]{R.string.setting_startall, R.string.setting_pauseall, R.string.setting_edit,
                R.string.setting};
    }
}
