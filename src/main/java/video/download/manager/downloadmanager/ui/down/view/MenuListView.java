package video.download.manager.downloadmanager.ui.down.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.base.BaseListAdapter;
import video.download.manager.downloadmanager.base.DataRow;
import video.download.manager.downloadmanager.base.ViewInject;
import video.download.manager.downloadmanager.base.ViewInjector;
import video.download.manager.downloadmanager.base.view.CustomLayout;
import video.download.manager.downloadmanager.base.view.LinearLayoutForListView;

/**
 * A menu that FrameDialog shows: one {"name": text} row for each string of getNameIds(). The rows
 * and the adapter are built on the first attach, so getListAdapter() is null until the menu shows.
 */
public abstract class MenuListView extends CustomLayout {

    @ViewInject
    LinearLayoutForListView ln_menu;
    BaseListAdapter listAdapter;

    public MenuListView(Context context) {
        super(context);
    }

    public MenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Read on each build of the rows, so a subclass may answer by its state at that time.
     */
    protected abstract int[] getNameIds();

    @Override
    public int getLayoutId() {
        return R.layout.menu_list;
    }

    /**
     * The ids are read only here, so a change in them after the build does not reach the menu.
     */
    @Override
    public void initViews() {
        // A new list each build; a row holds only the "name" key.
        LinkedList<DataRow> rows = new LinkedList<DataRow>();
        for (int nameId : getNameIds()) {
            DataRow row = new DataRow();
            // Resolved with the current resources, so the language at build time fixes the text.
            row.put("name", getResources().getString(nameId));
            rows.add(row);
        }
        // The item layout's "name" view shows the row's name through the adapter's binder.
        listAdapter = new BaseListAdapter(context, rows, R.layout.menu_list_item) {
            @Override
            public void bindItem(View view, DataRow item, int position, ViewHolder holder) {
            }
        };
        ln_menu.setAdapter(listAdapter);
    }

    @Override
    protected void bindListeners() {
        ViewInjector.injectView(this);
    }

    public BaseListAdapter getListAdapter() {
        return listAdapter;
    }
}
