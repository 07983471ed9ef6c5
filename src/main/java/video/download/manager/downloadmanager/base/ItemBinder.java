/*
 * Copies values from a DataRow into views keyed by name. Each view whose key has a present value
 * in the row gets it through ViewDataUtils.setViewValue. setItem stores the row and refreshes at
 * once, and a BindListener, when set, is told before and after and may veto single views.
 */
package video.download.manager.downloadmanager.base;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import video.download.manager.downloadmanager.utils.ObjectUtils;
import video.download.manager.downloadmanager.utils.ViewDataUtils;

public class ItemBinder {
    private View rootView = null;
    private Map<String,View> views = new HashMap<String, View>();
    private DataRow item = null;
    private BindListener listener = null;

    public ItemBinder(Map<String, View> views){
        initViews();
        // The caller's map is copied into this one, so later changes to that map do not reach the
        // binder.
        this.views.putAll(views);
    }

    public void setItem(DataRow item){
        this.item = item;
        refresh();
    }

    public interface BindListener{
        void onBind(Map<String, View> views, DataRow dataRow);
        boolean shouldBindView(View view,String key,Object objectToSet);
    }


    public void initViews(){

    }


    public void refresh(){

        if(listener!=null){
            listener.onBind(views, item);
        }
        if(item!=null){
            for(String key : views.keySet()){
                Object objectToSet = item.get(key);
                // A key whose value is not present leaves its view unchanged, so a recycled row
                // can keep the previous row's value there.
                if(ObjectUtils.isPresent(objectToSet)){
                    boolean shouldBind = true;
                    View view = views.get(key);
                    if(listener!=null){
                        shouldBind = listener.shouldBindView(view,key,objectToSet);
                    }
                    if(shouldBind){
                        ViewDataUtils.setViewValue(view,objectToSet);
                    }
                }
            }
        }
        // onBind runs again after the values are written, so the listener can adjust what the
        // default binding set.
        if(listener!=null){
            listener.onBind(views, item);
        }
    }
}
