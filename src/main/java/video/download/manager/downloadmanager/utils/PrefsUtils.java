/*
 * Stores DataRow values and lists as JSON text in named private preference files obtained from
 * AppContext, and reads them back through JsonUtils. Each write uses commit, so it runs on the
 * calling thread and reports success. The readers return null when the stored text is not an
 * object or an array, and that includes a key that was never written.
 */
package video.download.manager.downloadmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.List;

import video.download.manager.downloadmanager.base.AppContext;
import video.download.manager.downloadmanager.base.DataRow;
import video.download.manager.downloadmanager.base.JsonUtil;

/**
 * @description SharedPreferences偏好设置工具类
 */

public class PrefsUtils {

    public static DataRow getRowPref(String prefName, String key) {
        SharedPreferences prefs = AppContext.getInstance().getSharedPreferences(
                prefName, Context.MODE_PRIVATE);
        // An absent key gives the empty default, which fails the object check below, so the method
        // returns null.
        String text = prefs.getString(key, "");
        if (JsonUtils.isJsonObjectText(text)) {
            return JsonUtils.parseJsonObject(text);
        }
        return null;
    }

    /**
     * 存储一个键值对
     *
     * @param prefName
     * @param key
     * @param value
     * @return
     */
    public static boolean putRowPref(String prefName, String key,
                                     DataRow value) {
        SharedPreferences prefs = AppContext.getInstance().getSharedPreferences(
                prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A null row throws NullPointerException here, before anything is written.
        editor.putString(key, value.toJsonString());
        return editor.commit();
    }

    /**
     * 存储DataRow列表
     *
     * @param prefName
     * @param key
     * @param rows
     * @return
     */
    public static boolean putRowListPref(String prefName, String key, List<DataRow> rows) {
        SharedPreferences prefs = AppContext.getInstance().getSharedPreferences(
                prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The list is serialized by JsonUtil, but it is read back by JsonUtils, which accepts only
        // text that starts with "[" and ends with "]".
        editor.putString(key, JsonUtil.toJson(rows));
        return editor.commit();
    }

    /**
     * 读取DataRow列表
     *
     * @param prefName
     * @param key
     * @return
     */
    public static LinkedList<DataRow> getRowListPref(String prefName, String key) {
        SharedPreferences prefs = AppContext.getInstance().getSharedPreferences(
                prefName, Context.MODE_PRIVATE);
        String text = prefs.getString(key, "");
        // parseJsonArray keeps only the object elements of the array, so any plain values in it
        // are dropped.
        if (JsonUtils.isJsonArrayText(text))
            return JsonUtils.parseJsonArray(text);
        return null;
    }
}
