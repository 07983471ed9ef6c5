package video.download.manager.downloadmanager.base;

import java.util.LinkedHashMap;

/**
 * One row of data: a list item, the settings or a menu entry. Rows are saved as JSON and read back
 * by JsonUtils, which gives every plain value as a String and every object as a DataRow, so the
 * getters read both the typed and the text form.
 */
public class DataRow extends LinkedHashMap<String, Object> {

    /**
     * Kept fixed so a serialized row still reads back after the class changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Any value, a nested row too, comes back as its toString; a missing key reads null.
     */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /**
     * A missing key reads false.
     */
    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Only the text "true", in any case, reads true; "1" or "yes" read false.
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /**
     * A missing or non-numeric value reads 0.
     */
    public Integer getInteger(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            // intValue cuts, so 2.9 reads 2 and a long past the int range wraps.
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A missing or non-numeric value reads null.
     */
    public Long getLong(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? null : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Null when the value is missing or is any other kind of object.
     */
    public DataRow getRow(String key) {
        Object value = get(key);
        return value instanceof DataRow ? (DataRow) value : null;
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }
}
