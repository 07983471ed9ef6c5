/*
 * Serializes any object to a JSON string with fastjson.
 */
package video.download.manager.downloadmanager.base;

public class JsonUtil {

    public static String toJson(Object obj){
        return com.alibaba.fastjson.JSON.toJSONString(obj);
    }
}
