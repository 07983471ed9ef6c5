/*
 * Shows every item of a BaseAdapter as a child of this LinearLayout, like a list that does not
 * scroll. setAdapter registers a data-set observer and builds the children. Each change
 * notification rebuilds all of them from scratch, asking the adapter for new views without
 * recycling.
 */
package video.download.manager.downloadmanager.base.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/** LinearLayout的封装，像ListView一样 */
public class LinearLayoutForListView extends LinearLayout {
    BaseAdapter adapter;
    /**
     * Set on every item view during a rebuild when non-null.
     */
    private android.view.View.OnClickListener itemClickListener = null;
    Boolean isFillItem = false;
    Boolean autoRefresh = true;

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutForListView(Context context) {
        super(context);
    }

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }
    };

    public void setAdapter(BaseAdapter adapter) {
        // The observer is registered only when no adapter was set before.
        if (this.adapter == null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        rebuildItems();
    }

    private void rebuildItems() {
        int count = adapter.getCount();
        // Old children are dropped, and getView gets a null convertView, so each item is created
        // anew.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, null);
            if (itemClickListener != null) {
                item.setOnClickListener(itemClickListener);
            }
            item.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // With isFillItem each item gets weight 1, so the items share the layout's length
            // equally; four items in 400px get 100px each. Otherwise an item is inserted at index
            // i with the params set just above.
            if (isFillItem) {
                addView(item, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, 1));
            } else {
                addView(item, i);
            }
        }
    }

    public Boolean getIsFillItem() {
        return isFillItem;
    }

    /**
     * Triggers no rebuild; the new value applies on the next setAdapter call or data change.
     */
    public void setIsFillItem(Boolean isFillItem) {
        this.isFillItem = isFillItem;
    }
}
