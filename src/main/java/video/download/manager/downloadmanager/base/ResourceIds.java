package video.download.manager.downloadmanager.base;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** R资源名字转id */
public class ResourceIds {
    enum LookupType {
        TYPE_ID2NAME, TYPE_NAME2ID
    }

    /**
     * Per-type caches filled lazily by lookup, keyed by the R inner class name such as "id" or
     * "string".
     */
    public static Map<String, Map<String, Integer>> nameToIdMaps = new LinkedHashMap<String, Map<String, Integer>>();
    public static Map<String, Map<Integer, String>> idToNameMaps = new LinkedHashMap<String, Map<Integer, String>>();
    private static String packageName = AppContext.getInstance().getPackageName();

    /**
     * get int res id；
     * the "id" is the name of class "R.id"
     * such as， if there is a resource named "icon" in R.id,
     * int id = getId("icon") will return its int value
     * @param name must not be null
     * */
    public static int getId(String name) {
        return getId("id", name);
    }

    /**
     * get int res id；
     * the type is the name of an inner class of R, such as "string"
     * such as， if there is a resource named "app_name" in R.string,
     * int id = getId("string", "app_name") will return its int value
     * @param name must not be null
     * */
    public static int getId(String type, String name) {
        if (nameToIdMaps == null) {
            nameToIdMaps = new HashMap<String, Map<String, Integer>>();
        }
        // Returns 0 when the type or name is unknown, so 0 means "not found".
        Map<String, Integer> idMap = (Map<String, Integer>) lookup(type, LookupType.TYPE_NAME2ID);
        if (idMap != null && idMap.get(name) != null) {
            return idMap.get(name);
        }
        return 0;
    }

    /**
     * get name as String
     * @param type must not be null
     * @param id int res id
     * */
    public static String getName(String type, int id) {
        // Returns null when the type or id is unknown.
        Map<Integer, String> idMap = (Map<Integer, String>) lookup(type, LookupType.TYPE_ID2NAME);
        if (idMap != null && idMap.get(id) != null) {
            return idMap.get(id);
        }
        return null;
    }

    /**
     * Builds both directions for a type in one reflection pass and caches them, so later calls for
     * that type in either direction skip reflection. Returns null if the type is missing or
     * reflection fails.
     */
    public static Map lookup(String classType, LookupType lookupType) {
        Class<?> clazz = null;
        if (lookupType.equals(LookupType.TYPE_NAME2ID)
                && nameToIdMaps.get(classType) != null) {
            return nameToIdMaps.get(classType);
        } else if (lookupType.equals(LookupType.TYPE_ID2NAME)
                && idToNameMaps.get(classType) != null) {
            return idToNameMaps.get(classType);
        }
        try {
            clazz = Class.forName(packageName + ".R");
            Class<?>[] classes = clazz.getClasses();
            Class<?> innerClass = null;
            int i = 0;
            for (i = 0; i < classes.length; i++) {
                // Inner class names look like "pkg.R$string"; the part after '$' is matched
                // against classType.
                if (classes[i].getName().split("\\$")[1].equals(classType)) {
                    innerClass = classes[i];
                    break;
                }
            }
            if (innerClass != null) {
                Field[] fields = innerClass.getDeclaredFields();
                Map<String, Integer> idMap = new HashMap<String, Integer>();
                Map<Integer, String> nameMap = new HashMap<Integer, String>();
                for (int j = 0; j < fields.length; j++) {
                    Field f = fields[j];
                    String key = f.getName();
                    // Skips synthetic fields whose names start with '$' and the int arrays of
                    // R.styleable.
                    if (!key.startsWith("$") && f.getType() == int.class) {
                        int id = f.getInt(innerClass);
                        idMap.put(key, id);
                        // If two names share an id, the later field wins in the id-to-name map.
                        nameMap.put(id, key);
                    }
                }
                nameToIdMaps.put(classType, idMap);
                idToNameMaps.put(classType, nameMap);
                if (lookupType.equals(LookupType.TYPE_ID2NAME)) {
                    return idToNameMaps.get(classType);
                } else {
                    return nameToIdMaps.get(classType);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get int res name
     * name is the R.id.[name], this will use 'getName("id", int id)'
     * */
    public static String getIdName(int id) {
        return getName("id", id);
    }
}
