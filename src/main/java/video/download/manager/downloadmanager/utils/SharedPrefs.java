/*
 * Saves and reads single values in the fixed private preference file "share_data". The typed
 * setter is chosen from the runtime class of the value, and the typed getter from the runtime
 * class of the default. The isEncrypt flag is accepted but never used.
 */
package video.download.manager.downloadmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences轻量级存储工具类
 */

public class SharedPrefs {

    /**
     * 内部存储
     *
     * @param context 上下文
     * @param key
     * @param value
     */
    public static void putShared(Context context, String key, Object value) {
        putShared(context, key, value, false);
    }

    /**
     * 内部存储
     *
     * @param context 上下文
     * @param key
     * @param value
     * @param isEncrypt 未使用
     */
    public static void putShared(Context context, String key, Object value, boolean isEncrypt) {
        SharedPreferences sha = context.getSharedPreferences(
                "share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sha.edit();
        // Passing a null String to putString has the same effect as removing the key.
        if (value == null || value instanceof String) {
            e.putString(key, (String) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else {
            // Any other type, such as Double, is stored as its toString text. For example, 2.5 is
            // stored as the String "2.5" and can only be read back with a String default.
            e.putString(key, value.toString());
        }
        // commit writes synchronously, and its success result is discarded.
        e.commit();
    }

    /**
     * 读取内部存储的SharedPreferences
     *
     * @param ctx
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object getShared(Context ctx, String key,
                                   Object defaultObject) {

        SharedPreferences sp = ctx.getSharedPreferences(
                "share_data", Context.MODE_PRIVATE);
        // The getter follows the default's type. If the stored value has a different type,
        // SharedPreferences throws ClassCastException.
        if (defaultObject == null || defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Defaults of any other type, such as Double, always return null, even when the key holds
        // a value.
        return null;
    }
}
