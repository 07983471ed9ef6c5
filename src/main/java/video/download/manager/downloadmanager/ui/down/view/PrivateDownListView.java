package video.download.manager.downloadmanager.ui.down.view;

import android.content.Context;

/**
 * The private tab's list. Its type is known from the start, so the row menu is built in private
 * mode even when the page attaches before the rows are filtered.
 */
public class PrivateDownListView extends DownListView {

    public PrivateDownListView(Context context) {
        super(context);
        // Set after the parent constructor, so code run inside that constructor still sees the
        // parent's type.
        type = "downpr";
    }
}
