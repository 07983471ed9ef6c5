/*
 * Supplies MenuListView with the sort choices of the sort menu, one row for each.
 */
package video.download.manager.downloadmanager.ui.down.view;

import android.content.Context;

import video.download.manager.downloadmanager.R;

/**
 * 排序菜单
 */
public class SortListView extends MenuListView {

    public SortListView(Context context) {
        super(context);
    }

    @Override
    protected int[] getNameIds() {
        // Rows appear in this order: time in both directions, size in both directions, type, then
        // name.
        return new int[]{R.string.sort_time_up, R.string.sort_time_down, R.string.sort_large_small,
                R.string.sort_small_large, R.string.sort_type, R.string.sort_name};
    }
}
