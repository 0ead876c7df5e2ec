/*
 * fastjson JSONArray whose element reads turn nested objects and arrays into this package's
 * JsonObject and JsonArray types.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

/**
 * JSON 数组：取出的元素对象与数组为 JsonObject / JsonArray
 */
public class JsonArray extends JSONArray {

    public JsonArray() {
    }

    public JsonArray(List<Object> list) {
        super(list);
    }

    /**
     * null and arrays that are already JsonArray pass through unchanged, so wrapping twice adds no
     * extra layer.
     */
    static JsonArray wrap(JSONArray array) {
        if (array == null || array instanceof JsonArray) {
            return (JsonArray) array;
        }
        return new JsonArray(array);
    }

    @Override
    public Object get(int index) {
        Object value = super.get(index);
        Object wrapped = JsonUtil.wrap(value);
        // Identity compare: only a value JsonUtil converted is written back, so later reads return
        // the same wrapped instance and edits to it stay in the array.
        if (wrapped != value) {
            set(index, wrapped);
        }
        return wrapped;
    }

    @Override
    public JsonObject getJSONObject(int index) {
        // Wraps the element read by the base class.
        return JsonObject.wrap(super.getJSONObject(index));
    }
}
