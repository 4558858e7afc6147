/*
 * A LinkedHashMap with string keys that reads nested JSON-like data by slash-separated paths. The
 * constructors copy the top-level entries from an existing Map, or from a JSON object string
 * parsed with Nutz Json. Each read walks down from this map through getCollection. The typed
 * getters then convert the node they find by writing it to compact JSON and parsing it back as the
 * requested type. The scalar getters catch any exception and return a default, while the list and
 * array getters return an empty result when the path finds nothing.
 */
package com.melbetra.forest.utils;

import android.annotation.SuppressLint;

import com.melbetra.forest.utils.asserts.Asserts;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.nutz.json.Json;
import org.nutz.json.JsonFormat;
import org.nutz.lang.Times;

/**
 * 扩展一个put方法，传输一个value数组，构成一个jsonMap
 */
@SuppressLint("SimpleDateFormat")
public class PathMap extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 123123123L;

    /**构造一个空的key value的json结构
     */
    public PathMap() {
    }

    /**用一个Map构造一个key value的json结构
     * @param keyAndValueArr 需要复制的Map对象
     *
     * @throws IllegalArgumentException  当传入的不是Map时，抛出不合法参数异常
     */

    public PathMap(Object keyAndValueArr) {
        if(!(keyAndValueArr instanceof Map)) {
            throw new IllegalArgumentException("传入的参数必须是个Map类，当前类为:" + keyAndValueArr.getClass());
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> tem = (Map<String, Object>) keyAndValueArr;
        // Only the top level is copied: nested maps and lists are stored as the same objects the
        // source map holds.
        for(String key : tem.keySet()) {
            super.put(key, tem.get(key));
        }
    }

    /**用一个json字符串构造一个key value的json结构
     * @param keyAndValueArr json格式的字符串
     *
     * @throws IllegalArgumentException  当字符串不是一个json对象时，抛出不合法参数异常
     */
    public PathMap(String keyAndValueArr) {
        // The string is parsed twice, once for this check and once for the copy, so a JSON array
        // or a scalar fails here.
        if(!(Json.fromJson(keyAndValueArr) instanceof Map)) {
            throw new IllegalArgumentException("传入的参数必须是个Map类");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> tem = (Map<String, Object>) Json.fromJson(keyAndValueArr);
        for(String key : tem.keySet()) {
            super.put(key, tem.get(key));
        }
    }

    /**在json结构里方一个key value
     * @param objs 放置一组值，格式key value 的格式
     */
    public void put(Object... objs) {
        // A call such as put("a", 1) never reaches this method, because Java prefers the inherited
        // LinkedHashMap.put(String, Object) over a varargs overload; only calls that don't match
        // it land here.
        put(false, objs);
    }

    /**
     * Stores pairs from even and odd positions, keying each by toString(). With null2empty true, a
     * pair whose key or value is null is skipped, so put(true, "a", 1, "b", null) stores only a=1.
     * With it false, such a pair goes to Asserts.notNull, and pairs before it are already stored.
     */
    public void put(boolean null2empty, Object... objs) {
        // An odd count, such as three arguments, is rejected before any pair is stored.
        if(objs.length%2 != 0) {
            throw new IllegalArgumentException("参数键值对必须配对，现在为单数");
        }
        for(int i=0;i<objs.length;i+=2) {
            Object currenKey = objs[i];
            // 当出现null的值时  是否跳过该键值对
            if (currenKey == null && null2empty) {
                continue;
            }
            Asserts.notNull(currenKey, "键值对中的键不能为空");
            currenKey = objs[i+1];
            // 当出现null的值时  是否跳过该键值对
            if (currenKey == null && null2empty) {
                continue;
            }
            Asserts.notNull(currenKey, "键值对中的值不能为空");
            super.put(objs[i].toString(), objs[i+1]);
        }
    }

    /**返回该路径的一个json对象
     */
    @SuppressWarnings("unchecked")
    private Object getCollection(String rout) {
        // Walks the path one segment at a time from this map. A numeric segment indexes a List or
        // Object[] and returns null when negative or out of range. Any other segment, or a number
        // met on a Map, is a key lookup, so "a/1" on {a:{"1":x}} yields x. A null or scalar
        // reached before the last segment falls to the assert branch.
        Object jsonObj = this;
        // split drops trailing empty segments, so "a/b/" reads like "a/b"; a leading slash makes
        // the first key the empty string.
        String[] rouTemp = rout.split("/");
        int rLenght = rouTemp.length;
        for(int i=0;i<rLenght;i++) {
            String cur = rouTemp[i];
            if(isNum(cur) && isListArr(jsonObj)) {
                long listIndex = Long.parseLong(cur);
                if(jsonObj instanceof List) {
                    List<Object> listTemp = (List<Object>)jsonObj;
                    if(listIndex < 0 || listTemp.size() <= listIndex){
                        return null;
                    }
                    jsonObj = listTemp.get((int) listIndex);
                }else if(jsonObj instanceof Object[]){
                    Object[] arrTemp = (Object[])jsonObj;
                    if(listIndex < 0 || arrTemp.length <= listIndex){
                        return null;
                    }
                    jsonObj = arrTemp[(int) listIndex];
                }else {
                    return null;
                }
            }else if (jsonObj instanceof Map){
                jsonObj = ((Map<String, Object>)jsonObj).get(cur);
            }else {
                Asserts.notNull(null, "对不起，你的参数不合法");
            }
        }

        return jsonObj;
    }

    /**获取路径所指的数据，	且把该路径的数据转成uhichList
     * @param rout 路径，如：key1/key2/key3 或key1/key2/1 代表数组1的第2个值
     * @return  返回该路径的List数据
     */
    public <T> List<T> getList(String rout, Class<T> type) {
        // A missing path yields a new empty ArrayList, so callers can iterate without a null
        // check; otherwise the node is re-parsed as a list of type.
        Object jsonObj = getCollection(rout);
        if(jsonObj == null) {
            return new ArrayList<>();
        }

        return Json.fromJsonAsList(type, Json.toJson(jsonObj, JsonFormat.compact()));
    }

    @SuppressWarnings("unchecked")
    public <T> T[] getArray(String rout, Class<T> type) {
        Object jsonObj = getCollection(rout);
        if(jsonObj == null) {
            // Array.newInstance builds a zero-length array of the requested component type, so the
            // cast to T[] holds at runtime.
            return (T[]) Array.newInstance(type, 0);
        }

        return Json.fromJsonAsArray(type, Json.toJson(jsonObj, JsonFormat.compact()));
    }

    public PathMap getPathMap(String rout) {
        // Returns null when nothing is found; a found node that is not a Map, such as a list,
        // makes the PathMap(Object) constructor throw IllegalArgumentException.
        Object temp = getCollection(rout);
        if(temp == null){
            return null;
        }else{
            return new PathMap(temp);
        }
    }

    /**获取对应路径的数据
     * @param rout 路径 如：Key1/key2/key3
     * @param type 表示转成的对象类型，如数字 Interger.class 等
     */
    public <T> T get(String rout, Class<T> type) {
        Object jsonObj = getCollection(rout);
        // The found node, null included, goes straight into the JSON round trip, which lets Nutz
        // convert numbers, strings or maps into type.
        return Json.fromJson(type, Json.toJson(jsonObj, JsonFormat.compact()));
    }

    /**判断是否是一个数组或列表
     */
    private boolean isListArr(Object val) {
        if(val instanceof List) {
            return true;
        }else if(val instanceof Object[]){
            return true;
        }else {
            return false;
        }
    }

    /**判断值是否为数字
     * @param val 需要验证的值
     */
    private static boolean isNum(Object val) {
        if(val == null) {
            return false;
        }
        try {
            Long.parseLong(val.toString());
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    public int getInt(String rout) {
        // Defaults to 0 when the path cannot be read or converted.
        return getInt(rout, 0);
    }

    public int getInt(String rout, int defaultValue) {
        try {
            // Any failure returns defaultValue; if get returns null, unboxing it throws
            // NullPointerException, which is caught as well.
            return get(rout, Integer.class);
        } catch (Exception e) {
            return defaultValue;
        }
    }
    public float getFloat(String rout) {
        // The int 0 widens to the float default.
        return getFloat(rout, 0);
    }

    private float getFloat(String rout, int defaultValue) {
        try {
            return get(rout, Float.class);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public long getLong(String rout) {
        return getLong(rout, 0);
    }

    private long getLong(String rout, long defaultValue) {
        try {
            return get(rout, Long.class);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public String getString(String rout) {
        // A missing or unconvertible path gives an empty string.
        return getString(rout, "");
    }

    public String getString(String rout, String defaultValue) {
        try {
            return get(rout, String.class);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String rout) {
        return getBoolean(rout, false);
    }

    private boolean getBoolean(String rout, boolean defaultValue) {
        try {
            return get(rout, Boolean.class);
        } catch (Exception e) {
            return defaultValue;
        }
    }
    private Date getDate(String rout) {
        // Exceptions are not caught here; they reach the catch in getDateString.
        return get(rout, Date.class);
    }

    public String getDateString(String rout, String defaultValue) {
        return getDateString(rout, "yyyy-MM-dd", defaultValue);
    }

    private String getDateString(String rout, String dft, String defaultValue) {
        try {
            // dft is a SimpleDateFormat pattern and a new formatter is built on each call; any
            // exception while reading or formatting returns defaultValue.
            return Times.format(new SimpleDateFormat(dft), getDate(rout));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public String getDateTimeString(String rout, String defaultValue) {
        return getDateString(rout, "yyyy-MM-dd HH:mm:ss", defaultValue);
    }

    public String getDateTimeString(String rout, String dft, String defaultValue) {
        return getDateString(rout, dft, defaultValue);
    }

    public String json() {
        // Serializes the whole tree as compact JSON, the same format the getters use internally.
        return Json.toJson(this, JsonFormat.compact());
    }

    /**获取一个新的对象
     */
    public static Map<String, Object> one(String key, Object value) {
        PathMap map = new PathMap();
        // With a String key this binds to the inherited LinkedHashMap.put, so a null value is
        // stored rather than checked.
        map.put(key, value);
        return map;
    }

    /**获取一个新的对象
     */
    public static <K, V> HashMap<K, V> hasMap() {
        // Returns a plain HashMap, not a PathMap, so path reads are not available on it.
        return new HashMap<K, V>();
    }

    /**获取一个新的对象
     */
    public static Map<String, Object> one() {
        return new PathMap();
    }

    /**判断对象是不是Map对象
     * @param obj 需要判断的对象
     * @return true:是，false:不是
     */
    public static boolean isMap(Object obj){
        return obj != null && ( obj instanceof Map);
    }

}
