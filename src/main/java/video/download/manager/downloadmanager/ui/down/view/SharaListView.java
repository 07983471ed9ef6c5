package video.download.manager.downloadmanager.ui.down.view;

import android.content.Context;

import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.base.DataRow;

/**
 * 单行菜单: the actions on the row set by setItem. A menu in private mode offers to remove the row
 * from private instead of moving it there.
 */
public class SharaListView extends MenuListView {

    DataRow item;
    boolean inPrivate = false;

    public SharaListView(Context context) {
        super(context);
    }

    @Override
    protected int[] getNameIds() {
        // The third entry swaps its label by inPrivate; its position stays the same either way.
        return new int[]{R.string.share, R.string.copy_url,
                inPrivate ? R.string.remove_pr : R.string.move_pr, R.string.rename, R.string.delete};
    }

    public DataRow getItem() {
        return item;
    }

    public void setItem(DataRow item) {
        this.item = item;
    }

    /**
     * Must be set before the menu is first built, as the labels are fixed then.
     */
    public void setInPrivate(boolean inPrivate) {
        this.inPrivate = inPrivate;
    }
}
