/*
 * Starts activities and moves a DataRow between components inside an intent. putRowExtra wraps the
 * row in a RowHolder and stores it as a Serializable extra, and getRowExtra unwraps it. Both calls
 * must use the same key.
 */
package video.download.manager.downloadmanager.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import video.download.manager.downloadmanager.base.DataRow;
import video.download.manager.downloadmanager.base.RowHolder;

/**
 * 搜集在这里的方法都属于Intent操作。
 */

public class IntentUtils {

    /**
     * 一次性跳转Activity
     *
     * @param from
     * @param to
     */
    public static void startActivity(Context from, Class<?> to) {
        Intent intent = new Intent(from, to);
        from.startActivity(intent);
    }

    /**
     * intent携带DataRow数据
     *
     * @param intent
     * @param row
     * @param key    携带的标识
     * @return
     */
    public static Intent putRowExtra(Intent intent, DataRow row, String key) {
        RowHolder holder = new RowHolder(row);
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, holder);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 获取intent携带的DataRow数据
     *
     * @param intent
     * @param key    携带的标识
     * @return
     */
    public static DataRow getRowExtra(Intent intent, String key) {
        // The cast throws ClassCastException if something other than a RowHolder is stored under
        // the key.
        RowHolder holder = (RowHolder) intent.getSerializableExtra(key);
        if (holder != null) {
            return holder.getRowObject();
        }
        // A missing key yields null here, not an empty row.
        return null;
    }
}
