/*
 * List adapter base that fills one row layout per row from a DataRow, matching values to views by
 * key. getView inflates a row only when no recycled view is offered, and gathers that row's tagged
 * views into a ViewHolder with an ItemBinder. On every call it binds the item, runs the bind
 * listener if one is set, attaches a click wrapper and finally calls the subclass's bindItem.
 */
package video.download.manager.downloadmanager.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import video.download.manager.downloadmanager.utils.ViewDataUtils;

/***
 * 尽量与列表行布局文件对应
 */
public abstract class BaseListAdapter extends BaseAdapter {
    private Context context;
    private int layoutRes=0;
    /**
     * Replaced by the list given to the constructor, so addItems and clearItems change the
     * caller's list in place.
     */
    LinkedList<DataRow> items = new LinkedList<>();

    public BaseListAdapter(Context context, LinkedList<DataRow> items, int layoutRes){
        this.context=context;
        this.items = items;
        this.layoutRes=layoutRes;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are reached through getItems or the callbacks; these two return null and 0 for
        // every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public interface OnItemClickListener{
        void onItemClick(View view, DataRow item, int position, ViewHolder holder);
    }

    public class ViewHolder{
        public Map<String, View> views = new HashMap<String, View>();
        public ItemBinder binder = null;
        public Object tag=null;
    }
    abstract public void bindItem(View view, DataRow item, int position, ViewHolder holder);

    public interface OnItemBindListener{
        void onBindItem(View view, DataRow item, int position, ViewHolder holder);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final ViewHolder holder;
        if(convertView==null){
            holder= new ViewHolder();
            view = LayoutInflater.from(context).inflate(layoutRes,null);
            // Views are found once per inflated row and kept in the holder, so recycled rows skip
            // the lookup.
            holder.views = ViewDataUtils.collectTaggedViews(view);
            holder.binder = new ItemBinder(holder.views);
            view.setTag(holder);

        }else{
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        DataRow item = items.get(position);
        // The binder writes the row's values into the tagged views before the listener and
        // bindItem run, so those can override what it wrote.
        holder.binder.setItem(item);
        if(itemBindListener!=null){
            itemBindListener.onBindItem(view,item,position,holder);
        }
        // A new wrapper is set on every bind, so a recycled view reports the item and position it
        // currently shows.
        view.setOnClickListener(new ItemClickWrapper(view,item,position,holder));
        bindItem(view,item,position,holder);
        return view;
    }

    public void addItems(List<DataRow> rows){
        if(rows!=null){
            items.addAll(rows);
            // The list view redraws only after notifyDataSetChanged.
            notifyDataSetChanged();
        }
    }

    public void clearItems(){
        if(items!=null){
            items.clear();
            notifyDataSetChanged();
        }
    }


    private OnItemClickListener itemClickListener;

    class ItemClickWrapper implements View.OnClickListener{

        private View itemView;
        private DataRow item;
        private int position;
        private ViewHolder holder;

        public ItemClickWrapper(View view, DataRow item, int position, ViewHolder holder) {

            this.itemView = view;
            this.item = item;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if(itemClickListener!=null){
                itemClickListener.onItemClick(itemView,item,position,holder);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private OnItemBindListener itemBindListener;
    public LinkedList<DataRow> getItems() {
        return items;
    }
}
