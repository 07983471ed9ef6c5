package video.download.manager.downloadmanager.utils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import video.download.manager.downloadmanager.base.DataRow;

public class JsonUtils {

    public static boolean isValidJson(String text){
        try {
            // Constructing a JSONTokener does not parse anything, so this only rejects input the
            // constructor itself refuses, not malformed JSON.
            new JSONTokener(text);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Check that the text can be parsed as a JSONObject.
     * @param text to check
     * @return true if text is a JSON object
     */
    public static boolean isJsonObject(String text){
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parse JSON Object into DataRow and all embedded objects: new DataRow
     * All values read as String: value.toString()
     * All Arrays read as List<Object> or LinkedList<DataRow>
     * @param objText to parse
     * @return DataRow Map / HashMap
     */
    public static DataRow parseJsonObject(String objText){
        DataRow map = new DataRow();
        // On invalid input or a parse error the result is an empty DataRow, never null.
        if(isValidJson(objText) && isJsonObject(objText))
            try {
                fillMapFromJson(map, new JSONObject(objText));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return map;
    }

    /**
     * Simply if text<code>isValidJson()</code> and
     * starts with <code>"["</code>
     * Not checks more
     * @param text
     * @return
     */
    public static boolean isJsonArray(String text){
        // Only the leading "[" is checked, and leading whitespace makes this false.
        return isValidJson(text) && text.startsWith("[");
    }

    /**
     * Parse JSON Array to DataRow List
     * @param text
     * @return
     */
    public static LinkedList<DataRow> parseJsonArray(String text){
        LinkedList<DataRow> rowList = new LinkedList<>();
        if(isJsonArray(text))
            try {
                fillListFromJson(rowList, new JSONArray(text));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        // Returns an empty list, never null, when the text is not an array or fails to parse.
        return rowList;
    }

    /**
     * Method for recursive filling map from JSON objects
     * @param map
     * @param jsonObject
     */
    public static void fillMapFromJson(DataRow map, JSONObject jsonObject){
        try {
            Iterator<?> iterator = jsonObject.keys();
            while(iterator.hasNext()){
                String key = iterator.next().toString();
                Object value = jsonObject.get(key);
                if(value instanceof JSONArray){
                    JSONArray jsonArray = (JSONArray)value;
                    // An array holding no object is kept as a plain list of raw values; otherwise
                    // only its object elements are kept as rows.
                    if(isFlatArray(jsonArray))
                        map.put(key, toObjectList(jsonArray));
                    else{
                        LinkedList<DataRow> rowList = new LinkedList<>();
                        fillListFromJson(rowList, jsonArray);
                        map.put(key, rowList);
                    }
                }
                else if(value instanceof JSONObject){
                    DataRow valueMap = new DataRow();
                    fillMapFromJson(valueMap, (JSONObject)value);
                    map.put(key, valueMap);
                }
                else if(value != null)
                    map.put(key, value.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursive method for JSONArray to DataRow List
     * @param rowsList
     * @param jsonArray
     */
    public static void fillListFromJson(List<DataRow> rowsList, JSONArray jsonArray){
        try {
            for(int i = 0; i < jsonArray.length(); i++){
                // Elements that are not objects, such as strings or nested arrays, are dropped
                // silently.
                Object value = jsonArray.get(i);
                if(value instanceof JSONObject){
                    DataRow valueMap = new DataRow();
                    fillMapFromJson(valueMap, (JSONObject) value);
                    rowsList.add(valueMap);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy the array elements, as returned by the JSONArray, into a list.
     * @param jsonArray
     * @return
     */
    public static List<Object> toObjectList(JSONArray jsonArray){
        List<Object> objects = new LinkedList<>();
        try {
            for(int i = 0; i < jsonArray.length(); i++)
                objects.add(jsonArray.get(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objects;
    }

    /**
     * Check text contains Json object - with checking by JSONTokener
     * @param text to check
     * @return true if is valid json object
     */
    public static boolean isJsonObjectText(String text){
        if(isValidJson(text)){
            try {
                JSONTokener jsonTokener = new JSONTokener(text);
                Object nextValue = jsonTokener.nextValue();
                // Only the first value is read, so text that starts with a valid object and has
                // trailing content still passes.
                return nextValue instanceof JSONObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Simple and rigid scanner if is valid JSON array text
     * @param text
     * @return
     */
    public static boolean isJsonArrayText(String text){
        return isValidJson(text) && text.startsWith("[") && text.endsWith("]");
    }

    /**
     * True if the array holds no objects.
     * @param array
     * @return
     */
    public static boolean isFlatArray(JSONArray array){
        for(int i = 0; i < array.length(); i++)
            if(array.opt(i) instanceof JSONObject)
                return false;
        return true;
    }
}
